/*
 * Shows the user's message notifications as a paged list with pull-to-refresh and load-more on
 * reaching the footer. Paging is keyed by creation time: LAST_CREATETIME is sent as "from", starts
 * at 0 and moves below the oldest item received. A single handler serves every request, and the
 * flags set just before requestMessageNotify decide whether a page replaces the list and is cached
 * in WodeApp (first page or refresh) or is appended (load-more). Cached notifications are shown
 * before the first request returns. Taps open a target page chosen by message type, and a long
 * press offers deletion on the server followed by local removal.
 */
package im.wode.wode.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.Adapters.MessageNotifyListViewAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.messagenotify.MessageNotify;
import im.wode.wode.bean.messagenotify.MessageNotifyResult;
import im.wode.wode.conf.INI;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.CustomPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageNotifyFragment extends Fragment {

    private CustomPullToRefreshListView mListView;
    private MessageNotifyListViewAdapter messageNotifyListAdapter;
    /**
     * Paging cursor. 0 asks for the newest page; after a page whose last item has createdTime 1500
     * it becomes 1499, so the next request starts below that item.
     */
    private long LAST_CREATETIME = 0;
    private RelativeLayout footerView;
    /**
     * Turns false after a short or empty page and is set back to true only by pull-to-refresh.
     */
    private boolean isNeedLoadMore = true;
    private boolean isLoadMore;
    private boolean isRequestFirstPage;
    /**
     * Only onLoadMore checks and sets this; refresh requests ignore it, and every response clears
     * it.
     */
    private boolean isLoading;
    /**
     * This same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MessageNotify> messageNotifys;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failed request also arrives here, without a result, so a later load-more can ask
            // again.
            MessageNotifyResult result = msg.obj instanceof MessageNotifyResult ? (MessageNotifyResult) msg.obj : null;

            if (result != null) {

                List<MessageNotify> tempList = result.getMessageNotifys();

                if (tempList != null  && tempList.size() > 0) {
                    LAST_CREATETIME = tempList.get(tempList.size() - 1).getCreatedTime() - 1;

                    System.out.println("lastTime===>" + LAST_CREATETIME);
                    // On a first page or refresh the newest createdTime is saved under
                    // "newestTime" and the old rows, including cached ones from loadLocalData, are
                    // cleared so the page replaces them.
                    if (!isLoadMore) {
                        SPTool.putLong(getActivity(), "newestTime", tempList.get(0).getCreatedTime());

                        messageNotifys.clear();
                    }

                    messageNotifys.addAll(result.getMessageNotifys());

                    messageNotifyListAdapter.notifyDataSetChanged();

                    // A page shorter than INI.MSG_PAGE_SIZE is taken as the last one; for example,
                    // with a page size of 20, receiving 12 disables further load-more.
                    if (tempList.size() < INI.MSG_PAGE_SIZE)
                        isNeedLoadMore = false;
                } else {

                    isNeedLoadMore = false;
                    // An empty refresh result empties the visible list, while an empty load-more
                    // result keeps the rows already shown.
                    if (!isLoadMore) {
                        messageNotifys.clear();
                        messageNotifyListAdapter.notifyDataSetChanged();
                    }
                }

                // Only first-page results are cached, which is what loadLocalData shows next time
                // this fragment is created.
                if (isRequestFirstPage) {
                    WodeApp.getInstance().saveMessageNotifys(result);
                }
            }
            // Runs for every message, failed ones included, so the loading guard is released and
            // the refresh spinner stops in all cases.
            isLoading = false;
            mListView.onRefreshComplete();
            onLoadComplete();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogWrapper.d("MessageNotifyFragment", "onCreateView");
        View v = inflater.inflate(R.layout.layout_message_notify, null);


        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (CustomPullToRefreshListView) view.findViewById(R.id.messageNotifyListView);


        // The list and adapter must exist before loadLocalData adds to them, and
        // isRequestFirstPage must be true before the request so its response is cached.
        initMessageNotifyListView();
        loadLocalData();
        isRequestFirstPage = true;
        requestMessageNotify();
    }

    private void loadLocalData() {
        MessageNotifyResult mnr = WodeApp.getInstance().getMessageNotifyResult();

        if (mnr != null) {

            List<MessageNotify> tempList = mnr.getMessageNotifys();
            if (tempList != null  && tempList.size() > 0) {

                // Cached rows are appended here and are later cleared by the first network page,
                // because isLoadMore is still false at that point.
                messageNotifys.addAll(mnr.getMessageNotifys());
                messageNotifyListAdapter.notifyDataSetChanged();
            }
        }
    }
    private void initMessageNotifyListView() {

        messageNotifyListAdapter = new MessageNotifyListViewAdapter(getActivity());
        messageNotifys = new ArrayList<MessageNotify>();
        // The cast holds because the list was created as an ArrayList on the line above.
        messageNotifyListAdapter.setList((ArrayList<MessageNotify>) messageNotifys);
        mListView.setAdapter(messageNotifyListAdapter);

        footerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_messagelistview_footer, null);
        mListView.addFooterView(footerView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll events are passed on to the pull-to-refresh list's own handlers as well
                // as being checked for load-more.
                mListView.onScrollStateChanged(view, scrollState);

                if (scrollState == SCROLL_STATE_IDLE) {

                    // The footer is the final row, so this is true once the footer has been
                    // scrolled into view; load-more is then started or the footer shows its
                    // finished text.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (isNeedLoadMore)
                            onLoadMore();
                        else
                            onLoadComplete();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one for the header, so with 20 messages the rows are
                // positions 1 to 20 and the footer at 21 is excluded.
                if (position <= messageNotifys.size()) {
                    MessageNotify messageNotify = (MessageNotify) parent.getItemAtPosition(position);
                    String type = messageNotify.getType();
                    // Feed-related types open the feed whose id is in data; friend request, accept
                    // and registration types open the profile of data's user; favourite types open
                    // the collect detail; friendRecommendation uses data's own id as the user id.
                    // An unknown type opens nothing but still gets the status update below.
                    if (type.equals("feedComment") || type.equals("feedLike") || type.equals("feedMention") ||
                            type.equals("replyFeedComment") || type.equals("otherFeedComment") ||type.equals("feedRelevant") ||type.equals("feedRecommend")){
                        String feedid = messageNotify.getData().getId();
                        UIHelper.showFeedDetailPage(getActivity(), feedid, 0);

                    } else if (type.equals("friendRequest")) {

                         String uid = messageNotify.getData().getUser().getId();
                         // Only friend requests pass the extra "messageList" argument to the
                         // profile page.
                         UIHelper.showUserInfoPage(getActivity(), uid, 0, "推荐","messageList");

                     }else if (type.equals("friendAccept")) {

                         String uid = messageNotify.getData().getUser().getId();
                         UIHelper.showUserInfoPage(getActivity(), uid, 0, "推荐");

                     } else if (type.equals("favoriteComment") || type.equals("favoriteLike") ||
                            type.equals("replyFavoriteComment") || type.equals("otherFavoriteComment")) {

                        UIHelper.showCollectDetail(getActivity(),messageNotify.getData().getId());

                    } else if (type.equals("friendRegistered")) {
                         String uid = messageNotify.getData().getUser().getId();
                         UIHelper.showUserInfoPage(getActivity(), uid, 0, "推荐");
                     }else if (type.equals("friendRecommendation")) {
                         String uid = messageNotify.getData().getId();
                         UIHelper.showUserInfoPage(getActivity(), uid, 0, "推荐");
                     }

                    //list positions are shifted by one for the list header
                    messageNotifys.get(position - 1).setStatus(1);
                    messageNotifyListAdapter.notifyDataSetChanged();
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

                System.out.println("onlongClick Position==>" + position);

                if (position <= messageNotifys.size()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // A one-item dialog; choosing it sends the delete request for the pressed
                    // message.
                    builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final NetUtils<JsonBase> util = new NetUtils<JsonBase>(null, getActivity());
                            MessageNotify messageNotify = (MessageNotify) parent.getItemAtPosition(position);
                            String msgId = messageNotify.getId();
                            // The local row is removed whenever a response message arrives for
                            // DELETE /v1/messages/{id}, using the position captured at the long
                            // press.
                            util.delete("/v1/messages/"+msgId,null,new Handler(){
                                public void handleMessage(Message msg)
                                {
                                    if(messageNotifys!=null&&messageNotifys.size()>0)
                                    {
                                        //list positions are shifted by one for the list header
                                        messageNotifys.remove(position-1);
                                        messageNotifyListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, JsonBase.class);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return true;
            }
        });

        mListView.setOnRefreshListener(new CustomPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                // A refresh resets the cursor to 0 and re-enables load-more, so its response
                // replaces the list and is cached.
                isNeedLoadMore = true;
                LAST_CREATETIME = 0;
                isRequestFirstPage = true;
                requestMessageNotify();
            }
        });

    }

    private void onLoadMore() {
        // Prevents a second load-more from starting while one is pending; the handler clears the
        // flag.
        if (isLoading)
            return;
        isLoading = true;
        isLoadMore = true;
        // Marked as not the first page so the appended result is not cached over the first page.
        isRequestFirstPage = false;
        requestMessageNotify();

        TextView loadTv = (TextView) footerView.findViewById(R.id.loadedAllTv);
        loadTv.setText("数据加载中");
    }

    private void onLoadComplete() {

        TextView loadTv = (TextView) footerView.findViewById(R.id.loadedAllTv);
        loadTv.setText("没有更多消息了");
    }

    private void requestMessageNotify() {
        final NetUtils<MessageNotifyResult> util = new NetUtils<MessageNotifyResult>(null, getActivity());

        MyAjaxParams params = new MyAjaxParams();
        // The cursor goes in "from", "to" is fixed at "0" and the page size goes in "limit"; the
        // first request sends from=0.
        params.put("from", String.valueOf(LAST_CREATETIME));
        params.put("to", "0");
        params.put("limit", String.valueOf(INI.MSG_PAGE_SIZE));

        // The user id comes from preferences and is an empty string if none is stored.
        util.get("/v1/messages/user/" + SPTool.getString(getActivity(), "uid", ""),
                params, handler, MessageNotifyResult.class, true);
    }
}
