/*
 * Holds references to the views of one feed row, so a list can fill a recycled row without looking
 * its views up again. It has no logic.
 */
package im.wode.wode.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * There is no constructor or method, and every field is public and null until a caller assigns it.
 */
public class FeedViewHolder {
        public ImageView iv_avatar;  //头像

        public TextView tv_nickname;  //昵称
        public TextView tv_time,mentionTV;   //更新时间
        public TextView tv_content;  //文字内容

        public ImageView like_icon_1, like_icon_2;
        public TextView tv_count_like;  //喜欢数量
        /**
         * The length of this array is set by whoever fills the holder.
         */
        public ImageView[] like_avatar;
        public RelativeLayout likeIconsLY;
        public TextView devide_line;

        public ImageView btn_voice_play,btn_voice_stop;  //播放录音按钮
        public RelativeLayout voiceLY;  //音频布局
        public TextView tv_voice_time; //音频时长
        public ProgressBar pb_voice;  //缓冲进度条
        public RelativeLayout picBottomLY;

        public RelativeLayout picTopLY, comment_LY;  //图片addview布局
        public ImageView iv1, iv2, iv3, iv4, iv5, iv6,iv7;

        /**
         * The three numbered comment icons pair with the numbered layouts, texts and times below,
         * one set for each shown comment.
         */
        public ImageView comment_icon, comment_list_icon_1, comment_list_icon_2, comment_list_icon_3;  //评论
        public TextView tv_count_comment; //评论数量

        public RelativeLayout comment_tvLY_1, comment_tvLY_2, comment_tvLY_3;
        public EmojiconTextView comment_list_tv_1, comment_list_tv_2, comment_list_tv_3;
        public TextView comment_time_1, comment_time_2, comment_time_3;

        public TextView comment_checkall_tv;  //查看所有评论
        public TextView comment_checkall_line;

        public RelativeLayout patch_album;//短信相册，wifi 服务绑定等布局
        public RelativeLayout patch_blogbus; //观察者推送的patch
        public TextView from; //短信相册来源
        public TextView line_1,line_2,line_3;

        public ImageView iv_location_bg;
        public RelativeLayout locationLY;
        public TextView tv_location;

        public RelativeLayout titleLayout;  //动态顶部布局，包括头像，名字，时间，右侧按钮
    }
