/*
 * Shows user search results passed in through the intent, and loads further pages of the same
 * query when the list reaches its end. The load-more listener uses isLoading and isLoadAll to skip
 * overlapping or exhausted requests, then asks for entries after the last item's createdTime.
 * loadMoreHandler appends the page; on an empty page or a failure it marks everything loaded and
 * drops the footer. loadingFinished runs after each response to stop the spinner, clear isLoading
 * and redraw the list.
 */
package im.wode.wode.ui;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import im.wode.wode.bean.FunnyPeople;
import im.wode.wode.bean.WDFunnyPeople;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.RTPullListView;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchResultListActivity extends BaseActivity{

	private LayoutInflater inflater;

	private RTPullListView lv;

	private SearchAdapter adapter;
	/**
	 * Read from the intent extras and grown in place by loadMoreHandler; the adapter reads it
	 * directly.
	 */
	private List<FunnyPeople> list;

	private RelativeLayout moredata;


	/**
	 * Set once a page comes back empty or fails; nothing in this class resets it, so no further
	 * pages are requested after that.
	 */
	protected boolean isLoadAll;

	private View progressBarView;

	private AnimationDrawable  loadingAnimation; 
	/**
	 * True from the start of a request until loadingFinished, so repeated end-of-list callbacks do
	 * not send overlapping requests.
	 */
	protected boolean isLoading;

	private RelativeLayout allLoad;
	private String searchKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_ffriends);
		// The extras must carry searchResults as a serializable ArrayList together with searchKey.
		list=(ArrayList<FunnyPeople>)getIntent().getExtras().getSerializable("searchResults");
		searchKey=getIntent().getExtras().getString("searchKey");
		getTitleBar().initTitleText("搜索结果");
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		lv = (RTPullListView) findViewById(R.id.ffriendListView);

		inflater=LayoutInflater.from(this);

		moredata=(RelativeLayout) inflater.inflate(R.layout.footer_moredata, null);


		progressBarView= moredata.findViewById(R.id.loadmore_foot_progressbar);
		loadingAnimation=(AnimationDrawable) progressBarView.getBackground(); 
		moredata.setVisibility(View.GONE);
		lv.addFooterView(moredata);

		lv.setOnLoadMoreListener(new OnLoadingMoreListener() {

			@Override
			public void OnLoadingMore() {
				if (CommTool.isNetworkConnected(FriendSearchResultListActivity.this)) {

					// A non-empty list is required because the next page is asked for from the
					// last item's createdTime.
					if(isLoading==false&&isLoadAll==false&&list.size()>=1){
						isLoading=true;
						moredata.setVisibility(View.VISIBLE);
						loadingAnimation.start();
						loadMore(list.get(list.size()-1).getCreatedTime());
					}
				}else{
					// Without a network connection the footer is removed and a toast is shown;
					// this class never adds the footer back.
					lv.removeFooterView(moredata);
					MyToast.showText(R.string.error_network);
				}
			}
		});	
		adapter = new SearchAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one past the list index here, so position-1 is used to
				// read the entry.
				UIHelper.showUserInfoPage(FriendSearchResultListActivity.this, list.get(position-1).getId(), 0,"搜索");
			}
		});
	}

	public void loadingFinished(){
		if (loadingAnimation != null &&  loadingAnimation.isRunning()) { 
			loadingAnimation.stop(); 
		}
		moredata.setVisibility(View.GONE);
		isLoading = false;
		adapter.notifyDataSetChanged();
	}

	private Handler loadMoreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == INI.MSG.SUCCESS_CODE) {
				WDFunnyPeople wdFunnyPeople = (WDFunnyPeople) msg.obj;
				List<FunnyPeople> result = wdFunnyPeople.getResult();
				if (result != null&&result.size()>0) {
					list.addAll(result);

				} else {
					isLoadAll = true;
					lv.removeFooterView(moredata);
				}

			} else if (msg.what == INI.MSG.FAILED_CODE
					|| msg.what == INI.MSG.ERROR_SERVER) {
				isLoadAll=true;
				lv.removeFooterView(moredata);
			}
			// Called for every message, including unrecognised codes, so the spinner and the
			// loading flag are reset after each reply.
			loadingFinished();

		}
	};

	private void loadMore(String from) {
		// Null is passed instead of a progress dialog; progress is shown by the footer spinner.
		NetUtils<WDFunnyPeople> utils = new NetUtils<WDFunnyPeople>(null, this);
		// Pages by the createdTime of the last loaded entry, 20 at a time; searchKey is URL-encoded
		// before it is inserted.
		utils.get("/v1/users/search?q="+Uri.encode(searchKey)+"&from=" + from+"&limit=" + INI.SEARCH_PAGE_SIZE, null,loadMoreHandler, WDFunnyPeople.class,true);
	}
	class SearchAdapter extends BaseAdapter{

		@Override
		public int getCount(){
			return list.size();
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			Holder holder;
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_funny, null);
				holder = new Holder();
				holder.avatarIV= (CircleImageView) convertView.findViewById(R.id.funny_avatar);
				holder.nicknameTV= (TextView) convertView.findViewById(R.id.funny_nickname);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ImageUtils.displaySinglePicasso(FriendSearchResultListActivity.this, holder.avatarIV,list.get(position).getAvatarUrl());
			holder.nicknameTV .setText(list.get(position).getNickname());
			return convertView;
		}
	}

	class Holder{
		CircleImageView avatarIV;
		TextView nicknameTV;
	}
}
