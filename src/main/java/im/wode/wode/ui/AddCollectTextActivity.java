/*
 * Edits the caption of a saved favorite image. The text, image URL and favorite id come from the
 * launching intent and are shown. Pressing done sends the trimmed text in a PUT to that favorite;
 * when the handler receives a message, it returns result code 2 with the new text and id if the
 * caption changed, then closes.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.CollectItem;
import im.wode.wode.util.NetUtils;
import im.wode.wode.widget.RoundAngleImageView;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCollectTextActivity extends BaseActivity {

	private TextView textTV;
	private RoundAngleImageView imageIV;
	private String originalText;
	private String favorityID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.addcollect_text);
		textTV = (TextView) findViewById(R.id.collect_add_text);
		imageIV = (RoundAngleImageView) findViewById(R.id.collect_add_image);
		// Kept so the edited text can be compared with it once the update answers.
		originalText = getIntent().getStringExtra("text");
		String imageUrl = getIntent().getStringExtra("imageUrl");
		favorityID = getIntent().getStringExtra("favorityID");
		textTV.setText(originalText);
		FinalBitmap fb = FinalBitmap.create(this);
		fb.display(imageIV, imageUrl,WodeApp.default_bg);
		getTitleBar().initTitleText("图片说明");
		getTitleBar().initTVLeft(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBar().initTVRight("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request body carries only the trimmed "text" key.
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.putOpt("text", textTV.getText().toString().trim());
					NetUtils<CollectItem> util = new NetUtils<CollectItem>(pd,AddCollectTextActivity.this);
					// The handler does not check msg.what; any message that arrives leads to the
					// comparison and finish.
					util.put("/v1/favorites/"+favorityID, jsonObj, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// 只有当图片描述发生改变时，才会触发改变操作。。。
							if (originalText==null||!originalText.equals(textTV.getText().toString().trim())) {
								Intent i = new Intent();
								i.putExtra("picText", textTV.getText().toString().trim());
								i.putExtra("favorityID", getIntent().getStringExtra("favorityID"));
								// Result code 2 carries picText and the favorite id read again
								// from the intent.
								setResult(2, i);
							}
							finish();
						}
					}, CollectItem.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
