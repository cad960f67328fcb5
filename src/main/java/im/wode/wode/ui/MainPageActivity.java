/*
 * Builds the home screen from two tab panels that share one list class, MyFeedListView. The
 * friends' timeline starts from its kept copy and is patched by new-feed broadcasts and
 * feed-screen results. The hot list loads the first time its tab is shown and again whenever a tag
 * is picked. feedTags is the hot tab's shared state: the tag bar, the drag-to-edit list and the
 * saved tag list all read it, its first entry counts as the city when its id has six characters,
 * and selectedTagId marks the tag showing.
 */
package im.wode.wode.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.optimizely.Optimizely;
import com.optimizely.Variables.LiveVariable;

import im.wode.recyclerview.itemtouchhelper.ItemTouchHelperViewHolder;
import im.wode.recyclerview.itemtouchhelper.OnStartDragListener;
import im.wode.wode.Adapters.RecyclerListAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.City;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.FeedTag;
import im.wode.wode.bean.ProvinceList;
import im.wode.wode.bean.WDFeedList;
import im.wode.wode.broadreceiver.MessageStateChangeReceiver;
import im.wode.wode.broadreceiver.SendFeedBroadCastReceiver;
import im.wode.wode.conf.INI;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.util.async.PoLocalFeedController;
import im.wode.wode.widget.AddFriendGuide;
import im.wode.wode.widget.CalendarViewNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The home screen. Tab "好友" is the friends' timeline (with its calendar and, for a new user, the
 * add-friend guide); tab "热门" is the hot feeds of the selected tag, the city tag first when there
 * is one. The bottom bar opens the other parts of the app, the top right the messages.
 */
public class MainPageActivity extends BaseActivity implements OnStartDragListener {

    /** Feed list types, as MyFeedListView and the feed screens' "feedtype" extra use them. */
    public static final int FEEDTYPE_FRIEND = 1;
    public static final int FEEDTYPE_SELF = 2;
    public static final int FEEDTYPE_HOT = 3;

    /** The experiment's feed algorithm, sent as "algo" with the timeline and recommendations. */
    public static LiveVariable<String> optimizelyVariable = Optimizely.stringForKey("algo", "default");

    /** The feed screens answer these result codes for the timeline and for the hot list. */
    private static final int RESULT_FRIEND_FEED = 275;
    private static final int RESULT_HOT_FEED = 278;
    /**
     * Request code for ChangeCityActivity; onActivityResult tells the answers apart by result
     * code, not by this.
     */
    private static final int REQUEST_CITY = 291;

    private MyFeedListView myFeedLV, hotFeedLV;
    private AddFriendGuide addFriendGuide;
    private View friendPanel, hotPanel, calendarLayout, tagEditor, redPoint;
    private TextView tab1, tab2, dateTV, monthTV, cityTV, helpTV;
    private CalendarViewNew calendar;
    /**
     * The month the calendar header shows; it starts at the current month and only showMonth moves
     * it.
     */
    private Calendar shownMonth = Calendar.getInstance();
    private LinearLayout tagLine;
    private ArrayList<FeedTag> feedTags;
    /**
     * Id of the tag whose hot feeds are shown, or null when there are no tags.
     */
    private String selectedTagId;
    /**
     * Set the first time the hot tab is shown, so its feeds load once on demand rather than at
     * start.
     */
    private boolean hotLoaded;
    private RecyclerListAdapter tagAdapter;
    private ItemTouchHelper itemTouchHelper;

    private SendFeedBroadCastReceiver newFeedReceiver = new SendFeedBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            Feed newFeed = (Feed) intent.getSerializableExtra("newFeed");
            if (newFeed == null) {
                // Without a feed in the broadcast the timeline is simply reloaded from its first
                // page.
                myFeedLV.getFirstFeedPage(null, null, false);
                return;
            }
            // A feed being sent shows at the top; once posted it takes the place of its TEMP_ copy.
            ArrayList<Feed> list = myFeedLV.getFeedList();
            String tempId = intent.getStringExtra("tempId");
            int position = -1;
            // The loop runs only with a tempId. With the list [TEMP_1, a, b], a feed X with tempId
            // TEMP_1 gives [X, a, b]; with no tempId or no match it gives [X, TEMP_1, a, b].
            for (int i = 0; tempId != null && i < list.size(); i++) {
                if (tempId.equals(list.get(i).getId())) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                list.add(0, newFeed);
            } else {
                list.set(position, newFeed);
            }
            myFeedLV.notifyDataChanged();
            myFeedLV.saveData();
        }
    };

    private MessageStateChangeReceiver messageReceiver = new MessageStateChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // A broadcast without "hasNew" counts as no news and hides the dot.
            redPoint.setVisibility(intent.getBooleanExtra("hasNew", false) ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
        setContentLayout(R.layout.activity_mainpage);

        // These views must be found before initTabs, whose showTab(false) shows and hides the two
        // panels.
        friendPanel = findViewById(R.id.layout_container);
        hotPanel = findViewById(R.id.feedTag_layout);
        redPoint = findViewById(R.id.redPoint);
        helpTV = (TextView) findViewById(R.id.nofeed_help_tv);
        addFriendGuide = (AddFriendGuide) findViewById(R.id.addFriendGuide);
        initTabs();
        initBottomBar();
        initFriendTimeline();
        initCalendar();
        initHotFeeds();

        // Receivers are registered here and unregistered in onDestroy; the new-feed receiver uses
        // myFeedLV, so this comes after initFriendTimeline.
        IntentFilter feedFilter = new IntentFilter(INI.BROADCAST.NEWFEED);
        registerReceiver(newFeedReceiver, feedFilter);
        IntentFilter messageFilter = new IntentFilter(INI.BROADCAST.MESSAGECHANGE);
        registerReceiver(messageReceiver, messageFilter);
        // Posts left unsent when the app last stopped are sent again.
        PoLocalFeedController.getInstance().prepare(this);
        // The preference library the profile's preference tab and its editors read.
        new WodeUtil().requestPreferenceLib(this, null);
        // The aliases the user gave friends, kept on the server, for the names the pages show.
        WodeUtil.requestAliasList(this, String.format(INI.U.ALIAS_LIST, SPTool.getUid(this)));
        // The first coach mark appears on the first visit to this screen only.
        showGuideOnce(INI.SP.GUIDE_1, 1);
        requestCityList();
    }

    /**
     * The provinces and cities ChangeCityActivity offers, fetched and kept while none are kept
     * (ChangeCityActivity sets version_code back to 0 when the kept list is empty).
     */
    private void requestCityList() {
        // Nothing is fetched when the flag is set and the kept list can be read; if either check
        // fails the list is requested again.
        if (SPTool.getInt(this, INI.SP.VERSION_CODE, 0) != 0 && WodeApp.getInstance().readProvinceList() != null) {
            return;
        }
        new NetUtils<ProvinceList>(null, this).get(INI.U.CITY_LIST, null, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The flag becomes 1 only when the request succeeded and the save reported true,
                // so a failed save is retried on the next start.
                if (msg.what == INI.MSG.SUCCESS_CODE && WodeApp.getInstance().saveProinvceList((ProvinceList) msg.obj)) {
                    SPTool.putInt(MainPageActivity.this, INI.SP.VERSION_CODE, 1);
                }
            }
        }, ProvinceList.class);
    }

    public AddFriendGuide getAddFriendGuide() {
        return addFriendGuide;
    }

    private void initTabs() {
        tab1 = (TextView) findViewById(R.id.titlebar_tab1);
        tab2 = (TextView) findViewById(R.id.titlebar_tab2);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        // Without INI.OPEN_HOT_FEED the hot tab is hidden, leaving only the timeline tab to pick.
        tab2.setVisibility(INI.OPEN_HOT_FEED ? View.VISIBLE : View.GONE);
        findViewById(R.id.message_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is hidden at once; the next MESSAGECHANGE broadcast decides whether it
                // comes back.
                redPoint.setVisibility(View.GONE);
                UIHelper.showMessageActivity(MainPageActivity.this);
            }
        });
        // The screen always opens on the friends' timeline.
        showTab(false);
    }

    private void showTab(boolean hot) {
        friendPanel.setVisibility(hot ? View.GONE : View.VISIBLE);
        hotPanel.setVisibility(hot ? View.VISIBLE : View.GONE);
        tab1.setSelected(!hot);
        tab2.setSelected(hot);
        if (hot) {
            // The calendar belongs to the timeline, so it is closed when leaving it.
            calendarLayout.setVisibility(View.GONE);
            showGuideOnce(INI.SP.GUIDE_2, 2);
            // The first visit loads the hot feeds of the currently selected tag; later visits keep
            // what is shown.
            if (!hotLoaded) {
                hotLoaded = true;
                selectTag(selectedTagId);
            }
        }
    }

    private void initBottomBar() {
        findViewById(R.id.ly_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home returns to the timeline tab and scrolls it to the top.
                showTab(false);
                myFeedLV.setSelection(0);
            }
        });
        findViewById(R.id.ly_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showFindPage(MainPageActivity.this);
            }
        });
        findViewById(R.id.iv_pub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showPicSelectPage(MainPageActivity.this);
            }
        });
        findViewById(R.id.ly_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showFriendsList(MainPageActivity.this);
            }
        });
        findViewById(R.id.ly_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showUserInfoPage(MainPageActivity.this, SPTool.getUid(MainPageActivity.this), 0,
                        "mainPage");
            }
        });
    }

    private void initFriendTimeline() {
        myFeedLV = (MyFeedListView) findViewById(R.id.myFeedLV);
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        WDFeedList saved = WodeApp.getInstance().readFeedList();
        // The kept timeline, if any, fills the list before its first page is requested; with none
        // the list starts empty.
        if (saved != null && saved.getResult() != null) {
            feeds.addAll(saved.getResult());
        }
        myFeedLV.setFeedListAndType(feeds, FEEDTYPE_FRIEND);
        myFeedLV.init();
        myFeedLV.getFirstFeedPage(pd, null);
    }

    /** The date at the top left opens a month calendar; a day in it shows that day's feeds. */
    private void initCalendar() {
        calendarLayout = findViewById(R.id.calendar_drag_layout);
        calendar = (CalendarViewNew) findViewById(R.id.calendar);
        dateTV = (TextView) findViewById(R.id.calendar_date_tv);
        monthTV = (TextView) findViewById(R.id.calendar_tv_center);
        // The header starts on today's date in yyyy.MM.dd form and is replaced by whichever day is
        // picked.
        dateTV.setText(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        calendar.init(new Date());
        showMonth(0);
        dateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When INI.OPEN_CALENDAR is off the date does nothing; otherwise a tap switches to
                // the timeline and opens or closes the calendar.
                if (!INI.OPEN_CALENDAR) {
                    return;
                }
                showTab(false);
                calendarLayout.setVisibility(
                        calendarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                showGuideOnce(INI.SP.GUIDE_3, 3);
            }
        });
        findViewById(R.id.btn_calendar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.clickLeftMonth();
                // The calendar moves its own month, and showMonth moves shownMonth by the same
                // step so the two agree.
                showMonth(-1);
            }
        });
        findViewById(R.id.btn_calendar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.clickRightMonth();
                showMonth(1);
            }
        });
        calendar.setOnItemClickListener(new CalendarViewNew.OnItemClickListener() {
            @Override
            public void OnItemClick(Date date) {
                calendarLayout.setVisibility(View.GONE);
                dateTV.setText(new SimpleDateFormat("yyyy.MM.dd").format(date));
                Calendar day = Calendar.getInstance();
                day.setTime(date);
                // The picked day is cut to midnight for the start, and one day later gives the
                // end: a day picked at 15:20 yields its own 00:00 and the next day's 00:00.
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                long start = day.getTimeInMillis();
                day.add(Calendar.DAY_OF_MONTH, 1);
                // The list pages back from its "from" time down to its "to" time.
                myFeedLV.getSomeDayFeedList(pd, day.getTimeInMillis(), start,
                        INI.U.FEED_LIST + SPTool.getUid(MainPageActivity.this), helpTV);
            }
        });
    }

    /** Moves the shown month by the given number of months and loads that year's days with feeds. */
    private void showMonth(int months) {
        shownMonth.add(Calendar.MONTH, months);
        monthTV.setText(calendar.getYearAndmonth());
        // Calendar.MONTH counts from 0, hence the +1: the first month of a year is sent as year/1.
        calendar.setYearAndType(shownMonth.get(Calendar.YEAR) + "/" + (shownMonth.get(Calendar.MONTH) + 1),
                "timeline");
        calendar.notifyDataChanged();
    }

    /** The tag bar: the city first (when there is one), then the topic tags, editable by dragging. */
    private void initHotFeeds() {
        hotFeedLV = (MyFeedListView) findViewById(R.id.hotFeedLV);
        hotFeedLV.setFeedListAndType(new ArrayList<Feed>(), FEEDTYPE_HOT);
        hotFeedLV.init();
        tagLine = (LinearLayout) findViewById(R.id.feedTag_line1);
        cityTV = (TextView) findViewById(R.id.city_name);
        tagEditor = findViewById(R.id.recyclerLayout);
        feedTags = WodeApp.getInstance().readFeedTagList();
        // A saved tag flagged selected is restored; if several are flagged the last one wins, and
        // with none the first tag is used.
        for (FeedTag tag : feedTags) {
            if (tag.isSelected()) {
                selectedTagId = tag.getId();
            }
        }
        if (selectedTagId == null && !feedTags.isEmpty()) {
            selectedTagId = feedTags.get(0).getId();
        }
        findViewById(R.id.city_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedTag city = cityTag();
                // Tapping the city label selects the city when another tag is showing; when the
                // city already shows, or there is none, it opens ChangeCityActivity with the
                // city's id or an empty string.
                if (city != null && !city.getId().equals(selectedTagId)) {
                    selectTag(city.getId());
                } else {
                    Intent i = new Intent(MainPageActivity.this, ChangeCityActivity.class);
                    i.putExtra("selectedCityId", city == null ? "" : city.getId());
                    startActivityForResult(i, REQUEST_CITY);
                }
            }
        });

        tagAdapter = new RecyclerListAdapter(this);
        tagAdapter.setList(feedTags);
        tagAdapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String fid) {
                closeTagEditor();
                selectTag(fid);
            }
        });
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setId(R.id.recyclerView);
        ((ViewGroup) tagEditor).addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(tagAdapter);
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // Rows can be dragged up and down to reorder tags and swiped sideways to remove
                // them.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                return tagAdapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                tagAdapter.onItemDismiss(holder.getAdapterPosition());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press dragging is off, so a drag starts only when onStartDrag is called
                // with a row.
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                // Holders that implement ItemTouchHelperViewHolder are told when a drag or swipe
                // picks them up and when it lets go.
                if (holder instanceof ItemTouchHelperViewHolder) {
                    ((ItemTouchHelperViewHolder) holder).onItemSelected();
                }
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                if (holder instanceof ItemTouchHelperViewHolder) {
                    ((ItemTouchHelperViewHolder) holder).onItemClear();
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
        findViewById(R.id.layout_icon_dragdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drag-down icon toggles the editor; closing it through closeTagEditor saves
                // the edits and redraws the tag bar.
                if (tagEditor.getVisibility() == View.VISIBLE) {
                    closeTagEditor();
                } else {
                    tagEditor.setVisibility(View.VISIBLE);
                }
            }
        });
        showTags();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    private void closeTagEditor() {
        tagEditor.setVisibility(View.GONE);
        // The edited order and removals are saved before the tag bar is rebuilt from feedTags.
        WodeApp.getInstance().saveFeedTagList(feedTags);
        showTags();
    }

    /** The located or chosen city's tag: the first tag when its id is a 6-digit city code. */
    private FeedTag cityTag() {
        // Only the first tag is checked: an id of six characters counts as a city, and a topic id
        // of any other length does not.
        if (!feedTags.isEmpty() && feedTags.get(0).getId().length() == 6) {
            return feedTags.get(0);
        }
        return null;
    }

    private void showTags() {
        FeedTag city = cityTag();
        // The city has its own label outside tagLine; with no city the label reads "同城" and a tap
        // opens the city picker.
        cityTV.setText(city == null ? "同城" : city.getTitle());
        cityTV.setSelected(city != null && city.getId().equals(selectedTagId));
        // The bar is rebuilt from scratch on every call, so it follows the current order and
        // selection of feedTags.
        tagLine.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (final FeedTag tag : feedTags) {
            if (tag == city) {
                continue;
            }
            // Inflating against tagLine without attaching gives the item the container's layout
            // params; addView attaches it below.
            View item = inflater.inflate(R.layout.item_feedtag, tagLine, false);
            TextView tv = (TextView) item.findViewById(R.id.text);
            tv.setText(tag.getTitle());
            boolean selected = tag.getId().equals(selectedTagId);
            tv.setSelected(selected);
            // INVISIBLE rather than GONE keeps the underline's space, so items keep their size
            // when the selection moves.
            item.findViewById(R.id.item_feedtag_underline).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTag(tag.getId());
                }
            });
            tagLine.addView(item);
        }
    }

    /** Shows the hot feeds of a tag (a city's when the id is a 6-digit code, else a topic's). */
    private void selectTag(String tagId) {
        selectedTagId = tagId;
        // The selected flag is set on every tag so a saved tag list remembers the choice for
        // initHotFeeds.
        for (FeedTag tag : feedTags) {
            tag.setSelected(tag.getId().equals(tagId));
        }
        showTags();
        // Both empty-city notices are hidden before loading.
        findViewById(R.id.patch_city_empty_local).setVisibility(View.GONE);
        findViewById(R.id.patch_city_empty_not_local).setVisibility(View.GONE);
        // The list is told the tag before its first page is requested.
        hotFeedLV.setmFeedTagId(tagId);
        hotFeedLV.getFirstFeedPage(pd, tagId);
    }

    /** The coach mark of a part of this screen, shown the first time only. */
    private void showGuideOnce(String key, int page) {
        if (!SPTool.getBoolean(this, key, false)) {
            // The flag is stored before the guide opens, so leaving the guide early still counts
            // as shown.
            SPTool.putBoolean(this, key, true);
            UIHelper.showGuidePage(this, page);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_FRIEND_FEED || resultCode == RESULT_HOT_FEED) {
            // The feed screens return the list position and the feed as it is now (none: deleted).
            MyFeedListView lv = resultCode == RESULT_HOT_FEED ? hotFeedLV : myFeedLV;
            // Position 3 with a feed replaces the fourth item, position 3 with none removes it,
            // and a position outside the list changes nothing.
            int position = data.getIntExtra("position", -1);
            Feed feed = (Feed) data.getSerializableExtra("feed");
            ArrayList<Feed> list = lv.getFeedList();
            if (position >= 0 && position < list.size()) {
                list.remove(position);
                if (feed != null) {
                    list.add(position, feed);
                }
                lv.notifyDataChanged();
                lv.saveData();
            }
        } else if (resultCode == ChangeCityLevel2Activity.RESP_CITY_SELECT && data != null) {
            // A result without a city changes nothing.
            City city = (City) data.getSerializableExtra("selectedCity");
            if (city != null) {
                // The chosen city becomes the first tag: it replaces the existing city tag, or
                // goes ahead of the topic tags when there is none.
                FeedTag tag = new FeedTag(city.getAbbreviation(), "" + city.getId(), 0);
                if (cityTag() != null) {
                    feedTags.set(0, tag);
                } else {
                    feedTags.add(0, tag);
                }
                // The editor is refreshed, then the new city is selected, which also redraws the
                // tag bar and loads its feeds.
                tagAdapter.setList(feedTags);
                tagAdapter.notifyDataSetChanged();
                selectTag(tag.getId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the two registrations in onCreate.
        unregisterReceiver(newFeedReceiver);
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
