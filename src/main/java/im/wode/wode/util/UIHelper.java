/*
 * Builds and launches the app's screen transitions and dialogs from static methods that take the
 * caller's Context or Activity. Most navigation methods fill an Intent with extras and call
 * startActivity, and the picture, share, web, comment, album and filter flows call
 * startActivityForResult so the caller receives a result. Three dialog builders inflate a shared
 * confirm layout and show or hide its three buttons; a fourth uses a text-input layout, and the
 * add-friend flow chains that input dialog into a network post. Global state is shared through
 * INI.MAX_S, which is written before camera or album screens open. Large image lists travel
 * through the ImageItemListContainer singleton instead of the Intent.
 */
package im.wode.wode.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.CustomETDialogListener;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.FilterItem;
import im.wode.wode.bean.Friend;
import im.wode.wode.bean.FunnyPeople;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.WD_RS_FRIEND_ADDCHECK;
import im.wode.wode.conf.INI;
import im.wode.wode.ui.AboutHelpActivity;
import im.wode.wode.ui.AddFriendActivity;
import im.wode.wode.ui.AddFriendListActivity;
import im.wode.wode.ui.CollectDetailActivity;
import im.wode.wode.ui.CollectGridActivity;
import im.wode.wode.ui.ContactsActivity;
import im.wode.wode.ui.DebugModeActivity;
import im.wode.wode.ui.EditUserInfoActivity;
import im.wode.wode.ui.FFriendActivity;
import im.wode.wode.ui.FeedDetailActivity_BIG;
import im.wode.wode.ui.FeedbackActivity;
import im.wode.wode.ui.FindActivity;
import im.wode.wode.ui.FriendRequestActivity;
import im.wode.wode.ui.FriendSearchResultListActivity;
import im.wode.wode.ui.FriendSettingActivity;
import im.wode.wode.ui.FunnyActivity;
import im.wode.wode.ui.GuideActivity;
import im.wode.wode.ui.GuidePageActivity;
import im.wode.wode.ui.LikeActivity;
import im.wode.wode.ui.LoginActivity;
import im.wode.wode.ui.MainPageActivity;
import im.wode.wode.ui.MapActivity;
import im.wode.wode.ui.MessageActivity;
import im.wode.wode.ui.POIActivity;
import im.wode.wode.ui.Permission_FriendActivity;
import im.wode.wode.ui.PicFilterActivity;
import im.wode.wode.ui.QuickCommentDialogActivity;
import im.wode.wode.ui.RegisterActivity;
import im.wode.wode.ui.SendCaptchaActivity;
import im.wode.wode.ui.SettingNewActivity;
import im.wode.wode.ui.ShareActivity;
import im.wode.wode.ui.ShareTextActivity;
import im.wode.wode.ui.SplashActivity;
import im.wode.wode.ui.UserInitActivity;
import im.wode.wode.ui.ViewPagerActivity;
import im.wode.wode.ui.WebViewActivity;
import im.wode.wode.ui.WelcomeActivity;
import im.wode.wode.ui.WishActivity;
import im.wode.wode.ui.photo.AlbumDetailActivity;
import im.wode.wode.ui.photo.AlbumListActivity;
import im.wode.wode.ui.photo.ImageItem;
import im.wode.wode.ui.userinfo.UserActivity;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.camera1.MyCameraActivity1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These are static helpers that build intents and dialogs. Request codes are fixed per screen unless
 * the method takes one, and several methods require the passed Context to be an Activity.
 */
public class UIHelper {

    /** 显示好友列表 */
    public static void showFriendsList(Context c) {
        // Delegates to the permission list with pageFlag 0 and the given title, so friendUid stays
        // null.
        showPermissionList(c, 0, "好友");
    }

    /* 进入首页 */
    public static void showMainPage(Context c) {
        Intent i = new Intent();
        if (INI.OPEN_HOT_FEED) {
            i.setClass(c, MainPageActivity.class);
        } else {
            i.setClass(c, MainPageActivity.class);
        }
        c.startActivity(i);
    }

    /* 进入欢迎页面 */
    public static void showWelcomePage(Context c) {
        // Unlike the other navigation methods, this one sets FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when the starting Context is not an Activity.
        LogWrapper.e("UIHelper", "WWEEEEEEEEEEEELLL");
        Intent i = new Intent();
        i.setClass(c, WelcomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    public static void showGuidePage(Context c) {
        Intent i = new Intent();
        i.setClass(c, GuideActivity.class);
        c.startActivity(i);
    }

    /* 显示splash */
    public static void showSplash(Context c) {
        Intent i = new Intent(c, SplashActivity.class);
        c.startActivity(i);
    }

    /* 进入注册页面 */
    public static void showReigsterPage(Context c, Bundle b, String action) {
        // The action extra is written before the bundle is merged in, so if b also holds an
        // "action" key, the bundle's value replaces the action argument.
        Intent i = new Intent();
        if (action != null) {
            i.putExtra("action", action);
        }

        i.setClass(c, RegisterActivity.class);
        if (b != null) {
            i.putExtras(b);
        }
        c.startActivity(i);
    }

    public static void showEditUserInfoPage(Context c) {
        Intent i = new Intent();
        i.setClass(c, EditUserInfoActivity.class);
        c.startActivity(i);
    }

    /* 进入发送验证码页面 */
    public static void showSendCaptchaPage(Context c, String action) {
        Intent i = new Intent();
        if (action != null) {
            i.putExtra("action", action);
        }
        i.setClass(c, SendCaptchaActivity.class);
        c.startActivity(i);
    }

    /** 显示登录界面 */
    public static void showLoginPage(Context c, Bundle b) {
        // A null bundle is skipped, so the login screen then starts with no extras at all.
        Intent i = new Intent();
        i.setClass(c, LoginActivity.class);
        if (b != null) {
            i.putExtras(b);
        }
        c.startActivity(i);
    }

    /* 验证信息失效：提示并退出登录 */
    public static void showInvalidTokenLogin(Context c, Bundle b) {
        // The Bundle argument is not read here; the method shows the expiry message and then hands
        // the context to WodeUtil.logOut.
        MyToast.showText("验证信息失效，请重新登录");
        WodeUtil.logOut(c);
    }

    /** 进入用户信息补全页面 */
    public static void showUserInitPage(Context c, String uid) {
        Intent i = new Intent();

        // The uid is put as an extra even when it is null, so the receiving screen must handle a
        // missing value.
        i.setClass(c, UserInitActivity.class);
        i.putExtra("uid", uid);
        c.startActivity(i);

    }

    /* 进入消息界面 */
    public static void showMessageActivity(Context c) {
        Intent i = new Intent();
        i.setClass(c, MessageActivity.class);
        c.startActivity(i);
    }

    public static void showSettingPage(Context c) {
        Intent i = new Intent();
        i.setClass(c, SettingNewActivity.class);
        c.startActivity(i);
    }

    public static void showFriendRequestPage(Context c) {
        Intent i = new Intent(c, FriendRequestActivity.class);
        c.startActivity(i);
    }

    /**
     * Shortest form: no title (falls back to the default), -1 gravity (keeps the layout's own),
     * default button texts, and the positive button dismisses the dialog.
     */
    public static void showCustomDialog(Context context, String message,
            OnClickListener positiveListener, OnClickListener negativeListener) {
        showCustomDialog(context, null, message, -1, positiveListener,
                negativeListener);
    }

    /**
     * Passes null button texts and dismiss=true, so both buttons use the defaults and both close
     * the dialog after their listener runs.
     */
    public static void showCustomDialog(Context context, String title,
            String message, int contentGravity,
            OnClickListener positiveListener, OnClickListener negativeListener) {
        showCustomDialog(context, title, message, contentGravity,
                positiveListener, negativeListener, null, null, true);
    }

    /**
     * Shows a two-button confirm dialog built from dialog_confirm with the neutral button hidden.
     * A null title, positiveText or negativeText falls back to the fixed defaults, and a
     * contentGravity of -1 leaves the message gravity from the layout. The negative button always
     * dismisses; the positive one dismisses only when dismiss is true, which lets a caller keep
     * the dialog open, for example while it validates something. Either listener may be null.
     */
    public static void showCustomDialog(Context context, String title,
            String message, int contentGravity,
            OnClickListener positiveListener, OnClickListener negativeListener,
            String positiveText, String negativeText, final boolean dismiss) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm, null);
        TextView titleTV = (TextView) layout.findViewById(R.id.cd_title);
        TextView updateMsg = (TextView) layout.findViewById(R.id.cd_msg);
        Button positiveBtn = (Button) layout.findViewById(R.id.cd_positive);
        Button negativeBtn = (Button) layout.findViewById(R.id.cd_negative);
        Button neutralBtn = (Button) layout.findViewById(R.id.cd_neutral);
        positiveBtn.setVisibility(View.VISIBLE);
        negativeBtn.setVisibility(View.VISIBLE);
        neutralBtn.setVisibility(View.GONE);
        updateMsg.setText(message);
        // -1 is the sentinel for "keep the layout gravity"; any other value, e.g. Gravity.LEFT, is
        // applied to the message view.
        if (contentGravity != -1) {
            updateMsg.setGravity(contentGravity);
        }
        // The default title is set first and then overwritten only when a title is given, so a
        // null title never reaches setText.
        titleTV.setText("提示");
        if (title != null) {
            titleTV.setText(title);
        }
        if (positiveText != null) {
            positiveBtn.setText(positiveText);
        } else {
            positiveBtn.setText("确定");
        }
        if (negativeText != null) {
            negativeBtn.setText(negativeText);
        } else {
            negativeBtn.setText("取消");
        }
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Cancelable, so back or outside taps close the dialog without calling either listener.
        dialog.setCancelable(true);
        // Listener runs before dismiss, so it can still read dialog state; with dismiss false the
        // caller must close the dialog itself.
        positiveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                if (dismiss)
                    dialog.dismiss();
            }
        });
        negativeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the dialog_confirm layout but reveals its top image section and re-anchors the bottom
     * button row below it. The avatar is loaded into a circular view and the nickname fills its
     * text. btnRight labels the positive button and btnLeft the negative one, and both buttons
     * always dismiss after their optional listener. No title is set here.
     */
    public static void showCustomIMGDialog(final Context context,
            final String imgUrl, final String avatarId, String nickname,
            int contentGravity, String btnLeft, String btnRight,
            OnClickListener positiveListener, OnClickListener negativeListener) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm, null);

        RelativeLayout layout_top_img = (RelativeLayout) layout
                .findViewById(R.id.layout_top_img);
        layout_top_img.setVisibility(View.VISIBLE);
        LinearLayout custom_dialog_bottom_btns_layout = (LinearLayout) layout
                .findViewById(R.id.custom_dialog_bottom_btns_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) custom_dialog_bottom_btns_layout
                .getLayoutParams();
        // Without this BELOW rule the button row would keep its layout position and overlap the
        // newly visible image section.
        params.addRule(RelativeLayout.BELOW, layout_top_img.getId());

        final CircleImageView circleIV = (CircleImageView) layout_top_img
                .findViewById(R.id.addfriend_dialog_iv);
        WodeUtil.displayCircleAvatar(context, circleIV, imgUrl);
        TextView updateMsg = (TextView) layout.findViewById(R.id.addfriend_dialog_tv);

        Button positiveBtn = (Button) layout.findViewById(R.id.cd_positive);
        Button negativeBtn = (Button) layout.findViewById(R.id.cd_negative);
        Button neutralBtn = (Button) layout.findViewById(R.id.cd_neutral);
        positiveBtn.setVisibility(View.VISIBLE);
        negativeBtn.setVisibility(View.VISIBLE);
        neutralBtn.setVisibility(View.GONE);
        updateMsg.setText(nickname);
        if (contentGravity != -1) {
            updateMsg.setGravity(contentGravity);
        }
        // Unlike showCustomDialog there is no fallback, so null button texts leave the buttons
        // with whatever text setText(null) produces.
        positiveBtn.setText(btnRight);
        negativeBtn.setText(btnLeft);

        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        positiveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        negativeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        //点击头像全屏显示图片
        circleIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Image> images = new ArrayList<Image>();
                Image image = new Image();
                int[] location = new int[2];
                circleIV.getLocationOnScreen(location);
                image.setWidth(circleIV.getWidth());
                image.setHeight(circleIV.getHeight());
                image.setLocationX(location[0]);
                image.setLocationY(location[1]);
                images.add(image);
                UIHelper.showOnlinePictureViewActivity((Activity)context, new String[] { imgUrl + "!108"}, 0,
                        "avatar", images);
            }
        });

        dialog.show();
    }

    /**
     * Single-button notice: only the neutral button is visible, the title is fixed, and the dialog
     * is not cancelable, so that button is the only way to close it.
     */
    public static void showCustomDialog(Context context, String message,
            OnClickListener neutralListener) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm, null);
        TextView titleTV = (TextView) layout.findViewById(R.id.cd_title);
        TextView updateMsg = (TextView) layout.findViewById(R.id.cd_msg);
        Button positiveBtn = (Button) layout.findViewById(R.id.cd_positive);
        Button negativeBtn = (Button) layout.findViewById(R.id.cd_negative);
        Button neutralBtn = (Button) layout.findViewById(R.id.cd_neutral);
        positiveBtn.setVisibility(View.GONE);
        negativeBtn.setVisibility(View.GONE);
        neutralBtn.setVisibility(View.VISIBLE);
        updateMsg.setText(message);
        titleTV.setText("提示");
        neutralBtn.setText("确定");
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        neutralBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (neutralListener != null) {
                    neutralListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes a null prefill, so the input starts empty.
     */
    public static void showCustomETDialog(Context context, String title,
            String message, CustomETDialogListener listener, String emptyCaution) {
        showCustomETDialog(context, title, message, null, listener, emptyCaution);
    }

    /**
     * Shows a title, an optional message and an EditText with optional prefill. On confirm, the
     * trimmed input goes to listener.onClick and the dialog closes. The dialog is not cancelable,
     * so only the two buttons close it. listener must not be null, because the confirm handler
     * calls it without a check.
     */
    public static void showCustomETDialog(final Context context, String title, String message,
                                          String etStr, final CustomETDialogListener listener, final String emptyCaution
    ) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_submit_loc, null);

        final Button positiveBtn = (Button) layout.findViewById(R.id.cd_positive);
        final Button negativeBtn = (Button) layout.findViewById(R.id.cd_negative);
        final TextView titleTV = (TextView) layout.findViewById(R.id.cd_title);
        final TextView messageTV = (TextView) layout.findViewById(R.id.cd_messgae);
        final EditText submitET = (EditText) layout.findViewById(R.id.et_loc_name);
        if(etStr != null)
        {
            submitET.setText(etStr);
        }

        // Focus goes to the input so typing can start at once; a non-null etStr appears there
        // before this.
        submitET.requestFocus();
        positiveBtn.setVisibility(View.VISIBLE);
        negativeBtn.setVisibility(View.VISIBLE);
        positiveBtn.setText("确定");
        negativeBtn.setText("取消");
        titleTV.setText(title);
        // A null message hides the message view entirely rather than leaving an empty line.
        if (message == null) {
            messageTV.setVisibility(View.GONE);
        } else {
            messageTV.setText(message);
        }
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);

        // When emptyCaution is non-null, blank or whitespace-only input (e.g. "   " trims to "")
        // shows that caution and keeps the dialog open. When emptyCaution is null, an empty string
        // is passed to the listener.
        positiveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击确定按钮 返回数据
                if (emptyCaution != null
                        && submitET.getText().toString().trim().equals("")) {
                    MyToast.showText(emptyCaution);
                } else {
                    String newPoiString = submitET.getText().toString().trim();
                    listener.onClick(newPoiString);
                    dialog.dismiss();
                }
            }
        });
        negativeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** 显示feed详情 */
    public static void showFeedDetailPage(Context c, String feedid,
            int listPosition) {
        // The list position is carried to the detail screen alongside the feed id.
        Intent i = new Intent();
        i.setClass(c, FeedDetailActivity_BIG.class);
        i.putExtra("feedid", feedid);
        i.putExtra("listPosition", listPosition);
        c.startActivity(i);
    }

    /** 显示用户详情页 */
    public static void showUserInfoPage(Context c, String uid, int type,
            String umengSource) {
        // Defaults the from extra to "other".
        showUserInfoPage(c, uid, type, umengSource, "other");
    }

    /**
     * Every argument is put as an extra, even when null.
     */
    public static void showUserInfoPage(Context c, String uid, int type,
            String umengSource, String from) {
        Intent i = new Intent();
        i.setClass(c, UserActivity.class);
        i.putExtra("uid", uid);
        i.putExtra("type", type);
        i.putExtra("umengSource", umengSource);
        i.putExtra("from", from);
        c.startActivity(i);
    }

    public static void showLocationPage(Context c, double lat, double lon,
            byte[] bytes) {
        // The raw byte array is passed through the Intent unchanged alongside the coordinates.
        Intent i = new Intent();
        i.setClass(c, MapActivity.class);
        i.putExtra("lat", lat);
        i.putExtra("lon", lon);
        i.putExtra("bytes", bytes);
        c.startActivity(i);
    }

    /*********** 查看图片相关 **************/
    /**
     * 显示在线图片查看activity
     * @param act
     * @param picUrls
     * @param index
     * @param from
     */
    public static void showOnlinePictureViewActivity(Activity act,
            String[] picUrls, int index, String from) {
        // Opens the viewer with request code 1 and the normal transition, unlike the overloads
        // below which suppress it.
        Intent i = new Intent(act, ViewPagerActivity.class);
        i.putExtra("picUrls", picUrls);
        i.putExtra("index", index);
        i.putExtra("from", from);
        act.startActivityForResult(i, 1);
    }

    /**
     * 显示在线图片查看activity
     * @param act
     * @param picUrls
     * @param index
     * @param from
     * @param dimensions
     */
    public static void showOnlinePictureViewActivity(Activity act,
            String[] picUrls, int index, String from, int[] dimensions) {
        Intent i = new Intent(act, ViewPagerActivity.class);
        i.putExtra("picUrls", picUrls);
        i.putExtra("index", index);
        i.putExtra("from", from);
        i.putExtra("dimensions", dimensions);
        // overridePendingTransition(0, 0) right after starting removes the default animation, so
        // the viewer can run its own transition using the dimensions.
        act.startActivityForResult(i, 1);
        act.overridePendingTransition(0, 0);
    }

    /**
     * 显示含有左上角坐标的在线图片
     * @param act
     * @param picUrls
     * @param index
     * @param from
     * @param bigPics
     * @param size
     */
    public static void showOnlinePictureViewActivity(Activity act,
            String[] picUrls, int index, String from, ImageView[] bigPics,
            int size) {
        // Records the screen position and size of the first size views in bigPics, in order, and
        // forwards them to the List<Image> overload. size must not exceed bigPics.length or the
        // loop throws ArrayIndexOutOfBoundsException; for size 3, images holds entries for
        // bigPics[0] to bigPics[2].
        List<Image> images = new ArrayList<Image>();
        for (int i = 0; i < size; i++) {
            LogWrapper.d("viewpager", "i = " + i);
            Image image = new Image();
            int[] location = new int[2];
            bigPics[i].getLocationOnScreen(location);
            image.setWidth(bigPics[i].getWidth());
            image.setHeight(bigPics[i].getHeight());
            image.setLocationX(location[0]);
            image.setLocationY(location[1]);
            images.add(image);
        }
        showOnlinePictureViewActivity(act, picUrls, index, from, images);
    }

    /**
     * 显示含有左上角坐标的在线图片
     * @param act
     * @param picUrls
     * @param index
     * @param from
     * @param images
     */
    public static void showOnlinePictureViewActivity(Activity act,
            String[] picUrls, int index, String from, List<Image> images) {
        Intent i = new Intent(act, ViewPagerActivity.class);
        i.putExtra("picUrls", picUrls);
        i.putExtra("index", index);
        i.putExtra("from", from);
        // The cast only checks the runtime class, so images must be an ArrayList; both callers in
        // this class pass one.
        i.putParcelableArrayListExtra("images", (ArrayList<? extends Parcelable>) images);
        act.startActivityForResult(i, 1);
        act.overridePendingTransition(0, 0);
    }

    /**
     * @param act
     * @param list 所有的ImageItem
     * @param selectedPath
     * @param index 在list中的位置
     */
    public static void showLocalPictureViewActivity(Activity act,
            List<ImageItem> list, ArrayList<String> selectedPath, int index,
            boolean fromAlbum) {
        // The full item list is stored in the ImageItemListContainer singleton, not in the intent,
        // so only index, selectedPath and fromAlbum travel as extras. The list must be an
        // ArrayList for the cast. Request code 231 identifies this result.
        Intent i = new Intent(act, ViewPagerActivity.class);
        i.putExtra("index", index);
        i.putStringArrayListExtra("selectedPath", selectedPath);
        ImageItemListContainer.getInstance().setData((ArrayList<ImageItem>) list);
        i.putExtra("fromAlbum", fromAlbum);
        act.startActivityForResult(i, 231);
    }

    /***********************************************/

    /** 查找按钮跳转到查找页 */
    public static void showFindPage(Context c) {
        Intent i = new Intent(c, FindActivity.class);
        c.startActivity(i);
    }

    public static void showFFriend(Context c) {
        Intent i = new Intent(c, FFriendActivity.class);
        c.startActivity(i);
    }

    /** 进入胖子成员列表页面 */
    public static void showFunnyList(Context c) {
        Intent i = new Intent(c, FunnyActivity.class);
        c.startActivity(i);
    }

    /** 进入许愿界面 */
    public static void showWishPage(Context c) {
        Intent i = new Intent(c, WishActivity.class);
        c.startActivity(i);
    }

    /** 进入图片选取页面 */
    public static void showPicSelectPage(Context c) {
        // When INI.OPEN_CAMERA_PHOTO is false the method does nothing.
        if (INI.OPEN_CAMERA_PHOTO) {
            // The camera's flag 1 goes on to the compose page, with at most 4 pictures as there.
            INI.MAX_S = 4;
            Intent i = new Intent(c, MyCameraActivity1.class);
            i.putExtra("flag", 1);
            c.startActivity(i);
        }
    }

    /**
     * 进入POI列表页面
     * @param c
     */
    public static void showPOIPage(Context c) {
        Intent i = new Intent(c, POIActivity.class);
        c.startActivity(i);
    }

    /**
     * 获取屏幕宽度
     * @return
     */
    public static int getDeviceWidth() {
        // Reads the application's display metrics, so the value is in pixels for the current
        // configuration and needs no Context argument.
        return WodeApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     * @return
     */
    public static int getDeviceHeight() {
        return WodeApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 显示我的好友列表
     * @param c
     */
    public static void showMyFriendListPage(Context c) {
        Intent i = new Intent();
        i.setClass(c, ContactsActivity.class);
        c.startActivity(i);
    }

    /**
     * Passes a null friendUid, which is still put as an extra.
     */
    public static void showPermissionList(Context c, int pageFlag, String title) {
        showPermissionList(c, pageFlag, title, null);
    }

    public static void showPermissionList(Context c, int pageFlag,
            String title, String friendUid) {
        Intent i = new Intent();
        i.setClass(c, Permission_FriendActivity.class);
        i.putExtra("friendUid", friendUid);
        i.putExtra("pageFlag", pageFlag);
        i.putExtra("title", title);
        c.startActivity(i);
    }

    /**
     * 显示添加好友页面
     * @param c
     */
    public static void showAddFriendPage(Context c) {
        Intent i = new Intent();
        i.setClass(c, AddFriendActivity.class);
        c.startActivity(i);
    }

    /**
     * 显示添加好友搜索内容列表页面
     * @param result
     * @param c
     */
    public static void showFriendSearchListPage(Context c, List<FunnyPeople> result, String searchKey) {
        // The result list is cast to Serializable, so at runtime it must be a serializable list
        // such as ArrayList, or the cast throws ClassCastException.
        Intent i = new Intent();
        i.setClass(c, FriendSearchResultListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchResults", (Serializable) result);
        bundle.putString("searchKey", searchKey);
        i.putExtras(bundle);

        c.startActivity(i);
    }

    /**
     * 进入照相或图片选择页面
     */
    public static void showImageSelectPage(Activity act, int requestCode,
            List<ImageItem> imageList, ArrayList<FilterItem> filterItems, int max_s, int flag) {
        // INI.MAX_S is global static state; setting it here changes the limit for any later screen
        // that reads it until another call overwrites it. The image list goes through
        // ImageItemListContainer and must be an ArrayList, while the filter items travel in the
        // bundle. The caller's requestCode is used for the result.
        INI.MAX_S = max_s;
        Intent i;
        i = new Intent(act, MyCameraActivity1.class);
        i.putExtra("flag", flag);
        Bundle b = new Bundle();
        b.putSerializable("filterItems", filterItems);
        i.putExtras(b);
        ImageItemListContainer.getInstance().setData((ArrayList<ImageItem>) imageList);
        act.startActivityForResult(i, requestCode);
    }

    /**
     * 选中图片后可进入相册预览大图
     */
    public static void showAlbumDetail(final Activity act,
            List<ImageItem> imageList, ArrayList<String> selectedPath, int max_s) {
        // Like showImageSelectPage, this overwrites the global INI.MAX_S, but here the image list
        // goes in the intent as a parcelable list and must be an ArrayList at runtime.
        INI.MAX_S = max_s;
        Intent intent = new Intent(act, AlbumDetailActivity.class);
        intent.putParcelableArrayListExtra("imagelist", (ArrayList<? extends Parcelable>) imageList);
        intent.putStringArrayListExtra("selectedPath", selectedPath);
        act.startActivityForResult(intent, 1);
    }

    /** 显示webview页面 */
    public static void showWebViewPage(Context c, String title, String url) {
        // -3 is the sentinel for "no position", so this form sends only url and title.
        showWebViewPage(c, title, url, -3, null);
    }

    /**
     * position is added only when it is not -3, e.g. position 5 becomes an extra and -3 is left
     * out. A non-null feed goes in as a serializable extra. c is cast to Activity for the result
     * call, so passing a non-Activity Context throws ClassCastException.
     */
    public static void showWebViewPage(Context c, String title, String url,
            int position, Feed feed) {
        Intent i = new Intent();
        i.setClass(c, WebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        if (position != -3)
            i.putExtra("position", position);
        if (feed != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("feed", feed);
            i.putExtras(bundle);
        }
        ((Activity) c).startActivityForResult(i, 2);
    }

    /**
     * 帮助菜单条目跳转到新页面
     * @param c
     */
    public static void showAboutHelpPager(Context c) {
        Intent i = new Intent();
        i.setClass(c, AboutHelpActivity.class);
        c.startActivity(i);

    }

    /**
     * 跳转至feedback页面
     * @param c
     * @param type 主要用来区分反馈类型
     */
    public static void showFeedbackPage(Context c, String type) {
        // type is forwarded as an extra to tell the feedback screen which kind of feedback this
        // is.
        Intent i = new Intent();
        i.setClass(c, FeedbackActivity.class);
        i.putExtra("type", type);
        c.startActivity(i);
    }

    /**
     * 进入相册列表页
     * @param act
     * @param selectedPath
     */
    public static void showAlbumList(Activity act, ArrayList<String> selectedPath) {
        // Request code 189 identifies the album list result, which the caller matches in
        // onActivityResult.
        Intent intent = new Intent();
        intent.setClass(act, AlbumListActivity.class);
        intent.putStringArrayListExtra("selectedPath", selectedPath);
        act.startActivityForResult(intent, 189);
    }

    /**点击分享按钮跳转至分享页*/
    public static void showSharePage(Context c, Feed feed, int shareType) {
        // feed must not be null, since its URL is read first. SINGLE_TOP reuses a ShareActivity
        // already on top instead of stacking another. The caller must be an Activity because of
        // the cast before startActivityForResult.
        Intent intent = new Intent(c, ShareActivity.class);
        intent.putExtra("url", feed.getUrl());
        intent.putExtra("shareType", shareType);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle b = new Bundle();
        b.putSerializable("feed", feed);
        intent.putExtras(b);
        // Copies each image URL into an array in order; a feed with 3 images yields imgUrls of
        // length 3, and a feed with none sends no imgUrls extra.
        if (feed.getImages() != null && feed.getImages().size() > 0) {
            String[] imgArray = new String[feed.getImages().size()];
            for (int i = 0; i < feed.getImages().size(); i++) {
                imgArray[i] = feed.getImages().get(i).getUrl();
            }
            intent.putExtra("imgUrls", imgArray);
        }
        // Only the first text is shared, and only if the list is non-empty and that entry is
        // non-null.
        if (feed.getTexts() != null && !feed.getTexts().isEmpty() && feed.getTexts().get(0) != null) {
            intent.putExtra("content", feed.getTexts().get(0));
        }
        ((Activity) c).startActivityForResult(intent, 1);
    }

    /** 专辑的分享按钮跳转至分享页 */
    public static void showSharePage(Context c, String webUrl, String imgUrl,
                                     String albumName, int shareType) {
        // The album variant sends the web URL, share type and album name as content, and adds
        // imgUrl only when it is non-null.
        Intent intent = new Intent(c, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", webUrl);
        intent.putExtra("shareType", shareType);
        intent.putExtra("content", albumName);
        Bundle b = new Bundle();
        intent.putExtras(b);
        if (imgUrl != null) {
            intent.putExtra("imgUrl", imgUrl);
        }
        ((CollectGridActivity) c).startActivityForResult(intent, 1);
    }

    /**
     * 分享文字(不带好友) */
    public static void showTextSharePage(Context c, int callerflag,
            String text) {
        // Delegates with a null friend.
        showTextSharePage(c, callerflag, text, null);
    }

    /** 分享文字(带好友) */
    public static void showTextSharePage(Context c, int callerflag,
            String text, Friend friend) {
        // SINGLE_TOP reuses an existing top ShareTextActivity; the friend extra is put even when
        // null.
        Intent intent = new Intent(c, ShareTextActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("content", text);
        intent.putExtra("callerflag", callerflag);
        intent.putExtra("friend", friend);
        c.startActivity(intent);
    }

    /**
     * Overload of showGuidePage that opens a different screen and carries the page index.
     */
    public static void showGuidePage(Context c, int page) {
        Intent i = new Intent();
        i.setClass(c, GuidePageActivity.class);
        i.putExtra("page", page);
        c.startActivity(i);
    }

    /**
     * 打开滤镜界面
     */
    public static void showPicFilterPage(final Activity act,
            ArrayList<FilterItem> filterItemList, int firstClickIndex) {
        // When INI.OPEN_PICFILTER is false the method returns without opening anything, so the
        // caller gets no result for request code 4.
        if (!INI.OPEN_PICFILTER) {
            return;
        }
        Intent i = new Intent();
        i.setClass(act, PicFilterActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("filterItems", filterItemList);
        i.putExtras(b);
        i.putExtra("filterFirstClick", firstClickIndex);
        act.startActivityForResult(i, 4);
    }

    /** 显示收藏详细 */
    public static void showCollectDetail(Activity act, String collectID) {
        Intent i = new Intent();
        i.setClass(act, CollectDetailActivity.class);
        i.putExtra("collectID", collectID);
        act.startActivity(i);
    }

    /**
     * 显示添加好友对话框
     */
    public static void showAddFriendDialog(final Context context,
            final String uid) {

        showCustomETDialog(context, "发送验证申请", "通过验证成为对方好友", new CustomETDialogListener() {
            @Override
            public void onClick(String etString) {
                final LoadingDialog pd = new LoadingDialog(context);
                pd.setDialogText(context.getString(R.string.loading_text));
                JSONObject jsonObj = new JSONObject();
                String text = etString;
                try {
                    jsonObj.put("targetUid", uid);
                    jsonObj.put("source", "feed");
                    jsonObj.put("text", text);
                    NetUtils<WD_RS_FRIEND_ADDCHECK> util = new NetUtils<WD_RS_FRIEND_ADDCHECK>(
                            pd, context);
                    util.post("/v1/friends/" + SPTool.getUid(context)
                            + "/friendships", jsonObj, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            MyToast.showText(
                                    context.getString(R.string.request_send));
                        }
                    }, WD_RS_FRIEND_ADDCHECK.class);

                } catch (JSONException e) {
                    // A JSONException from put only prints the stack trace, so no request is sent
                    // and the user gets no message.
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * 显示快速回复Activity
     * @param mentionNickname 自己用户名/@用户名
     * @param feedId
     * @param mentionId 自己uid/@用户uid
     */
    public static void showCommentETActivity(Activity act, int listPosition, String feedId,
            String mentionId,
            String mentionNickname, Feed feed) {
        // Request code 1 returns to the caller. listPosition lets the caller match the result to a
        // list row, and the feed travels as a serializable extra.
        Intent i = new Intent();
        i.setClass(act, QuickCommentDialogActivity.class);
        i.putExtra("mentionId", mentionId);
        i.putExtra("mentionNickname", mentionNickname);
        i.putExtra("feedId", feedId);
        i.putExtra("listPosition", listPosition);
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed", feed);
        i.putExtras(bundle);
        act.startActivityForResult(i, 1);
    }

    /**
     * 显示点赞用户列表页面
     * @param c
     */
    public static void showLikeActivity(Context c, String feedid,
            int likeCount, String feedUid) {
        // likeCount and feedUid are passed so the list screen has them before loading.
        Intent i = new Intent();
        i.setClass(c, LikeActivity.class);
        i.putExtra("feedid", feedid);
        i.putExtra("likeCount", likeCount);
        i.putExtra("feedUid", feedUid);
        c.startActivity(i);
    }

    /**
     * 显示添加好友列表页面
     * @param c
     */
    public static void showAddFriendListActivity(Context c, String type) {
        Intent i = new Intent();
        i.setClass(c, AddFriendListActivity.class);
        // The type argument is sent under the "title" key, not "type".
        i.putExtra("title", type);
        c.startActivity(i);
    }

    /**
     * 显示debug界面
     * @param c
     */
    public static void showDebugModeActivity(Context c) {
        Intent i = new Intent();
        i.setClass(c, DebugModeActivity.class);
        c.startActivity(i);
    }

    /**
     * 显示好友设置界面
     * @param act
     * @param friend
     * @param position
     */
    public static void showFriendSettingActivity(Activity act, Friend friend,
            int position) {
        // Request code 0 returns the result to the caller, and position lets it find which friend
        // row to update.
        Intent i = new Intent();
        i.putExtra("position", position);
        i.putExtra("friend", friend);
        i.setClass(act, FriendSettingActivity.class);
        act.startActivityForResult(i, 0);
    }

}
