/*
 * Shows a paged list of friends of the signed-in user's friends, where each row has an avatar, a
 * nickname and a count of common friends. Tapping a row opens that user's page, and a long press
 * offers a delete. onCreate wires the views and listeners, then calls loadMore for the first page.
 * The shared handler takes each response and either appends the rows and advances page, or stops
 * paging. It then calls loadingFinished, which hides the footer, clears isLoading and refreshes
 * the adapter. The friends list is shared by the adapter, the handler and both click listeners.
 */
package im.wode.wode.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.abastrct.OnLoadingMoreListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.FFriend;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.WDFFriend;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.RTPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 发现朋友的朋友
 */
public class FFriendActivity extends BaseActivity {

    /**
     * The click listeners subtract one from each adapter position to index friends, so they assume
     * one row sits ahead of the data rows.
     */
    private RTPullListView friendsListView;

    /**
     * The same list instance backs the adapter, so appends and removals only show after
     * notifyDataSetChanged.
     */
    private List<FFriend> friends;
    private FFriendAdapter adapter;
    /**
     * Page number of the next request, starting at 1. It advances only when a page arrives with
     * rows.
     */
    private int page = 1;
    /**
     * One instance is reused for every page request, and loadMore changes its dialog once rows
     * exist.
     */
    private NetUtils<WDFFriend> utils;
    private String uid;
    private RelativeLayout moredata;
    private View progressBarView;
    private AnimationDrawable loadingAnimation;
    /**
     * Set when a load-more starts and cleared in loadingFinished; while set, further load-more
     * triggers are ignored.
     */
    private boolean isLoading;

    /**
     * Once set by an empty page or a failure it is never reset, so paging stops for the life of
     * the activity.
     */
    protected boolean isLoadAll;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ffriends);
        getTitleBar().initTitleText(R.string.find_friends);
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        friendsListView = (RTPullListView) findViewById(R.id.ffriendListView);
        inflater = LayoutInflater.from(this);
        // Read once here and used to build the list URL in loadMore.
        uid = SPTool.getString(this, "uid", "");
        utils = new NetUtils<>(pd, this);

        //LoadMoreFooter相关
        moredata = (RelativeLayout) inflater.inflate(R.layout.footer_moredata, null);
        progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
        // The cast needs the footer progress view's background to be an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
        // The footer stays hidden until a load-more starts, and the handler removes it outright
        // once everything is loaded.
        moredata.setVisibility(View.GONE);
        friendsListView.addFooterView(moredata);

        friends = new ArrayList<FFriend>();
        adapter = new FFriendAdapter(friends);
        friendsListView.setAdapter(adapter);

        // A load-more runs only when the network is up, no request is in flight and more pages may
        // exist.
        friendsListView.setOnLoadMoreListener(new OnLoadingMoreListener() {
            @Override
            public void OnLoadingMore() {
                if (CommTool.isNetworkConnected(FFriendActivity.this)) {
                    if (!isLoading && !isLoadAll) {
                        isLoading = true;
                        moredata.setVisibility(View.VISIBLE);
                        loadingAnimation.start();
                        loadMore();
                    }
                } else {
                    // The footer is only hidden here, so the next load-more can show it again.
                    moredata.setVisibility(View.GONE);
                    MyToast.showText(R.string.error_network);
                }
            }
        });

        // Choosing the single dialog item sends a DELETE for that friend's id, and the callback
        // removes the same index from friends and refreshes.
        friendsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FFriendActivity.this);
                builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, FFriendActivity.this);
                        // With one row ahead of the data, tapping position 3 deletes friends index
                        // 2.
                        util.delete("/v1/discovery/" + SPTool.getUid(FFriendActivity.this)
                                + "/friends/" + friends.get(position - 1).getId(), null, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                friends.remove(position - 1);
                                adapter.notifyDataSetChanged();
                            }
                        }, JsonBase.class);
                    }
                }).show();

                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });

        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIHelper.showUserInfoPage(FFriendActivity.this, friends.get(position - 1).getId(), 0, "发现朋友的朋友");
            }
        });

        // This first call does not set isLoading or show the footer, and it keeps the progress
        // dialog because friends is still empty.
        loadMore();
    }

    /**
     * A success with rows appends them and bumps page, for example 20 rows on page 1 give 20
     * friends and page 2. An empty page or a failure code ends paging and drops the footer.
     * loadingFinished then runs for every message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            super.handleMessage(msg);

            if (msg.what == INI.MSG.SUCCESS_CODE) {
                WDFFriend ffriend = (WDFFriend) msg.obj;
                List<FFriend> result = ffriend.getResult();
                // A null result counts the same as an empty page.
                if (result != null && result.size() > 0) {
                    friends.addAll(result);
                    page++;
                } else {
                    isLoadAll = true;
                    friendsListView.removeFooterView(moredata);
                }
            }
            if (msg.what == INI.MSG.FAILED_CODE || msg.what == INI.MSG.ERROR_SERVER) {
                isLoadAll = true;
                friendsListView.removeFooterView(moredata);
            }

            // It runs for every message, so isLoading is cleared even on codes not handled above.
            loadingFinished();
        }
    };

    /**
     * It stops the animation only if it is running, so it can be called when none was started.
     */
    public void loadingFinished() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        moredata.setVisibility(View.GONE);
        isLoading = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests 20 rows for the current page. page is not changed here, so a repeat call before a
     * reply asks for the same page again.
     */
    private void loadMore() {
        // Once rows are shown, later pages run without the progress dialog and only the footer
        // animation shows progress.
        if (friends.size() > 0) {
            utils.setDialog(null);
        }
        MyAjaxParams params = new MyAjaxParams();
        params.put("limit", "20");
        params.put("page", page + "");
        utils.get("/v1/discovery/" + uid + "/friends", params, handler, WDFFriend.class, false, false);
    }

    class FFriendAdapter extends BaseAdapter {
        List<FFriend> list;

        public FFriendAdapter(List<FFriend> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the listeners work from position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row brings its Holder in the tag, which saves repeated findViewById
            // calls.
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ffriends, null);
                holder = new Holder();
                holder.avatarIV = (CircleImageView) convertView.findViewById(R.id.ffriend_avatar);
                holder.nicknameTV = (TextView) convertView.findViewById(R.id.ffriend_nickname);
                holder.commCountTV = (TextView) convertView.findViewById(R.id.ffriend_commcount);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // A fixed suffix is added to the avatar URL before loading.
            ImageUtils.displaySinglePicasso(FFriendActivity.this, holder.avatarIV, list.get(position).getAvatarUrl() + "!108");
            holder.nicknameTV.setText(list.get(position).getNickname());
            // A count of 3 shows as "有3个共同朋友".
            holder.commCountTV.setText("有" + list.get(position).getCommonFriendsCount() + "个共同朋友");

            return convertView;
        }

    }

    class Holder {
        CircleImageView avatarIV;
        TextView nicknameTV;
        TextView commCountTV;
    }
}
