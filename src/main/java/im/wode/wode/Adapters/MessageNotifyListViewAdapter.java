/*
 * Binds one row per message notification from the shared list. The notification's type string
 * picks the summary text, for some types only when the data id is non-blank. Status 0 shows the
 * unread marker, the sender's avatar opens their profile, and the creation time is shown as hours
 * and minutes. The media attached to the data fills the right-hand area as text, as a circular
 * avatar for friend recommendations, or as a picture.
 */
package im.wode.wode.Adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Contact;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDContact;
import im.wode.wode.bean.messagenotify.MessageNotify;
import im.wode.wode.bean.messagenotify.MessageNotifyData;
import im.wode.wode.util.StringUtils;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 消息通知列表的适配器
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MessageNotifyListViewAdapter extends ArrayListAdapter<MessageNotify> {

    /**
     * Image loader for the picture shown in the media area.
     */
    FinalBitmap fb;

    public MessageNotifyListViewAdapter(Activity context) {
        super(context);
        fb = FinalBitmap.create(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // The notification and its data are read before the row is built, and the click listener
        // below captures these finals.
        final MessageNotify msgNotify = mList.get(position);
        final MessageNotifyData msgData = msgNotify.getData();

        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(
                    R.layout.item_message_notify, null);
            vh = new ViewHolder();
            vh.contentText = (TextView) convertView.findViewById(R.id.contentTv);
            vh.contentText2 = (TextView) convertView.findViewById(R.id.contentText2);
            vh.applyInfo = (TextView) convertView.findViewById(R.id.applyInfo);
            vh.avatarImage = (CircleImageView) convertView.findViewById(R.id.avatarImage);
            vh.timeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
            vh.notifyImage = (ImageView) convertView.findViewById(R.id.notifyImage);
            //图片消息
            vh.contentImage = (ImageView) convertView.findViewById(R.id.contentImage);
            vh.avatarContentImage = (CircleImageView) convertView.findViewById(R.id.avatarContentImage);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Reattached on each bind, so a recycled row opens the profile of its current sender.
        vh.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showUserInfoPage(mContext, msgData.getUser().getId(), 0, "推荐", "messageList");
            }
        });


        //处理消息类型以拼接文本消息格式
        StringBuffer text = new StringBuffer();

        // 隐藏请求加好友附言
        vh.applyInfo.setVisibility(View.GONE);

        // The note view was hidden just above so a recycled row does not keep a previous request's
        // note; only friendRequest shows it again. Any type not matched below leaves the summary
        // empty.
        if (msgNotify.getType().equals("feedComment")) {
            // For feed and favorite comments, likes and mentions, the summary is written only when
            // the data id is non-blank; a blank id leaves it empty.
            if (!StringUtils.isBlank(msgNotify.getData().getId())) {
                text.append("评论了我");
            }
        } else if (msgNotify.getType().equals("feedLike")) {
            if (!StringUtils.isBlank(msgNotify.getData().getId())) {
                text.append("赞了我");
            }
        } else if (msgNotify.getType().equals("feedMention")) {
            if (!StringUtils.isBlank(msgNotify.getData().getId())) {
                text.append("提到了我");
            }
        } else if (msgNotify.getType().equals("favoriteComment")) {
            if (!StringUtils.isBlank(msgNotify.getData().getId())) {
                text.append("评论了我");
            }
        } else if (msgNotify.getType().equals("favoriteLike")) {
            if (!StringUtils.isBlank(msgNotify.getData().getId())) {
                text.append("赞了我");
            }
        } else if (msgNotify.getType().equals("friendAccept")) {
            // Binding a friendAccept row also appends this user to the stored friend list, unless
            // already listed, and saves it. Nothing is written when no list is stored.
            User user = msgData.getUser();
            text.append("我与 ");
            text.append(user.getNickname());
            text.append(" 成为好友");

            //添加到好友列表
            WDContact c = WodeApp.getInstance().readFriendList();
            if (c != null) {
                List<Contact> cs = c.getResult();
                boolean known = false;
                // Ids are compared in their String.valueOf forms, and the loop stops at the first
                // match.
                for (Contact k : cs) {
                    if (String.valueOf(user.getId()).equals(String.valueOf(k.getId()))) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    Contact cc = new Contact();
                    cc.setAvatarUrl(user.getAvatarUrl());
                    cc.setNickname(user.getNickname());
                    cc.setId(user.getId());
                    cs.add(cc);//加入好友列表
                    // The whole WDContact is saved after the new Contact is appended to its result
                    // list.
                    WodeApp.getInstance().saveFriendList(c);
                }

            }

        } else if (msgNotify.getType().equals("friendRequest")) {
            //显示请求附言
            if (!TextUtils.isEmpty(msgNotify.getData().getText())) {
                // With a note, the summary ends in a colon and the note appears in applyInfo;
                // without one, the plain request text is used and applyInfo stays hidden.
                text.append("请求加我好友：");
                vh.applyInfo.setVisibility(View.VISIBLE);
                vh.applyInfo.setText(msgNotify.getData().getText());
            } else {
                text.append("请求加我好友");
            }

        } else if (msgNotify.getType().equals("friendRegistered")) {
            // Only contactType "phone" gets the address-book wording; any other value gets the
            // Weibo wording.
            if (msgData.getContactType().equals("phone")) {
                text.append("你的通讯录好友 ");
                text.append(msgData.getContactName());
                text.append(" 刚加入");
            } else {
                text.append("你的微博好友 ");
                text.append(msgData.getContactName());
                text.append(" 刚加入");
            }

        } else if (msgNotify.getType().equals("replyFeedComment")) {
            //回复主回复
            text.append("回复了你");

        } else if (msgNotify.getType().equals("otherFeedComment")) {
            text.append("回复了 ");
            // These reply types name the user being replied to, taken from getBeReply.
            text.append(msgData.getBeReply().getNickname());

        } else if (msgNotify.getType().equals("replyFavoriteComment")) {
            //回复主回复
            text.append("回复了你");
        } else if (msgNotify.getType().equals("otherFavoriteComment")) {
            text.append("回复了 ");
            text.append(msgData.getBeReply().getNickname());

        } else if (msgNotify.getType().equals("feedRelevant")) {
            text.append("回复了你评论过的动态");
        } else if (msgNotify.getType().equals("feedRecommend")) {
            text.append("动态被推荐到达人");
        } else if (msgNotify.getType().equals("friendRecommendation")) {
            text.append("向你推荐了");
            text.append(msgData.getRecommendationName());
        }

        // Status 0 shows the notifyImage marker; any other status hides it.
        if (msgNotify.getStatus() == 0) {
            vh.notifyImage.setVisibility(View.VISIBLE);
        } else {
            vh.notifyImage.setVisibility(View.GONE);

        }

        // setTextDirection exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int textDirection = TextView.TEXT_DIRECTION_LTR | View.TEXT_ALIGNMENT_TEXT_START;
            vh.contentText.setTextDirection(textDirection);
        }

        vh.contentText.setText(text.toString());

        // Backslashes are stripped only from a non-blank URL, but "!108" is appended in either
        // case.
        String url = msgNotify.getData().getUser().getAvatarUrl();
        if (!StringUtils.isBlank(url)) {
            url = url.replace("\\", "");
        }
        WodeUtil.displayCircleAvatar(mContext, vh.avatarImage, url + "!108");

        long time = msgNotify.getCreatedTime();
        // getCreatedTime is read as milliseconds since the epoch and shown in 24-hour hours and
        // minutes in the default time zone, so the date itself is not shown.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        vh.timeTv.setText(formatter.format(new Date(time)));


        // 根据媒体类型显示内容
        if (msgData.getMedia() != null) {

            String type = msgData.getMedia().getType();
            // 获取内容
            String content = msgData.getMedia().getContent();
            // Media of type "text" puts its content in contentText2 and hides both image views.
            if (type.equals("text")) {
                // 消息类型：文本消息
                vh.contentText2.setText(content);
                vh.contentImage.setVisibility(View.GONE);
                vh.avatarContentImage.setVisibility(View.GONE);
            } else {


                // For a friend recommendation, the media content is used as an avatar URL and
                // shown in the circular view; for other types it is a picture URL loaded with
                // "!102".
                if (msgNotify.getType().equals("friendRecommendation")){
                    vh.contentText2.setText("");
                    vh.contentImage.setVisibility(View.GONE);
                    vh.avatarContentImage.setVisibility(View.VISIBLE);
                    // 推荐名人，为头像
                    WodeUtil.displayCircleAvatar(mContext,vh.avatarContentImage, content + "!108");
                }else {
                    vh.contentText2.setText("");
                    vh.contentImage.setVisibility(View.VISIBLE);
                    vh.avatarContentImage.setVisibility(View.GONE);
                    // 消息类型：图片动态，为图片
                    fb.display(vh.contentImage, content + "!102");
                }
            }

        } else {
            // Without media, the second text and both bitmaps are cleared so a recycled row shows
            // none of the previous row's content.
            vh.contentText2.setText("");
            vh.contentImage.setImageBitmap(null);
            vh.avatarContentImage.setImageBitmap(null);
        }

        return convertView;
    }

    /**
     * Caches every view a row binds; the views are looked up only when a row is first inflated.
     */
    private static class ViewHolder {
        CircleImageView avatarImage;
        TextView contentText;
        TextView applyInfo;
        TextView contentText2;
        TextView timeTv;
        ImageView contentImage;
        ImageView notifyImage;
        CircleImageView avatarContentImage;
    }
}
