/*
 * Lists incoming friend requests fetched from the server, merged with requests that WodeApp has
 * saved in local storage. requestData runs once from onCreate. Its response handler installs the
 * adapter, the empty view and the long-press delete menu, so none of these exist before the reply
 * arrives. The adapter and the activity share one list object. Accepting a request marks it
 * accepted and saves it locally. Deleting asks the server to ignore an unaccepted request, or
 * removes an accepted one from local storage; either way the entry is then dropped from the shared
 * list.
 */
package im.wode.wode.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.FriendRequest;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.WDFriendRequestList;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestActivity extends BaseActivity {

	private LayoutInflater inflater;
	private ListView friendRequestLV;
	/**
	 * The response handler replaces this with the server's result list and hands the same object
	 * to the adapter, so removals made here appear after notifyDataSetChanged.
	 */
	private List<FriendRequest> requestList = new ArrayList<FriendRequest>();
	/**
	 * getCount reads the adapter's list, so setList has to be called before the adapter is
	 * attached, which is the order requestData uses.
	 */
	private RequestListAdapter adapter = new RequestListAdapter();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_friendrequest);
		
		getTitleBar().initTitleText("好友申请");
		
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		this.inflater = LayoutInflater.from(this);
		friendRequestLV = (ListView) findViewById(R.id.friendrequestLV);
		// This list view has no header rows, so positions map straight to requestList indexes; a
		// tap opens the requester's profile.
		friendRequestLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
				UIHelper.showUserInfoPage(FriendRequestActivity.this, requestList.get(position).getId(), 0,"加好友请求");
			}
		});
		requestData();
	}
	
	
	private void requestData() {
		NetUtils<WDFriendRequestList> util = new NetUtils<WDFriendRequestList>(
				pd, this);
		// GET to /v1/friends/{uid}/newfriends; the Handler is created on the main thread, so its
		// callback may touch views.
		util.get("/v1/friends/" + SPTool.getUid(this) + File.separator
				+ "newfriends", null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				WDFriendRequestList wdFriendRequestList = (WDFriendRequestList) msg.obj;
				// Local entries are appended after the server's entries, so saved requests appear
				// below new ones.
				requestList = wdFriendRequestList.getResult();
				//读取本地保存的好友请求
				WDFriendRequestList localData=WodeApp.getInstance().readFriendRequest();
				if(localData!=null&&localData.getResult()!=null&&localData.getResult().size()>0){
					requestList.addAll(localData.getResult());
				}
				adapter.setList(requestList);
				friendRequestLV.setAdapter(adapter);
				TextView emptyTV = new TextView(FriendRequestActivity.this);
				emptyTV.setText("没有新的好友");
				friendRequestLV.setEmptyView(emptyTV);
				// Registered only once data has arrived; the dialog's listener reads requestList
				// at the moment of the click, using the long-pressed position.
				friendRequestLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							final int position, long id) {
						AlertDialog.Builder builder=new AlertDialog.Builder(FriendRequestActivity.this);
						builder.setItems(new String[] { "删除" }, new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final FriendRequest request=requestList.get(position);
								if(request.getIsAccepted()==0){//未接受的,通知服务器忽略;已接受的直接从本地删除
									JSONObject jsonObj = new JSONObject();
										try {
											jsonObj.put("targetUid", request.getId());
											jsonObj.put("action", "ignore");
											NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, FriendRequestActivity.this);
											util.put("/v1/friends/" + SPTool.getUid(FriendRequestActivity.this) + File.separator
													+ "friendships", jsonObj, new Handler(){
														@Override
														public void handleMessage(Message msg) {
															super.handleMessage(msg);
															// Removes the entry picked at long-press time, once the
															// server has answered the ignore.
															requestList.remove(request);
															adapter.notifyDataSetChanged();
														}
													}, JsonBase.class);
										} catch (JSONException e) {
											e.printStackTrace();
										}

								}else{
									WodeApp.getInstance().deleteFriendRequest(request);
									// The local copy is deleted and the entry is removed from the
									// displayed list in place.
									requestList.remove(request);
									adapter.setList(requestList);
									adapter.notifyDataSetChanged();
								}
							}
						}).show();
						return true;
					}
				});
			}
		}, WDFriendRequestList.class);
	}
	
	
	class RequestListAdapter extends BaseAdapter{

		private List<FriendRequest> list;
		
		/**
		 * Keeps the reference as given, with no copy, so getView sees later changes made to that
		 * same list.
		 */
		public void setList(List<FriendRequest> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * getItem and getItemId return placeholders; click handlers read requestList by position
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when no recycled view is passed; its child views are cached
			// in the tag for reuse.
			if(convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_friendrequest, null);
				holder.avatar= (CircleImageView) convertView.findViewById(R.id.friendreqAvatarIV);
				holder.message = (TextView) convertView.findViewById(R.id.friendReqMessageTV);
				holder.nickname = (TextView) convertView.findViewById(R.id.friendReqNicknameTV);
				holder.btn = (Button) convertView.findViewById(R.id.acceptBTN);
				holder.state = (TextView) convertView.findViewById(R.id.acceptTV);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			final FriendRequest request=list.get(position);
			// A null avatar URL is replaced by an empty string before it reaches the image loader.
			if (list.get(position).getAvatarUrl() != null) {
				ImageUtils.displaySinglePicasso(FriendRequestActivity.this,
						holder.avatar,request.getAvatarUrl());
			} else {
				ImageUtils.displaySinglePicasso(FriendRequestActivity.this,
						holder.avatar, "");
			}
			if(request.getMessage()!=null&&!request.getMessage().equals("")){
				holder.message.setText(request.getMessage());
			}else{
				holder.message.setText("");
			}
			
			holder.nickname.setText(request.getNickname());
			// A focusable button inside a ListView row takes the row's clicks, so it is made
			// non-focusable to keep the item click listener working.
			holder.btn.setFocusable(false);
			// Rows are recycled, so both branches set the visibility of the button and of the
			// state label explicitly.
			if(request.getIsAccepted()==0){//未接收
				holder.btn.setVisibility(View.VISIBLE);
				holder.state.setVisibility(View.INVISIBLE);
				holder.btn.setTextColor(Color.BLACK);
				// A new listener is set on each bind so it refers to this row's request, not the
				// one the recycled view showed before.
				holder.btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JSONObject jsonObj = new JSONObject();

						try {
							jsonObj.put("targetUid", request.getId());
							jsonObj.put("action", "accept");
							NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, FriendRequestActivity.this);
							// PUT with action accept. On reply, the request object, which is also
							// the entry in the shared list, is marked accepted and saved locally,
							// and the refresh redraws this row in the accepted state.
							util.put("/v1/friends/" + SPTool.getUid(FriendRequestActivity.this) + File.separator
									+ "friendships", jsonObj, new Handler(){
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											
											request.setIsAccepted(1);
											WodeApp.getInstance().saveFriendRequest(request);
											notifyDataSetChanged();
										}
									}, JsonBase.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				holder.btn.setTextColor(getResources().getColor(R.color.text_gray_2));
				holder.btn.setVisibility(View.INVISIBLE);
				holder.state.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	
	
	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	class Holder{
		CircleImageView avatar;
		TextView message;
		TextView nickname;
		Button btn;
		TextView state;
	}
}
