/*
 * Uploads a batch of local images and sound clips to cloud storage in two phases. uploadFiles
 * describes every file (size, extension, capped image size or sound length) in a JSON array and
 * posts it to "/v1/files". The reply reaches signHandler, which stores the returned signature
 * list, keeps a full copy and calls postFile for the first file. postFile sends one file with its
 * signature and policy. Each successful response removes the used signature, advances uploadedNum
 * and calls postFile again until the list is empty. postFile assumes images precede sounds in the
 * signature list, matching the request order, and the caller's Handler receives UPLOAD_SUCCESS
 * with the copied list, UPLOAD_FAILED or UPLOAD_FAILED_EXPIRED.
 */
package im.wode.wode.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import im.wode.wode.WodeApp;
import im.wode.wode.bean.FileSign;
import im.wode.wode.bean.V;
import im.wode.wode.bean.WDFileSign;
import im.wode.wode.conf.INI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于进行文件上传
 */
public class FileUploader {

    

    /**
     * 上传成功
     */
    public static final int UPLOAD_SUCCESS = 0;
    /**
     * 上传失败
     */
    public static final int UPLOAD_FAILED = 1;
    /**
     * 上传失败， 云签名已失效
     */
    public static final int UPLOAD_FAILED_EXPIRED = 2;

    private static String TAG = "FileUploader";
    /**
     * 图片的本地路径
     */
    private String[] iPaths;
    /**
     * Sound files to upload, each V giving a path and a length; postFile expects their signatures
     * to come after all image signatures.
     */
    private V[] vPaths;
    /**
     * 文件的来源
     */
    private String source;
    /**
     * 要上传的文件的签名列表
     */
    List<FileSign> filesignList;
    /**
     * 全部文件签名列表的副本，上传完成后交给结果处理器
     */

    List<FileSign> copyFileSignList;
    /**
     * 已经上传的文件的数量
     */
    private int uploadedNum = 0;
    /**
     * 上传结果处理器
     */
    private Handler exHandler;
    /**
     * Optional progress dialog; every use below is null-checked, so passing null to the second
     * constructor uploads without one.
     */
    LoadingDialog pd;

    /**
     * 上传指定路径的文件到云端
     * @param context
     * @param iPaths 图片的路径
     * @param vPaths 语音文件
     *
     */
    public FileUploader(Context context, String[] iPaths,
                        V[] vPaths
            , String source, Handler handler) {
        this.iPaths = iPaths;
        this.vPaths = vPaths;
        this.source = source;
        this.exHandler = handler;
        // The context serves only to build this dialog; the network calls use the application
        // context instead.
        pd = new LoadingDialog(context);
        pd.setDialogText("\u56fe\u7247\u4e0a\u4f20\u4e2d");
    }

    /**
     * 上传指定路径的文件到云端，使用给定的对话框
     *
     * @param iPaths
     * @param pd
     * @param vPaths
     * @param source
     * @param handler
     */
    public FileUploader(String[] iPaths,
                        LoadingDialog pd,
                        V[] vPaths
            , String source, Handler handler) {
        this.pd = pd;
        this.iPaths = iPaths;
        this.vPaths = vPaths;
        this.source = source;
        this.exHandler = handler;
    }

    /**
     * Maps a short source key to a bucket name by exact match; any unrecognised key falls through
     * to the logs bucket, and a null source throws on equals.
     */
    private String getBucket(String source) {
        if (source.equals("avatar"))
            return "wode-user-avatars";
        if (source.equals("sounds"))
            return "wode-feed-sounds";
        if (source.equals("system"))
            return "wode-system-images";
        if (source.equals("favorites"))
            return "wode-favorite-images";
        if (source.equals("images"))
            return "wode-feed-images";
        else
            return "wode-system-logs";
    }

    /**
     * 文件上传的入口点
     *
     */
    public void uploadFiles() {

        Context c = WodeApp.getInstance().getApplicationContext();
        if (pd != null) {
            pd.show();
        }
        // 请求体，将上传文件的源信息发到服务器
        JSONObject requestObj = new JSONObject();
        try {
            // 数组，保存要上传的文件的信息
            JSONArray fileArray = new JSONArray();
            // Image entries fill indices 0 to iPaths.length - 1, one per path in order.
            if (iPaths != null) {
                for (int i = 0; i < iPaths.length; i++) {
                    String extName = FileUtils.getFileFormat(iPaths[i]);
                    File file = new File(iPaths[i]);// 要上传的文件
                    FileInputStream fis = new FileInputStream(file);
                    try {
                    int[] dimention = ImageUtils.getBitmapDimention(iPaths[i]);// 获取图片宽高
                    // Widths over 1080 are capped at 1080 with the aspect ratio kept: 2160x1440
                    // gives rate 1.5 and becomes 1080x720, the height truncated by the int cast;
                    // narrower images keep their size.
                    if (dimention[0] > 1080) {
                        float rate = (float) dimention[0] / dimention[1];
                        dimention[0] = 1080;
                        dimention[1] = (int) (1080 / rate);
                    }
                    // available() on a freshly opened file stream is taken as the file size.
                    int size = fis.available();// 得到文件大小
                    // 每个对象标识一个文件的源信息
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("width", dimention[0]);
                    jsonObj.put("size", size);
                    jsonObj.put("height", dimention[1]);
                    jsonObj.put("extName", extName);
                    jsonObj.put("type", "image");
                    // Each entry is stored as a JSON string, not as a nested object.
                    fileArray.put(i, jsonObj.toString());
                    } finally {
                        fis.close();
                    }
                }
            }

            // 获取音频文件的信息
            if (vPaths != null) {
                for (int i = 0; i < vPaths.length; i++) {
                    String extName = FileUtils.getFileFormat(vPaths[i]
                            .getPath());
                    File file = new File(vPaths[i].getPath());// 要上传的文件
                    FileInputStream fis = new FileInputStream(file);
                    int size = fis.available();// 得到文件大小
                    // 每个对象标识一个文件的源信息
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("size", size);
                    jsonObj.put("extName", extName);
                    jsonObj.put("type", "sound");
                    jsonObj.put("length", vPaths[i].getLength());
                    // Sounds are placed after every image, so with 3 images the first sound lands
                    // at index 3; postFile undoes this offset.
                    if (iPaths != null) {
                        fileArray.put(iPaths.length + i, jsonObj.toString());
                    } else {
                        fileArray.put(i, jsonObj.toString());
                    }
                    fis.close();
                }
            }

            // 将上传文件的源信息放入请求体中，由服务器生成云签名
            requestObj.putOpt("files", fileArray);
            requestObj.putOpt("source", source);
        } catch (JSONException e) {
            // JSON and I/O errors are only printed; the signature request below is still sent with
            // the entries built so far.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogWrapper.e(TAG, "\u4e0a\u4f20\u6587\u4ef6\u4e0d\u5b58\u5728");
            if (pd != null) {
                pd.dismiss();
            }
            exHandler.sendEmptyMessage(UPLOAD_FAILED);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            if (pd != null) {
                pd.dismiss();
            }
        }
        // No dialog is passed to NetUtils; the server's signature list arrives at signHandler,
        // which starts the per-file uploads.
        NetUtils<WDFileSign> util = new NetUtils<WDFileSign>(null, c);
        util.post("/v1/files", requestObj, signHandler, WDFileSign.class);

    }

    /**
     * 上传第position个文件
     *
     */
    @SuppressWarnings("deprecation")
    private void postFile(final int position, final String source) {
        Context c = WodeApp.getInstance().getApplicationContext();
        // 请求体，包含对上传文件的描述
        JSONObject requestObj = new JSONObject();
        // 文件描述数组，数组各个元素描述文件信息
        JSONArray fileArray = new JSONArray();
        // 当前要上传的文件的签名
        FileSign fileSign = filesignList.get(0);
        // 要上传的文件路径
        String localPath = null;
        // 保存要上传的图片
        Bitmap bitmap = null;
        // 标识要上传的文件是否为图片
        boolean isImage = false;
        try {
            // The file kind is read from the current signature's URL: one containing "sounds" is a
            // sound, one without "logs" is an image, and a logs URL takes neither branch and
            // leaves localPath null.
            if (fileSign.getUrl().contains("sounds")) {
                // 音频文件的真实下标
                V sound = null;
                if (iPaths != null && iPaths.length > 0) {
                    // Signature positions count images first, so the sound index is position minus
                    // the image count: with 3 images, position 4 maps to vPaths[1].
                    sound = vPaths[position - iPaths.length];
                } else {
                    sound = vPaths[position];
                }

                String extName = FileUtils.getFileFormat(sound.getPath());
                File file = new File(sound.getPath());// 要上传的文件
                localPath = sound.getPath();
                FileInputStream fis = new FileInputStream(file);
                int size = fis.available();// 得到文件大小
                // 每个对象标识一个文件的源信息
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("size", size);
                jsonObj.put("extName", extName);
                jsonObj.put("type", "sound");
                jsonObj.put("length", sound.getLength());
                fileArray.put(0, jsonObj.toString());
                fis.close();

            } else if (!fileSign.getUrl().contains("logs")) { // 标识要上传的文件是图片
                isImage = true;
                localPath = iPaths[position];

                String extName = FileUtils.getFileFormat(iPaths[position]);

                File file = new File(iPaths[position]);// 要上传的文件
                FileInputStream fis = new FileInputStream(file);
                try {

                // Width and height are read from the decoded bitmap before rotateBitmap runs, so
                // they describe the unrotated bitmap.
                bitmap = ImageUtils.getUploadBitmapByPath(iPaths[position]);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                bitmap = ImageUtils.rotateBitmap(bitmap, iPaths[position]);
                // Same 1080-pixel width cap as in uploadFiles.
                if (width > 1080) {
                    float rate = (float) width / height;
                    width = 1080;
                    height = (int) (width / rate);
                }
                int size = fis.available();// 得到文件大小
                // 每个对象标识一个文件的源信息
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("width", width);
                jsonObj.put("size", size);
                jsonObj.put("height", height);
                jsonObj.put("extName", extName);
                jsonObj.put("type", "image");
                fileArray.put(0, jsonObj.toString());
                } finally {
                    fis.close();
                }
            }

            // 设置请求体
            requestObj.putOpt("files", fileArray);
            requestObj.putOpt("uid",
                    SPTool.getString(c, "uid", ""));
            requestObj.putOpt("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogWrapper.e(TAG, "\u4e0a\u4f20\u6587\u4ef6\u4e0d\u5b58\u5728");
            if (pd != null) {
                pd.dismiss();
            }
            exHandler.sendEmptyMessage(UPLOAD_FAILED);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            if (pd != null) {
                pd.dismiss();
            }
        }

        // Each file is posted as a form carrying its own signature and policy from the server.
        MyAjaxParams params = new MyAjaxParams();
        params.put("signature", fileSign.getSign());
        params.put("policy", fileSign.getPolicy());
        try { // 表单格式的请求体，包含云签名与要上传的文件
            // Images are sent as a stream of the decoded, rotated bitmap rather than the original
            // file bytes; other files are sent as the file at localPath.
            if (isImage) {
                // A null bitmap aborts with a toast and an UPLOAD_FAILED handler message.
                if (bitmap == null) {
                    MyToast.showText("\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    exHandler.sendEmptyMessage(UPLOAD_FAILED);
                    return;
                }
                LogWrapper.e("---\u6587\u4ef6\u4e0a\u4f20--", "\u4e0a\u4f20\u4e8c\u8fdb\u5236\u6d41");
                InputStream fis = new ImageUtils()
                        .Bitmap2InputStream(bitmap);
                params.put("file", fis);
            } else {
                File file = new File(localPath);
                params.put("file", file);
            }
        } catch (FileNotFoundException e) {
            if (pd != null) {
                pd.dismiss();
            }
            e.printStackTrace();
            return;
        }

        String bucketName = "";
        // The key is picked by URL substring in this order, so "sound" wins over any later match,
        // and anything unmatched goes to "images" before getBucket maps it to a bucket name.
        if (fileSign.getUrl().contains("sound")) {
            bucketName = "sounds";
        } else if (fileSign.getUrl().contains("favorit")) {
            bucketName = "favorites";
        } else if (fileSign.getUrl().contains("avatar")) {
            bucketName = "avatar";
        } else if (fileSign.getUrl().contains("system")) {
            bucketName = "system";
        } else {
            bucketName = "images";
        }

        // A new client is made for each file.
        FinalHttp fh = new FinalHttp();
        // A five-minute timeout per file.
        fh.configTimeout(INI.UPLOAD_TIMEOUT);

        // 将要上传的文件发送给又拍云服务器
        fh.post("https://v0.api.upyun.com/" + getBucket(bucketName), params,
                new AjaxCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        try {
                            // Success is judged by the code field of the response body; any other
                            // code, or a body without an integer code, is reported as an expired
                            // signature.
                            if (new JSONObject(t.toString()).getInt("code") == 200) {
                                LogWrapper.e(TAG,
                                        "success:" + t.toString());

                                // Dropping the head keeps filesignList.get(0) on the next file's
                                // signature while uploadedNum advances its position, so the two
                                // move in step.
                                filesignList.remove(0);
                                if (filesignList.size() > 0) {
                                    LogWrapper.e("--UPLOAD--",
                                            "\u4e00\u4e2a\u6587\u4ef6\u4e0a\u4f20\u6210\u529f");
                                    ++uploadedNum;
                                    // The next upload starts only from this callback, so files go
                                    // one at a time in signature order.
                                    postFile(uploadedNum, source);
                                } else {
                                    if (pd != null) {
                                        pd.dismiss();
                                    }
                                    LogWrapper.e("--UPLOAD--",
                                            "\u6240\u6709\u6587\u4ef6\u4e0a\u4f20\u6210\u529f");
                                    Message msg2 = new Message();
                                    msg2.what = UPLOAD_SUCCESS;
                                    // filesignList is empty by now, so the copy made in
                                    // signHandler carries all signatures to the caller.
                                    msg2.obj = copyFileSignList;
                                    LogWrapper.e("--UPLOAD",
                                            "size:"
                                                    + copyFileSignList.size());
                                    // 向上抛出信息
                                    exHandler.sendMessage(msg2);
                                }
                            } else {// 签名失效
                                LogWrapper.e("-FileUpload-",
                                        "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u53c8\u62cd\u4e91\u7b7e\u540d\u5931\u6548");
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                exHandler.sendEmptyMessage(UPLOAD_FAILED_EXPIRED);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogWrapper.e("-FileUpload-",
                                    "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u53c8\u62cd\u4e91\u7b7e\u540d\u5931\u6548");
                            if (pd != null) {
                                pd.dismiss();
                            }
                            exHandler.sendEmptyMessage(UPLOAD_FAILED_EXPIRED);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // A transport failure ends the batch: remaining files are not tried and
                        // UPLOAD_FAILED is sent.
                        super.onFailure(t, errorNo, strMsg);
                        LogWrapper
                                .e("-FileUpload-", "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25!!" + strMsg);
                        MyToast.showText("\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25");
                        if (pd != null) {
                            pd.dismiss();
                        }
                        exHandler.sendEmptyMessage(UPLOAD_FAILED);
                    }
                });
    }


    /**
     * 从服务器获取多个文件的签名
     */

    private Handler signHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogWrapper.e(TAG, "--\u83b7\u53d6\u56fe\u7247id\u6210\u529f--");
            // msg.what is not checked; any message is treated as carrying a WDFileSign.
            WDFileSign wdFileSign = (WDFileSign) msg.obj;
            filesignList = wdFileSign.getResult();
            // The copy is taken before postFile starts removing entries from filesignList.
            copyFileSignList = new ArrayList<FileSign>(filesignList);
            // uploadedNum is still 0 for a new uploader, so uploading starts with the first
            // signature.
            postFile(uploadedNum, source);
        }
    };

    /**
     * 更新用户信息
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void updateUserInfo(Context c, Dialog dialog,
                                      String nickname, String email, long birthday, int sex) {
        NetUtils util = new NetUtils(dialog, c);
        MyAjaxParams params = new MyAjaxParams();
        params.put("nickname", nickname);
        params.put("birthday", birthday + "");
        params.put("sex", sex + "");
    }

}
