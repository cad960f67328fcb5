/*
 * Shows a new user one scrolling list of friend suggestions in three sections: phone contacts,
 * Weibo contacts and "funny" people, each a title row followed by user rows. requestData fetches
 * the recommendations, and its reply handler stores them in the shared data field and attaches the
 * adapter. When no Weibo contacts came back and Weibo is not marked bound, it also adds a footer
 * that opens the Weibo authorization screen. The adapter maps each list position to a section from
 * the current list sizes, and adding a friend removes that user from data and refreshes the list.
 * A platform login callback hands tokens to requestBindApp, which on success drops the footer,
 * records the binding and reloads.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;

import im.wode.wode.R;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.NewUserRecommendation;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDNewUserRecommendation;
import im.wode.wode.bean.WD_RS_FRIEND_ADDCHECK;
import im.wode.wode.conf.INI;
import im.wode.wode.ui.MainPageActivity;
import im.wode.wode.ui.WeiboAuthorationActivity;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is attached only inside the recommendation reply handler, after data has been
 * assigned, so the list shows nothing until requestData has been answered.
 */
public class AddFriendGuide extends RelativeLayout {

    private Context        mContext;
    private LayoutInflater mInflater;
    private ListView       listView;
    private FinalBitmap    fb;

    /**
     * Null until the first reply arrives; addFriend then edits its lists and counts in place, and
     * each later reply replaces it entirely.
     */
    private NewUserRecommendation data;
    /**
     * Footer inviting the user to bind Weibo; kept so requestBindApp can remove the same view
     * after a successful bind.
     */
    private RelativeLayout        weiboPatch;

    /**
     * Written by getView as it walks the sections in order; each call recomputes them from the
     * current list sizes before later sections read them, so their values between calls carry no
     * meaning.
     */
    private boolean isFunnyEmpty   = true;
    private boolean isWeiboEmpty   = true;
    private boolean isContactEmpty = true;

    /**
     * Tag put on the bind message; weiboHandler reads only msg.obj and does not check it.
     */
    private int MSG_REQUEST_BIND = 0x01;

    public AddFriendGuide(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The list is built in code and added below to fill this layout, so callers reach it
        // through getListView.
        listView = new ListView(context);

        listView.setBackgroundColor(0xFFFFFFFF);
        fb = FinalBitmap.create(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(listView, params);

    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Only the field changes: the new list is not added to this layout, but later adapter and
     * footer calls in the reply handlers go to it.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /*****
     * 获取推荐好友列表
     ***/
    public void requestData() {

        // GETs the current user's recommendations, passing an "algo" value read from
        // MainPageActivity; the parsed reply is delivered to handler below.
        NetUtils<WDNewUserRecommendation> util = new NetUtils<WDNewUserRecommendation>(null, mContext);
        MyAjaxParams params = new MyAjaxParams();
        params.put("algo", MainPageActivity.optimizelyVariable.get());
        util.get(String.format("/v1/friends/%s/recommendations", SPTool.getUid(mContext)), params, handler, WDNewUserRecommendation.class);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WDNewUserRecommendation result = (WDNewUserRecommendation) msg.obj;
            // Replaces any earlier result, so a reload after binding drops friends removed locally
            // and takes the server's lists as they now stand.
            data = result.getResult();
            LogWrapper.e("-------收到新注册用户推荐好友数据", data.toString());
            // Set again on each reply so the list redraws from the new data object.
            listView.setAdapter(adapter);

            // The footer-count check keeps a second reply from adding a duplicate footer; once the
            // bind flag is stored, no footer is added even when the Weibo list is empty.
            if (data.getWeiboContacts().size() == 0 && !SPTool.getBoolean(mContext, "weibo_binded", false) && listView.getFooterViewsCount() == 0) {
                weiboPatch = (RelativeLayout) mInflater.inflate(R.layout.patch_bindweibo, null);
                listView.addFooterView(weiboPatch);
                listView.setFooterDividersEnabled(false);
                ImageView iv = (ImageView) weiboPatch.findViewById(R.id.patch_bindweibo_iv);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(mContext, WeiboAuthorationActivity.class);
                        mContext.startActivity(i);
                    }
                });
            }
        }
    };

    /**
     * Flattens three sections into one position range: each non-empty section has a title row
     * followed by its users. With 2 phone, 3 Weibo and 4 funny users, rows are phone title 0,
     * phone users 1–2, Weibo title 3, Weibo users 4–6, funny title 7, funny users 8–11.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call instead of reusing convertView, so no click
            // listener or text from an earlier position carries over.
            View itemView = mInflater.inflate(R.layout.item_friend_recommendation, null);
            final TextView nickTV = (TextView) itemView.findViewById(R.id.nick);
            final ImageView avatarIV = (ImageView) itemView.findViewById(R.id.recommend_avatar);
            final ImageView addIV = (ImageView) itemView.findViewById(R.id.add_friend);
            final TextView fromTV = (TextView) itemView.findViewById(R.id.from);

            //通讯录好友
            if (data.getPhoneContacts().size() > 0) {
                isContactEmpty = false;
                // The phone title is always row 0 when there are phone contacts; title rows return
                // immediately and skip the later sections.
                if (position == 0) {
                    itemView = mInflater.inflate(R.layout.item_friend_recommendation_title, null);
                    TextView titleTV = (TextView) itemView.findViewById(R.id.item_friend_recommendation_title_text);
                   titleTV.setText("通讯录好友");
                    TextView numTV = (TextView) itemView.findViewById(R.id.item_friend_recommendation_title_num);
                    numTV.setText(data.getPhoneContactsCount() + "");
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showAddFriendListActivity(mContext, mContext.getString(R.string.title_contact));
                        }
                    });
                    return itemView;
                } else if (position <= data.getPhoneContacts().size()) {
                    fromTV.setVisibility(View.VISIBLE);
                    final User user = data.getPhoneContacts().get(position - 1);
                    nickTV.setText(user.getNickname());
                    fromTV.setText("通讯录好友:" + user.getContactName());
                    WodeUtil.displayCircleAvatar(mContext, avatarIV, user.getAvatarUrl());
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showUserInfoPage(mContext, user.getId(), 0, "mainPage");
                        }
                    });
                    addIV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFriend(user.getId(), "phone");
                        }
                    });
                }
            } else {
                isContactEmpty = true;
            }

            //微博好友
            if (data.getWeiboContacts().size() > 0) {
                isWeiboEmpty = false;
                // The Weibo title follows the phone users and their title (row size+1), or sits at
                // row 0 when the phone section is absent, since its size is then 0.
                if ((!isContactEmpty && position == data.getPhoneContacts().size() + 1) || (isContactEmpty && position == data.getPhoneContacts().size())) {
                    itemView = mInflater.inflate(R.layout.item_friend_recommendation_title, null);
                    TextView titleTV = (TextView) itemView.findViewById(R.id.item_friend_recommendation_title_text);
                   titleTV.setText("微博好友");
                    TextView numTV = (TextView) itemView.findViewById(R.id.item_friend_recommendation_title_num);
                    numTV.setText(data.getWeiboContactsCount() + "");
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showAddFriendListActivity(mContext, mContext.getString(R.string.title_weibo));
                        }
                    });
                    return itemView;
                } else if ((isContactEmpty && position < data.getPhoneContacts().size() + data.getWeiboContacts().size() + 1 && position >= data.getPhoneContacts().size()) || (!isContactEmpty &&
                        position < data.getPhoneContacts().size() + data.getWeiboContacts().size() + 2 && position > data.getPhoneContacts().size() + 1)) {
                    // With a phone section there are two title rows before the Weibo users, hence
                    // the offset of size+2; without one only the Weibo title precedes them, hence
                    // size+1. Example: 2 phone users, row 4 maps to Weibo index 0.
                    if (!isContactEmpty) {
                        fromTV.setVisibility(View.VISIBLE);
                        nickTV.setText(data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 2).getNickname());
                        if (data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 2).getAvatarUrl() != null)
                            WodeUtil.displayCircleAvatar(mContext, avatarIV, data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 2).getAvatarUrl());
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.showUserInfoPage(mContext, data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 2).getId(), 0, "mainPage");
                            }
                        });
                        addIV.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addFriend(data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 2).getId(), "weibo");
                            }
                        });
                        fromTV.setText("微博好友:" + data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 2).getContactName());
                    } else {
                        nickTV.setText(data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 1).getNickname());
                        if (data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 1).getAvatarUrl() != null)
                            WodeUtil.displayCircleAvatar(mContext, avatarIV, data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 1).getAvatarUrl());
                        fromTV.setText("微博好友:" + data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 1).getContactName());
                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.showUserInfoPage(mContext, data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 1).getId(), 0, "mainPage");
                            }
                        });
                        addIV.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addFriend(data.getWeiboContacts().get(position - data.getPhoneContacts().size() - 1).getId(), "weibo");
                            }
                        });
                    }
                }
            } else {
                isWeiboEmpty = true;
            }


            //有趣的人
            if (data.getFunnyFriends().size() > 0) {
                isFunnyEmpty = false;
                // Counts the title rows that come before the funny users: its own plus one per
                // non-empty earlier section. With 2 phone and 3 Weibo users offset is 3, so the
                // title is row 7 and row 8 is funny index 0.
                int offset = 1;
                if (!isContactEmpty) {
                    offset++;
                }
                if (!isWeiboEmpty) {
                    offset++;
                }
                // Unlike the other titles this one does not return here; it reaches the final
                // return with the title view.
                if (position == data.getPhoneContacts().size() + data.getWeiboContacts().size() + offset - 1) {
                    itemView = mInflater.inflate(R.layout.item_friend_recommendation_title, null);
                    TextView titleTV = (TextView) itemView.findViewById(R.id.item_friend_recommendation_title_text);
                    titleTV.setText("有趣的人");
                    TextView numTV = (TextView) itemView.findViewById(R.id.item_friend_recommendation_title_num);
                    numTV.setText(data.getFunnyFriendsCount() + "");
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showFunnyList(mContext);
                        }
                    });
                } else if (position >= data.getPhoneContacts().size() + data.getWeiboContacts().size() + offset) {
                    // Funny rows hide the source line, since these users come from no contact
                    // list.
                    fromTV.setVisibility(View.GONE);
                    final User user = data.getFunnyFriends().get(position - data.getPhoneContacts().size() - data.getWeiboContacts().size() - offset);
                    nickTV.setText(user.getNickname());
                    WodeUtil.displayCircleAvatar(mContext, avatarIV, user.getAvatarUrl());
                    addIV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFriend(user.getId(), "funny");
                        }
                    });
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showUserInfoPage(mContext, user.getId(), 0, "mainPage");
                        }
                    });
                }
            } else {
                isFunnyEmpty = true;
            }
            return itemView;
        }

        @Override
        public long getItemId(int position) {
            // Rows carry no ids or item objects; clicks are wired directly on each row's views
            // inside getView.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Each non-empty section adds its users plus one title row. Example: 2 phone, 0 Weibo
            // and 4 funny users give 3 + 0 + 5 = 8 rows.
            int count = 0;
            if (data.getFunnyFriends().size() > 0) {
                count += data.getFunnyFriends().size() + 1;
            }
            if (data.getPhoneContacts().size() > 0) {
                count += data.getPhoneContacts().size() + 1;
            }
            if (data.getWeiboContacts().size() > 0) {
                count += data.getWeiboContacts().size() + 1;
            }
            return count;
        }
    };

    /**
     * Sends a friendship request for uid; source is used only locally, to choose which suggestion
     * list the user is removed from once the post's handler receives a message.
     */
    private void addFriend(final String uid, final String source) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("targetUid", uid);
            // The server always gets "feedRecommendation" as the source, whichever section the row
            // came from, plus an empty message text.
            jsonObj.put("source", "feedRecommendation");
            jsonObj.put("text", "");

            NetUtils<WD_RS_FRIEND_ADDCHECK> util = new NetUtils<WD_RS_FRIEND_ADDCHECK>(null, mContext);
            util.post("/v1/friends/" + SPTool.getUid(mContext) + "/friendships", jsonObj, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Removes only the first matching user and lowers that section's displayed
                    // count by one, so the title number and rows shrink together; if no id
                    // matches, the count is left unchanged.
                    if (source.equals("weibo")) {
                        for (int i = 0; i < data.getWeiboContacts().size(); i++) {
                            if (uid.equals(data.getWeiboContacts().get(i).getId())) {
                                data.setWeiboContactsCount(data.getWeiboContactsCount() - 1);
                                data.getWeiboContacts().remove(i);
                                break;
                            }
                        }
                    }
                    else if (source.equals("funny")) {
                        for (int i = 0; i < data.getFunnyFriends().size(); i++) {
                            if (uid.equals(data.getFunnyFriends().get(i).getId())) {
                                data.setFunnyFriendsCount(data.getFunnyFriendsCount() - 1);
                                data.getFunnyFriends().remove(i);
                                break;
                            }
                        }
                    }
                    else if (source.equals("phone")) {
                        for (int i = 0; i < data.getPhoneContacts().size(); i++) {
                            if (uid.equals(data.getPhoneContacts().get(i).getId())) {
                                data.setPhoneContactsCount(data.getPhoneContactsCount() - 1);
                                data.getPhoneContacts().remove(i);
                                break;
                            }
                        }
                    }
                    // Redraws from the edited lists; when a section becomes empty getCount drops
                    // its title row, and getView's positions shift to match.
                    adapter.notifyDataSetChanged();
                }
            }, WD_RS_FRIEND_ADDCHECK.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Login callback for the sharing SDK; on success it forwards the platform's tokens to the bind
     * request, and errors are only logged.
     */
    PlatformActionListener paListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            LogWrapper.e("平台名:", platform.getName());
            LogWrapper.e("错误码:", action + "");
            LogWrapper.e("详细信息:", t.getMessage());
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            LogWrapper.e("绑定应用", "成功获取" + platform.getName() + "的token");
            String token = platform.getDb().getToken();
            String appName = platform.getName();
            String refreshToken = platform.getDb().get("refresh_token");
            // Converts the SDK platform name into the short app name used to build the bind URL
            // and the dialog text; any other platform keeps its SDK name.
            if (appName.equals(SinaWeibo.NAME)) {
                appName = "weibo";
            } else if (appName.equals(Douban.NAME)) {
                appName = "douban";
            } else if (appName.equals(Instagram.NAME)) {
                appName = "instagram";
            }
            // No bind request is made without an access token; the refresh token may be empty and
            // is handled in requestBindApp.
            if (!TextUtils.isEmpty(token)) {
                String[] args = {appName, token, refreshToken};
                // The message is taken from handler's pool, but sendMessage on weiboHandler makes
                // weiboHandler its target, so the bind request is started from weiboHandler.
                Message msg = handler.obtainMessage();
                msg.what = MSG_REQUEST_BIND;
                msg.obj = args;
                // The array order app name, token, refresh token must match the indexes
                // weiboHandler reads.
                weiboHandler.sendMessage(msg);
            }
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
        }
    };

    /**
     * Unpacks the three strings in the order onComplete packed them and starts the bind on the
     * looper this view was created on.
     */
    private Handler weiboHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String[] args = (String[]) msg.obj;
            String appName = args[0];
            String token = args[1];
            String refreshToken = args[2];
            requestBindApp(appName, token, refreshToken);
        }
    };

    /**
     * Posts the access token to the app's bind URL, passing a loading dialog to NetUtils; the
     * dialog text names the app being bound.
     */
    private void requestBindApp(String appName, String accessToken, String refreshToken) {
        LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.setDialogText("正在绑定" + appName);
        NetUtils<JsonBase> util = new NetUtils<JsonBase>(dialog, mContext);
        JSONObject obj = new JSONObject();
        try {
            obj.put("accessToken", accessToken);
            // The refresh token is sent only when present, so the request body may hold just
            // accessToken.
            if (!TextUtils.isEmpty(refreshToken)) {
                obj.put("refreshToken", refreshToken);
            }
            util.post(INI.U.getAPPBindURL(appName), obj, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    JsonBase base = (JsonBase) msg.obj;
                    // A null reply or any code other than "OK" leaves the footer and the stored
                    // flag unchanged.
                    if (base != null && base.getCode().equals("OK")) {
                        listView.removeFooterView(weiboPatch);
                        // Stores the bind flag before reloading so the reply handler does not add
                        // the footer again even if the Weibo list is still empty.
                        SPTool.putBoolean(mContext, "weibo_binded", true);
                        // Fetches the recommendations again so Weibo contacts found through the
                        // new binding can appear.
                        requestData();
                    }
                }
            }, JsonBase.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
