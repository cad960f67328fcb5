/*
 * Profile editor: onCreate fetches the user from the server, then fillData builds one row per
 * field. The text fields are filled from the user saved in preferences, and the avatar from the
 * fetched user. Tapping the avatar opens a camera/album popup; the image goes through mFileTemp to
 * cropping, is shown, uploaded at once, and its avatarId is sent in a PUT. Save validates the
 * nickname, gender, birthday and email, uploads localPicPath first when it is set, then PUTs all
 * fields to /v1/users/<uid>. On success, userUpdateHandler stores the returned user, sends a
 * broadcast and closes the screen.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.abastrct.DatePickerListener;
import im.wode.wode.abastrct.SelectPopupWindowListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.FileSign;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WD_User;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUploader;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.StringUtils;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.MySelectPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 设置个人资料 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout editLayout;
	private LinearLayout layout_desc;
	private CircleImageView avatarIV;
	private TextView dateTV;

	/**
	 * keys and paramStrs are parallel: index i labels a row and names its request field, so index
	 * 4 is the email row sent as "email". ets uses the same indexes, but slots 6 and 7 are never
	 * assigned, because the birthday lives in dateTV and the sex in gender.
	 */
	private String[] keys = { "昵称", "职业", "城市", "区县", "邮箱", "公司", "生日", "性别", "简介" };
	private String[] paramStrs = { "nickname", "profession", "city", "district", "email", "company", "birthday", "sex", "sign" };
	private EditText ets[] = new EditText[keys.length];

	private MySelectPopupWindow mWindow;
	private TextView manBtn;
	private TextView womanBtn;
	/**
	 * Path of the cropped avatar; a non-null value makes Save take the upload branch. Once set it
	 * is never cleared, so a later Save uploads the same file again.
	 */
	private String localPicPath = null;

	/** header size */
	private int avater_size = 0;
	/**
	 * One scratch file shared by the camera request, the gallery copy and the crop input; it is
	 * assigned in onCreate.
	 */
	private File mFileTemp;
	/** 照相返回码 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 546;
	/** 裁剪图片返回码 */
	public static final int REQUEST_CODE_CROP_IMAGE = 819;
	/** 从相册选头像返回码 */
	public static final int REQUEST_CODE_GALLERY = 273;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * A value of -1 means unset, and Save refuses to proceed while it is -1. fillData always sets
	 * 0 or 1, so this only matters before the server reply arrives.
	 */
	private int gender = -1;
	private int picture_oritation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_edituserinfo);
		getTitleBar().initTitleText(R.string.userInfo);
		getTitleBar().initTVRight(getString(R.string.save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is shown: nickname, gender,
				// birthday, then email. The email may be blank, but otherwise it must pass
				// isEmail.
				if (TextUtils.isEmpty(ets[0].getText())) {
					MyToast.showText(EditUserInfoActivity.this, getString(R.string.caution_nickname));
				} 
				else if (gender == -1) {
					MyToast.showText(EditUserInfoActivity.this, getString(R.string.caution_gender));
				} 
				else if (TextUtils.isEmpty(dateTV.getText())) {
					MyToast.showText(EditUserInfoActivity.this, getString(R.string.caution_birthday));
				}
				else if (!ets[4].getText().toString().trim().equals("") && !StringUtils.isEmail(ets[4].getText().toString().trim())) {
					MyToast.showText(EditUserInfoActivity.this, getString(R.string.invail_format_email));
				} else {
					// With a new avatar, the profile PUT waits for the upload result so avatarId
					// can go in the same request. If the upload fails, only a toast is shown and
					// nothing is sent.
					if (localPicPath != null) {
						FileUploader uploader = new FileUploader(EditUserInfoActivity.this, new String[] { localPicPath }, null, "avatar", new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								if (msg.what == FileUploader.UPLOAD_SUCCESS) {
									@SuppressWarnings("unchecked")
									List<FileSign> fileSignList = (List<FileSign>) msg.obj;
									NetUtils<WD_User> util = new NetUtils<WD_User>(pd, EditUserInfoActivity.this);
									MyAjaxParams params = new MyAjaxParams();
									long dateMill = CommTool.dateStr2Long(dateTV.getText().toString());
									params.put(paramStrs[0], ets[0].getText().toString().trim());
									params.put(paramStrs[1], ets[1].getText().toString().trim());
									params.put(paramStrs[2], ets[2].getText().toString().trim());
									params.put(paramStrs[3], ets[3].getText().toString().trim());
									params.put(paramStrs[4], ets[4].getText().toString().trim());
									params.put(paramStrs[5], ets[5].getText().toString().trim());
									params.put(paramStrs[8], ets[8].getText().toString().trim());
									
									// avatarId is the file-name part of the first uploaded file's
									// URL; with an empty or null list the request omits it.
									if (fileSignList != null && fileSignList.size() > 0) {
										String url = fileSignList.get(0).getUrl();
										String avatarid = FileUtils.getFileName(url);
										LogWrapper.e("--url--", url);
										LogWrapper.e("--avatarid", avatarid);
										params.put("avatarId", avatarid);
									}

									JSONObject jsonObj = params.getParamsJson();
									try {
										// The birthday and sex are added to the JSON object as
										// numbers, after params are converted, rather than through
										// params. Integer division by 1000 drops the last three
										// digits, so 946684800123 becomes 946684800.
										jsonObj.put(paramStrs[6], dateMill / 1000);
										jsonObj.put(paramStrs[7], gender);
										util.put("/v1/users/" + SPTool.getUid(EditUserInfoActivity.this), jsonObj, userUpdateHandler, WD_User.class);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									MyToast.showText(getString(R.string.upload_failed));
								}
							}
						});
						uploader.uploadFiles();
					} else {
						// Builds the same request as the upload branch, minus avatarId.
						NetUtils<WD_User> util = new NetUtils<WD_User>(pd, EditUserInfoActivity.this);
						MyAjaxParams params = new MyAjaxParams();
						long dateMill = CommTool.dateStr2Long(dateTV.getText().toString());
						params.put(paramStrs[0], ets[0].getText().toString().trim());
						params.put(paramStrs[1], ets[1].getText().toString().trim());
						params.put(paramStrs[2], ets[2].getText().toString().trim());
						params.put(paramStrs[3], ets[3].getText().toString().trim());
						params.put(paramStrs[4], ets[4].getText().toString().trim());
						params.put(paramStrs[5], ets[5].getText().toString().trim());
						params.put(paramStrs[8], ets[8].getText().toString().trim());
						JSONObject jsonObj = params.getParamsJson();
						try {
							jsonObj.put(paramStrs[6], dateMill / 1000);
							jsonObj.put(paramStrs[7], gender);
							util.put("/v1/users/" + SPTool.getUid(EditUserInfoActivity.this), jsonObj, userUpdateHandler, WD_User.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The camera icon's height in pixels becomes the square size that the cropped avatar is
		// scaled to.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);
		avater_size = bitmap.getHeight();
		mWindow = new MySelectPopupWindow(this);
		// The camera button passes mFileTemp, which is assigned further below in onCreate. The
		// callback only runs on a later tap, by which time the file is set.
		mWindow.setOnBtnCameraClickListener(new SelectPopupWindowListener() {

			@Override
			public void btnCameraClick() {
				CommTool.takePicture(EditUserInfoActivity.this, mWindow, mFileTemp, REQUEST_CODE_TAKE_PICTURE);
			}

			@Override
			public void btnAblumClick() {
				openGallery();
			}
		});

		// Uses external storage when it is mounted, otherwise the app's internal files directory.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		findViews();

		// Only the avatar URL is taken from this response; fillData reads the editable text fields
		// from the user saved in preferences.
		NetUtils<WD_User> util = new NetUtils<WD_User>(pd, this);
		util.get("/v1/users/" + SPTool.getUid(this), null, new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				WD_User wd_User = (WD_User) msg.obj;
				User result = wd_User.getResult();
				fillData(result);
			};
		}, WD_User.class);
	}

	/** action from gallery */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
		// The popup is dismissed here, and the picked image arrives in onActivityResult under
		// REQUEST_CODE_GALLERY.
		mWindow.dismiss();
	}

	/**
	 * Each call inflates and appends new rows, and its only caller is the single GET reply in
	 * onCreate. Rows are added in order nickname through birthday, then the sex toggle, then the
	 * description in layout_desc.
	 */
	private void fillData(User user) {
		ImageUtils.displaySinglePicasso(EditUserInfoActivity.this, avatarIV, user.getAvatarUrl());
		findViewById(R.id.icon_camera_small).setVisibility(View.VISIBLE);
		
		User savedUser = SPTool.getUser(this);
		addInfoToLayout(0, savedUser.getNickname());
		addInfoToLayout(1, savedUser.getPrefession());
		addInfoToLayout(2, savedUser.getCity());
		addInfoToLayout(3, savedUser.getDistrict());
		addInfoToLayout(4, savedUser.getEmail());
		addInfoToLayout(5, savedUser.getCompany());
		String birth = savedUser.getBirthdayAsString("yyyy-MM-dd");
		addInfoToLayout(6, birth);
		// The birthday row is read-only text. Its value changes only through the date picker,
		// which also switches the text to black.
		dateTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommTool.showDateTimePicker(EditUserInfoActivity.this, new DatePickerListener() {

					@Override
					public void onDatePickCick(String dateString) {
						dateTV.setText(dateString);
						dateTV.setTextColor(getResources().getColor(R.color.black));
					}
				});
			}
		});
		
		RelativeLayout infoLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_sexitemlayout, null);
		manBtn = (TextView) infoLayout.findViewById(R.id.btn_man);
		womanBtn = (TextView) infoLayout.findViewById(R.id.btn_woman);
		// Any sex other than "1" is treated as 0, so gender never stays at -1 here. The current
		// choice is highlighted in text_gray_3.
		if(savedUser.getSex().equals("1")) {
			gender = 1;
			manBtn.setTextColor(getResources().getColor(R.color.text_gray_3));
		} else {
			gender = 0;
			womanBtn.setTextColor(getResources().getColor(R.color.text_gray_3));
		}
		manBtn.setOnClickListener(this);
		womanBtn.setOnClickListener(this);
		editLayout.addView(infoLayout);
		
		RelativeLayout infoLayout2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_userinfo_item, null);
		TextView infoKeyTV = (TextView) infoLayout2.findViewById(R.id.infoKeyTV);
		infoKeyTV.setMinLines(3);
		ets[8] = (EditText) infoLayout2.findViewById(R.id.infoValueTV);
		infoKeyTV.setText(keys[8]);
		ets[8].setText(savedUser.getSign());
		layout_desc.addView(infoLayout2);
		// Input in the description is capped at 90 characters.
		ets[8].setFilters(new InputFilter[]{new InputFilter.LengthFilter(90)});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are dropped for every request code, including the
		// superclass handling.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			// The picked image is copied into mFileTemp, so cropping reads the same file as in the
			// camera case. If opening or copying throws, the error is printed and no crop starts.
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				inputStream = getContentResolver().openInputStream(data.getData());
				fileOutputStream = new FileOutputStream(mFileTemp);
				CommTool.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				WodeUtil.startCropImage(this, mFileTemp, REQUEST_CODE_CROP_IMAGE);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(fileOutputStream);
				FileUtils.closeQuietly(inputStream);
			}

			break;
		case REQUEST_CODE_TAKE_PICTURE:
			// takePicture was given mFileTemp, and that same file is handed to the crop step.
			WodeUtil.startCropImage(this, mFileTemp, REQUEST_CODE_CROP_IMAGE);
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// The "image-path" extra is used only for the null check and as the upload source; the
			// preview is decoded from mFileTemp.
			localPicPath = data.getStringExtra("image-path");
			LogWrapper.e("--Crop--", "从相册选择了头像." + localPicPath);
			if (localPicPath != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

				if (bitmap != null) {
					Bitmap snap = ImageUtils.scale(bitmap, avater_size, avater_size);
					avatarIV.setImageBitmap(snap);
					// Unlike Save, this upload runs right after cropping and passes no progress
					// dialog to the PUT. Its PUT carries only avatarId, and the returned user is
					// stored in preferences as is.
					FileUploader uploader = new FileUploader(new String[] { localPicPath }, null, null, "avatar", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == FileUploader.UPLOAD_SUCCESS) {
								@SuppressWarnings("unchecked")
								List<FileSign> fileSignList = (List<FileSign>) msg.obj;
								NetUtils<WD_User> util = new NetUtils<WD_User>(null, EditUserInfoActivity.this);
								MyAjaxParams params = new MyAjaxParams();
								if (fileSignList != null && fileSignList.size() > 0) {
									String url = fileSignList.get(0).getUrl();
									String avatarid = FileUtils.getFileName(url);
									LogWrapper.e("--url--", url);
									LogWrapper.e("--avatarid", avatarid);
									params.put("avatarId", avatarid);
								}

								util.put("/v1/users/" + SPTool.getUid(EditUserInfoActivity.this), params.getParamsJson(), new Handler() {
									public void handleMessage(android.os.Message msg) {
										super.handleMessage(msg);
										LogWrapper.e("--UserActivity--", "后台更新头像成功!");
										WD_User wdUser = (WD_User) msg.obj;
										User user = wdUser.getResult();
										SPTool.saveUser(EditUserInfoActivity.this, user);
									};
								}, WD_User.class);
								
							}
						}
					});
					uploader.uploadFiles();
					// The break is reached only when the bitmap decoded, which lets
					// super.onActivityResult run; otherwise control falls to the return below.
					break;
				}
			}
			// no cropped image to show, skip the superclass handling
			return;
		}

		// Reached by the gallery and camera cases, a crop whose image decoded, and any other
		// request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void findViews() {
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		avatarIV = (CircleImageView) findViewById(R.id.avatarIV);
		avatarIV.setOnClickListener(this);

		layout_desc = (LinearLayout) findViewById(R.id.layout_desc);

	}

	/**
	 * Index 6 (the birthday) hides the EditText, shows the second value view and binds it to
	 * dateTV. Every other index binds its EditText into ets[i]. Both branches append the row to
	 * editLayout.
	 */
	private void addInfoToLayout(int i, String infoVaule) {
		if (i != 6) {
			String infoKey = keys[i];
			RelativeLayout infoLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_userinfo_item, null);
			TextView infoKeyTV = (TextView) infoLayout.findViewById(R.id.infoKeyTV);
			ets[i] = (EditText) infoLayout.findViewById(R.id.infoValueTV);
			infoKeyTV.setText(infoKey);
			ets[i].setText(infoVaule);
			editLayout.addView(infoLayout);
		} else {
			String infoKey = keys[i];
			RelativeLayout infoLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_userinfo_item, null);
			TextView infoKeyTV = (TextView) infoLayout.findViewById(R.id.infoKeyTV);
			infoLayout.findViewById(R.id.infoValueTV).setVisibility(View.GONE);
			infoLayout.findViewById(R.id.infoValueTV2).setVisibility(View.VISIBLE);
			dateTV = (TextView) infoLayout.findViewById(R.id.infoValueTV2);
			infoKeyTV.setText(infoKey);
			dateTV.setText(infoVaule);
			editLayout.addView(infoLayout);
		}
	}

	/**
	 * Only INI.MSG.SUCCESS_CODE is acted on; other codes do nothing. A non-null result is saved,
	 * the "im.wode.wode.updateuserinfo" broadcast is sent and the screen closes. A null result
	 * leaves the screen open with a warning.
	 */
	private Handler userUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INI.MSG.SUCCESS_CODE:
				WD_User wdUser = (WD_User) msg.obj;
				if (wdUser.getResult() != null) {
					User user = wdUser.getResult();
					SPTool.saveUser(EditUserInfoActivity.this, user);
					Intent i = new Intent();
					i.setAction("im.wode.wode.updateuserinfo");
					sendBroadcast(i);
					MyToast.showText("资料已更新");
					finish();

				} else {
					MyToast.showTextW("资料更新失败,资料为空");
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatarIV:
			mWindow.init(EditUserInfoActivity.this);
			mWindow.showAtLocation((View) findViewById(R.id.editLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_man:
			manBtn.setTextColor(getResources().getColor(R.color.text_gray_3));
			womanBtn.setTextColor(getResources().getColor(R.color.gray_hint));
			gender = 1;
			break;
		case R.id.btn_woman:
			womanBtn.setTextColor(getResources().getColor(R.color.text_gray_3));
			manBtn.setTextColor(getResources().getColor(R.color.gray_hint));
			gender = 0;
			break;
		}
	}
}
