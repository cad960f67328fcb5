/*
 * Builds the comment rows on a detail page from a caller-supplied list of comments. Each new row
 * gets its padding, a square avatar size and an emoji text view created in code, all sized from
 * the screen width read once in the constructor, and these views are kept in a holder for reuse.
 * Binding then loads the avatar and composes "name: text" or "name: @replied-to text" with the
 * name in bold. It also sets a friendly time string and makes the avatar open the commenter's
 * profile.
 */
package im.wode.wode.Adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Comment;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.StringUtils;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.RoundAngleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * @Description 详情页面评论适配器
 */

public class CommentListAdapter extends BaseAdapter {

    private FinalBitmap fBitmap;
    private List<Comment> comments;
    private Context context;
    // 左侧竖线padding
    private double padd_comment = 0.17;
    /**
     * Screen width in pixels, read once; every size below is a fraction of it.
     */
    private int scW;
    /**
     * Placeholder shown while an avatar loads or when loading fails.
     */
    private Bitmap bitmap_icon_default;

    public CommentListAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
        scW = CommTool.getScreenWidth(context);
        bitmap_icon_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default);
        fBitmap = FinalBitmap.create(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment comment = comments.get(position);
        CommentItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);

            // Left padding is 17% of the screen width and right padding is 3%; on a 1080-pixel
            // screen that is 183 and 32 pixels.
            convertView.setPadding((int) (scW * padd_comment), 0, (int) (scW * 0.03), 0);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.comm_page_bg));

            holder = new CommentItemHolder();
            holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.comment_avatar);
            // 头像宽度
            LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams((int) (0.094 * scW), (int) (0.094 * scW));
            // The avatar is a square 9.4% of the screen width, for example 101 pixels on a
            // 1080-pixel screen.
            holder.avatar.setLayoutParams(paras);

            LinearLayout commentTV_container = (LinearLayout) convertView.findViewById(R.id.comment_tv_container);

            // The content view is created and added to the container only when a row is first
            // inflated; recycled rows reuse it through the holder, so it is never added twice.
            EmojiconTextView contentTV = new EmojiconTextView(context);
            contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            // getTextSize returns pixels, so emoji are drawn at 1.25 times the scaled 14sp text
            // size.
            contentTV.setEmojiconSize((int)( contentTV.getTextSize() * 1.25));
            contentTV.setTextColor(0xff333333);
            contentTV.setGravity(Gravity.LEFT);

            LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            commentTV_container.addView(contentTV,commentParams);
            holder.content = contentTV;

            // 时间
            holder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (CommentItemHolder) convertView.getTag();
        }

        // 加载头像
        fBitmap.display(holder.avatar,
                comment.getUser().getAvatarUrl() + "!108", bitmap_icon_default,
                bitmap_icon_default);

        comment.getUser().getNickname();
        // The displayed name is the app's alias for the commenter; a null result is replaced by
        // the literal "(null)".
        String nickName = WodeApp.getInstance().getAliasByUser(comment.getUser());
        if (nickName == null) {
            nickName = "(null)";
        }

        String text;

        // 如果是回复别人，多一个回复人
        if (comment.getParent() != null && comment.getParent().getId() != null) {

            // A reply adds "@" and the alias of the parent comment's user, giving for example
            // "Tom: @Ann hello".
            String nickName2 = WodeApp.getInstance().getAliasByUser(comment.getParent());
            text = nickName
                    + ": "
                    + "@"
                    + nickName2
                    + " "
                    + comment.getText().toString().trim();

        } else {
            text = nickName
                    + ": "
                    + comment.getText().toString().trim();
        }

        // 名称加粗
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                text);
        int end;
        if (nickName == null) {
            end = 1;
        } else {
            // The bold span covers the name plus the colon after it: for "Tom: hi", end is 4, so
            // characters 0 to 3, "Tom:", are bold.
            end = nickName.length() + 1;
        }
        spannableStringBuilder.setSpan(
                new StyleSpan(Typeface.BOLD), 0,
                end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // setTextDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int textDirection = TextView.TEXT_DIRECTION_LTR | View.TEXT_ALIGNMENT_TEXT_START;
            holder.content.setTextDirection(textDirection);
        }
        holder.content.setText(spannableStringBuilder);

        holder.time.setText(StringUtils.getFriendlyTimeStr(comment
                .getCreatedTime(), 2));

        // 给头像添加监听 去个人信息页
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so a recycled row always opens the
                // profile of the comment it currently shows.
                WodeUtil.onAvatarClick(context,comment.getUser(),0,"动态");
            }
        });

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Holds the views found or created for a row, so rebinding skips findViewById.
     */
    private static class CommentItemHolder {
        RoundAngleImageView avatar;
        EmojiconTextView content;
        TextView time;
    }
}
