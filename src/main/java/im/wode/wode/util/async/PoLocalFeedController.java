/*
 * Keeps a queue of feed posts waiting to be sent, saves it through WodeApp, and posts each feed to
 * the server's "/v1/feeds/" endpoint in the background. A feed with images or sounds goes through
 * FileUploader first, and the returned file signatures become id arrays in the post. A text-only
 * feed is posted directly. A successful post broadcasts the new feed with its temporary id, can
 * share it to Sina Weibo or the WeChat timeline, and sends H_SEND_SUCC so the feed leaves the
 * queue. The queue is one static list shared by the singleton and the static helpers; prepare
 * reloads it and restarts every task.
 */
package im.wode.wode.util.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.FileSign;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.Mention;
import im.wode.wode.bean.Sound;
import im.wode.wode.bean.SoundUpload;
import im.wode.wode.bean.WDFeed;
import im.wode.wode.conf.INI;
import im.wode.wode.util.FileUploader;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the WeChat SDK event-handler interface, but onReq and onResp act on nothing they
 * receive.
 */
public class PoLocalFeedController implements IWXAPIEventHandler {
    /**
     * The background method sends only H_SEND_SUCC, with the temporary id in obj, and
     * H_SEND_FAILED_UPLOAD, with no obj, to the caller's handler.
     */
    public static final int H_SEND_SUCC = 0x1;
    public static final int H_SEND_FAILED = 0x2;
    public static final int H_SEND_FAILED_CONNECT = 0x3;
    public static final int H_SEND_FAILED_UPLOAD = 0x4;

    /**
     * Feeds whose send has not finished, matched by getId(). addFeed and remove lock on this
     * object and save it after every change. prepare replaces it with the saved list, which may be
     * null, so each writer recreates it when null.
     */
    private static ArrayList<Feed> sendingFeedList = new ArrayList<Feed>();
    private static PoLocalFeedController instance;

    /**
     * WeChat API handle. share2Friends uses it to check that WeChat is installed and supports the
     * API, and to send the request.
     */
    private static IWXAPI api;

    private static String TAG = "PoLocalFeedController";

    /**
     * Creates the single instance on first call. The method is synchronized, so threads racing on
     * first use get the same object.
     */
    public static synchronized PoLocalFeedController getInstance() {
        if (instance == null) {
            instance = new PoLocalFeedController();
        }
        return instance;
    }

    private PoLocalFeedController() {

    }

    /**
     * 读取本地发送列表并重新执行其中的任务
     *
     * @param context
     */
    public void prepare(Context context) {
        // Whatever the saved list holds becomes the live queue. If it is null, nothing restarts,
        // and addFeed or remove later start from an empty list.
        sendingFeedList = WodeApp.getInstance().readLocalSendingFeedList();
        if (sendingFeedList != null) {
            for (int i = 0; i < sendingFeedList.size(); i++) {
                Feed feed = sendingFeedList.get(i);
                // Passes false, so a successful send never casts this context to Activity and
                // finishes it. This lets prepare run with any Context, such as the application.
                execute(context, feed, false);
            }
        }
    }

    /**
     * 保存正在发送的列表
     */
    public void eixt() {
        // Saves the current queue so that prepare can restart these sends on a later launch.
        WodeApp.getInstance().saveLocalSendingFeedList(sendingFeedList);
    }

    /**
     * Queues and starts a feed only if no queued feed has the same id. A duplicate is logged and
     * not sent a second time. The list is saved in both cases.
     */
    public void addFeed(Context context, Feed feed) {
        if (sendingFeedList == null) {
            sendingFeedList = new ArrayList<Feed>();
        }
        synchronized (sendingFeedList) {
            // Scans the whole list without breaking early; a single match is enough to block the
            // add.
            boolean isExisted = false;
            for (int i = 0; i < sendingFeedList.size(); i++) {
                if (feed.getId().equals(sendingFeedList.get(i).getId())) {
                    isExisted = true;
                }
            }
            if (!isExisted) {
                sendingFeedList.add(feed);
                // The send is started inside the lock, but the network work is asynchronous. The
                // lock is released long before the result arrives, and the result then calls
                // remove.
                execute(context, feed);
            } else {
                LogWrapper.e("--PoLocalFeedController--", "添加失败，已经存在改动态发送任务");
            }
            WodeApp.getInstance().saveLocalSendingFeedList(sendingFeedList);
        }
    }

    /**
     * Static so the network callbacks, which hold no instance, can drop a finished or conflicting
     * feed. tempId must not be null because equals is called on it. The list is saved after
     * removing.
     */
    public static void remove(String tempId) {
        if (sendingFeedList == null) {
            sendingFeedList = new ArrayList<Feed>();
        }
        synchronized (sendingFeedList) {
            for (int i = 0; i < sendingFeedList.size(); i++) {
                if (tempId.equals(sendingFeedList.get(i).getId())) {
                    sendingFeedList.remove(i);
                }
            }
            WodeApp.getInstance().saveLocalSendingFeedList(sendingFeedList);
        }
    }

    /**
     * 执行后台任务
     *
     * @param context 发送成功时结束的活动
     * @param feed    动态
     */
    public void execute(Context context, Feed feed) {
        // Defaults existWhenFinish to true. On success the context is then cast to Activity and
        // finished, so callers of this overload must pass an Activity.
        execute(context, feed, true);
    }


    /**
     * The handler is created without a Looper argument, so it binds to the calling thread's
     * looper. Only H_SEND_SUCC removes the feed, using the id that the background method puts in
     * msg.obj. Upload failures are ignored here, so those feeds stay queued for the next prepare.
     */
    public void execute(Context context, Feed feed, boolean existWhenFinish) {
        poLocalFeedBackground(feed, context, feed.getId(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case H_SEND_SUCC:
                        remove(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }

        }, existWhenFinish);
    }

    /**
     * Same as the five-argument form with mExistWhenFinish set to true.
     */
    public static void poLocalFeedBackground(final Feed localFeed, final Context context, final String tempId, final Handler handler) {
        poLocalFeedBackground(localFeed, context, tempId, handler, true);
    }

    /**
     * Images are reduced to their url strings and sounds to SoundUpload(url, length) before the
     * branch. The choice between upload-then-post and direct post depends only on whether either
     * list is non-empty.
     */
    public static void poLocalFeedBackground(final Feed localFeed, final Context context, final String tempId, final Handler handler, final boolean mExistWhenFinish) {
        List<Image> images = localFeed.getImages();
        List<Sound> sounds = localFeed.getSounds();

        String[] imageArray = null;
        SoundUpload[] soundArray = null;

        if (images != null && images.size() > 0) {
            imageArray = new String[images.size()];
            for (int i = 0; i < images.size(); i++) {
                imageArray[i] = images.get(i).getUrl();
            }
        }
        if ((imageArray != null && imageArray.length > 0) || ((sounds != null) && (sounds.size() > 0))) {
            // Final so the upload handler can use it to split the combined upload result into
            // images and sounds.
            final int imageCount = imageArray == null ? 0 : imageArray.length;
            if ((sounds != null) && (sounds.size() > 0)) {
                soundArray = new SoundUpload[sounds.size()];
                for (int i = 0; i < sounds.size(); i++) {
                    soundArray[i] = new SoundUpload(sounds.get(i).getUrl(), sounds.get(i).getLength());
                }
            }
            // The handler treats FileUploader.UPLOAD_SUCCESS, with a List<FileSign> in obj, as
            // success. Every other msg.what counts as an upload failure.
            FileUploader fileUploader = new FileUploader(imageArray, null, soundArray, "feeds", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Gson gson = new Gson();
                    if (msg.what == FileUploader.UPLOAD_SUCCESS) {
                        List<FileSign> fileSignList = (List<FileSign>) msg.obj;
                        NetUtils<WDFeed> utils = new NetUtils<WDFeed>(null, context);
                        MyAjaxParams params = new MyAjaxParams();
                        if ((localFeed.getTexts() != null) && (localFeed.getTexts().size() > 0)) {
                            Gson textGson = new Gson();
                            params.put("texts", textGson.toJson(localFeed.getTexts()));
                        }
                        JSONArray voiceJsonArray = new JSONArray();
                        JSONArray picJsonArray = new JSONArray();
                        // 上传结果中前 imageCount 个为图片，其余为语音
                        for (int i = 0; i < fileSignList.size(); i++) {
                            // With 2 images and 1 sound, imageCount is 2, so signs 0 and 1 become
                            // image ids and sign 2 becomes a sound id.
                            if (i < imageCount) {
                                JSONObject picObject = new JSONObject();
                                try {
                                    // The server receives only the file name part of each uploaded
                                    // URL, as extracted by FileUtils.getFileName, under the key
                                    // "id".
                                    picObject.put("id", FileUtils.getFileName(fileSignList.get(i).getUrl()));
                                    // Putting at index length() appends to the end of the array.
                                    picJsonArray.put(picJsonArray.length(), picObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Overwritten after each element, so the last put holds the full
                                // array. The key is present only if at least one image sign
                                // exists.
                                params.put("images", picJsonArray.toString());
                            } else {
                                JSONObject voiceObject = new JSONObject();
                                try {
                                    voiceObject.put("id", FileUtils.getFileName(fileSignList.get(i).getUrl()));
                                    voiceJsonArray.put(voiceJsonArray.length(), voiceObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                params.put("sounds", voiceJsonArray.toString());
                            }
                        }
                        if (localFeed.getLocation() != null) {
                            params.put("location", gson.toJson(localFeed.getLocation()));
                        }
                        if (localFeed.getValidationId() != null) {
                            params.put("validationId", localFeed.getValidationId());
                        }
                        if ((localFeed.getMentions() != null) && (localFeed.getMentions().size() > 0)) {
                            JSONArray mentionArray = new JSONArray();
                            for (int i = 0; i < localFeed.getMentions().size(); i++) {
                                try {
                                    Mention mention = localFeed.getMentions().get(i);
                                    JSONObject jsonObj = new JSONObject();
                                    jsonObj.put("id", mention.getId());
                                    jsonObj.put("nickname", mention.getNickname());
                                    jsonObj.put("type", mention.getType());
                                    mentionArray.put(jsonObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mentionArray.length() > 0) {
                                params.put("mentions", mentionArray.toString());
                            }

                        }
                        // Permission is always sent. A null permission becomes the JSON text
                        // "null" through Gson.
                        String permissionStr = gson.toJson(localFeed.getPermission());
                        params.put("permission", permissionStr);
                        params.put("source", "wode");
                        // The city code is read from shared preferences with an empty default, and
                        // an empty code leaves cityId out.
                        String cityCode = SPTool.getString(context, "city_code", "");
                        // Here the params become JSON first, and cityId is added as an integer.
                        // The direct path puts it in as a string instead.
                        JSONObject jsonObj = params.getParamsJson();
                        if (!cityCode.equals("")) {
                            try {
                                jsonObj.put("cityId", Integer.valueOf(cityCode));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // tempId is passed to the post, and the success message returns it in its
                        // data bundle, which the broadcast below reads.
                        utils.post("/v1/feeds/", jsonObj, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == INI.MSG.SUCCESS_CODE) {
                                    WDFeed wdFeed = (WDFeed) msg.obj;
                                    Intent intent = new Intent();
                                    intent.setAction("im.wode.wode.sendnewfeed");
                                    if (msg.peekData() != null) {
                                        intent.putExtra("tempId", msg.peekData().getString("tempId"));
                                    }
                                    // Listeners get both the server's feed and the temporary id,
                                    // so they can match the new feed to the locally created one.
                                    intent.putExtra("newFeed", wdFeed.getResult());
                                    context.sendBroadcast(intent);
                                    // Sharing uses the server's result rather than the local feed,
                                    // because the share text and links need its URL.
                                    if (localFeed.isSyncWeibo()) {
                                        share2Weibo(context, wdFeed.getResult());
                                    }
                                    if (localFeed.isSyncWeiXin()) {
                                        share2Friends(context, wdFeed.getResult());
                                    }
                                    //发送成功后的动作
                                    Message msg2 = new Message();
                                    msg2.what = H_SEND_SUCC;
                                    msg2.obj = tempId;
                                    handler.sendMessage(msg2);
                                    // When the flag is true, the context must be an Activity, or
                                    // this cast throws ClassCastException.
                                    if (mExistWhenFinish) {
                                        ((Activity) context).finish();
                                    }

                                } else if ("DataConflict".equals(msg.obj)) {
                                    // "DataConflict" is taken to mean the feed already exists on
                                    // the server. The task is dropped without H_SEND_SUCC, and any
                                    // other failure leaves it queued.
                                    LogWrapper.e(TAG, "重复发送，移除任务" + tempId);
                                    remove(tempId);
                                }
                            }
                        }, WDFeed.class, true, tempId);

                    } else {
                        // The toast is shown and H_SEND_FAILED_UPLOAD is sent. execute's handler
                        // ignores that code, so the feed stays in the queue.
                        MyToast.showText(context.getString(R.string.upload_failed));
                        Message msg2 = new Message();
                        msg2.what = H_SEND_FAILED_UPLOAD;
                        handler.sendMessage(msg2);
                    }
                }

            });
            // Starts the upload; all later work happens in the handler above, once the result
            // arrives.
            fileUploader.uploadFiles();
        } else {
            // Builds the same fields as the media path except images and sounds.
            Gson gson = new Gson();
            NetUtils<WDFeed> utils = new NetUtils<WDFeed>(null, context);
            MyAjaxParams params = new MyAjaxParams();
            if ((localFeed.getTexts() != null) && (localFeed.getTexts().size() > 0)) {
                Gson textGson = new Gson();
                params.put("texts", textGson.toJson(localFeed.getTexts()));
            }

            if (localFeed.getLocation() != null) {
                params.put("location", gson.toJson(localFeed.getLocation()));
            }
            if (localFeed.getValidationId() != null) {
                params.put("validationId", localFeed.getValidationId());
            }
            if ((localFeed.getMentions() != null) && (localFeed.getMentions().size() > 0)) {
                JSONArray mentionArray = new JSONArray();
                for (int i = 0; i < localFeed.getMentions().size(); i++) {
                    try {
                        Mention mention = localFeed.getMentions().get(i);
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("id", mention.getId());
                        jsonObj.put("nickname", mention.getNickname());
                        jsonObj.put("type", mention.getType());
                        mentionArray.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (mentionArray.length() > 0) {
                    params.put("mentions", mentionArray.toString());
                }
            }
            String permissionStr = gson.toJson(localFeed.getPermission());
            params.put("permission", permissionStr);
            params.put("source", "wode");
            String cityCode = SPTool.getString(context, "city_code", "");
            if (!cityCode.equals("")) {
                // Here cityId goes in as the raw string, before conversion to JSON.
                params.put("cityId", cityCode);
            }

            utils.post("/v1/feeds/", params.getParamsJson(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == INI.MSG.SUCCESS_CODE) {
                        WDFeed wdFeed = (WDFeed) msg.obj;
                        Intent intent = new Intent();
                        intent.setAction("im.wode.wode.sendnewfeed");
                        intent.putExtra("newFeed", wdFeed.getResult());
                        intent.putExtra("tempId", msg.peekData().getString("tempId"));
                        context.sendBroadcast(intent);

                        // 发送成功后的动作
                        Message msg2 = new Message();
                        // This path reports success before sharing, while the media path shares
                        // first. Both remove the feed through the caller's handler.
                        msg2.what = H_SEND_SUCC;
                        msg2.obj = tempId;
                        handler.sendMessage(msg2);

                        if (localFeed.isSyncWeibo()) {
                            share2Weibo(context, wdFeed.getResult());
                        }
                        if (localFeed.isSyncWeiXin()) {
                            share2Friends(context, wdFeed.getResult());
                        }
                        if (mExistWhenFinish) {
                            ((Activity) context).finish();
                        }
                    } else if ("DataConflict".equals(msg.obj)) {
                        // Drops the conflicting task without showing or logging anything.
                        remove(tempId);
                    }
                }
            }, WDFeed.class, true, tempId);
        }
    }

    /**
     * Saves the queue only when it exists, so a queue that prepare left null is not written.
     */
    public void saveSendingFeedList() {
        if (sendingFeedList != null) {
            WodeApp.getInstance().saveLocalSendingFeedList(sendingFeedList);
        }
    }

    /**
     * The Weibo text is the first text followed by the feed URL and a fixed mention suffix; it is
     * set only when texts exist. The first image URL, if any, becomes the share image.
     */
    private static void share2Weibo(Context context, Feed feed) {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        if ((feed.getTexts() != null) && (feed.getTexts().size() > 0)) {
            sp.setText(feed.getTexts().get(0) + feed.getUrl() + "@我的App");
        }
        if ((feed.getImages() != null) && (feed.getImages().size() > 0)) {
            sp.setImageUrl(feed.getImages().get(0).getUrl());
        }
        sp.setUrl(feed.getUrl());
        // The SDK is initialised with the app key on every share, before the platform is looked
        // up.
        ShareSDK.initSDK(context, INI.SHARDSDK_APPKEY);
        final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                /**失败**/
                LogWrapper.e(TAG, "分享失败," + arg2.getMessage().toString());
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                /**成功**/
                MyToast.showText("分享成功");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                /**取消**/
            }
        });
        weibo.share(sp);
    }

    /**
     * Shares to the WeChat timeline only after checking that WeChat is installed and supports the
     * API. The first text becomes both title and description. The thumbnail is fetched on a new
     * thread because Android forbids network I/O on the main thread.
     */
    private static void share2Friends(final Context context, final Feed feed) {
        if (!api.isWXAppInstalled()) {
            MyToast.showText("当前设备未检测到微信，无法分享!");
        } else if (!api.isWXAppSupportAPI()) {
            MyToast.showText("当前设备不支持微信分享功能!");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = feed.getUrl();
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            if ((feed.getTexts() != null) && (feed.getTexts().size() > 0)) {
                msg.title = feed.getTexts().get(0);
                msg.description = feed.getTexts().get(0);
            }
            new Thread() {

                @Override
                public void run() {
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        if ((feed.getImages() != null) && (feed.getImages().size() > 0)) {
                            // The first image is downloaded in 1024-byte chunks to a fixed file
                            // under the image directory. Each share overwrites the file from the
                            // previous share.
                            URL url = new URL(feed.getImages().get(0).getUrl());
                            inputStream = url.openStream();
                            String tempName = "temp";
                            tempName = tempName.replace("/", "");
                            File file = new File(INI.FILE_PATH.IMAGE);
                            // mkdir creates only the last directory level, so the parent path must
                            // already exist for this step to work.
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            file = new File(INI.FILE_PATH.IMAGE + tempName);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            fileOutputStream = new FileOutputStream(file);
                            byte[] bytes = new byte[1024];
                            int len;
                            while ((len = inputStream.read(bytes)) > 0) {
                                fileOutputStream.write(bytes, 0, len);
                            }

                            // The thumbnail is decoded from the saved copy with 150 by 150 passed
                            // as its size bound.
                            Bitmap thumbBmp = ImageUtils.loadImgThumbnail(INI.FILE_PATH.IMAGE + tempName, 150, 150);

                            msg.setThumbImage(thumbBmp);
                            inputStream.close();
                            fileOutputStream.close();
                        } else {
                            // A feed without images uses the bundled WeChat icon as its thumbnail.
                            msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.weixin_icon));
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction string labels this request with its type and the current
                        // time.
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        // Posts to the timeline scene rather than to a single chat.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);

                    } catch (IOException e) {
                        // An I/O failure while downloading or saving the image skips the share
                        // entirely; nothing is shown to the user.
                        e.printStackTrace();
                    } finally {
                        // Closes both streams when an exception interrupts the download; on
                        // success they were already closed above.
                        FileUtils.closeQuietly(inputStream);
                        FileUtils.closeQuietly(fileOutputStream);
                    }
                }
            }.start();

        }

    }

    private static String buildTransaction(final String type) {
        // Joins the type and the current time in milliseconds, so "webpage" becomes "webpage"
        // followed by those digits. A null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // The switch has only a default branch, so every WeChat response code is ignored.
        switch (resp.errCode) {
            default:
                break;
        }
    }

}
