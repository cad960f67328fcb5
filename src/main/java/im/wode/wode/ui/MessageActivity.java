/*
 * Shows the user's messages as two fragment pages under a tab strip: notifications first, system
 * messages second. Each time the screen pauses, unread notifications in the app-wide
 * MessageNotifyResult are marked read. Their ids are sent in a PUT, and a
 * "im.wode.wode.messagechange" broadcast with hasNew false follows. The title-bar button and the
 * back key both go through onPageFinished, which reopens MainPageActivity when the screen was
 * opened from a notification.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;

import im.wode.wode.Adapters.MessageViewPagerAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.messagenotify.MessageNotify;
import im.wode.wode.bean.messagenotify.MessageNotifyResult;
import im.wode.wode.ui.fragment.MessageNotifyFragment;
import im.wode.wode.ui.fragment.SystemMessageFragment;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.widget.PagerSlidingTabStrip;
import im.wode.wode.widget.UnScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表Activity
 */
public class MessageActivity extends BaseActivity {
    private UnScrollableViewPager mViewPager;
    private MessageNotifyFragment msgNotifyFrag;
    private SystemMessageFragment sysMsgFrag;
    private List<Fragment> views;
    private PagerSlidingTabStrip tabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message);
        init();
    }

    private void init() {
        getTitleBar().initTitleText(R.string.message);
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onPageFinished();
            }
        });

        mViewPager = (UnScrollableViewPager) findViewById(R.id.messageViewPager);
        msgNotifyFrag = new MessageNotifyFragment();
        sysMsgFrag = new SystemMessageFragment();
        views = new ArrayList<Fragment>();
        views.add(msgNotifyFrag);
        views.add(sysMsgFrag);

        // Page order matters: index 0 is the notification fragment and index 1 the system
        // fragment, which the tab coloring below relies on.
        mViewPager.setAdapter(new MessageViewPagerAdapter(this, this.getSupportFragmentManager(), views));

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);

        tabStrip.setIndicatorColorResource(R.color.orange_text);
        tabStrip.setTextColorResource(R.color.text_gray_3);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(mViewPager);
        // Tab 0 is highlighted at start to match the first page shown.
        tabStrip.setTextColorResource(R.color.orange_text,0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.setTextColorResource(R.color.orange_text,position);
                // Math.abs(position-1) gives the other tab: position 0 dims tab 1 and position 1
                // dims tab 0, which holds only for exactly two pages.
                tabStrip.setTextColorResource(R.color.text_gray_3,Math.abs(position-1));
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posting defers the request until onPause has returned; it runs on every pause, including
        // when the screen is finishing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Connect server to set message read
                requestSetMessagesRead();
            }
        });
    }

    /**
     * 请求服务端标记当前消息为已读.
     */
    private void requestSetMessagesRead() {
        MessageNotifyResult result = WodeApp.getInstance().getMessageNotifyResult();
        if (result != null) {
            List<MessageNotify> notifys = result.getMessageNotifys();
            List<String> msgIds = new ArrayList<String>();
            for (MessageNotify messageNotify : notifys) {
                // Status 0 counts as unread. The status is set to 1 in memory at once, before any
                // server reply, so local state shows read even if the PUT fails.
                if (messageNotify.getStatus() == 0) {
                    msgIds.add(messageNotify.getId());
                    messageNotify.setStatus(1);// Set status to read.
                }
            }
            if (msgIds.size() > 0) {
                Gson g = new Gson();
                try {
                    // Gson turns the id list into a JSON array string, which is parsed back and
                    // wrapped; for ids a and b the body is {"messageIds":["a","b"]}.
                    JSONArray arr = new JSONArray(g.toJson(msgIds));
                    String js = "{\"messageIds\":" + arr.toString() + "}";
                    JSONObject jObj = new JSONObject(js);
                    NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, this);
                    // The PUT targets /v1/messages/user/{uid}; the handler does not check
                    // msg.what, so the broadcast goes out on any reply.
                    util.put("/v1/messages/user/" + SPTool.getString(this, "uid", ""), jObj, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            LogWrapper.e("--MessageActivity--", "置消息列表为已读");
                            // 发送广播
                            LogWrapper.e("--MessageActivity--", "发送广播,通知MainPageActivity--");
                            Intent i = new Intent();
                            i.putExtra("hasNew", false);
                            i.setAction("im.wode.wode.messagechange");
                            sendBroadcast(i);
                        }
                    }, JsonBase.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 发送广播
                Intent i = new Intent();
                // With nothing unread no request is sent, but the same broadcast is still sent.
                i.putExtra("hasNew", false);
                i.setAction("im.wode.wode.messagechange");
                sendBroadcast(i);
            }
            // The updated statuses are saved straight away, before the PUT's reply arrives.
            WodeApp.getInstance().saveMessageNotifys(result);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    onPageFinished();
                    // Returning true consumes the back key so super's default finish does not run
                    // in addition to onPageFinished.
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void onPageFinished() {
        // 从通知进入
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            Intent i = new Intent();
            i.setClass(this, MainPageActivity.class);
            startActivity(i);
        }
        finish();
    }

}
