/*
 * Shows a pull-to-refresh list of feeds loaded page by page from the server, and renders each feed
 * with text, pictures, sound, location, mentions, likes and comments. getFirstFeedPage or
 * getSomeDayFeedList sends the first request. GetFirstFeedListHandler then refills feedList in
 * place, merges back feeds still being sent and records the paging time. Scrolling near the end
 * calls getMoreFeed, whose loadMoreHandler appends older feeds. fromTime, toTime, isLoading and
 * isLoadAll are shared by these paths and decide the next request and the footer shown.
 * setFeedListAndType must run before any loading, and saveData stores a snapshot on a background
 * thread after changes.
 */
package im.wode.wode.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.OnFirstHotFeedListReceiverListener;
import im.wode.wode.abastrct.OnLoadingMoreListener;
import im.wode.wode.bean.Comment;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.Like;
import im.wode.wode.bean.Location;
import im.wode.wode.bean.Mention;
import im.wode.wode.bean.RS_Like;
import im.wode.wode.bean.Sound;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDFeedList;
import im.wode.wode.bean.WD_RS_FRIEND_ADDCHECK;
import im.wode.wode.bean.WD_RS_Like;
import im.wode.wode.conf.INI;
import im.wode.wode.ui.CollectGridActivity;
import im.wode.wode.ui.FeedDetailActivity_BIG;
import im.wode.wode.ui.FeedViewHolder;
import im.wode.wode.ui.MainPageActivity;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.FeedItem;
import im.wode.wode.widget.PicContainer;
import im.wode.wode.widget.RTPullListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed列表数据的ListView
 *
 */
public class MyFeedListView extends RTPullListView {

    /**
     * Used for inflating, preferences and network calls; several branches cast it to
     * MainPageActivity, so those paths only work when that activity hosts the list.
     */
    private Context mContext;
    /**
     * Set only when the context is an Activity; it starts the detail, reply and picture screens.
     */
    private Activity mAct;
    /**
     * The list handed in through setFeedListAndType. The adapter, the handlers and saveData all
     * read and change this same instance, and the refresh handler clears and refills it in place
     * rather than replacing it, so anyone holding the reference sees the new contents.
     */
    private ArrayList<Feed> feedList;
    /**
     * Reused wrapper that saveData fills with a snapshot before handing it to the application for
     * storage.
     */
    private WDFeedList mWDFeedList;
    private FeedListAdapter feedListAdapter = null;
    private GetFirstFeedListHandler getFirstFeedListHandler;
    private FinalBitmap fb;
    /**
     * Selects endpoints and behaviour: with no tag, 2 requests the sent feeds, 3 the
     * recommendations and any other value the received feeds; 1 and 2 also enable the header, tips
     * and add-friend guide handling.
     */
    private int feedType;
    /**
     * True once a page came back shorter than INI.FEED_PAGE_SIZE or empty; it blocks further
     * load-more requests and makes refreshFooters show the all-loaded footer. Every first-page
     * request resets it.
     */
    private boolean isLoadAll = false;
    /**
     * Set while a request is outstanding so that repeated scroll-to-bottom events cannot start
     * overlapping load-more requests; cleared by the reply handlers and loadingFinished.
     */
    private boolean isLoading = false;
    /**
     * Load-more footer, visible only while a next page is being fetched.
     */
    private RelativeLayout moredata;
    /**
     * Footer shown once isLoadAll is true, swapped in by refreshFooters.
     */
    private RelativeLayout allLoad;
    private View progressBarView;
    /**
     * Background animation of the load-more progress view; started when a load-more begins and
     * stopped in loadingFinished.
     */
    private AnimationDrawable loadingAnimation;
    // 分页请求的from时间
    private long fromTime = System.currentTimeMillis();
    // 分页请求的to时间
    private long toTime = 0;
    // 是否在保存Feed数据
    private boolean isSaving = false;
    // 发送中的Feed列表
    private List<Feed> sendingFeedList = new ArrayList<>();
    /**
     * Decoded once and reused as placeholder and error image for every avatar the adapter loads.
     */
    private Bitmap bitmap_icon_default;
    private Bitmap bitmap_blogbus;
    /**
     * Tag sent with refresh and load-more requests; null means the untagged timeline, a
     * six-character value is sent as a city id and any other value as a topic id.
     */
    private String mFeedTagId;
    private View headView;
    /**
     * Notified with each first page after recommendation entries were removed from it.
     */
    private OnFirstHotFeedListReceiverListener onFirstFeedListReceiverListener;
    /**
     * Set after the user dismisses a recommended friend; from then on initRecommentedFriend
     * removes the header instead of showing a recommendation.
     */
    private boolean isRecommendedClosed;
    /**
     * Set when a normal first page for feedType 1 or 2 comes back empty; makes
     * initRecommentedFriend show tips instead of a friend recommendation.
     */
    private boolean isFeedEmpty;
    /**
     * True when the tips header was attached to the add-friend guide during the current reply,
     * which keeps initRecommentedFriend from reusing headView in the same reply.
     */
    private boolean isAlreadyAdd;
    /**
     * Label handed in by getSomeDayFeedList; hidden when a page has feeds and used for the
     * empty-day message otherwise.
     */
    private TextView helpTV;
    /**
     * Feed index named by the latest sound player event; getView skips resetting the audio
     * controls of this row so its playing state survives rebinding.
     */
    private int currentPosition;
    /**
     * Ids of feeds whose like request is still running; the like and unlike listeners refuse
     * clicks for these ids and LikeHandler removes the id when the reply arrives.
     */
    private HashSet<String> likeOperatingSet = new HashSet<>();

    /**
     * Placeholder chosen by getFirstFeedPage for city tags and made visible when a feedType 3
     * reply is empty.
     */
    private View emptyView;
    /**
     * Tips shown one at a time in the header. The index of the next tip is stored under tipsIndex
     * and advanced each time a tip is dismissed, so once it reaches the array length no tip is
     * shown again.
     */
    private String[] tiplist = new String[] { "点击左上角的日期可查看日历", "首页向左滑动进入快捷发布", "点击“发现”用愿望机找到新朋友" };

    /**
     * Only calls the parent; none of the fields built by the two-argument constructor are created,
     * so the adapter, footers and first-page handler stay null for a view made this way.
     */
    public MyFeedListView(Context context) {
        super(context);
    }

    /**
     * Builds everything the list needs before loading: the first-page handler, the recommendation
     * header, placeholder bitmaps, the adapter, both footers, the image loader, and the load-more
     * and pull-to-refresh listeners.
     */
    public MyFeedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        getFirstFeedListHandler = new GetFirstFeedListHandler();
        if (mContext instanceof Activity) {
            mAct = (Activity) mContext;
        }

        headView = LayoutInflater.from(mContext).inflate(
                R.layout.header_home_list, null);
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // header background are consumed by the header itself.
        headView.setOnClickListener(null);

        bitmap_icon_default = BitmapFactory.decodeResource(getResources(),
                R.drawable.avatar_default);
        bitmap_blogbus = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_blogbus);
        feedListAdapter = new FeedListAdapter();
        // 添加滚动到底部自动加载的Footer
        LayoutInflater inflater = LayoutInflater.from(mContext);
        moredata = (RelativeLayout) inflater.inflate(R.layout.footer_moredata, null);
        progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
        loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
        // Hidden until a load-more starts; getFirstFeedPage attaches it as a footer.
        moredata.setVisibility(View.GONE);
        // 添加全部加载的Footer
        allLoad = (RelativeLayout) inflater.inflate(R.layout.footer_allload, null);
        // Starts invisible; refreshFooters shows and attaches it once everything is loaded.
        allLoad.setVisibility(View.INVISIBLE);
        mWDFeedList = new WDFeedList();

        // 初始化FinalBitmap
        fb = FinalBitmap.create(mContext);

        // Listview滚动到接近底部事件
        setOnLoadMoreListener(new OnLoadingMoreListener() {
            @Override
            public void OnLoadingMore() {
                // Offline, the load-more footer is removed and a toast shown; online, a request
                // goes out only when none is pending and the last page has not been reached.
                if (CommTool.isNetworkConnected(mContext)) {
                    if (!isLoading && !isLoadAll) {
                        isLoading = true;
                        moredata.setVisibility(View.VISIBLE);
                        loadingAnimation.start();
                        getMoreFeed(mFeedTagId);
                    }
                } else {
                    removeFooterView(moredata);
                    MyToast.showText(R.string.error_network);
                }
            }
        });

        // Listview滚动到顶部刷新事件
        setonRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogWrapper.e("--Main--", "Refresh");
                // Pull-to-refresh always bypasses the cache (last argument false) and reloads the
                // first page for the current tag.
                getFirstFeedPage(null, mFeedTagId, false);
            }
        });
    }

    /**
     * Must be called before any request: the adapter and all handlers dereference feedList, and
     * feedType picks the endpoint.
     */
    public void setFeedListAndType(ArrayList<Feed> feedlist, int feedType) {
        this.feedList = feedlist;
        this.feedType = feedType;
    }

    public void setOnFirstHotFeedListReceiverListener(OnFirstHotFeedListReceiverListener onFirstHotFeedListReceiverListener) {
        onFirstFeedListReceiverListener = onFirstHotFeedListReceiverListener;
    }

    /**
     * 初始化方法
     */
    public void init() {
        // 初始化动态列表Adapter
        feedListAdapter.setFeedList(feedList);
        // Binds the shared list to the adapter; if setFeedListAndType was not called first the
        // adapter holds null and getCount cannot work.
        this.setAdapter(feedListAdapter);
    }

    public String getmFeedTagId() {
        return mFeedTagId;
    }

    public void setmFeedTagId(String mFeedTagId) {
        this.mFeedTagId = mFeedTagId;
    }

    /**
     * Requests the page older than the last shown feed: from is fromTime, which the handlers set
     * to the creation time of the last non-temporary feed, and to is toTime, which stays 0 unless
     * a single day was requested. The reply goes to loadMoreHandler.
     */
    private void getMoreFeed(String tagId) {
        if (CommTool.isNetworkConnected(mContext)) {
            moredata.setVisibility(View.VISIBLE);
            String shortUrl;
            String uid = SPTool.getString(mContext, "uid", "");
            NetUtils<WDFeedList> util = new NetUtils<WDFeedList>(null, mContext);
            MyAjaxParams params = new MyAjaxParams();
            params.put("from", fromTime + "");
            params.put("to", toTime + "");
            params.put("limit", INI.FEED_PAGE_SIZE + "");
            params.put("v", "201506");
            // A six-character tag is sent as a city id together with the stored current city code;
            // any other tag as a topic id.
            if (tagId != null) {
                if (tagId.length() == 6) {
                    // 城市标签
                    params.put("cid", tagId);
                    params.put("currentCid", SPTool.getString(mContext, "city_code", ""));
                } else {
                    // 主题标签
                    params.put("tid", tagId);
                }
            }
            // 判断自己或朋友动态
            if (tagId != null) {
                // Any tag uses the shared feeds endpoint; without a tag the endpoint depends on
                // feedType.
                shortUrl = "/v1/feeds";
            } else {
                shortUrl = "/v1/feeds/received/" + uid;
                if (feedType == 2)
                    shortUrl = "/v1/feeds/sent/" + uid;
                else if (feedType == 3)
                    shortUrl = "/v1/feeds/recommendations";
            }
            // loadMoreHandler appends the reply to feedList and ends the loading state.
            util.get(shortUrl, params, loadMoreHandler, WDFeedList.class, true);
        }
    }

    /**
     * 获取指定Tag的动态列表第一页，默认读缓存
     *
     * @param pd
     * @param tagId
     */
    public void getFirstFeedPage(final LoadingDialog pd, String tagId) {
        getFirstFeedPage(pd, tagId, true);
    }

    /**
     * 可以指定是否读缓存
     *
     * @param pd
     * @param tagId
     */
    public void getFirstFeedPage(final LoadingDialog pd, String tagId, boolean isReadCache) {
        // Clearing both flags first lets a refresh start even while a load-more is pending or
        // after the end was reached.
        isLoadAll = false;
        isLoading = false;
        if (null != allLoad) {
            // Any exception from removing the all-loaded footer is printed and ignored so the
            // refresh goes on.
            try {
                removeFooterView(allLoad);// 首先清除底部的allload footer
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The load-more footer is attached only when it has no parent and the list has no footers,
        // so it is never added twice.
        if (moredata != null && moredata.getParent() == null) {
            if (this.getFooterViewsCount() == 0) {
                LogWrapper.e("RTPullListView", "AddFooter--------");
                this.addFooterView(moredata);// 添加底部的more data footer
            }
        }
        // Paging restarts from now; the first-page request itself sends only to and limit, and
        // fromTime is replaced when the reply arrives.
        fromTime = System.currentTimeMillis();
        toTime = 0;
        String shortUrl;
        if (tagId != null) {
            shortUrl = "/v1/feeds";
        } else {
            String uid = SPTool.getString(mContext, "uid", "");
            shortUrl = "/v1/feeds/received/" + uid;
            if (feedType == 2)
                shortUrl = "/v1/feeds/sent/" + uid;
            if (feedType == 3)
                shortUrl = "/v1/feeds/recommendations";
        }
        // Called with 2 here and with 3 by GetFirstFeedListHandler once the reply arrives.
        changeHeaderState(2);
        NetUtils<WDFeedList> util = new NetUtils<WDFeedList>(pd, mContext);

        MyAjaxParams params = new MyAjaxParams();
        params.put("to", toTime + "");
        params.put("limit", INI.FEED_PAGE_SIZE + "");
        params.put("v", "201506");
        if (tagId != null) {
            if (tagId.length() == 6) {
                // 城市标签
                String cid = tagId;
                String currCid = SPTool.getString(mContext, "city_code", "");
                params.put("cid", cid);
                params.put("currentCid", currCid);
                // 是否查看本地城市
                if (cid.equals(currCid)) {
                    emptyView = ((MainPageActivity) mContext).findViewById(R.id.patch_city_empty_local);
                } else {
                    emptyView = ((MainPageActivity) mContext).findViewById(R.id.patch_city_empty_not_local);
                }
            } else {
                // 主题标签
                params.put("tid", tagId);
            }
        } else {
            // Only the untagged timeline sends friendFlag and the algorithm marker read from
            // MainPageActivity.
            params.put("friendFlag", "1");
            params.put("algo", MainPageActivity.optimizelyVariable.get());// 算法标记
        }
        // Clears the single-day flag so an empty reply is treated as an empty timeline rather than
        // an empty day.
        getFirstFeedListHandler.setFlag(false);
        // The last argument decides whether cached data may be used; pull-to-refresh passes false.
        util.get(shortUrl, params, getFirstFeedListHandler, WDFeedList.class, false, true, isReadCache);
        // Set after dispatching, so OnLoadingMore cannot start a load-more until the first page
        // has been handled.
        isLoading = true;
    }

    // 显示推荐好友,tip到headview
    private void initRecommentedFriend(final Feed recommendFriend) {
        // Only feedType 1 and 2 use headView. Checked in order, it shows a tip when the list is
        // empty and tips remain; is removed when tips are used up or a recommendation was
        // dismissed; or otherwise shows the given recommended friend.
        if (feedType == 1 || feedType == 2) { // 初始化listview顶部推荐好友view
            // headView is added only when the list has at most one header, so repeated calls do
            // not add it again.
            if (getHeaderViewsCount() <= 1) {
                addHeaderView(headView);
            }

            int tipsIndex = SPTool.getInt(mContext, "tipsIndex", 0);
            TextView title = (TextView) headView.findViewById(R.id.title);
            TextView more = (TextView) headView.findViewById(R.id.more);
            // Example: with three tips and a stored tipsIndex of 1, the second tip is shown;
            // dismissing it stores 2, and after the third is dismissed the stored 3 equals
            // tiplist.length, so the next call removes the header.
            if (isFeedEmpty && tipsIndex < tiplist.length) {// 已无好友和动态，加载静态推荐数据
                headView.findViewById(R.id.user_layout).setVisibility(View.GONE);
                headView.findViewById(R.id.bottom).setVisibility(View.GONE);
                headView.findViewById(R.id.tips_layout).setVisibility(View.VISIBLE);
                title.setText("使用提示");
                more.setText("更多");
                TextView tips = (TextView) headView.findViewById(R.id.tips);
                tips.setText(tiplist[tipsIndex]);

                headView.findViewById(R.id.add_layout).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UIHelper.showWebViewPage(mContext, "使用帮助", "http://api.feedapp.example/m/about/page?id=53d8f2aa36756b9a11deb01d");
                    }

                });
                headView.findViewById(R.id.tips_delete).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the stored index again at click time rather than the one captured
                        // when the header was built.
                        int tipsIndexNext = SPTool.getInt(mContext, "tipsIndex", 0) + 1;
                        SPTool.putInt(mContext, "tipsIndex", tipsIndexNext);
                        removeHeaderView(headView);
                    }
                });
            } else if ((isFeedEmpty && tipsIndex >= tiplist.length) || isRecommendedClosed) {// 已经全部显示过或者该推荐被关闭
                removeHeaderView(headView);
            } else if (!isFeedEmpty && recommendFriend != null) {// 动态列表不为空，加载动态接口返回的推荐数据
                title.setText("添加好友");
                more.setText("");
                headView.findViewById(R.id.user_layout).setVisibility(View.VISIBLE);
                headView.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                headView.findViewById(R.id.tips_layout).setVisibility(View.GONE);
                ImageView avatar = (CircleImageView) headView.findViewById(R.id.recommend_avatar);
                TextView nickname = (TextView) headView.findViewById(R.id.nick);
                TextView from = (TextView) headView.findViewById(R.id.from);

                // The avatar URL gets the same size suffix as every other avatar in this list.
                WodeUtil.displayCircleAvatar(mContext, avatar, recommendFriend.getUser().getAvatarUrl() + "!108");
                nickname.setText(recommendFriend.getUser().getNickname());
                // The first text of the recommendation feed is shown as its reason line, so the
                // feed needs at least one text.
                String fromText = recommendFriend.getTexts().get(0);
                from.setText(fromText);

                headView.findViewById(R.id.add_layout).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens a different screen per recommendation source; a source outside
                        // these four cases does nothing.
                        switch (recommendFriend.getSource()) {
                            case "phoneContact":
                                UIHelper.showAddFriendListActivity(mContext, mContext.getString(R.string.title_contact));
                                break;

                            case "weiboContact":
                                UIHelper.showAddFriendListActivity(mContext, mContext.getString(R.string.title_weibo));
                                break;

                            case "funnyFriend":
                                UIHelper.showFunnyList(mContext);
                                break;

                            case "friendFriend":
                                UIHelper.showFFriend(mContext);
                                break;
                        }
                    }
                });
                headView.findViewById(R.id.user_layout).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UIHelper.showUserInfoPage(mContext, recommendFriend.getUser().getId(), 0, "动态");
                    }
                });

                headView.findViewById(R.id.add_friend).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Posts a friendship request from the current uid to the recommended user
                        // with source feedRecommendation and an empty message; the header is
                        // removed as soon as any reply reaches the handler, whatever its result.
                        final LoadingDialog pd = new LoadingDialog(mContext);
                        pd.setDialogText(mContext.getString(R.string.loading_text));
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("targetUid", recommendFriend.getUser().getId());
                            jsonObj.put("source", "feedRecommendation");
                            jsonObj.put("text", "");
                            final NetUtils<WD_RS_FRIEND_ADDCHECK> util = new NetUtils<WD_RS_FRIEND_ADDCHECK>(pd, mContext);
                            util.post("/v1/friends/" + SPTool.getUid(mContext)
                                    + "/friendships", jsonObj, new Handler() {

                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    removeHeaderView(headView);// 移除headView
                                }
                            }, WD_RS_FRIEND_ADDCHECK.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                headView.findViewById(R.id.friend_delete).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletes this recommendation on the server; on reply the header is
                        // removed, and isRecommendedClosed makes later calls remove it instead of
                        // showing a new recommendation.
                        NetUtils<JsonBase> util = new NetUtils<JsonBase>(null, mContext);
                        util.delete("/v1/friends/" + SPTool.getUid(mContext)
                                + "/recommendations/" + recommendFriend.getUser().getId(), null,
                                new Handler() {

                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        removeHeaderView(headView);// 移除headView
                                        isRecommendedClosed = true;
                                        LogWrapper.e("--Permission_FriendList--", "忽略好友成功!");
                                    }
                                }, JsonBase.class);
                    }
                });
            }
        } else {
            // Removed only when more than one header is attached.
            if (getHeaderViewsCount() > 1) {// 非自己或好友动态时移除headView
                removeHeaderView(headView);
            }
        }
    }

    /**
     * 获取指定某一天的动态列表，获取之后直接显示第一页
     *
     * @param helpTV
     */
    public void getSomeDayFeedList(LoadingDialog pd, long fromTime, long toTime, String shortUrl,
                                   TextView helpTV) {
        // Stored so the reply handler can show the empty-day message in this label.
        this.helpTV = helpTV;
        if (CommTool.isNetworkConnected(mContext)) {
            // 发送获取动态列表请求
            NetUtils<WDFeedList> util = new NetUtils<WDFeedList>(pd, mContext);
            MyAjaxParams params = new MyAjaxParams();
            params.put("from", fromTime + "");
            params.put("to", toTime + "");
            params.put("limit", INI.FEED_PAGE_SIZE + "");
            params.put("v", "201506");
            // Kept so the empty-day message can format toTime and a later load-more stays inside
            // the same window.
            this.fromTime = fromTime;
            this.toTime = toTime;
            // 标记请求的是某一天时光
            getFirstFeedListHandler.setFlag(true);
            // The reply reaches GetFirstFeedListHandler flagged as a single-day request, so an
            // empty reply shows the empty-day text instead of tips and the add-friend guide.
            util.get(shortUrl, params, getFirstFeedListHandler, WDFeedList.class);
            // Cleared so load-more can continue after this day's first page.
            isLoadAll = false;
        } else {
            MyToast.showText(R.string.error_network);
        }
    }

    /**
     * Applies the reply of a like (action 1) or unlike (action 2) to the feed at position in
     * feedList, the position captured when the row was bound; userLikeId is the like id to drop on
     * unlike.
     */
    class LikeHandler extends Handler {
        private int position;
        private int action;
        private String userLikeId;

        public LikeHandler(int position, int action, String userLikeId) {
            this.position = position;
            this.action = action;
            this.userLikeId = userLikeId;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The feed leaves likeOperatingSet whatever the outcome, so its row accepts clicks
            // again.
            if (likeOperatingSet.contains(feedList.get(position).getId())) {
                likeOperatingSet.remove(feedList.get(position).getId());
            }
            if (msg.what == INI.MSG.SUCCESS_CODE) {
                if (action == 1) {// 点赞成功，将该赞加入列表数据
                    WD_RS_Like rs_Like = (WD_RS_Like) msg.obj;
                    RS_Like result = rs_Like.getResult();
                    // The new like is built locally from the server result and the current user
                    // and inserted first, matching the order of the avatar row; the count grows by
                    // one even when the feed holds no like list.
                    User u = new User().getUser(mContext);
                    Like like = new Like(result.getId(), result.getFeedId(), result.getCreatedTime(),
                            u, 0);
                    feedList.get(position).setUserLikeId(like.getId());
                    if (feedList.get(position).getLike() != null) {
                        feedList.get(position).getLike().add(0, like);
                    }
                    feedList.get(position).setLikeCount(feedList.get(position).getLikeCount() + 1);
                    feedListAdapter.notifyDataSetChanged();
                } else if (action == 2) {// 取消点赞成功，将该赞从列表数据中删除
                    // Searches the feed's likes for the one whose id equals userLikeId; only a
                    // match removes it, clears userLikeId and lowers the count, and the loop stops
                    // at the first match.
                    if (feedList.get(position).getLike() != null && feedList.get(position).getLike().size() > 0) {
                        for (int i = 0; i < feedList.get(position).getLike().size(); i++) {
                            if (feedList.get(position).getLike().get(i).getId()
                                    .equals(userLikeId)) {
                                feedList.get(position).getLike().remove(i);
                                feedList.get(position).setUserLikeId(null);
                                feedList.get(position).setLikeCount(
                                        feedList.get(position).getLikeCount() - 1);

                                feedListAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                // Persists the list after every successful like or unlike.
                saveData();
            } else {
                // A failure whose payload is the string NotFriend leads to the stranger handling
                // for the feed's author; other failures change nothing here.
                if ("NotFriend".equals(msg.obj)) {
                    WodeUtil.onStrangerAvatarClick(mContext, feedList.get(position).getUser());
                }
            }
        }
    }

    // Feed获取响应监听
    class GetFirstFeedListHandler extends Handler {
        /**
         * True for a single-day request from getSomeDayFeedList, false for a normal first page;
         * set before each request.
         */
        private boolean isReqSomeDay = false;

        private void setFlag(boolean flag) {
            isReqSomeDay = flag;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handles the first-page reply for both refresh and single-day requests: ends the
            // refresh state and clears the flags, then, when a result is present, rebuilds
            // feedList from it.
            changeHeaderState(3);
            isLoadAll = false;
            isLoading = false;

            onRefreshComplete();
            // A null result skips everything below and goes straight to loadingFinished, leaving
            // the current list as it was.
            WDFeedList result = (WDFeedList) msg.obj;
            if (result != null) {
                // Reset to now first; replaced below with the time of the last feed when the page
                // is not empty.
                fromTime = System.currentTimeMillis();
                List<Feed> resultList = result.getResult();
                Feed recommendFriend = null;
                // Pulls recommendation entries out of the page so they are not shown as feeds;
                // when several exist the last one wins. remove(i--) steps the index back so the
                // element that slides into slot i is still checked.
                for (int i = 0; i < resultList.size(); i++) {
                    String source = resultList.get(i).getSource();
                    if ("phoneContact".equals(source) || "weiboContact".equals(source) || "funnyFriend".equals(source) || "friendFriend".equals(source)) {
                        recommendFriend = resultList.get(i);
                        resultList.remove(i--);
                        continue;
                    }

                    // Caches comments for the adapter's second and third comment rows. Example:
                    // comments [a, b, c] give preLast b and last c; [a, b] gives only preLast b; a
                    // single comment sets neither.
                    if (resultList.get(i).getComments() != null && resultList.get(i).getComments().size() >= 3) {
                        resultList.get(i).setLastComment(resultList.get(i).getComments().get(2));
                        resultList.get(i).setPreLastComment(resultList.get(i).getComments().get(1));
                    }
                    if (resultList.get(i).getComments() != null && resultList.get(i).getComments().size() == 2) {
                        resultList.get(i).setPreLastComment(resultList.get(i).getComments().get(1));
                    }
                }

                isAlreadyAdd = false;
                // An empty normal page for feedType 1 or 2 counts as an empty timeline; an empty
                // single-day request does not.
                if ((feedType == 1 || feedType == 2)
                        && resultList.size() == 0 && !isReqSomeDay) {// 动态已无好友和动态，加载静态推荐数据
                    isFeedEmpty = true;
                    int tipsIndex = SPTool.getInt(mContext, "tipsIndex", 0);
                    // The tip goes onto the add-friend guide's own list, not this one, and only
                    // when that list has no header yet and tips remain; isAlreadyAdd then stops
                    // initRecommentedFriend from reusing headView during this reply.
                    if (((MainPageActivity) mContext).getAddFriendGuide().getListView().getHeaderViewsCount() == 0 && tipsIndex < tiplist.length) {// 根据当前索引值加载提示
                        ((MainPageActivity) mContext).getAddFriendGuide().getListView()
                                .addHeaderView(headView);

                        headView.findViewById(R.id.user_layout).setVisibility(View.GONE);
                        headView.findViewById(R.id.bottom).setVisibility(View.GONE);
                        headView.findViewById(R.id.tips_layout).setVisibility(View.VISIBLE);

                        TextView title = (TextView) headView.findViewById(R.id.title);
                        TextView more = (TextView) headView.findViewById(R.id.more);
                        title.setText("使用提示");
                        more.setText("更多");
                        TextView tips = (TextView) headView.findViewById(R.id.tips);
                        tips.setText(tiplist[tipsIndex]);
                        headView.findViewById(R.id.add_layout).setOnClickListener(
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        UIHelper.showWebViewPage(mContext, "使用帮助",
                                                "http://api.feedapp.example/m/about/page?id=53d8f2aa36756b9a11deb01d");
                                    }

                                });
                        headView.findViewById(R.id.tips_delete).setOnClickListener(
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int tipsIndexNext = SPTool.getInt(mContext, "tipsIndex", 0) + 1;
                                        SPTool.putInt(mContext, "tipsIndex", tipsIndexNext);
                                        ((MainPageActivity) mContext).getAddFriendGuide().getListView()
                                                .removeHeaderView(headView);
                                    }
                                });

                        isAlreadyAdd = true;
                    }
                    ((MainPageActivity) mContext).getAddFriendGuide().setVisibility(View.VISIBLE);
                    ((MainPageActivity) mContext).getAddFriendGuide().requestData();
                } else {
                    ((MainPageActivity) mContext).getAddFriendGuide().setVisibility(View.GONE);
                }

                // 取出发送中的动态列表
                LogWrapper.e("RTPullListView", "从接收到的动态列表中提取发送中的动态列表");
                // Must run before feedList.clear() below: feeds still being sent exist only in
                // feedList, and they are merged back after the server page is copied in.
                sendingFeedList = WodeUtil.extractSendingFeedList(feedList);

                if (null != onFirstFeedListReceiverListener) {
                    // The listener receives the page after recommendation entries were taken out.
                    onFirstFeedListReceiverListener.onReceiver(resultList);
                }

                // A recommendation is shown only with a user attached, and is skipped when the
                // tips header was just attached.
                if (!isAlreadyAdd && recommendFriend != null && recommendFriend.getUser() != null) {
                    initRecommentedFriend(recommendFriend);
                }

                if (resultList.size() > 0) {
                    // A non-empty page hides any earlier empty-day message.
                    if ((feedType == 1 || feedType == 2) && null != helpTV) {
                        helpTV.setVisibility(View.INVISIBLE);
                    }
                    if (feedList != null) {

                        // 将服务器返回的列表和发送中的列表整合
                        feedList.clear();
                        // feedList is refilled in place, so the adapter and callers of getFeedList
                        // all see the new page.
                        feedList.addAll(result.getResult());

                        LogWrapper.e("RTPullListView", "整合发送中动态列表和接受到的动态列表");
                        WodeUtil.mergeSendingFeedList(sendingFeedList, feedList);
                        feedListAdapter.setFeedList(feedList);
                        // Setting the adapter again makes the list rebuild its rows from the
                        // refilled data.
                        setAdapter(feedListAdapter);
                        feedListAdapter.notifyDataSetChanged();

                        // 取出列表最后一条数据的时间戳
                        int i = resultList.size() - 1;
                        // Walks back from the last feed past ids starting with TEMP_, but never
                        // below index 0. Example: three feeds where only the last is TEMP_ give
                        // the second feed's time; when all are TEMP_, index 0 is used anyway.
                        while (i > 0 && resultList.get(i).getId().startsWith("TEMP_")) {
                            i--;
                        }
                        // This timestamp becomes the from value of the next load-more request.
                        fromTime = resultList.get(i).getCreatedTime();

                        setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                LogWrapper.e("--Itemclick--", position + "");
                                // Item positions include header rows, so the header count is
                                // subtracted to get the feedList index; with two headers, position
                                // 5 opens feed 3.
                                jumpToFeedDetail(position - getHeaderViewsCount());
                            }
                        });
                        // 保存到Application
                        saveData();
                    }
                } else if (resultList.size() == 0) {
                    // No feeds means paging ends; this branch returns before loadingFinished runs.
                    isLoadAll = true;
                    if (isReqSomeDay
                            && (feedType == 1 || feedType == 2)
                            && null != helpTV) {
                        // Builds a year.month.day label from toTime: getYear counts from 1900 and
                        // getMonth from 0, so month index 2 prints as 03 and day 7 as 07.
                        Date date = new Date(toTime);
                        LogWrapper.e("MyFeedListView", date.toLocaleString());
                        String year = (date.getYear() + 1900) + "";
                        String month;
                        if (date.getMonth() + 1 > 9)
                            month = (date.getMonth() + 1) + "";
                        else
                            month = "0" + (date.getMonth() + 1);

                        String s;
                        if (date.getDate() > 9)
                            s = date.getDate() + "";
                        else
                            s = "0" + date.getDate();
                        helpTV.setText(year + "." + month + "." + s + "\n" + "无任何动态");
                        helpTV.setVisibility(View.VISIBLE);

                    }
                    if (feedType == 1 || feedType == 2) {
                        // An empty own timeline or day clears the list so old rows do not remain.
                        feedList.clear();
                        feedListAdapter.setFeedList(feedList);
                        setAdapter(feedListAdapter);
                        feedListAdapter.notifyDataSetChanged();

                    }
                    // For feedType 3 the list is emptied and the placeholder chosen in
                    // getFirstFeedPage, if any, is shown.
                    if (feedType == 3) {
                        feedList.clear();
                        feedListAdapter.setFeedList(feedList);
                        setAdapter(feedListAdapter);
                        feedListAdapter.notifyDataSetChanged();
                        if (emptyView != null)
                            emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // A short page means the server has nothing older; load-more is blocked and the
                // all-loaded footer appears.
                if (resultList.size() < INI.FEED_PAGE_SIZE) {
                    isLoadAll = true;
                }
            }

            // Runs for null results and non-empty pages; stops the animation, rebinds the adapter
            // and updates the footers from isLoadAll.
            loadingFinished();
        }
    }

    /**
     * Appends the next older page to feedList. Only a success code is processed; a failure just
     * ends the loading state through loadingFinished.
     */
    private Handler loadMoreHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == INI.MSG.SUCCESS_CODE) {
                WDFeedList result = (WDFeedList) msg.obj;
                // A success carrying a null or empty list means the end was reached.
                List<Feed> resultList = result.getResult();
                if (resultList != null && resultList.size() > 0) {
                    // 初始化Feed内的最后两条评论
                    for (int i = 0; i < resultList.size(); i++) {
                        if (resultList.get(i).getComments() != null && resultList.get(i).getComments().size() >= 3) {
                            resultList.get(i).setLastComment(
                                    resultList.get(i).getComments().get(2));
                            resultList.get(i).setPreLastComment(
                                    resultList.get(i).getComments().get(1));
                        }
                        if (resultList.get(i).getComments() != null && resultList.get(i).getComments().size() == 2) {
                            resultList.get(i).setPreLastComment(
                                    resultList.get(i).getComments().get(1));
                        }
                    }
                    // Appended after the existing rows; the paging time is then taken from the
                    // whole list, not just the new page.
                    feedList.addAll(resultList);

                    int i = feedList.size() - 1;
                    // Same backwards walk as in the first-page handler but over the whole list, so
                    // temporary feeds at its end are skipped.
                    while (i > 0 && feedList.get(i).getId().startsWith("TEMP_")) {
                        i--;
                    }
                    fromTime = feedList.get(i).getCreatedTime();
                    saveData();
                    // Example: with a page size of 20, a page of 12 sets isLoadAll; exactly 20
                    // keeps load-more open, and if the next page is empty the else branch below
                    // ends paging.
                    if (resultList.size() < INI.FEED_PAGE_SIZE)
                        isLoadAll = true;
                    else
                        isLoadAll = false;
                } else {// 没有更多了,加载完毕
                    isLoadAll = true;
                }
            } else if (msg.what == INI.MSG.FAILED_CODE) {
                // 加载失败
            }
            loadingFinished();
        }
    };

    // 音频播放状态响应
    private Handler soundPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives SoundPlayer events: what is the player state, arg1 the progress and arg2
            // the feed position passed to play() in getView.
            super.handleMessage(msg);
            LogWrapper.e("--main--", msg.arg1 + "|" + msg.arg2);
            // Visible positions count list headers and the adapter's positions do not. Subtracting
            // the headers maps them onto feedList indices.
            int firstV = getFirstVisiblePosition() - getHeaderViewsCount();
            int lastV = getLastVisiblePosition() - getHeaderViewsCount();
            // Progress is stored on the feed even when its row is off screen, and currentPosition
            // keeps getView from resetting that row's controls.
            currentPosition = msg.arg2;
            feedList.get(currentPosition).setPlayProgress(msg.arg1);
            // 只更新可见的Item
            if (currentPosition >= firstV && currentPosition <= lastV
                    && feedList.get(currentPosition).getSounds() != null) {
                try {
                    // Each row carries its adapter position as its view id (set in getView), so
                    // looking up arg2 finds the visible row of this feed; a missing row is caught
                    // below.
                    View v = findViewById(msg.arg2);
                    ProgressBar pb_voice = (ProgressBar) v.findViewById(R.id.playProgress);
                    ImageView btn_play = (ImageView) v.findViewById(R.id.btn_play);
                    ImageView btn_stop = (ImageView) v.findViewById(R.id.btn_stop);
                    // Playing shows stop and advances the bar; downloading disables both buttons;
                    // a failed download shows a toast and restores play; stopping disables both
                    // while the bar moves; stopped restores play and keeps the final progress.
                    switch (msg.what) {
                        case SoundPlayer.STATE_playing:
                            btn_play.setVisibility(View.INVISIBLE);
                            btn_stop.setVisibility(View.VISIBLE);
                            btn_stop.setEnabled(true);
                            pb_voice.setProgress(msg.arg1);
                            break;
                        case SoundPlayer.STATE_DOWNLOADING:
                            btn_play.setEnabled(false);
                            btn_stop.setEnabled(false);
                            break;
                        case SoundPlayer.STATE_DOWNLOAD_FAILED:
                            MyToast.showText("播放失败,请稍后重试");
                            btn_play.setEnabled(true);
                            btn_play.setVisibility(View.VISIBLE);
                            btn_stop.setVisibility(View.INVISIBLE);
                            break;
                        case SoundPlayer.STATE_STOPPING:
                            btn_stop.setEnabled(false);
                            btn_play.setEnabled(false);
                            pb_voice.setProgress(msg.arg1);
                            break;
                        case SoundPlayer.STATE_STOPPED:
                            btn_play.setEnabled(true);
                            btn_play.setVisibility(View.VISIBLE);
                            btn_stop.setVisibility(View.INVISIBLE);
                            pb_voice.setProgress(msg.arg1);
                            break;
                        default:
                            break;
                    }
                } catch (NullPointerException e) {
                    // When the row or one of its children is missing, the exception is printed and
                    // this update is dropped.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Common end of every load: stops the footer animation, hides the load-more footer, clears
     * isLoading, rebinds feedList to the adapter and lets refreshFooters swap footers.
     */
    public void loadingFinished() {
        LogWrapper.e("RTPullListView", "----------------loadFinished");
        if (loadingAnimation != null && loadingAnimation.isRunning())
            loadingAnimation.stop();
        moredata.setVisibility(View.GONE);
        isLoading = false;
        feedListAdapter.setFeedList(feedList);
        feedListAdapter.notifyDataSetChanged();
        refreshFooters();
        if (feedType == 3 && feedList != null && feedList.size() != 0)
            feedListAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新底部Footer
     */
    private void refreshFooters() {
        // When everything is loaded the load-more footer is swapped for the all-loaded one, added
        // only when no footer is attached; otherwise the all-loaded footer is removed.
        if (isLoadAll) {
            removeFooterView(moredata);
            allLoad.setVisibility(View.VISIBLE);
            if (this.getFooterViewsCount() == 0)
                this.addFooterView(allLoad);
        } else {
            if (allLoad != null)
                removeFooterView(allLoad);
        }
    }

    /**
     * Adapter over the list given to setFeedList; every row is a FeedItem whose child views are
     * cached in a FeedViewHolder, and each bind resets visibility and listeners because rows are
     * reused for other feeds.
     */
    class FeedListAdapter extends BaseAdapter {
        ArrayList<Feed> mFeedList;

        public void setFeedList(ArrayList<Feed> list) {
            mFeedList = list;
        }

        @Override
        public Object getItem(int position) {
            return mFeedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public int getCount() {
            return mFeedList.size();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Feed feed = mFeedList.get(position);
            FeedViewHolder holder;
            View view;
            // A null entry is removed from the list and a bare TextView returned for this pass;
            // the notify makes the list lay out again with the shorter list.
            if (feed == null) {
                mFeedList.remove(position);
                this.notifyDataSetChanged();
                LogWrapper.e("MainPageActivity", "Feed为空，清空列表数据");
                view = new TextView(mContext);
                return view;
            } else {
                // A new row builds a FeedItem and copies its child views into the holder once;
                // recycled rows reuse the holder from their tag. The row's id is then set to its
                // position, which soundPlayHandler uses to find it.
                if (convertView == null) {
                    convertView = new FeedItem(mContext, null);
                    holder = new FeedViewHolder();
                    holder.titleLayout = ((FeedItem) convertView).titleLayout;
                    holder.iv_avatar = ((FeedItem) convertView).iv_avatar;
                    holder.like_icon_1 = ((FeedItem) convertView).like_icon_1;
                    holder.comment_icon = ((FeedItem) convertView).comment_icon;
                    holder.tv_nickname = ((FeedItem) convertView).tv_nickname;
                    holder.tv_content = ((FeedItem) convertView).tv_content;
                    holder.tv_time = ((FeedItem) convertView).tv_time;
                    // 点赞数
                    holder.tv_count_like = ((FeedItem) convertView).tv_count_like;
                    // 评论数
                    holder.tv_count_comment = ((FeedItem) convertView).tv_count_comment;
                    // 图片容器上
                    holder.picTopLY = ((FeedItem) convertView).picTopLY;
                    // 图片容器下
                    holder.picBottomLY = ((FeedItem) convertView).picBottomLY;
                    holder.like_avatar = ((FeedItem) convertView).like_avatar;
                    // 音频
                    holder.voiceLY = ((FeedItem) convertView).voiceLY;
                    holder.btn_voice_play = ((FeedItem) convertView).btn_voice_play;
                    holder.btn_voice_stop = ((FeedItem) convertView).btn_voice_stop;
                    holder.pb_voice = ((FeedItem) convertView).pb_voice;
                    holder.tv_voice_time = ((FeedItem) convertView).tv_voice_time;
                    // -----地理位置------
                    holder.locationLY = ((FeedItem) convertView).locationLY;
                    holder.iv_location_bg = ((FeedItem) convertView).iv_location_bg;
                    holder.tv_location = ((FeedItem) convertView).tv_location;
                    // -----提醒的人------
                    holder.mentionTV = ((FeedItem) convertView).mentionTV;
                    holder.likeIconsLY = ((FeedItem) convertView).likeIconsLY;
                    holder.like_icon_2 = ((FeedItem) convertView).like_icon_2;

                    // 评论列表
                    holder.comment_LY = ((FeedItem) convertView).comment_LY;
                    holder.comment_tvLY_1 = ((FeedItem) convertView).comment_tvLY_1;
                    holder.comment_tvLY_2 = ((FeedItem) convertView).comment_tvLY_2;
                    holder.comment_tvLY_3 = ((FeedItem) convertView).comment_tvLY_3;

                    holder.comment_list_icon_1 = ((FeedItem) convertView).comment_list_icon_1;
                    holder.comment_list_icon_2 = ((FeedItem) convertView).comment_list_icon_2;
                    holder.comment_list_icon_3 = ((FeedItem) convertView).comment_list_icon_3;
                    holder.comment_list_tv_1 = ((FeedItem) convertView).comment_list_tv_1;
                    holder.comment_list_tv_2 = ((FeedItem) convertView).comment_list_tv_2;
                    holder.comment_list_tv_3 = ((FeedItem) convertView).comment_list_tv_3;
                    holder.comment_time_1 = ((FeedItem) convertView).comment_time_1;
                    holder.comment_time_2 = ((FeedItem) convertView).comment_time_2;
                    holder.comment_time_3 = ((FeedItem) convertView).comment_time_3;

                    holder.comment_checkall_tv = ((FeedItem) convertView).comment_checkall_tv;
                    holder.comment_checkall_line = ((FeedItem) convertView).comment_checkall_line;
                    holder.line_1 = ((FeedItem) convertView).line_1;
                    holder.line_2 = ((FeedItem) convertView).line_2;
                    holder.line_3 = ((FeedItem) convertView).line_3;

                    holder.patch_blogbus = ((FeedItem) convertView).patch_blogbus;
                    holder.patch_album = ((FeedItem) convertView).patch_album;

                    holder.from = ((FeedItem) convertView).from;
                    convertView.setTag(holder);
                } else {
                    holder = (FeedViewHolder) convertView.getTag();
                }

                // 暂时设置position为Item的id
                convertView.setId(position);
                // 第一行包含头像和用户名
                holder.titleLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpToFeedDetail(position);
                        LogWrapper.e("MainActivity.titleLayout", position + "");
                    }
                });

                // The name shown is the alias the application holds for the author.
                holder.tv_nickname.setText(WodeApp.getInstance().getAliasByUser(feed.getUser()));
                fb.display(holder.iv_avatar, feed.getUser().getAvatarUrl() + "!108", bitmap_icon_default,
                        bitmap_icon_default);
                holder.iv_avatar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WodeUtil.onAvatarClick(mContext, feed.getUser(), 0, "动态");
                    }
                });

                // 设置时间
                holder.tv_time.setText(StringUtils.getFriendlyTimeStr(feed.getCreatedTime(), 1));

                // Album-update feeds show only the album patch: cover from the first image, name
                // from the first text, and all three parts open the collection grid for the feed's
                // source id; text, pictures, likes, voice, location, mentions and source label are
                // hidden.
                if (feed.getSource().equals("updateFavorites")) {
                    // 展示集合动态
                    RelativeLayout layout = (RelativeLayout) holder.patch_album
                            .findViewById(R.id.album_layout);
                    final OnClickListener clickListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(mContext, CollectGridActivity.class);
                            i.putExtra("from", "timeline");
                            i.putExtra("groupid", feed.getSourceId());
                            mContext.startActivity(i);
                        }
                    };
                    if (feed.getImages() != null && feed.getImages().size() > 0) {
                        ImageView cover = (ImageView) layout.findViewById(R.id.album_cover);
                        fb.display(cover, feed.getImages().get(0).getUrl(),
                                WodeApp.default_bg, WodeApp.default_bg);
                        cover.setOnClickListener(clickListener);
                    }

                    if (feed.getTexts() != null && feed.getTexts().size() > 0) {
                        TextView albumTextView = (TextView) holder.patch_album
                                .findViewById(R.id.album_name);
                        albumTextView.setText(feed.getTexts().get(0));
                        albumTextView.setOnClickListener(clickListener);
                    }

                    holder.patch_album.findViewById(R.id.album_tv1).setOnClickListener(clickListener);

                    holder.patch_blogbus.setVisibility(View.GONE);
                    holder.patch_album.setVisibility(View.VISIBLE);
                    holder.tv_content.setVisibility(View.GONE);
                    holder.picBottomLY.setVisibility(View.GONE);
                    holder.likeIconsLY.setVisibility(View.GONE);
                    holder.voiceLY.setVisibility(View.GONE);
                    holder.locationLY.setVisibility(View.GONE);
                    holder.mentionTV.setVisibility(View.GONE);
                    holder.comment_LY.setVisibility(View.VISIBLE);
                    holder.from.setVisibility(View.GONE);
                    // 调整评论列表位置关系
                    RelativeLayout.LayoutParams comment_p = (RelativeLayout.LayoutParams) holder.comment_LY
                            .getLayoutParams();
                    // The comment block is laid out below the album patch; the rule is set on
                    // every bind because a recycled row may carry a rule from another layout.
                    comment_p.addRule(RelativeLayout.BELOW, holder.patch_album.getId());
                } else {
                    holder.patch_blogbus.setVisibility(View.GONE);
                    holder.patch_album.setVisibility(View.GONE);
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.picBottomLY.setVisibility(View.VISIBLE);
                    holder.likeIconsLY.setVisibility(View.VISIBLE);
                    holder.voiceLY.setVisibility(View.VISIBLE);
                    holder.locationLY.setVisibility(View.VISIBLE);
                    holder.comment_LY.setVisibility(View.VISIBLE);
                    holder.mentionTV.setVisibility(View.VISIBLE);
                    // Imported feeds show a source label and put the comments below it; all other
                    // feeds put the comments below the mentions line.
                    if (feed.getSource().equals("instagram")
                            || feed.getSource().equals("weibo")
                            || feed.getSource().equals("blogbus")) {
                        holder.from.setVisibility(View.VISIBLE);
                        String text = null;
                        if (feed.getSource().equals("instagram"))
                            text = "来自" + "  " + "Instagram";
                        else if (feed.getSource().equals("weibo"))
                            text = "来自" + "  " + "新浪微博";
                        else if (feed.getSource().equals("blogbus"))
                            text = "来自" + "  " + "Blogbus";
                        if (text != null) {
                            RelativeLayout.LayoutParams comment_p = (RelativeLayout.LayoutParams) holder.comment_LY
                                    .getLayoutParams();
                            comment_p.addRule(RelativeLayout.BELOW, holder.from.getId());

                            // The prefix is four characters long, so bolding runs from index 4 to
                            // the end and covers only the source name.
                            StringUtils.boldTextRange(holder.from, text, "来自  ".length(),
                                    text.length());
                        }
                    } else {
                        holder.from.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams comment_p = (RelativeLayout.LayoutParams) holder.comment_LY
                                .getLayoutParams();
                        comment_p.addRule(RelativeLayout.BELOW, holder.mentionTV.getId());
                    }
                    // 设置正文
                    if (feed.getTexts() != null && feed.getTexts().size() > 0) {
                        holder.tv_content.setVisibility(View.VISIBLE);
                        // Escaped newline sequences in the text become real line breaks before the
                        // length is measured.
                        String content = feed.getTexts().get(0).replace("\\n", "\n");
                        // Text longer than INI.LINE_NUMBER * 4.5 characters is cut to that length
                        // and ends with a marker whose last two characters are blue. Example:
                        // LINE_NUMBER 10 gives a limit of 45, so a 60-character text shows its
                        // first 45 characters, trimmed, then the marker. A LINE_NUMBER of 0
                        // disables cutting.
                        if (INI.LINE_NUMBER != 0
                                && content.length() > INI.LINE_NUMBER * 4.5) {
                            String more = content.substring(0, (int) (INI.LINE_NUMBER * 4.5))
                                    .trim() + " ... 更多";
                            SpannableStringBuilder builder = new SpannableStringBuilder(more);
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF6199D8);
                            builder.setSpan(blueSpan, more.length() - 2, more.length() + 0,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tv_content.setText(builder);
                        } else {
                            holder.tv_content.setText(content);
                        }
                    } else {
                        holder.tv_content.setVisibility(View.GONE);
                    }
                    // 设置图片
                    List<Image> images = feed.getImages();
                    if (images != null) {
                        // Thumbnail URLs come from the full image list, but at most four images
                        // get views; index i of thumbUrls matches image i.
                        final String[] thumbUrls = WodeUtil.getFeedPicThumbArray(images);
                        holder.picBottomLY.setVisibility(View.VISIBLE);
                        holder.picBottomLY.removeAllViews();
                        if (images.size() > 4) {
                            images = images.subList(0, 4);
                        }

                        // fillImageViews receives the capped image count; each returned view is
                        // filled and wired below.
                        final ImageView[] bigPics = PicContainer.fillImageViews(holder.picBottomLY,
                                mContext, images.size(), 0.012);
                        final int size = bigPics.length;
                        if (size > 0) {
                            final Image image = images.get(0);
                            bigPics[0].setVisibility(View.VISIBLE);
                            int imgH = image.getHeight();
                            int imgW = image.getWidth();
                            // The first picture turns square when it is at least as tall as it is
                            // wide; the second only when it is strictly taller and the feed has
                            // exactly two pictures. Example: a 600 by 800 first image gets a
                            // height equal to its width.
                            if (imgH>=imgW) bigPics[0].getLayoutParams().height = bigPics[0].getLayoutParams().width;// 高图扩大优化显示
                            fb.display(bigPics[0], thumbUrls[0], WodeApp.default_bg,
                                    WodeApp.default_bg);

                            // Every picture opens the viewer with all views and URLs, starting at
                            // its own index.
                            bigPics[0].setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    showOnlinePictureViewActivity(bigPics, thumbUrls, size, 0);
                                }
                            });
                        }
                        if (size > 1) {
                            Image image = images.get(1);
                            bigPics[1].setVisibility(View.VISIBLE);
                            int imgH = image.getHeight();
                            int imgW = image.getWidth();
                            if (imgH > imgW && size == 2)
                                bigPics[1].getLayoutParams().height = bigPics[1].getLayoutParams().width;// 高图扩大优化显示
                            fb.display(bigPics[1], thumbUrls[1], WodeApp.default_bg,
                                    WodeApp.default_bg);

                            bigPics[1].setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    showOnlinePictureViewActivity(bigPics, thumbUrls, size, 1);
                                }
                            });
                        }
                        if (size > 2) {
                            bigPics[2].setVisibility(View.VISIBLE);
                            fb.display(bigPics[2], thumbUrls[2], WodeApp.default_bg,
                                    WodeApp.default_bg);

                            bigPics[2].setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    showOnlinePictureViewActivity(bigPics, thumbUrls, size, 2);
                                }
                            });
                        }
                        if (size > 3) {
                            bigPics[3].setVisibility(View.VISIBLE);
                            fb.display(bigPics[3], thumbUrls[3], WodeApp.default_bg,
                                    WodeApp.default_bg);

                            bigPics[3].setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    showOnlinePictureViewActivity(bigPics, thumbUrls, size, 3);
                                }
                            });
                        }
                    } else {
                        holder.picBottomLY.setVisibility(View.GONE);
                    }

                    // 设置地理位置
                    final Location location = feed.getLocation();
                    // Location is shown only when the feed has coordinates.
                    if (location != null && location.getCoordinate() != null) {
                        holder.locationLY.setVisibility(View.VISIBLE);
                        holder.tv_location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        TextPaint tp = holder.tv_location.getPaint();
                        tp.setFakeBoldText(true); // 设置加粗
                        holder.tv_location.setText(location.getName());

                        holder.locationLY.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The location page receives the author's avatar as PNG bytes;
                                // when the avatar drawable is not a BitmapDrawable or holds no
                                // bitmap, the default avatar is decoded instead.
                                Bitmap bmp = null;
                                try {
                                    bmp = ((BitmapDrawable) holder.iv_avatar.getDrawable())
                                            .getBitmap();
                                } catch (ClassCastException e) {
                                    e.printStackTrace();
                                }
                                if (bmp == null) {
                                    bmp = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.avatar_default);
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] bitmapByte = baos.toByteArray();
                                double[] coordinate = location.getCoordinate();
                                // The coordinate array is passed with index 1 first and index 0
                                // second.
                                UIHelper.showLocationPage(mContext, coordinate[1], coordinate[0],
                                        bitmapByte);
                            }
                        });

                        int[] mapBgs = new int[]{R.drawable.map_bg_1, R.drawable.map_bg_2, R.drawable.map_bg_3};
                        // Picks one of three map backgrounds from the first coordinate, so the
                        // same place always gets the same background: the value times 1000 modulo
                        // 3, e.g. 0.5 gives 500 % 3 = 2, the third image.
                        int randomFlag = (int) (1000 * Math.abs(location.getCoordinate()[0]) % 3);
                        holder.locationLY.setBackgroundResource(mapBgs[randomFlag]);
                    } else {
                        holder.locationLY.setVisibility(View.GONE);
                    }

                    final List<Mention> mentionList = feed.getMentions();
                    if (mentionList == null || mentionList.size() == 0) {
                        holder.mentionTV.setVisibility(View.GONE);
                    } else {
                        holder.mentionTV.setVisibility(View.VISIBLE);
                        // Mentions are rendered into the text view by the shared helper.
                        WodeUtil.processMetionTV(mContext, mentionList, holder.mentionTV);
                    }

                    final List<Sound> soundList = feed.getSounds();
                    if (soundList == null || soundList.size() == 0) {
                        holder.voiceLY.setVisibility(View.GONE);
                    } else {
                        if (soundList.size() > 0) {
                            // Only the first sound is used; play receives this row's position so
                            // progress events can find the row.
                            final Sound sound = soundList.get(0);

                            holder.voiceLY.setVisibility(View.VISIBLE);
                            holder.tv_voice_time
                                    .setText(StringUtils.secondToStr(sound.getLength()));

                            holder.btn_voice_play.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    (SoundPlayer.getInstance()).play(sound, soundPlayHandler,
                                            position);
                                }
                            });
                            holder.btn_voice_stop.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    (SoundPlayer.getInstance()).stop();
                                }
                            });

                            // 重置音频条
                            if (position != currentPosition) {
                                // Rows other than the one tied to the latest playback event are
                                // reset to the stopped look, since a recycled view may still show
                                // another feed's playback.
                                holder.btn_voice_play.setVisibility(View.VISIBLE);
                                holder.btn_voice_play.setEnabled(true);
                                holder.btn_voice_stop.setVisibility(View.INVISIBLE);
                                holder.pb_voice.setProgress(0);
                            }
                        }
                    }
                }
                // 设置点赞人头像列表
                final List<Like> likeList = feed.getLike();
                // The liker avatar row appears only when the feed has at least one like.
                if (likeList != null && likeList.size() > 0) {
                    holder.likeIconsLY.setVisibility(View.VISIBLE);
                } else {
                    holder.likeIconsLY.setVisibility(View.GONE);

                }
                // Icons are reset to the unliked look first and switched below when the feed is
                // already liked.
                holder.like_icon_1.setImageResource(R.drawable.icon_like_n);
                holder.like_icon_2.setImageResource(R.drawable.icon_like_p);

                // Like listener: refused while the feed is in likeOperatingSet, for local TEMP_
                // feeds, offline, or when the feed already has a like id. It updates the count and
                // icon before the request, and LikeHandler applies the server result to feedList.
                OnClickListener likeListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!likeOperatingSet.contains(feed.getId())) {
                            if (!feed.getId().startsWith("TEMP_")) {
                                if (CommTool.isNetworkConnected(mContext)) {
                                    if (feed.getUserLikeId() == null) {

                                        // 调度点赞接口
                                        holder.tv_count_like.setText(feed.getLikeCount() + 1 + "");
                                        holder.like_icon_1.setImageResource(R.drawable.icon_like_s);
                                        // 点赞
                                        NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null,
                                                mContext);
                                        MyAjaxParams params = new MyAjaxParams();
                                        params.put("feedId", feed.getId());
                                        util.post("/v1/feeds/" + feed.getId() + "/like",
                                                params.getParamsJson(), new LikeHandler(position,
                                                        1, feed.getUserLikeId()), WD_RS_Like.class,
                                                true);
                                    }
                                } else {
                                    MyToast.showText(R.string.error_network);
                                }
                            } else {
                                LogWrapper.e("MyFeedList", "本地临时动态数据不能进行赞操作");
                                MyToast.showText(mContext.getString(R.string.caution_data_notsync));
                            }
                        } else {
                            LogWrapper.e("RTPullListView", "动态:" + feed.getId() + "的赞正处于操作中，拦截！");
                        }
                    }
                };

                // 赞
                holder.like_icon_1.setOnClickListener(likeListener);
                holder.tv_count_like.setOnClickListener(likeListener);
                // Same like request as above, but without the in-progress check and without
                // changing the count text.
                holder.like_icon_2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!feed.getId().startsWith("TEMP_")) {
                            if (CommTool.isNetworkConnected(mContext)) {
                                if (feed.getUserLikeId() == null) {
                                    holder.like_icon_1.setImageResource(R.drawable.icon_like_s);

                                    NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null, mContext);
                                    MyAjaxParams params = new MyAjaxParams();
                                    params.put("feedId", feed.getId());
                                    util.post("/v1/feeds/" + feed.getId() + "/like", params.getParamsJson(),
                                            new LikeHandler(position, 1, feed.getUserLikeId()), WD_RS_Like.class, true);
                                }
                            } else {
                                MyToast.showText(R.string.error_network);
                            }
                        } else {
                            MyToast.showText(mContext.getString(R.string.caution_data_notsync));
                        }
                    }
                });

                // For a liked feed the like listeners set above are replaced by unlike ones on
                // both icons and the count.
                if (feed.getUserLikeId() != null) {
                    // 如果feed赞过，显示已赞图标
                    holder.like_icon_2.setImageResource(R.drawable.icon_like_s);

                    holder.like_icon_1.setImageResource(R.drawable.icon_like_s);

                    View.OnClickListener dislikeListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!likeOperatingSet.contains(feed.getId())) {
                                if (feed.getUserLikeId() != null) {
                                    // The id is added before the request, so further clicks on
                                    // this feed are ignored until LikeHandler removes it.
                                    likeOperatingSet.add(feed.getId());

                                    holder.like_icon_1.setImageResource(R.drawable.icon_like_n);

                                    holder.tv_count_like.setText(feed.getLikeCount() - 1 + "");

                                    // 调度取消点赞接口
                                    SPTool.getString(mContext, "uid", "");
                                    NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null, mContext);
                                    // The delete names both the feed and its like id; the handler
                                    // receives the same like id to drop locally.
                                    util.delete(
                                            "/v1/feeds/" + feed.getId() + "/like/" + feed.getUserLikeId(),
                                            null, new LikeHandler(position, 2, feed.getUserLikeId()), WD_RS_Like.class);
                                }
                            } else {
                                LogWrapper.e("RTPullListView", "动态:" + feed.getId() + "的赞正处于操作中，拦截！");
                            }
                        }
                    };
                    // 取消赞
                    holder.like_icon_1.setOnClickListener(dislikeListener);
                    holder.tv_count_like.setOnClickListener(dislikeListener);

                    // The second icon sends the same unlike request without checking or marking
                    // likeOperatingSet.
                    holder.like_icon_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.like_icon_1.setImageResource(R.drawable.icon_like_n);

                            // 调度取消点赞接口
                            SPTool.getString(mContext, "uid", "");
                            NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null, mContext);
                            util.delete(
                                    "/v1/feeds/" + feed.getId() + "/like/" + feed.getUserLikeId(),
                                    null, new LikeHandler(position, 2, feed.getUserLikeId()), WD_RS_Like.class);
                        }
                    });
                }

                if (likeList != null) {
                    // Shows up to holder.like_avatar.length liker avatars in list order, each
                    // opening that user; the next loop hides the slots from the like count up to
                    // 7.
                    for (int i = 0; i < likeList.size() && i < holder.like_avatar.length; i++) {
                        final User user = likeList.get(i).getUser();
                        String avatarUrl = user.getAvatarUrl();
                        fb.display(holder.like_avatar[i], avatarUrl + "!108",
                                bitmap_icon_default, bitmap_icon_default);
                        holder.like_avatar[i].setVisibility(View.VISIBLE);
                        holder.like_avatar[i].setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                WodeUtil.onAvatarClick(mContext, user, 0, "动态");
                            }
                        });
                    }
                    for (int i = likeList.size(); i < 7; i++) {
                        holder.like_avatar[i].setVisibility(View.GONE);
                    }
                }

                // 设置评论列表
                final List<Comment> CommentList = feed.getComments();
                // 如果达到4条，显示查看全部条数
                if (feed.getCommentCount() >= 4) {
                    holder.comment_checkall_tv.setText("...查看全部" + feed.getCommentCount() + "条评论");
                    holder.comment_checkall_tv.setVisibility(View.VISIBLE);
                    holder.comment_checkall_line.setVisibility(View.VISIBLE);
                } else {
                    holder.comment_checkall_tv.setVisibility(View.GONE);
                    holder.comment_checkall_line.setVisibility(View.GONE);
                }
                // All comment rows start hidden so a recycled row never shows comments of another
                // feed.
                holder.comment_tvLY_1.setVisibility(View.GONE);
                holder.comment_tvLY_2.setVisibility(View.GONE);
                holder.comment_tvLY_3.setVisibility(View.GONE);
                holder.line_1.setVisibility(View.GONE);
                holder.line_2.setVisibility(View.GONE);
                holder.line_3.setVisibility(View.GONE);
                if (CommentList != null && CommentList.size() > 0) {
                    holder.tv_count_comment.setText("" + feed.getCommentCount());
                    if (CommentList.size() > 0) {
                        holder.comment_LY.setVisibility(View.VISIBLE);
                        // Row 1 always shows the first comment held; rows 2 and 3 show the preLast
                        // and last comments cached by the list handlers.
                        Comment comment = CommentList.get(0);

                        holder.comment_tvLY_1.setVisibility(View.VISIBLE);
                        holder.line_1.setVisibility(View.VISIBLE);
                        fb.display(holder.comment_list_icon_1, comment.getUser().getAvatarUrl() + "!108",
                                bitmap_icon_default, bitmap_icon_default);
                        String strNickName = comment.getUser().getNickname();
                        strNickName = WodeApp.getInstance().getAliasByUser(comment.getUser());
                        if(strNickName == null)
                            strNickName = "(null)";

                        // Builds "name: text", or "name: @parent text" for a reply, using the
                        // alias as name and (null) when there is no alias.
                        String comment_innertext = strNickName;
                        if (comment.getParent() != null && comment.getParent().getId() != null) {
                            String atNickName = comment.getParent().getNickname();
                            comment_innertext += ": @" + atNickName + " "
                                    + comment.getText().toString().trim();
                        } else {
                            comment_innertext += ": " + comment.getText().toString().trim();
                        }

                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                                comment_innertext);

                        // Bold covers the name and its colon: for the name abc the span is 0 to 4,
                        // which is "abc:".
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                strNickName == null ? 1 : strNickName.length() + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        holder.comment_list_tv_1.setText(spannableStringBuilder);
                        holder.comment_list_tv_1.setMaxLines(20);
                        holder.comment_list_tv_1.setEllipsize(TextUtils.TruncateAt.END);
                        holder.comment_time_1.setText(StringUtils.getFriendlyTimeStr(
                                comment.getCreatedTime(), 1));
                        holder.comment_list_icon_1.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                WodeUtil.onAvatarClick(mContext, comment.getUser(), 0, "动态");
                            }
                        });
                    }
                    // Row 2 needs a comment count of at least 2 and a cached preLast comment.
                    if (feed.getCommentCount() >= 2 && feed.getPreLastComment() != null) {
                        Comment comment = feed.getPreLastComment();
                        holder.comment_tvLY_2.setVisibility(View.VISIBLE);
                        holder.line_2.setVisibility(View.VISIBLE);
                        fb.display(holder.comment_list_icon_2, comment.getUser().getAvatarUrl() + "!108",
                                bitmap_icon_default, bitmap_icon_default);
                        String strNickName = comment.getUser().getNickname();
                        strNickName = WodeApp.getInstance().getAliasByUser(comment.getUser());
                        if(strNickName == null)
                            strNickName = "(null)";
                        String comment_innertext = strNickName;
                        if (comment.getParent() != null && comment.getParent().getId() != null) {
                            String atNickName = comment.getParent().getNickname();
                            comment_innertext += ": @" + atNickName + " "
                                    + comment.getText().toString().trim();
                        } else {
                            comment_innertext += ": " + comment.getText().toString().trim();
                        }
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                                comment_innertext);
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                strNickName == null ? 1 : strNickName.length() + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        holder.comment_list_tv_2.setText(spannableStringBuilder);
                        holder.comment_list_tv_2.setMaxLines(20);
                        holder.comment_list_tv_2.setEllipsize(TextUtils.TruncateAt.END);
                        holder.comment_time_2.setText(StringUtils.getFriendlyTimeStr(
                                comment.getCreatedTime(), 1));
                        holder.comment_list_icon_2.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                WodeUtil.onAvatarClick(mContext, comment.getUser(), 0, "动态");
                            }
                        });
                    }
                    // Row 3 needs a comment count of at least 3 and a cached last comment.
                    if (feed.getCommentCount() >= 3 && feed.getLastComment() != null) {

                        Comment comment = feed.getLastComment();
                        holder.comment_tvLY_3.setVisibility(View.VISIBLE);
                        holder.line_3.setVisibility(View.VISIBLE);
                        fb.display(holder.comment_list_icon_3, comment.getUser().getAvatarUrl() + "!108",
                                bitmap_icon_default, bitmap_icon_default);
                        String strNickName = comment.getUser().getNickname();
                        strNickName = WodeApp.getInstance().getAliasByUser(comment.getUser());
                        if(strNickName == null)
                            strNickName = "(null)";

                        String comment_innertext = strNickName;
                        if (comment.getParent() != null && comment.getParent().getId() != null) {
                            String atNickName = comment.getParent().getNickname();
                            comment_innertext += ": @" + atNickName + " "
                                    + comment.getText().toString().trim();
                        } else {
                            comment_innertext += ": " + comment.getText().toString().trim();
                        }

                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                                comment_innertext);

                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                strNickName == null ? 1 : strNickName.length() + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        holder.comment_list_tv_3.setText(spannableStringBuilder);
                        holder.comment_list_tv_3.setMaxLines(20);
                        holder.comment_list_tv_3.setEllipsize(TextUtils.TruncateAt.END);
                        holder.comment_time_3.setText(StringUtils.getFriendlyTimeStr(
                                comment.getCreatedTime(), 1));
                        holder.comment_list_icon_3.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                WodeUtil.onAvatarClick(mContext, comment.getUser(), 0, "动态");
                            }
                        });
                    }
                } else {
                    holder.comment_tvLY_1.setVisibility(View.GONE);
                    holder.comment_tvLY_2.setVisibility(View.GONE);
                    holder.comment_tvLY_3.setVisibility(View.GONE);
                    holder.tv_count_comment.setText("0");
                }
                // 刷新点赞评论数量
                holder.tv_count_like.setText(feed.getLikeCount() + "");
                holder.comment_tvLY_1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a comment by someone else opens the reply editor for that
                        // comment's author; tapping one's own comment opens the feed detail.
                        if (!CommentList.get(0).getUser().getId().equals(SPTool.getUid(mContext)))
                            UIHelper.showCommentETActivity(mAct, position, feed.getId(),
                                    CommentList.get(0).getUser().getId(), CommentList.get(0)
                                            .getUser().getNickname(), feed);
                        else
                            jumpToFeedDetail(position);
                    }
                });
                holder.comment_checkall_tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpToFeedDetail(position);
                    }
                });

                holder.comment_tvLY_2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!feed.getPreLastComment().getUser().getId().equals(SPTool.getUid(mContext)))
                            UIHelper.showCommentETActivity(mAct, position, feed.getId(), feed
                                    .getPreLastComment().getUser().getId(), feed
                                    .getPreLastComment().getUser().getNickname(), feed);
                        else
                            jumpToFeedDetail(position);
                    }
                });
                holder.comment_tvLY_3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!feed.getLastComment().getUser().getId().equals(SPTool.getUid(mContext)))
                            UIHelper.showCommentETActivity(mAct, position, feed.getId(), feed
                                    .getLastComment().getUser().getId(), feed.getLastComment().getUser()
                                    .getNickname(), feed);
                        else
                            jumpToFeedDetail(position);
                    }
                });

                return convertView;
            }
        }
    }

    /**
     * @param position FeedList中的position
     */
    private void jumpToFeedDetail(int position) {
        // Positions past the list end, such as a footer row, do nothing. The detail screen gets
        // the feed id, its list position, feedType and the feed itself, and is started for result
        // with request code 1.
        if (position < feedList.size()) {
            Feed feed = feedList.get(position);
            Intent i = new Intent();
            i.setClass(mContext, FeedDetailActivity_BIG.class);
            i.putExtra("feedid", feedList.get(position).getId());
            i.putExtra("listPosition", position);
            i.putExtra("feedtype", feedType);
            Bundle b = new Bundle();
            b.putSerializable("feed", feedList.get(position));
            i.putExtras(b);
            mAct.startActivityForResult(i, 1);
        }
    }

    private void showOnlinePictureViewActivity(final ImageView[] bigPics, String[] thumbUrls, int size, int position) {
        // Hands the tapped index, the URLs and the image views to the picture viewer.
        UIHelper.showOnlinePictureViewActivity(mAct, thumbUrls, position, "feed", bigPics, size);
    }

    // 保存Feed数据方法
    public void saveData() {
        // Only one save runs at a time; a call made while saving is dropped, not queued, and only
        // logged.
        if (!isSaving) {
            isSaving = true;
            // The copy is taken on the calling thread, so the worker writes a fixed snapshot while
            // the UI keeps changing feedList.
            final ArrayList<Feed> feedListCopy = feedList != null ? new ArrayList<>(feedList) : null;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // A null or empty list is never written, so stored data is not replaced by
                    // nothing.
                    if (feedListCopy != null && feedListCopy.size() > 0) {
                        mWDFeedList.setResult(feedListCopy);
                        // Own and friend timelines go to one store, every other type to the
                        // hot-feed store.
                        if (feedType == MainPageActivity.FEEDTYPE_SELF || feedType == MainPageActivity.FEEDTYPE_FRIEND) {
                            WodeApp.getInstance().saveFeedList(mWDFeedList);
                        } else {
                            WodeApp.getInstance().saveHotFeedList(mWDFeedList);
                        }
                    }
                    // Cleared on the worker thread when the write ends, which allows the next
                    // save.
                    isSaving = false;
                }
            }.start();
        } else
            LogWrapper.e("--MainPageActivity--", "有线程正在保存Feed数据");
    }

    /**
     * Returns the live list rather than a copy; changes made by the caller show after the next
     * adapter notify.
     */
    public ArrayList<Feed> getFeedList() {
        return feedList;
    }

    /**
     * Redraws the rows from the current list after outside changes to it.
     */
    public void notifyDataChanged() {
        this.feedListAdapter.notifyDataSetChanged();
    }

}
