/*
 * Collects a new user's nickname, gender, birthday and optional avatar, then sends them in a PUT
 * to /v1/users/<uid>. onCreate builds the screen and, on the first layout pass, places the avatar
 * view. Tapping the avatar opens a popup that leads to the camera or the gallery; both results
 * pass through onActivityResult into a crop step that sets localPicPath. On confirm the fields are
 * checked in turn. If an avatar was cropped it is uploaded first and the user update is sent from
 * the upload handler; otherwise the update is sent at once. A successful update saves the user,
 * opens the main page and clears the app's activity list.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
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
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.MySelectPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
     */
    public final static int REQUEST_CODE_GALLERY = 1;
    public final static int REQUEST_CODE_TAKE_PICTURE = 2;
    public final static int REQUEST_CODE_CROP_IMAGE = 3;
    /**
     * One temp file is shared by the gallery copy, the camera capture and the crop input, so each
     * step reads what the previous one wrote.
     */
    public final static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    private RelativeLayout layout, contentLayout, tableLayout;
    private ImageView ivAvater;
    private MySelectPopupWindow mWindow ;
    private Button confirmBtn,manBtn,womanBtn;
    /**
     * -1 means no choice yet, and confirm refuses to send while it stays -1; otherwise the value
     * is sent as "sex".
     */
    private int gender = -1;// 0 女  1 男

    private EditText et_nickname;
    private TextView tv_birthday;

    private static int START_YEAR = 1990, END_YEAR = 2100;
    private Dialog dialog;
    
    /**
     * Read from the "uid" intent extra and appended to the update path.
     */
    private String uid;
    
    private String TAG = "UserInitActivity";
    /**
     * Set in init() to external storage when it is mounted, else to the app's internal files
     * directory.
     */
    private File mFileTemp;
    private int margin_top = 0 ;//上边距
    /**
     * Measured from the camera icon bitmap in the first layout pass, and reused to scale the
     * cropped avatar preview.
     */
    private int avater_size = 0; //头像的大小

    /**
     * Stays null until a crop result supplies a path; null makes confirm skip the upload.
     */
    private String localPicPath = null;//文件在本机上的路径
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        
        // The root RelativeLayout goes to setContentLayout, and the inflated form is added to it
        // filling the parent.
        layout = new RelativeLayout(this);
        setContentLayout(layout);

        LayoutInflater inflater = LayoutInflater.from(this);
        contentLayout = (RelativeLayout) inflater.inflate(R.layout.activity_userinit, null);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(contentLayout, params1);

        tableLayout = (RelativeLayout) contentLayout.findViewById(R.id.userinit_ry1);
        // Positions are only known after layout, so the avatar is placed from a global layout
        // listener.
        tableLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Adding the avatar view triggers another layout pass, and without this flag
                    // each pass would add another avatar.
                    boolean isFirst = true;
                    @Override
                    public void onGlobalLayout() {
                        if(isFirst) {
                            isFirst = false;
                            margin_top = tableLayout.getTop() ;
                            LogWrapper.e("CDH", "Global W:" + tableLayout.getMeasuredWidth() + "  H:" + tableLayout.getMeasuredHeight()+"T:" +tableLayout.getTop() );

                            Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera) ;
                            // Height in pixels of the decoded icon, already scaled for screen
                            // density by decodeResource.
                            avater_size = bitmap.getHeight();

                            RelativeLayout avater_layout = (RelativeLayout) inflater
                                    .inflate(R.layout.layout_avater, null);
                            ivAvater = (ImageView)avater_layout.findViewById(R.id.iv_avater);
                            ivAvater.setOnClickListener(UserInitActivity.this);

                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Shifting up by half the avatar's height centers it on the form's top
                            // edge. For example, top 300 and size 160 give margin 220, so the
                            // avatar spans 220 to 380 around 300.
                            params2.topMargin = margin_top - avater_size/2;
                            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            contentLayout.addView(avater_layout, params2);
                        }
                    }
                });

        getTitleBar().initTitleText(R.string.title_userinit);

        init();

        // Registers with WodeApp so clearActivity can finish this screen later; onDestroy removes
        // it again.
        WodeApp.getInstance().add(this) ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WodeApp.getInstance().remove(this) ;
    }
    
    private void init(){
        tv_birthday = (TextView)contentLayout.findViewById(R.id.tv_birthday);
        et_nickname = (EditText)contentLayout.findViewById(R.id.et_nickname);
        
        manBtn = (Button)contentLayout.findViewById(R.id.btn_man);
        womanBtn = (Button)contentLayout.findViewById(R.id.btn_woman);
        
        confirmBtn = (Button)contentLayout.findViewById(R.id.userinit_confirm);
        tv_birthday.setOnClickListener(this);
        manBtn.setOnClickListener(this);
        womanBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        mWindow = new MySelectPopupWindow(this) ;
        // The camera button passes mFileTemp so the photo is written where the crop step reads it.
        // The album button goes to openGallery.
        mWindow.setOnBtnCameraClickListener(new SelectPopupWindowListener() {
            @Override
            public void btnCameraClick() {
                // mFileTemp is read when the button is tapped, after init() has assigned it below.
                CommTool.takePicture(UserInitActivity.this,mWindow, mFileTemp,REQUEST_CODE_TAKE_PICTURE);
            }

            @Override
            public void btnAblumClick() {
                openGallery();
            }
        });
        String state = Environment.getExternalStorageState();
        // 判断是否可以对SDcard进行操作
        if (Environment.MEDIA_MOUNTED.equals(state)) { 
            // 获取SDCard指定目录下
            mFileTemp = new File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE_NAME);
        } else {
            // 没有SDcard的情况，存到机身内存中
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_man :
            // Colors change only when switching from no choice or from woman; tapping the already
            // chosen button does nothing.
            if(gender == -1 || gender == 0) {
                manBtn.setTextColor(getResources().getColor(R.color.black));
                womanBtn.setTextColor(getResources().getColor(R.color.gray_hint));
                gender = 1 ;
            }
            break ;
        case R.id.btn_woman :
            if(gender == -1 || gender == 1) {
                womanBtn.setTextColor(getResources().getColor(R.color.black));
                manBtn.setTextColor(getResources().getColor(R.color.gray_hint));
                gender = 0 ;
            }
            break ;
        case R.id.tv_birthday:
            CommTool.showDateTimePicker(this,
                    new DatePickerListener() {
                        @Override
                        public void onDatePickCick(String dateString) {
                            tv_birthday.setText(dateString);
                            tv_birthday.setTextColor(getResources().getColor(R.color.black));
                        }
                    });
            break;
        case R.id.userinit_confirm://保存
            // Checks run in the order nickname, gender, birthday; the first failure shows a toast
            // and sends nothing.
            if(TextUtils.isEmpty(et_nickname.getText())) {
                MyToast.showText(this, getString(R.string.caution_nickname));
            }else if(gender == -1) {
                MyToast.showText(this, getString(R.string.caution_gender));
            }else if(TextUtils.isEmpty(tv_birthday.getText())) {
                MyToast.showText(this, getString(R.string.caution_birthday));
            }else {
                if(localPicPath != null){
                    // Uploads the cropped file under the "avatar" field. The handler is created on
                    // the UI thread, so the result is handled there.
                    FileUploader uploader = new FileUploader(new String[]{localPicPath}, pd, null, "avatar", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(msg.what == FileUploader.UPLOAD_SUCCESS){
                                @SuppressWarnings("unchecked")
                                List<FileSign> fileSignList = (List<FileSign>)msg.obj ;//上传后的文件信息
                                NetUtils<WD_User> util = new NetUtils<>(pd, UserInitActivity.this) ;
                                MyAjaxParams params = new MyAjaxParams() ;
                                // The date string becomes milliseconds and is sent in seconds. For
                                // example, 1000000000000 ms is sent as 1000000000.
                                long dateMill = CommTool.dateStr2Long(tv_birthday.getText().toString());

                                params.put("nickname", et_nickname.getText().toString().trim());

                                // avatarId is the file-name part of the uploaded URL; with an
                                // empty list the update goes out without an avatar.
                                if(fileSignList != null && fileSignList.size() > 0) {
                                    FileSign fsObj = fileSignList.get(0) ;
                                    String url = fsObj.getUrl() ;
                                    String avatarid = FileUtils.getFileName(url) ;
                                    LogWrapper.e("--url--", url);
                                    LogWrapper.e("--avatarid",avatarid);
                                    params.put("avatarId", avatarid);
                                }

                                // Nickname comes through MyAjaxParams, while sex and birthday are
                                // put straight into the resulting JSON.
                                JSONObject jsonObj = params.getParamsJson() ;
                                try {
                                    jsonObj.put("sex", gender);
                                    jsonObj.put("birthday", dateMill/1000);
                                    util.put("/v1/users/"+uid, jsonObj, userUpdateHandler, WD_User.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }else{
                                // On upload failure the user update is not sent at all.
                                MyToast.showText(getString(R.string.upload_failed));
                            }
                        }
                    });
                    uploader.uploadFiles();
                }else {
                    // Same request as the upload branch, without avatarId.
                    NetUtils<WD_User> util = new NetUtils<>(pd, this) ;
                    MyAjaxParams params = new MyAjaxParams() ;

                    long dateMill = CommTool.dateStr2Long(tv_birthday.getText().toString());

                    params.put("nickname", et_nickname.getText().toString().trim());

                    JSONObject jsonObj = params.getParamsJson() ;
                    try {
                        jsonObj.put("sex", gender);
                        jsonObj.put("birthday", dateMill/1000);
                        util.put("/v1/users/" + uid, jsonObj, userUpdateHandler, WD_User.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            break;
        case R.id.iv_avater:
            mWindow.init(this) ;
            // The popup is anchored to the bottom of the form container.
            mWindow.showAtLocation((View) findViewById(R.id.userinit_ry1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break ;
        default:
            break;
        }

    }
    
    /**
     * Only SUCCESS_CODE is handled here; other codes cause no action in this handler.
     */
    private Handler userUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INI.MSG.SUCCESS_CODE:
                    WD_User wdUser = (WD_User) msg.obj;
                    User result = wdUser.getResult();
                    // The returned user is saved before the main page opens.
                    SPTool.saveUser(UserInitActivity.this, result);

                    UIHelper.showMainPage(UserInitActivity.this);

                    // Finishes every activity registered with WodeApp, which includes this one.
                    WodeApp.getInstance().clearActivity();

                    break;
            }
        }
    };

    private void openGallery() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The picked image's URI comes back in onActivityResult under REQUEST_CODE_GALLERY.
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
        mWindow.dismiss() ;
        
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, without calling super.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
        case REQUEST_CODE_GALLERY:
            try {
                // The picked content is copied into mFileTemp because the crop step works only on
                // that file.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                try {
                    // Nested finally blocks close both streams even when the copy throws.
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    try {
                        copyStream(inputStream, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
                
                // Any exception from opening, copying or closing is logged, and the crop is then
                // never started.
                WodeUtil.startCropImage(UserInitActivity.this,mFileTemp,REQUEST_CODE_CROP_IMAGE) ;
            } catch (Exception e) {
                Log.e(TAG, "Error while creating temp file", e);
            }
            break;
        case REQUEST_CODE_TAKE_PICTURE:
            // The camera has already written the photo to mFileTemp, so it goes straight to
            // cropping.
            WodeUtil.startCropImage(UserInitActivity.this,mFileTemp,REQUEST_CODE_CROP_IMAGE) ;
            break;
        case REQUEST_CODE_CROP_IMAGE:
            localPicPath = data.getStringExtra("image-path");
            LogWrapper.e("--Crop--", "从相册选择了头像." + localPicPath);
            // A crop result without "image-path" leaves localPicPath null, so confirm will skip
            // the upload.
            if (localPicPath == null) {
                return;
            }
            // The preview is decoded from mFileTemp, not from localPicPath.
            Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
            if(bitmap != null){
                // Scaled to an avater_size square to match the slot measured in the first layout
                // pass.
                bitmap = ImageUtils.scale(bitmap, avater_size, avater_size);
                ivAvater.setImageBitmap(bitmap);
            } else {
                return;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes each time.
     * Neither stream is closed here; the caller closes them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
}
