/*
 * A ClickableSpan that passes both click handling and text styling to a
 * WodeUtil.OnTextviewClickListener.
 */
package im.wode.wode.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
* @ClassName: MyClickSpan
* @Description: 利用ClickableSpan替换超链接，并自动改变其颜色
* 
*/
class MyClickSpan extends ClickableSpan{
       
	private WodeUtil.OnTextviewClickListener mListener;
	
	
       public MyClickSpan(WodeUtil.OnTextviewClickListener listener){  
          mListener = listener;
       }  
       
       @Override
       public void onClick(View widget) {  
          mListener.clickTextView();
       }  
       @Override  
       public void updateDrawState(TextPaint ds) { 
           // super runs first, so the listener's setStyle can override the default link color and
           // underline.
           super.updateDrawState(ds);  
           mListener.setStyle(ds);
       }  
   }
