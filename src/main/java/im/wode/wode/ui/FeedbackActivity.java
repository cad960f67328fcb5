/*
 * Lets the user write feedback and attach up to five picked images. The intent's type chooses the
 * title and is sent with the request. On submit, any images are first uploaded with FileUploader,
 * and their uploaded file names go into an images JSON array. The text, type and device details
 * are then posted to the feedback endpoint, after which a toast shows and the screen closes.
 * Tapping an image slot opens the album picker. Result code 291 replaces selectedPath and redraws
 * the slots through fillData.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.FileSign;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.SoundUpload;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUploader;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	/**
	 * fillData indexes these slots by path index, so selectedPath must hold at most five paths.
	 */
	private CircleImageView[] ivs = new CircleImageView[5];
	private EditText et;
	private ArrayList<String> selectedPath = new ArrayList<String>();
	/**
	 * Unknown or missing types leave the title unset, but the value is still sent as the type
	 * field.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_feedback1);
		
		type = getIntent().getStringExtra("type");
		
		if("feedback".equals(type)){
			getTitleBar().initTitleText("欢迎吐槽");
		}else if("preferences".equals(type)){
			getTitleBar().initTitleText("提交我喜欢的偏爱");
		}else if("tips".equals(type)){
			getTitleBar().initTitleText("建议");
		}
		
		getTitleBar().initTVLeft(getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();

					}
				});

		getTitleBar().initTVRight(getString(R.string.submit),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty text blocks submission even when images are attached.
						if (TextUtils.isEmpty(et.getText())) {
							MyToast.showText(getString(R.string.text_cantbenull));
						} else {
							if (selectedPath != null && selectedPath.size() > 0) {
								final String[] ss = new String[selectedPath.size()];
								for (int i = 0; i < selectedPath.size(); i++) {
									ss[i] = selectedPath.get(i);
								}
								FileUploader uploader = new FileUploader(
										FeedbackActivity.this, ss,
										new SoundUpload[0], "system",
										new Handler() {
											@Override
											public void handleMessage(
													Message msg) {
												super.handleMessage(msg);
												Gson gson = new Gson();
												// On success, msg.obj holds one FileSign per
												// uploaded file.
												if (msg.what == FileUploader.UPLOAD_SUCCESS) {
													List<FileSign> fileSignList = (List<FileSign>) msg.obj;

													NetUtils<JsonBase> utils = new NetUtils<JsonBase>(
															pd,
															FeedbackActivity.this);
													MyAjaxParams params = new MyAjaxParams();
													JSONArray jsonArray = new JSONArray();
													JSONArray picJsonArray = new JSONArray();

													// Only the first imageLength signs become images.
													// With 2 picked images and 2 signs, both are used,
													// and any extra signs are skipped.
													int imageLength = 0;
													if (ss != null) {
														imageLength = ss.length;
													}

													for (int i = 0; i < fileSignList
															.size(); i++) {
														if (i < imageLength) {
															JSONObject picObject = new JSONObject();

															try {

																// Each image id is the file name taken from its
																// uploaded URL.
																picObject
																		.put("id",
																				FileUtils
																						.getFileName(fileSignList
																								.get(i)
																								.getUrl()));
																// Putting at index length() appends to the array.
																picJsonArray
																		.put(picJsonArray
																				.length(),
																				picObject);
															} catch (JSONException e) {
																e.printStackTrace();
															}
															// The images field is overwritten on each pass with
															// the growing array, so its last value holds every
															// image.
															params.put(
																	"images",
																	picJsonArray
																			.toString());

														}
													}

													params.put(
															"uid",
															SPTool.getUid(FeedbackActivity.this));
													params.put(
															"text",
															et.getText()
																	.toString()
																	.trim());
													params.put("source",
															"system");
													params.put("type", type);
													params.put("deviceType",
															"Android");
													params.put("deviceModel",
															CommTool.getDeviceModel(FeedbackActivity.this));
													params.put("osVersion",
															CommTool.getSDKVersion(FeedbackActivity.this));
													params.put("appVersion",
															CommTool.getAppVersion(FeedbackActivity.this));

													// The reply handler shows the sent toast and closes
													// the screen for whatever message arrives.
													utils.post(
															"/v1/settings/feedback",
															params.getParamsJson(),
															new Handler() {
																@Override
																public void handleMessage(
																		Message msg) {
																	super.handleMessage(msg);
																	MyToast.showText("已发送");
																	finish();
																}
															}, JsonBase.class);

												} else {
													// Any other upload outcome keeps the screen open, so
													// the user can submit again.
													MyToast.showText(getString(R.string.upload_failed));
												}
											}
										});
								uploader.uploadFiles();
							} else {
								// Without images, the same fields are posted straight away, with
								// no images field.
								MyAjaxParams params = new MyAjaxParams();
								params.put("uid", SPTool.getUid(FeedbackActivity.this));
								params.put("text", et.getText().toString().trim());
								params.put("source", "system");
								params.put("type", type);
								params.put("deviceType", "Android");
								params.put("deviceModel", CommTool.getDeviceModel(FeedbackActivity.this));
								params.put("osVersion", CommTool.getSDKVersion(FeedbackActivity.this));
								params.put("appVersion", CommTool.getAppVersion(FeedbackActivity.this));

								NetUtils<JsonBase> utils = new NetUtils<JsonBase>(pd, FeedbackActivity.this);

								utils.post("/v1/settings/feedback", params.getParamsJson(), new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										MyToast.showText("已发送");
										finish();
									}
								}, JsonBase.class);
							}
						}
					}
				});

		// findViews must run first, because fillData writes into ivs.
		findViews();
		fillData();
	}

	private void findViews() {
		et = (EditText) findViewById(R.id.feedback_et);
		ivs[0] = (CircleImageView) findViewById(R.id.iv1);
		ivs[1] = (CircleImageView) findViewById(R.id.iv2);
		ivs[2] = (CircleImageView) findViewById(R.id.iv3);
		ivs[3] = (CircleImageView) findViewById(R.id.iv4);
		ivs[4] = (CircleImageView) findViewById(R.id.iv5);

		for (int i = 0; i < ivs.length; i++) {
			// All five slots share one listener, so tapping any of them opens the same picker.
			ivs[i].setOnClickListener(listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 291 is handled, and the picker's returned list replaces the current
		// selection.
		if (resultCode == 291) {
			selectedPath.clear();
			selectedPath = data.getStringArrayListExtra("selectedPath");
			fillData();
		}
	}

	/**
	 * With n paths, slots 0 to n-1 show thumbnails and slot n shows the add icon. For example, n =
	 * 2 gives thumbnails in 0 and 1, the add icon in 2, and 3 and 4 hidden. With n = 0, only the
	 * middle slot shows the add icon. With n = 5, no add slot appears.
	 */
	private void fillData() {

		for (int i = 0; i < selectedPath.size(); i++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// BitmapFactory decodes at a quarter of each dimension, which keeps the thumbnails
			// small in memory.
			options.inSampleSize = 4;
			ivs[i].setImageBitmap(ImageUtils.getBitmapByPath(
					selectedPath.get(i), options));
			ivs[i].setVisibility(View.VISIBLE);
		}
		// The loop starts at n + 1, so slot n is left free for the add icon.
		for (int i = 1 + selectedPath.size(); i < 5; i++) {
			ivs[i].setVisibility(View.INVISIBLE);
		}

		if (selectedPath.size() == 0) {
			ivs[0].setVisibility(View.INVISIBLE);
			ivs[2].setImageResource(R.drawable.icon_add);
			ivs[2].setVisibility(View.VISIBLE);
		} else if (selectedPath.size() == 0 || selectedPath.size() >= 5) {

		} else {
			ivs[selectedPath.size()].setImageDrawable(null);
			ivs[selectedPath.size()].setBackgroundResource(R.drawable.icon_add);
			ivs[selectedPath.size()].setVisibility(View.VISIBLE);
		}

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The shared picker limit is set to five on every tap, before the picker opens with
			// the current selection.
			INI.MAX_S = 5;
			UIHelper.showAlbumList(FeedbackActivity.this,selectedPath);

		}
	};
}
