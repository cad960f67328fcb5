/*
 * Publishes a feed from a worker thread by first uploading any attached images and sounds, then
 * posting the feed parameters. run gives the thread a Looper if it has none, so the Handlers
 * created here can receive callbacks. When files are present, the upload handler writes the
 * uploaded file names into mParams before calling uploadFeedInfo. The post handler broadcasts on
 * success and quits the Looper on either outcome, which lets Looper.loop return.
 */
package im.wode.wode.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import im.wode.wode.bean.FileSign;
import im.wode.wode.bean.SoundUpload;
import im.wode.wode.bean.WDFeed;
import im.wode.wode.conf.INI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFeedRunnable implements Runnable{

	Handler mHandler;
	SoundUpload [] soundArray;
	String [] imageArray;
	MyAjaxParams mParams;
	Context mContext;
	private Looper mLooper;
	private String TAG = "UploadFeedRunnable";
	
	public final static int  SUCCESS = 1;
	public final static int  FAILED = -1;
	
	public UploadFeedRunnable(Context context,Handler handler,MyAjaxParams params,SoundUpload [] sounds,String [] images){
		mHandler = handler;
		mParams = params;
		soundArray = sounds;
		imageArray = images;
		mContext = context;
	}
	
	@Override
	public void run() {
		
		// mLooper is set only when this run creates the Looper, so loop and quit happen only for a
		// Looper this run owns.
		if (Looper.myLooper() == null) {
			Looper.prepare();
			mLooper = Looper.myLooper();
		}
			
		if((soundArray != null && soundArray.length > 0) || 
				(imageArray != null && imageArray.length > 0 )){
			
			FileUploader uploader = new FileUploader(imageArray, null,
					soundArray, "feeds", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							Gson mGson = new Gson();
							if(msg.what==FileUploader.UPLOAD_SUCCESS){
								List<FileSign> fileSignList=(List<FileSign>) msg.obj;
								JSONArray voiceJsonArray=new JSONArray();
								JSONArray picJsonArray=new JSONArray();
								int imagesLength = 0;
								if(imageArray != null){
									imagesLength = imageArray.length;
								}
								// images come first in the signed list, sounds follow
								for(int i=0;i<fileSignList.size();i++){
									
									// The first imagesLength entries are images and the rest are
									// sounds; with 2 images and 1 sound, indices 0 and 1 go to
									// images and index 2 goes to sounds.
									if(i < imagesLength){
										JSONObject imagesJsonObject=new JSONObject();
										try {
											imagesJsonObject.put("id", FileUtils.getFileName(fileSignList.get(i).getUrl()));
											picJsonArray.put(picJsonArray.length(),imagesJsonObject);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Each pass overwrites the key with the whole array built
										// so far, so the last write holds every name.
										mParams.put("images",picJsonArray.toString());
									}else{
										JSONObject soundsJsonObject=new JSONObject();
										try {
											soundsJsonObject.put("id", FileUtils.getFileName(fileSignList.get(i).getUrl()));
											voiceJsonArray.put(voiceJsonArray.length(),soundsJsonObject);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										mParams.put("sounds", voiceJsonArray.toString());
									}
								}


								LogWrapper.e(TAG, "文件上传成功，开始递交接口确认");
								
								uploadFeedInfo(mParams);
								
							}else{
								LogWrapper.e(TAG, "文件上传失败!");
								// On upload failure no feed is posted; quitting lets the blocked
								// loop end the thread.
								if (mLooper != null) {
									mLooper.quit();
								}
							}
						}
					});
			uploader.uploadFiles();
		}else{
			uploadFeedInfo(mParams);
		}

		if (mLooper != null) {
			// Blocks until a handler calls quit after an upload failure or a post response.
			Looper.loop();
		}
	}

	public void uploadFeedInfo(MyAjaxParams param){
		NetUtils<WDFeed> utils = new NetUtils<WDFeed>(null, mContext);
		
		
		utils.post("/v1/feeds/", param.getParamsJson(), new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == INI.MSG.SUCCESS_CODE){
					Intent intent=new Intent();
					intent.setAction("im.wode.wode.sendnewfeed");
					LogWrapper.e(TAG, "动态发布成功!");
					mContext.sendBroadcast(intent);
				}else{
					LogWrapper.e(TAG, "动态发送失败!");
				}
				if (mLooper != null) {
					mLooper.quit();
				}
			}
			
		}, WDFeed.class, true);
		
	}
}
