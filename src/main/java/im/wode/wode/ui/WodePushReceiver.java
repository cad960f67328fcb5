/*
 * Handles broadcasts from the push SDK, switching on the integer "action" extra. For a client-id
 * notification it builds a JSON body holding the client id, a device token and fixed type and
 * source fields, then posts it to /v1/users/push only while the "getui_binded" preference is false
 * and both the client id and the stored uid are non-empty. The device token persists on disk in
 * encoded form: it is read back and decoded when the config file exists, otherwise a random one is
 * generated, encoded and written. For a payload message it broadcasts "im.wode.wode.messagechange"
 * and raises a notification when the app is not in the foreground.
 */
package im.wode.wode.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.PushPlayLoad;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.JsonDataParse;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.StringUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息广播接收器
 */
public class WodePushReceiver extends BroadcastReceiver {



    /**
     * Kept in a field so the anonymous Handler created below can still reach preferences after
     * onReceive has returned.
     */
    private Context mContext;
    private String TAG = "WodePushReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        Bundle bundle = intent.getExtras();

        // Only the two actions below do any work; every other value falls through to default and
        // is ignored.
        switch (bundle.getInt("action")) {

            case 10002://收到个推cid通知


                String cid = bundle.getString("clientid");

                final NetUtils<JsonBase> util = new NetUtils<JsonBase>(null,context);

                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("clientId",cid);
                    String deviceToken = null;
                    if(deviceToken!=null&&!deviceToken.equals(""))
                    {
                        jObj.put("deviceToken",deviceToken);
                    }else {

                        // Resolution order is the stored file first, then a freshly generated
                        // value; rawDeviceToken stays null whenever the file is missing or empty,
                        // and that null is what triggers generation below.
                        String rawDeviceToken = null;
                        File f = new File(INI.FILE_PATH.CONFIG_PATH);
                        if(f.exists())
                        {

                            LogWrapper.e(TAG,"---读取本地保存的device id数据");
                            byte[] deviceData = FileUtils.File2byte(INI.FILE_PATH.CONFIG_PATH);
                            if(deviceData!=null&&deviceData.length>0)
                               rawDeviceToken = StringUtils.simpleDecrept(new String(deviceData));
                            LogWrapper.e(TAG,"---成功读取本地保存的device id的解密数据数据："+rawDeviceToken);

                        }else{
                                LogWrapper.e(TAG,"---本地device id文件不存在，，开始创建");
                                 try{
                                     // Creating an empty file here does not yield a token: on this
                                     // call and any later one that reads zero bytes,
                                     // deviceData.length is 0, so rawDeviceToken stays null and a
                                     // new random token is generated.
                                     if(!f.isFile())
                                         f.createNewFile();
                                 }
                                 catch(IOException io)
                                  {
                                      io.printStackTrace();
                                  }
                                  LogWrapper.e(TAG,"---本地device id文件不存在，，创建成功");

                        }

                        if(rawDeviceToken==null)
                        {
                            // A 16-character random token is generated and then stored encoded, so
                            // a later broadcast that finds a non-empty file decodes the stored
                            // value and sends it instead of making a new one.
                            rawDeviceToken = StringUtils.generateRandomStr(16);
                            LogWrapper.e(TAG,"---随机生成device id源数据："+rawDeviceToken);

                            String encreptedDeviceStr = StringUtils.simpleEncrept(rawDeviceToken);
                            FileUtils.writeFile(encreptedDeviceStr.getBytes(),"WODE","config.txt",false);
                            LogWrapper.e(TAG,"---保存加密后的device id数据："+encreptedDeviceStr);

                        }

                        jObj.put("deviceToken",rawDeviceToken);
                    }
                    // Both fields are constants, so every bind request carries the same deviceType
                    // and source whatever token was resolved.
                    jObj.put("deviceType","Android");
                    jObj.put("source","getui");
                }
                catch (JSONException e)
                {
                    // A JSONException is only printed; the request below still goes out with
                    // whatever fields were put before the failure.
                    e.printStackTrace();
                }


                LogWrapper.e(TAG,"binded:"+ SPTool.getBoolean(mContext,"getui_binded",false)+"\n"+"clientid:"+cid+"\n"+"uid:"+SPTool.getUid(mContext));
                // All three checks must pass. For example, before login the uid is empty, so
                // nothing is posted and the guard log runs; once a post has completed,
                // getui_binded is true and later client-id broadcasts are also blocked.
                if(!SPTool.getBoolean(mContext,"getui_binded",false)&&cid!=null&&!cid.equals("")&&SPTool.getUid(mContext)!=null&&!SPTool.getUid(mContext).equals(""))
                {
                    LogWrapper.e(TAG,"调用push接口----------"+System.currentTimeMillis());
                util.post("/v1/users/push", jObj, new Handler(){
                    // The handler does not read msg; whenever a response message arrives it clears
                    // the saved client id and sets getui_binded, which makes the guard above skip
                    // future posts.
                    @Override
                    public void handleMessage(Message msg) {

                        System.out.println("绑定成功!!!!!!!!!!");
                        
                        SPTool.putString(mContext,"getui_client_id","");
                        SPTool.putBoolean(mContext,"getui_binded",true);
                    }
                },JsonBase.class);
                }
                else
                {
                  LogWrapper.e(TAG,"拦截不合法的个推cid传递");
                }

                break;
            //收取透传消息
            case 10001:

                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {


                    // The bytes are turned into text with the platform default charset before JSON
                    // parsing.
                    String data =  new String(payload);


                    try{
                        LogWrapper.e("--PushReceiver--", "--有新消息，发送广播");
                        // The refresh broadcast is sent before the payload is parsed, so listeners
                        // are told about new messages even if parsing then throws.
                        Intent i = new Intent();
                        i.putExtra("hasNew",true);
                        i.setAction("im.wode.wode.messagechange");
                        context.sendBroadcast(i);

                        PushPlayLoad playLoad = JsonDataParse.createEntity(data,PushPlayLoad.class);
                        // Inside the app the broadcast alone is used; a system notification with
                        // the payload description is shown only when the app is not running in the
                        // foreground.
                        if(!CommTool.isRunningForeground(context)) {
                            CommTool.makeNotification(context, playLoad.getDescription());
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    System.out.println("data" + "===>" + data);

                }
                break;
            default:
                break;
        }
    }
}
