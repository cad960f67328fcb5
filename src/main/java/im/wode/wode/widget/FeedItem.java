/*
 * Builds a social-feed card entirely in code as one RelativeLayout, sizing nearly every child as a
 * fraction of the screen width (scW) and a few as fractions of the screen height (scH). The
 * constructor assembles the parts in top-to-bottom order. They are a title bar (avatar, nickname
 * and time, comment and like counters), two inflated patches, two picture rows, the text body, a
 * voice player bar, location, mention and source lines, and a gray comment block. That block holds
 * a strip of up to seven liker avatars and three comment slots. Each vertical position comes from
 * a RelativeLayout BELOW rule that points at the previous view's fixed integer id. Callers get no
 * setters beyond setPicNum: they fill the public view fields directly, and show or hide the parts
 * through visibility.
 */
package im.wode.wode.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import im.wode.wode.R;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.ImageUtils;

/**
 * Every child a caller needs is exposed as a public field, and each is assigned exactly once in
 * the constructor, so all of them are non-null after construction.
 */
public class FeedItem extends RelativeLayout {
    public RelativeLayout titleLayout;
    public RoundAngleImageView iv_avatar;
    public TextView tv_time, tv_count_comment;
    public ImageView comment_icon;
    public TextView tv_count_like;
    public ImageView like_icon_1;
    public TextView tv_nickname;
    public ImageView trangle_icon_iv;
    public RelativeLayout patch_blogbus;
    public RelativeLayout patch_album;
    public RelativeLayout picTopLY;
    public RelativeLayout picBottomLY;
    public EmojiconTextView tv_content;

    public RelativeLayout voiceLY;
    public ImageView btn_voice_play;
    public ImageView btn_voice_stop;
    public ProgressBar pb_voice;
    public TextView tv_voice_time;

    public RelativeLayout locationLY;
    public TextView tv_location;
    public ImageView iv_location_bg;

    public TextView mentionTV;
    public TextView from;


    public RelativeLayout comment_LY;
    public RelativeLayout likeIconsLY;
    public ImageView like_icon_2;
    public RoundAngleImageView[] like_avatar;
    public TextView line_1;
    public RelativeLayout comment_tvLY_1;
    public RoundAngleImageView comment_list_icon_1;
    public EmojiconTextView comment_list_tv_1;
    public TextView comment_time_1;

    public TextView comment_checkall_tv;
    public TextView comment_checkall_line;

    public RelativeLayout comment_tvLY_2;
    public TextView line_2;
    public RoundAngleImageView comment_list_icon_2;
    public EmojiconTextView comment_list_tv_2;
    public TextView comment_time_2;

    public RelativeLayout comment_tvLY_3;
    public TextView line_3;
    public RoundAngleImageView comment_list_icon_3;
    public EmojiconTextView comment_list_tv_3;
    public TextView comment_time_3;

    /**
     * Used only for titleLayout, which makes the title bar span the full width and take its
     * content height.
     */
    RelativeLayout.LayoutParams fillParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    /**
     * 定义从屏幕缩放处理
     */
    private double left_padding = 0.156;       //左边补白

    /**
     * This is a fraction of screen height rather than width. It becomes the bottom margin under
     * each comment avatar, for example (int)(1920 * 0.012) = 23 px.
     */
    private double comment_item_padding = 0.012;  //评论头像和下边的间距

    /**
     * Holds the value last passed to setPicNum and starts at 4. Nothing in the constructor reads
     * it.
     */
    int picCount=4;



    /**
     * ARGB color with a full alpha byte, so the comment block background is opaque.
     */
    private int comment_bg=0xfff0f0f0;

    /**
     * View ids handed to setId so that RelativeLayout rules can find siblings by id. They are
     * plain positive ints kept below the 0x7f package range used by generated R ids. They must
     * stay distinct from one another, because a duplicate would make a rule resolve to the wrong
     * sibling.
     */
    @IdRes int ID_LIKE_ICON_1= 0x00800001;
    @IdRes int ID_ICON_LIKE_2 = 0x00800002;
    @IdRes int ID_TITLE_LAYOUT=0x00123001;
    @IdRes int ID_IV_AVATAR = 0x00123002;

    @IdRes int ID_LY2=0x00010000;

    @IdRes int ID_TV_COUNT_COMMENT = 0x00010001;
    @IdRes int ID_COMMENT_ICON = 0x00010002;
    @IdRes int ID_TV_COUNT_LIKE = 0x00010005;

    @IdRes int ID_TV_NICKNAME= 0x01230003;

    @IdRes int ID_PATCH_BLOGBUS = 0x00778800;
    @IdRes int ID_PATCH_ALBUM =  0x00077890;


    @IdRes int ID_PIC_TOP_LY= 0x00100015;
    @IdRes int ID_PIC_BOTTOM_LY= 0x00100016;
    @IdRes int ID_TV_CONTENT= 0x00020001;

    @IdRes int ID_MENTION_TV = 0x00023455;

    @IdRes int ID_LOCATION_LY = 0x00200014;

    @IdRes int ID_VOICE_LY= 0x00200013;

    @IdRes int ID_FROM = 0x00023499;
    @IdRes int ID_COMMENT_LY= 0x00002222;
    @IdRes int ID_LIKEICON_LY =0x00200018;

    @IdRes int ID_LINE1= 0x00112233;
    @IdRes int ID_COMMENT_TV_LY1= 0x00000999;
    @IdRes int ID_COMMENT_LIST_TV1= 0x00000782;
    @IdRes int ID_COMMENT_CHECK_ALL_TV=0x00000991;
    @IdRes int ID_COMMENT_LIST_ICON_1= 0x00000781;
    @IdRes int ID_COMMENT_CHECK_ALL_LINE= 0x00111223;

    @IdRes int ID_COMMENT_TV_LY2= 0x00000992;
    @IdRes int ID_LINE2= 0x00112244;
    @IdRes int ID_COMMENT_LIST_ICON_2= 0x00000791;
    @IdRes int ID_COMMENT_LIST_TV_2= 0x00000777;


    @IdRes int ID_COMMENT_TV_LY3= 0x00000993;
    @IdRes int ID_LINE3= 0x00112255;
    @IdRes int ID_COMMENT_LIST_ICON_3= 0x00000801;
    @IdRes int ID_COMMENT_LIST_TV3= 0x00000802;

    /**
     * 定义程序中使用的缩放比例
     */
    private float pad_008=0.008f;
    /**
     * Each pad_ value is a fraction of scW, and the digits in the name give thousandths. For
     * example, pad_110 with scW = 1080 yields (int)(118.8) = 118 px, which is the avatar's side.
     */
    private float pad_052 = 0.052f;

    private float pad_110=0.110f;
    private float pad_025=0.025f;

    private float pad_030=0.030f;
    private float pad_028=0.028f;
    private float pad_033=0.033f;

    /**
     * Returns the same title-bar like icon as the public field like_icon_1, so callers can attach
     * click handling to it.
     */
    public ImageView getLikeIcon1(){
        return like_icon_1;
    }

    /**
     * Lint is told the minimum API is 17 for this constructor. Each setTextDirection call below is
     * still guarded at runtime by a SDK_INT check, so older devices simply skip it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public FeedItem(Context context,AttributeSet attr) {
        super(context,attr);
        // Children cannot take focus, so focus and clicks go to the card itself, for example when
        // it is used as a list row.
        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        //获取屏幕宽高，用于缩放
        scW = CommTool.getScreenWidth(context);
        scH = CommTool.getScreenHeight(context);
        // Both side paddings equal (int)(scW * 0.008), for example 8 px on a 1080 px wide screen.
        // Every later size depends on scW and scH already holding the screen size at this point.
        this.setPadding((int)(scW*0.008), 0, (int)(scW*pad_008), 0);
        // Has one slot per liker avatar view. Exactly seven, indices 0 to 6, are created below,
        // and each one is given its own left margin.
        like_avatar = new RoundAngleImageView[7];

        // The bitmap is decoded once per card and rounded with a 16 px corner radius. This becomes
        // the avatar placeholder until a caller sets a real image on iv_avatar.
        Bitmap defaultBm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.avatar_default);
        LayoutInflater mInflater = LayoutInflater.from(context);

        //创建标题栏
        titleLayout = new RelativeLayout(context);
        titleLayout.setId(ID_TITLE_LAYOUT);
        addView(titleLayout, fillParams);
        setBackgroundColor(Color.WHITE);

        //头像
        iv_avatar = new RoundAngleImageView(context);
        LayoutParams p2 = new RelativeLayout.LayoutParams(
                (int) (scW * pad_110), (int) (scW * pad_110));

        p2.addRule(RelativeLayout.CENTER_VERTICAL);
        // Avatar margins are scW-based, for example top 56 px and sides 27 px at scW = 1080.
        // tv_count_like reuses the same pad_052 top offset so its text starts level with the
        // avatar.
        p2.topMargin = (int)(scW*(pad_052));
        p2.leftMargin = (int) (scW * pad_025);
        p2.rightMargin = (int) (scW * pad_025);
        p2.bottomMargin = (int) (scW * pad_025);

        iv_avatar.setId(ID_IV_AVATAR);
        iv_avatar.setImageBitmap(ImageUtils.roundBitmap(defaultBm, 16.0f));
        titleLayout.addView(iv_avatar, p2);

        // Acts as a column to the right of the avatar that starts at the avatar's top edge. It
        // stacks the nickname at the top and the time below it.
        RelativeLayout ly2 = new RelativeLayout(context);
        ly2.setId(ID_LY2);
        LayoutParams p4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p4.addRule(RelativeLayout.CENTER_VERTICAL);
        p4.addRule(RelativeLayout.RIGHT_OF, ID_IV_AVATAR);
        p4.addRule(RelativeLayout.ALIGN_TOP, ID_IV_AVATAR);
        titleLayout.addView(ly2, p4);
        tv_time = new TextView(context);
        tv_time.setTextColor(0xff999999);
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams p6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The time sits under the nickname by way of the BELOW rule. The small top and bottom
        // margins work out to 8 px and 4 px at scW = 1080.
        p6.addRule(RelativeLayout.ALIGN_BOTTOM,ID_IV_AVATAR);
        p6.bottomMargin = (int) (scW * 0.004);
        p6.topMargin = (int) (scW * 0.008);
        p6.addRule(RelativeLayout.BELOW, ID_TV_NICKNAME);
        ly2.addView(tv_time, p6);

        tv_count_comment = new TextView(context);
        tv_count_comment.setId(ID_TV_COUNT_COMMENT);
        LayoutParams p8 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Starts a right-to-left chain in the title bar. The comment count is pinned to the right
        // edge, the comment icon sits LEFT_OF it, the like count LEFT_OF the icon, and like_icon_1
        // LEFT_OF the like count. Each anchor must keep its id, or its neighbor loses its
        // position.
        p8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p8.addRule(RelativeLayout.ALIGN_TOP,ID_IV_AVATAR);
        p8.rightMargin = (int) (scW * 0.048);
        tv_count_comment.setText("0");
        tv_count_comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_count_comment.setTextColor(0xffff6600);
        titleLayout.addView(tv_count_comment, p8);

        comment_icon = new ImageView(context);
        comment_icon.setImageResource(R.drawable.icon_comment_p);
        comment_icon.setId(ID_COMMENT_ICON);
        LayoutParams p7 = new RelativeLayout.LayoutParams(
                (int) (scW * 0.055f), (int) (scW * 0.055f));
        p7.addRule(RelativeLayout.LEFT_OF, ID_TV_COUNT_COMMENT);
        p7.rightMargin = (int) (scW * 0.008);
        p7.addRule(RelativeLayout.ALIGN_TOP,ID_IV_AVATAR);
        titleLayout.addView(comment_icon, p7);

        tv_count_like = new TextView(context);
        tv_count_like.setId(ID_TV_COUNT_LIKE);
        LayoutParams p_like = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        p_like.addRule(RelativeLayout.LEFT_OF, ID_COMMENT_ICON);
        tv_count_like.setText("0");
        tv_count_like.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_count_like.setTextColor(0xffff6600);
        // The top padding matches the avatar's top margin. The raw 50 px bottom padding matches
        // like_icon_1's bottom padding, so the count text and the heart line up vertically.
        tv_count_like.setPadding((int) (scW * 0.008), (int) (scW * pad_052 ),
                (int) (scW * 0.03), 50);

        titleLayout.addView(tv_count_like, p_like);


        like_icon_1 = new ImageView(context);
        like_icon_1.setImageResource(R.drawable.selector_icon_like);
        // The width is 0.055*scW + 100 and the height is 0.055*scW + 50 + 0.052*scW. Together with
        // the padding (left 100, top 0.052*scW, bottom 50), this leaves a 0.055*scW square for the
        // image. At scW = 1080 that gives a 159 by 165 view around a 59 px icon, which enlarges
        // the tappable bounds.
        LayoutParams p_like1 = new RelativeLayout.LayoutParams(
                (int) (scW * 0.055f) + 100, (int) (scW * 0.055f) + 50 + (int) (scW * pad_052));
        like_icon_1.setId(ID_LIKE_ICON_1);
        p_like1.addRule(RelativeLayout.LEFT_OF, ID_TV_COUNT_LIKE);
        like_icon_1.setPadding(100, (int) (scW * pad_052), 0, 50);
        titleLayout.addView(like_icon_1, p_like1);

        tv_nickname = new TextView(context);
        tv_nickname.setTextColor(0xff000000);
        tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_nickname.setId(ID_TV_NICKNAME);

        //昵称最多只显示10个字母
        tv_nickname.setLines(1);
        tv_nickname.setMaxEms(10);
        LayoutParams p3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ly2.addView(tv_nickname, p3);


        /**
         * 获取布局文件并添加。。。。。。
         */
        patch_blogbus = (RelativeLayout)mInflater.inflate(R.layout.patch_blogbus, null);
        RelativeLayout.LayoutParams p_blogbus = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This patch is hidden by default. Like patch_album and picTopLY, it is placed directly
        // below titleLayout, so all three claim the same vertical slot.
        patch_blogbus.setId(ID_PATCH_BLOGBUS);

        p_blogbus.topMargin=(int)(scW*pad_033);
        p_blogbus.leftMargin=(int)(scW*left_padding);
        p_blogbus.rightMargin=(int)(scW*0.03);
        p_blogbus.addRule(RelativeLayout.BELOW, titleLayout.getId());
        patch_blogbus.setVisibility(GONE);
        addView(patch_blogbus, p_blogbus);


        patch_album = (RelativeLayout)mInflater.inflate(R.layout.patch_album, null);
        // Hidden by default. It is shown in place of, or in addition to, the blogbus patch, using
        // identical margins.
        patch_album.setId(ID_PATCH_ALBUM);
        LayoutParams p_album = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        p_album.topMargin=(int)(scW*pad_033);
        p_album.leftMargin=(int)(scW*left_padding);
        p_album.rightMargin=(int)(scW*0.03);
        p_album.addRule(RelativeLayout.BELOW, titleLayout.getId());
        patch_album.setVisibility(GONE);
        addView(patch_album, p_album);

        //创建图片区域
        //放两行图片:第一行
        picTopLY = new RelativeLayout(context);
        // The first picture row sits below the title bar. The second row, picBottomLY, hangs below
        // it and carries the bottom margin before the text body.
        picTopLY.setId(ID_PIC_TOP_LY);
        LayoutParams p10 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        p10.topMargin=(int)(scW*pad_025);
        p10.addRule(RelativeLayout.BELOW, titleLayout.getId());

        addView(picTopLY, p10);
        //第二行
        picBottomLY = new RelativeLayout(context);
        picBottomLY.setId(ID_PIC_BOTTOM_LY);
        LayoutParams p11 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        p11.addRule(RelativeLayout.BELOW, picTopLY.getId());
        p11.bottomMargin=(int)(scW*pad_033);
        addView(picBottomLY, p11);

        tv_content = new EmojiconTextView(context);
        // Long posts are cut to five lines, with an ellipsis at the end of the last visible line.
        tv_content.setMaxLines(5);
        tv_content.setEllipsize(TextUtils.TruncateAt.END);
        tv_content.setId(ID_TV_CONTENT);
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The emoji size is read only after the 16 sp text size is applied, so emoji render at
        // 1.25 times that pixel size.
        tv_content.setEmojiconSize((int)(tv_content.getTextSize() * 1.25));
        tv_content.setPadding(0, CommTool.dpToPx(context, 5), 0, 0);

        LayoutParams p14 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p14.leftMargin=(int)(scW*left_padding);
        p14.addRule(RelativeLayout.BELOW, picBottomLY.getId());
        p14.rightMargin=(int)(scW*0.03);
        addView(tv_content, p14);



        //语音播放条
        voiceLY = (RelativeLayout)mInflater.inflate(R.layout.patch_voice_progress, null);
        // Sits below the text body with the same left indent as the other body parts. Unlike
        // location, mention and from, it is left visible by default.
        RelativeLayout.LayoutParams p20 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p20.topMargin=(int)(scW*pad_033);
        p20.leftMargin=(int)(scW*left_padding);
        p20.rightMargin=(int)(scW*0.03);
        voiceLY.setId(ID_VOICE_LY);

        p20.addRule(RelativeLayout.BELOW, tv_content.getId());
        addView(voiceLY, p20);

        // These children are looked up by resource id inside the inflated voice layout, so that
        // layout must contain all four ids or these fields stay null.
        btn_voice_play = (ImageView)voiceLY.findViewById(R.id.btn_play);
        btn_voice_stop = (ImageView)voiceLY.findViewById(R.id.btn_stop);
        pb_voice = (ProgressBar)voiceLY.findViewById(R.id.playProgress);
        // Progress runs from 0 to 1000, so callers express playback position in thousandths. For
        // example, 12 s into a 48 s clip is 250.
        pb_voice.setMax(1000);
        tv_voice_time = (TextView)voiceLY.findViewById(R.id.endTimeTv);


        locationLY = (RelativeLayout)mInflater.inflate(R.layout.patch_location, null);
        // When this is GONE, RelativeLayout follows its own BELOW rule back to voiceLY. That lets
        // mentionTV close up under the voice bar instead of leaving a gap.
        locationLY.setId(ID_LOCATION_LY);
        LayoutParams p21 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p21.topMargin=(int)(scW*pad_033);
        p21.leftMargin=(int)(scW*left_padding);
        p21.rightMargin=(int)(scW*0.03);
        p21.addRule(RelativeLayout.BELOW, voiceLY.getId());
        addView(locationLY, p21);
        tv_location = (TextView)locationLY.findViewById(R.id.location_text);
        locationLY.setVisibility(GONE);


        mentionTV = new TextView(context);
        // Hidden by default. Through the same GONE-skipping rule, the from line and the comment
        // block move up when it and location are hidden.
        mentionTV.setId(ID_MENTION_TV);
        LayoutParams p22 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p22.topMargin=(int)(scW*pad_033);
        p22.leftMargin=(int)(scW*left_padding);
        p22.addRule(RelativeLayout.BELOW, locationLY.getId());
        addView(mentionTV, p22);
        mentionTV.setVisibility(GONE);

        from = new TextView(context);
        LayoutParams p66 = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The last line before the comment block. Its 0.012*scW bottom margin plus comment_LY's
        // top margin set the gap above the gray area.
        from.setId(ID_FROM);
        p66.bottomMargin=(int)(scW*0.012);

        p66.leftMargin=(int)(scW*left_padding);
        p66.addRule(RelativeLayout.BELOW, mentionTV.getId());
        addView(from, p66);
        from.setPadding(0, 0, 0, 0);
        from.setVisibility(GONE);

        comment_LY = new RelativeLayout(context);
        LayoutParams p55 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Collects the like strip and the three comment slots on the gray background. All
        // positions inside it are relative to its own children, not to the outer card.
        comment_LY.setBackgroundColor(comment_bg);
        comment_LY.setId(ID_COMMENT_LY);
        p55.topMargin=(int)(scW*pad_025);
        p55.addRule(RelativeLayout.BELOW, from.getId());
        addView(comment_LY, p55);

        likeIconsLY = new RelativeLayout(context);
        // The padding set here is replaced a few lines below by pad_028-based values, for example
        // 30 px on a 1080 px screen.
        likeIconsLY.setPadding(0, 5, 0, 5);
        LayoutParams p23 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        likeIconsLY.setId(ID_LIKEICON_LY);
        likeIconsLY.setPadding(0, (int)(scW*pad_028), 0,
                (int)(scW*pad_028));

        comment_LY.addView(likeIconsLY, p23);


        like_icon_2 = new ImageView(context);
        like_icon_2.setId(ID_ICON_LIKE_2);
        like_icon_2.setImageResource(R.drawable.selector_icon_like);
        // With 10 px padding on each side and a view 20 px larger than 0.055*scW, the drawn heart
        // stays 0.055*scW square, the same size as like_icon_1's image.
        like_icon_2.setPadding(10, 10, 10, 10);
        LayoutParams p_like2 = new RelativeLayout.LayoutParams(
                (int) (scW * 0.055f) + 20, (int) (scW * 0.055f) + 20);
        p_like2.addRule(RelativeLayout.CENTER_VERTICAL);
        p_like2.leftMargin = (int) (scW * 0.0525);
        likeIconsLY.addView(like_icon_2, p_like2);

        // Liker avatars are 0.094*scW square and stepped 0.114*scW apart starting at left_padding.
        // At scW = 1080 each is 101 px, and slot 1 starts at (int)(1080*0.270) = 291. The last
        // slot starts at (int)(1080*0.852) = 920 and so ends at 1021, inside the card's right
        // padding.
        like_avatar[0] = new RoundAngleImageView(context);
        RelativeLayout.LayoutParams p_l0 = new RelativeLayout.LayoutParams(
                (int) (0.094 * (float) scW), (int) (0.094 * (float) scW));
        p_l0.leftMargin=(int)(scW* (left_padding));
        likeIconsLY.addView(like_avatar[0], p_l0);

        like_avatar[1] = new RoundAngleImageView(context);
        RelativeLayout.LayoutParams p_l1 = new RelativeLayout.LayoutParams(
                (int) (0.094 * (float) scW), (int) (0.094 * (float) scW));
        p_l1.leftMargin=(int)(scW* (left_padding+0.114));
        likeIconsLY.addView(like_avatar[1], p_l1);

        like_avatar[2] = new RoundAngleImageView(context);
        RelativeLayout.LayoutParams p_l2 = new RelativeLayout.LayoutParams(
                (int) (0.094 * (float) scW), (int) (0.094 * (float) scW));
        p_l2.leftMargin=(int)(scW * (left_padding+0.23199999999999998));
        likeIconsLY.addView(like_avatar[2], p_l2);

        like_avatar[3] = new RoundAngleImageView(context);
        RelativeLayout.LayoutParams p_l3 = new RelativeLayout.LayoutParams(
                (int) (0.094 * (float) scW), (int) (0.094 * (float) scW));
        p_l3.leftMargin=(int)(scW* (left_padding+0.348));
        likeIconsLY.addView(like_avatar[3], p_l3);

        like_avatar[4] = new RoundAngleImageView(context);
        RelativeLayout.LayoutParams p_l4 = new RelativeLayout.LayoutParams(
                (int) (0.094 * (float) scW), (int) (0.094 * (float) scW));
        p_l4.leftMargin=(int)(scW* (left_padding+0.46399999999999997));
        likeIconsLY.addView(like_avatar[4], p_l4);

        like_avatar[5] = new RoundAngleImageView(context);
        RelativeLayout.LayoutParams p_l5 = new RelativeLayout.LayoutParams(
                (int) (0.094 * (float) scW), (int) (0.094 * (float) scW));
        p_l5.leftMargin=(int)(scW* (left_padding+0.580));
        likeIconsLY.addView(like_avatar[5], p_l5);

        like_avatar[6] = new RoundAngleImageView(context);
        RelativeLayout.LayoutParams p_l6 = new RelativeLayout.LayoutParams(
                (int) (0.094 * (float) scW), (int) (0.094 * (float) scW));
        p_l6.leftMargin=(int)(scW* (left_padding+0.696));
        likeIconsLY.addView(like_avatar[6], p_l6);


        //增加间隔线
        RelativeLayout.LayoutParams p_line = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                CommTool.dpToPx(context,
                        1));
        // This 1 dp divider is indented to the body column and separates the like strip from the
        // first comment.
        p_line.leftMargin=(int)(scW* (left_padding));
        p_line.addRule(RelativeLayout.BELOW, likeIconsLY.getId());

        line_1 = new TextView(context);
        line_1.setId(ID_LINE1);
        line_1.setBackgroundColor(0xffe8e8e8);
        comment_LY.addView(line_1, p_line);


        // Comment slot 1 is a wrap-content group indented to the body column under line_1, with
        // pad_028 top and pad_025 bottom padding.
        comment_tvLY_1 = new RelativeLayout(context);
        comment_tvLY_1.setId(ID_COMMENT_TV_LY1);
        LayoutParams p78 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p78.leftMargin=(int)(scW*left_padding);
        comment_tvLY_1.setPadding(0, (int)(scW*pad_028), 0,(int)(scW*pad_025));

        p78.addRule(RelativeLayout.BELOW, line_1.getId());
        comment_LY.addView(comment_tvLY_1, p78);


        comment_list_icon_1 = new RoundAngleImageView(context);
        comment_list_icon_1.setId(ID_COMMENT_LIST_ICON_1);
        LayoutParams p781 = new RelativeLayout.LayoutParams((int) (0.094 * (float) scW),
                (int) (0.094 * (float) scW));
        p781.addRule(RelativeLayout.BELOW, ID_LINE1);
        // The bottom margin is based on scH, unlike the scW-based icon size, so the spacing under
        // each comment avatar follows screen height.
        p781.bottomMargin = (int) (scH * comment_item_padding);
        comment_tvLY_1.addView(comment_list_icon_1, p781);

        comment_list_tv_1 = new EmojiconTextView(context);
        // The text size is never set on this view, so the emoji size is 1.25 times the view's
        // default text size in pixels.
        comment_list_tv_1.setEmojiconSize((int)(comment_list_tv_1.getTextSize() * 1.25));
        comment_list_tv_1.setId(ID_COMMENT_LIST_TV1);
        comment_list_tv_1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // Forces left-to-right text direction on API 17 and later. The same guard is repeated for
        // slots 2 and 3.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            comment_list_tv_1.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        LayoutParams p782 = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text starts 0.12*scW into the slot, just past the 0.094*scW avatar. At scW = 1080
        // the text begins at 129 px, after a 101 px icon.
        p782.leftMargin = (int) (scW * 0.12);
        p782.addRule(RelativeLayout.ALIGN_TOP, comment_list_icon_1.getId());
        p782.rightMargin = (int) (scW * 0.032);
        comment_tvLY_1.addView(comment_list_tv_1, p782);

        comment_time_1 = new TextView(context);
        comment_time_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams p783 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The timestamp sits under the comment text and shares its left edge, so it follows any
        // change to the text margin.
        p783.addRule(RelativeLayout.ALIGN_LEFT, ID_COMMENT_LIST_TV1);
        p783.addRule(RelativeLayout.BELOW, comment_list_tv_1.getId());
        comment_tvLY_1.addView(comment_time_1, p783);



        comment_checkall_tv = new TextView(context);
        comment_checkall_tv.setId(ID_COMMENT_CHECK_ALL_TV);
        LayoutParams p81 = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p81.topMargin =(int)(scW*pad_028);
        p81.bottomMargin=(int)(scW*pad_025);
        // The check-all label sits under slot 1, shifted 0.32*scW from the block's left edge, for
        // example 345 px on a 1080 px screen.
        p81.leftMargin=(int)(scW*0.32);
        p81.addRule(RelativeLayout.BELOW, comment_tvLY_1.getId());
        comment_LY.addView(comment_checkall_tv, p81);


        LayoutParams p_checkall = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                CommTool.dpToPx(context,
                        1));
        p_checkall.leftMargin=(int)(scW* (left_padding));
        // A 1 dp divider under the check-all label. Slot 2 is anchored below this divider.
        p_checkall.addRule(RelativeLayout.BELOW, comment_checkall_tv.getId());
        comment_checkall_line = new TextView(context);
        comment_checkall_line.setId(ID_COMMENT_CHECK_ALL_LINE);
        comment_checkall_line.setBackgroundColor(0xffe8e8e8);
        comment_LY.addView(comment_checkall_line, p_checkall);

        comment_tvLY_2 = new RelativeLayout(context);
        comment_tvLY_2.setId(ID_COMMENT_TV_LY2);
        LayoutParams p79 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p79.leftMargin=(int)(scW*left_padding);
        comment_tvLY_2.setPadding(0, (int)(scW*pad_028), 0, (int)(scW*pad_025));

        // Slot 2 sits under the check-all divider, so its vertical position depends on the
        // check-all label and divider above it.
        p79.addRule(RelativeLayout.BELOW, comment_checkall_line.getId());
        comment_LY.addView(comment_tvLY_2, p79);


        RelativeLayout.LayoutParams p_line2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                CommTool.dpToPx(context,1));
        p_line2.leftMargin=(int)(scW* (left_padding));
        // Anchored below slot 1 rather than below the check-all divider, so line_2 lands at the
        // same height as comment_checkall_tv.
        p_line2.addRule(RelativeLayout.BELOW, comment_tvLY_1.getId());

        line_2 = new TextView(context);
        line_2.setBackgroundColor(0xffe8e8e8);
        line_2.setId(ID_LINE2);

        comment_LY.addView(line_2, p_line2);



        comment_list_icon_2 = new RoundAngleImageView(context);
        comment_list_icon_2.setId(ID_COMMENT_LIST_ICON_2);
        LayoutParams p791 = new RelativeLayout.LayoutParams((int) (0.094 * (float) scW),
                (int) (0.094 * (float) scW));
        // Uses the same scH-based bottom margin as slot 1's avatar.
        p791.addRule(RelativeLayout.BELOW, ID_LINE2);
        p791.bottomMargin = (int) (scH * comment_item_padding );
        comment_tvLY_2.addView(comment_list_icon_2, p791);


        comment_list_tv_2 = new EmojiconTextView(context);
        // As in slot 1, the emoji size follows the default text size because no size is set first.
        comment_list_tv_2.setEmojiconSize((int)(comment_list_tv_2.getTextSize() * 1.25));
        comment_list_tv_2.setId(ID_COMMENT_LIST_TV_2);
        comment_list_tv_2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            comment_list_tv_2.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        LayoutParams p792 = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Repeats slot 1's geometry, with text at 0.12*scW and a 0.032*scW right margin, so all
        // slots line up.
        p792.leftMargin = (int) (scW * 0.12 );
        p792.addRule(RelativeLayout.ALIGN_TOP, comment_list_icon_2.getId());
        p792.rightMargin = (int) (scW * 0.032);
        comment_tvLY_2.addView(comment_list_tv_2, p792);

        comment_time_2 = new TextView(context);
        comment_time_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams p793 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligns the slot-2 timestamp with the slot-2 text and places it below that text.
        p793.addRule(RelativeLayout.ALIGN_LEFT, ID_COMMENT_LIST_TV_2);
        p793.addRule(RelativeLayout.BELOW, comment_list_tv_2.getId());
        comment_tvLY_2.addView(comment_time_2, p793);



        //添加第三条评论
        comment_tvLY_3 = new RelativeLayout(context);
        // Slot 3 follows directly below slot 2 and uses the same indent and padding.
        comment_tvLY_3.setId(ID_COMMENT_TV_LY3);
        LayoutParams p80 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p80.leftMargin=(int)(scW*left_padding);
        comment_tvLY_3.setPadding(0, (int)(scW*pad_028), 0, (int)(scW*pad_025));

        p80.addRule(RelativeLayout.BELOW, comment_tvLY_2.getId());
        comment_LY.addView(comment_tvLY_3, p80);


        RelativeLayout.LayoutParams p_line3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                CommTool.dpToPx(context, 1));
        p_line3.leftMargin=(int)(scW*left_padding);
        // Like line_2, this divider is anchored to the slot above it, here slot 2, not to a
        // check-all element.
        p_line3.addRule(RelativeLayout.BELOW, comment_tvLY_2.getId());
        line_3 = new TextView(context);
        line_3.setBackgroundColor(0xffe8e8e8);
        line_3.setId(ID_LINE3);
        comment_LY.addView(line_3, p_line3);
        comment_list_icon_3 = new RoundAngleImageView(context);
        comment_list_icon_3.setId(ID_COMMENT_LIST_ICON_3);
        LayoutParams p801 = new RelativeLayout.LayoutParams((int) (0.094 * (float) scW),
                (int) (0.094 * (float) scW));
        p801.addRule(RelativeLayout.BELOW, ID_LINE3);
        // Each comment avatar uses the same 0.094*scW size and scH-based bottom margin, matching
        // slots 1 and 2.
        p801.bottomMargin = (int) (scH * comment_item_padding );
        comment_tvLY_3.addView(comment_list_icon_3, p801);
        comment_list_tv_3 = new EmojiconTextView(context);
        // Emoji size is 1.25 times the default text size, as in the other slots.
        comment_list_tv_3.setEmojiconSize((int) (comment_list_tv_3.getTextSize() * 1.25));
        comment_list_tv_3.setId(ID_COMMENT_LIST_TV3);
        comment_list_tv_3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            comment_list_tv_3.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        LayoutParams p802 = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text margins repeat those of slots 1 and 2.
        p802.leftMargin = (int) (scW * 0.12);
        p802.addRule(RelativeLayout.ALIGN_TOP, comment_list_icon_3.getId());
        p802.rightMargin = (int) (scW * 0.032);
        comment_tvLY_3.addView(comment_list_tv_3, p802);
        comment_time_3 = new TextView(context);
        comment_time_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams p803 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The timestamp is aligned under slot 3's text and sits below it.
        p803.addRule(RelativeLayout.ALIGN_LEFT, ID_COMMENT_LIST_TV3);
        p803.addRule(RelativeLayout.BELOW, comment_list_tv_3.getId());
        comment_tvLY_3.addView(comment_time_3, p803);


    }

    /**
     * Screen width and height in pixels, filled at the start of the constructor. Every layout size
     * above is computed from these two values.
     */
    int scW;
    int scH;
    /**
     * Only stores the count in picCount. Nothing in this class reads it back to add or remove
     * views.
     */
    public void setPicNum(int num){
        this.picCount = num;
    }



}
