/*
 * Settings screen: a grid from SettingGridViewAdapter whose positions 0 to 7 are each mapped in
 * the click listener to a page, a version check, a share page or logout, with an analytics event
 * under "settings_android" per tap. On create it also fetches /v1/settings/{uid} with no progress
 * dialog and stores the result in preferences when it is non-null. Grid padding and spacing scale
 * from a 750-wide design to the screen width. onResume re-renders the grid each time the screen
 * returns to the front.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;

import im.wode.wode.Adapters.SettingGridViewAdapter;
import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.Setting;
import im.wode.wode.bean.WD_Setting;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.VersionTool;
import im.wode.wode.util.WodeUtil;

public class SettingNewActivity extends BaseActivity {
    private GridView gridView;
    private SettingGridViewAdapter adapter;
    /**
     * Screen width in pixels; the grid padding and spacing are derived from it.
     */
    private int scW;//屏幕宽度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_setting_new);
        // Must be set before initViews, which uses it for padding and spacing.
        scW = CommTool.getScreenWidth(SettingNewActivity.this);
        initViews();


        NetUtils<WD_Setting> util = new NetUtils<WD_Setting>(null, this);
        String uid = SPTool.getUid(this);
        util.get("/v1/settings/" + uid, null, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                WD_Setting wd_Setting = (WD_Setting) msg.obj;
                Setting setting = wd_Setting.getResult();
                // A null result leaves the stored settings unchanged.
                if(setting!=null){
                    SPTool.saveSetting(SettingNewActivity.this,setting);
                }
            }
        }, WD_Setting.class,false,true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is created in initViews during onCreate, so it exists here.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        getTitleBar().initTitleText(getString(R.string.setting));
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingNewActivity.this.finish();
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        // A transparent selector hides the default press highlight on grid items.
        gridView.setSelector(new ColorDrawable(0));
        adapter = new SettingGridViewAdapter(this);
        gridView.setAdapter(adapter);
        // 按 750 宽的设计稿换算间距
        gridView.setPadding(scW * 21 / 750, 0, scW * 21 / 750, 0);
        gridView.setVerticalSpacing(scW * 100 / 750);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Shared intent, used only by the positions that start an activity directly (1 and
                // 6).
                Intent i = new Intent();
                switch (position) {
                    case 0://个人资料
                        MobclickAgent.onEvent(SettingNewActivity.this, "settings_android", "个人资料");
                        UIHelper.showEditUserInfoPage(SettingNewActivity.this);
                        break;
                    case 1://隐私通知设置

                        MobclickAgent.onEvent(SettingNewActivity.this, "settings_android", "隐私通知");
                        i.setClass(SettingNewActivity.this, Setting_PushActivity.class);
                        startActivity(i);
                        break;
                    case 2://欢迎吐槽
                        MobclickAgent.onEvent(SettingNewActivity.this, "settings_android", "欢迎吐槽");
                        UIHelper.showFeedbackPage(SettingNewActivity.this, "feedback");
                        break;
                    case 3://检测新版本
                        MobclickAgent.onEvent(SettingNewActivity.this, "settings_android", "检查更新");
                        VersionTool.getInstance(SettingNewActivity.this, pd, 1).check();
                        break;
                    case 4://邀请好友
                        MobclickAgent.onEvent(SettingNewActivity.this, "settings_android", "邀请好友");
                        UIHelper.showTextSharePage(SettingNewActivity.this, 1, getString(R.string.share_text_weibo));
                        break;
                    case 5://使用帮助

                        MobclickAgent.onEvent(SettingNewActivity.this, "settings_android", "使用帮助");
                        // The current uid is compared with this fixed list: a match opens the
                        // debug mode page instead of the help web page.
                        String internal_ids[]={
                          "53f4a04b36756b3a29923cb3",
                          "5514f36235dae72e768b4568",
                          "53ceecdb36756bb06e848a1e",
                          "54ac9ee6f4d5e781228b4567",
                          "551d57d5f4d5e7aa208b4567"
                        };
                        boolean isInternalUser=false;
                        // Stops at the first match; the uid is read from preferences again on each
                        // pass.
                        for (int i1=0;i1<internal_ids.length;i1++) {
                            if (internal_ids[i1].equals(SPTool.getUid(SettingNewActivity.this))) {
                                isInternalUser = true;
                                break;
                            }
                        }
                        if(isInternalUser){
                            UIHelper.showDebugModeActivity(SettingNewActivity.this);

                        }else{
                            UIHelper.showWebViewPage(SettingNewActivity.this, "使用帮助", "http://api.helpcenter.example/m/about/page?id=53d8f2aa36756b9a11deb01d");
                        }
                        break;
                    case 6://加入我们
                        MobclickAgent.onEvent(SettingNewActivity.this, "settings_android", "加入我们");
                        i.setClass(SettingNewActivity.this,AboutJoinActivity.class);
                        startActivity(i);


                        break;
                    case 7://退出登录
                        MobclickAgent.onEvent(SettingNewActivity.this, "settings_android", "退出登录");
                        //退出登录
                        UIHelper.showCustomDialog(SettingNewActivity.this, getString(R.string.caution_logout), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NetUtils<JsonBase> util = new NetUtils<JsonBase>(null, SettingNewActivity.this);
                                MyAjaxParams params = new MyAjaxParams();
                                // Sends the device id as deviceToken with the logout of the
                                // current uid.
                                params.put("deviceToken", INI.getDeviceId());
                                util.post("/v1/users/"+ SPTool.getUid(SettingNewActivity.this)+"/logout", params.getParamsJson(), new Handler() {
                                    @Override
                                    public void handleMessage(android.os.Message msg) {
                                        super.handleMessage(msg);
                                        JsonBase base= (JsonBase) msg.obj;
                                        // Local login data is cleared only when the server answers
                                        // with code "OK"; any other code leaves the user logged
                                        // in.
                                        if(base.getCode().equals("OK")){
                                            WodeUtil.logOut(SettingNewActivity.this);
                                        }
                                    }
                                },JsonBase.class);


                            }
                        }, null);
                        break;
                }

            }
        });
    }

}
