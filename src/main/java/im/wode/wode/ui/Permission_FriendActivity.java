/*
 * Shows a friend list in one of four modes picked by the "pageFlag" intent extra: the user's
 * contacts (0), multi-select for a permission list (1), recommending chosen friends (2), or
 * another user's friends (3). onCreate sets up the title bar for the mode, then fetches
 * friendships over the network. The response fills friendList in place, resets the parallel
 * selectedFlag array, sorts the list by first character and builds a letter index on a background
 * thread. The adapter, the letter bar, the search box and the click handlers all read these shared
 * fields. In mode 0 a header row for friend requests and IM is added, so ListView positions are
 * one more than friendList indexes.
 */
package im.wode.wode.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import im.wode.wode.LocationActivity;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Contact;
import im.wode.wode.bean.Friend;
import im.wode.wode.bean.FriendResult;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.WDContact;
import im.wode.wode.broadreceiver.RongYunNewMsgReceiver;
import im.wode.wode.broadreceiver.UpdateUserAliasReceiver;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.StringUtils;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.BadgeView;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.MyLetterListView;
import im.wode.wode.widget.MyLetterListView.OnTouchingLetterChangedListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的通讯录
 */
public class Permission_FriendActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read once from the intent in onCreate; it decides the title-bar buttons, which click
	 * handlers are installed and whether addHeader does anything.
	 */
	private int pageFlag = 0;//0-通讯录 1-权限设置 2推荐好友 3好友的好友列表
	private RelativeLayout layout_friend, layout_friend_req, layout_im_news;
	private ListView myFriendLV, searchLV;
	private MyFriendListAdapter adapter;
	private MyLetterListView letterLV;
	private ArrayList<Friend> friendList;
	private ArrayList<Friend> searchList;
	private EditText et_searchkey;
	private Button btn_cancel;
	private BadgeView unreadcountBV;
	private TextView overlay;
	private String title;

	private OverlayThread overlayThread;
	private Handler handler = new Handler();

	private LayoutInflater inflater;

	/**
	 * Parallel to friendList: holds the letter only at each letter group's first index and null
	 * elsewhere; the overlay shows selections[position] for a position taken from aIndex.
	 */
	private String[] selections = null;
	/**
	 * Maps a first character to the index of the first friend with that character in the sorted
	 * friendList; filled by the background thread after a load and read by the letter bar.
	 */
	private HashMap<String, Integer> aIndex = null;

	/**
	 * One flag per friendList index, marking friends picked in modes 1 and 2; each successful load
	 * replaces it with a new all-false array of the same length as friendList.
	 */
	private boolean[] selectedFlag = new boolean[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aIndex = new HashMap<>();

		//初始化TitleBar
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		title = getIntent().getStringExtra("title");
		getTitleBar().initTitleText(title);

		// Mode 0 gets a back button and an "add friend" text button; the other modes get their own
		// buttons in the branches below.
		if (pageFlag == 0) {
			getTitleBar().initIBLeft(R.drawable.selector_btn_back, new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			getTitleBar().initTVRight("加好友", new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showAddFriendPage(Permission_FriendActivity.this);
				}
			});
		}
		else if (pageFlag == 1) {
			getTitleBar().initIBLeft(R.drawable.icon_corss_orange, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Permission_FriendActivity.this.finish();
				}
			});
			// Collects the ids of flagged friends in list order. The result code is 10 when the
			// title equals the permission_2 string and 11 otherwise, so the two permission lists
			// come back under different codes.
			getTitleBar().initIBRight(R.drawable.icon_tick, new OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> selectedFriendList = new ArrayList<>();
					for (int i = 0; i < selectedFlag.length; i++) {
						if (selectedFlag[i])
							selectedFriendList.add(friendList.get(i).getId());
					}
					Intent i = new Intent();
					i.putStringArrayListExtra("permissionList", selectedFriendList);
					if (title.equals(getString(R.string.permission_2)))
						setResult(10, i);
					else
						setResult(11, i);
					finish();
				}
			});
		}
		else if (pageFlag == 2) {
			getTitleBar().initIBLeft(R.drawable.selector_btn_back, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Permission_FriendActivity.this.finish();
				}
			});
			getTitleBar().initTVRight(getResources().getString(R.string.recommend), new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Same id collection as mode 1, but the ids are sent to the server instead of
					// being returned to the caller.
					ArrayList<String> selectedFriendList = new ArrayList<>();
					for (int i = 0; i < selectedFlag.length; i++) {
						if (selectedFlag[i])
							selectedFriendList.add(friendList.get(i).getId());
					}
					NetUtils<JsonBase> utils = new NetUtils<>(pd, Permission_FriendActivity.this);
					MyAjaxParams params = new MyAjaxParams();
					params.put("type", "wode");
					params.put("recommendationUid", getIntent().getStringExtra("recommendationUid"));
					// "targets" is the id list serialized as a JSON array string, for example
					// ["u1","u2"] when the first and third friends of three are flagged.
					params.put("targets",new Gson().toJson(selectedFriendList));
					utils.post("/v1/friends/" + SPTool.getUid(Permission_FriendActivity.this) + "/recommendations", params.getParamsJson(), new android.os.Handler() {
						// Runs whenever the request handler is called and does not read msg.obj;
						// it always returns result code 1 with isRecommend set to true and closes
						// the page.
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							Intent intent = new Intent();
							intent.putExtra("isRecommend", true);
							setResult(1, intent);
							finish();
						}
					}, JsonBase.class);
				}
			});
		}
		else if (pageFlag == 3) {
			getTitleBar().initIBLeft(R.drawable.selector_btn_back, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Permission_FriendActivity.this.finish();
				}
			});
		}


		// inflater must exist before the header is inflated here and before the search footer is
		// built later; findViews needs the content layout to be set first.
		inflater = LayoutInflater.from(this);
		setContentLayout(R.layout.activity_myfriend);

		header = (RelativeLayout) inflater.inflate(R.layout.header_friendlist, null);

		findViews();

		friendList = new ArrayList<>();
		// selectedFlag is still empty here; getView reads the activity field rather than this
		// argument, so it sees the array that is created once the friend list loads.
		adapter = new MyFriendListAdapter(this, selectedFlag, friendList,pageFlag);
		String uid = SPTool.getString(this, "uid", "");
		NetUtils<FriendResult> util = new NetUtils<FriendResult>(pd, this);
		// Modes 0 to 2 load the signed-in user's friendships by the stored uid; mode 3 loads those
		// of the "friendUid" passed in the intent.
		if(pageFlag != 3) {
			util.get(String.format("/v1/friends/%s/friendships", uid), null, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					FriendResult fr = (FriendResult) msg.obj;
					// friendList is refilled in place rather than replaced, because the adapter
					// and the search code hold this same list object.
					if (fr != null && fr.getCode().equals("OK")) {
						friendList.clear();
						friendList.addAll((ArrayList<Friend>) fr.getFriends());
						selectedFlag = new boolean[friendList.size()];
						for (int i = 0; i < selectedFlag.length; i++)
							selectedFlag[i] = false;
						// Sorting must come before the index is built: the index records only the
						// first row of each letter group, which relies on friends with the same
						// first character being next to each other.
						WodeUtil.sortFriendListByFristChar(Permission_FriendActivity.this, friendList);

						addHeader();

						// 保存好友列表到本地
						new Thread() {
							@Override
							public void run() {
								WDContact wdContact = new WDContact();
								List<Contact> contactList = new ArrayList<>();
								for (int i = 0; i < friendList.size(); i++)
									contactList.add(new Contact(friendList.get(i).getId(), friendList.get(i).getAvatarUrl(), friendList.get(i).getNickname()));
								wdContact.setResult(contactList);
								WodeApp.getInstance().saveFriendList(wdContact);

								aIndex.clear();
								selections = new String[friendList.size()];
								for (int i = 0; i < friendList.size(); i++) {
									String curname = String.valueOf(friendList.get(i).getFirstChar());
									String pername = (i - 1 >= 0 ? String.valueOf(friendList.get(i - 1).getFirstChar()) : " ");
									if (!curname.equals(pername)) {
										String name = String.valueOf(friendList.get(i).getFirstChar());
										aIndex.put(name, i);
										selections[i] = name;
									}
								}
							}
						}.start();
					} else
						addHeader();

					// The adapter is attached only once the response has arrived, whether or not
					// it succeeded.
					myFriendLV.setAdapter(adapter);
				}
			}, FriendResult.class, false, true, true);
		}else{
			// Mode 3 uses the same success path but adds no header and does not save the list
			// locally.
			util.get(String.format("/v1/friends/%s/friendships", getIntent().getStringExtra("friendUid")), null, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					FriendResult fr = (FriendResult) msg.obj;
					if (fr != null && fr.getCode().equals("OK")) {
						friendList.clear();
						friendList.addAll((ArrayList<Friend>) fr.getFriends());
						selectedFlag = new boolean[friendList.size()];
						for (int i = 0; i < selectedFlag.length; i++)
							selectedFlag[i] = false;
						WodeUtil.sortFriendListByFristChar(Permission_FriendActivity.this, friendList);

						// 建立首字母索引
						new Thread() {
							@Override
							public void run() {

								aIndex.clear();
								selections = new String[friendList.size()];
								for (int i = 0; i < friendList.size(); i++) {
									String curname = String.valueOf(friendList.get(i).getFirstChar());
									String pername = (i - 1 >= 0 ? String.valueOf(friendList.get(i - 1).getFirstChar()) : " ");
									if (!curname.equals(pername)) {
										String name = String.valueOf(friendList.get(i).getFirstChar());
										aIndex.put(name, i);
										selections[i] = name;
									}
								}
							}
						}.start();
					}

					myFriendLV.setAdapter(adapter);
				}
			}, FriendResult.class);
		}
		// Mode 0 subtracts 1 from the list position because the header occupies position 0; for
		// example, tapping position 3 opens friendList.get(2).
		if (pageFlag == 0) {
			myFriendLV.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
					UIHelper.showUserInfoPage(Permission_FriendActivity.this, friendList.get(i - 1).getId(), 0, "发送动态选择好友");
				}
			});
			myFriendLV.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// The system friend gets no delete menu. The long press is always consumed
					// (true), so no normal click follows it.
					if (!friendList.get(position - 1).getId().equals(INI.SYSTEM_FRIEND_ID)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(Permission_FriendActivity.this);
						builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, Permission_FriendActivity.this);
								// The response handler does not check the result: it removes the
								// row at position - 1, re-adds the header and redraws.
								util.delete("/v1/friends/" + SPTool.getUid(Permission_FriendActivity.this) + "/friendships/" + friendList.get(position - 1).getId(), null, new android.os.Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										LogWrapper.e("--Permission_FriendList--", "删除好友成功!");
										friendList.remove(position - 1);
										addHeader();
										adapter.notifyDataSetChanged();
									}
								}, JsonBase.class);
							}
						}).show();
					}
					return true;
				}
			});
		} else if (pageFlag == 1 || pageFlag == 2) {
			// Modes 1 and 2 have no header, so the position indexes friendList and selectedFlag
			// directly; each tap toggles that friend's check mark.
			myFriendLV.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
					selectedFlag[i] = !selectedFlag[i];
					addHeader();
					adapter.notifyDataSetChanged();
				}
			});
		} else if (pageFlag == 3) {
			// Mode 3 also has no header, so the position is used as the friendList index
			// unchanged.
			myFriendLV.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
					UIHelper.showUserInfoPage(Permission_FriendActivity.this, friendList.get(i).getId(), 0, "发送动态选择好友");
				}
			});
		}


		// searchList is created after findViews has registered the TextWatcher; it is first read
		// only when the search text changes.
		searchList = new ArrayList<Friend>();
		overlayThread = new OverlayThread();
		initOverlay();

		//融云新消息广播
		if (!isRegisted) {
			IntentFilter filter4 = new IntentFilter();
			filter4.addAction("im.wode.wode.rongyun.newmessage");
			registerReceiver(rongyunNewMsgReceiver, filter4);
			IntentFilter filter5 = new IntentFilter();
			filter5.addAction("im.wode.wode.updateUserAliasReceiver");
			registerReceiver(updateUserAliasReceiver, filter5);
			isRegisted = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		if (isRegisted) {
			unregisterReceiver(rongyunNewMsgReceiver);
			unregisterReceiver(updateUserAliasReceiver);
			isRegisted = false;
		}
	}

	private boolean isRegisted = false;
	/**
	 * Redraws the rows so that names fetched through getAliasByUid show any changed alias.
	 */
	private UpdateUserAliasReceiver updateUserAliasReceiver = new UpdateUserAliasReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			LogWrapper.e("Permission_Friend", "收到好友备注修改");
			adapter.notifyDataSetChanged();


		}
	};// 好友备注修改广播,立即更新好友列表
	RongYunNewMsgReceiver rongyunNewMsgReceiver = new RongYunNewMsgReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			LogWrapper.e("MainPageActivity", "收到新的融云消息,共" + intent.getIntExtra("rongCloud_newMsg", 0) + "未读消息");
			// The badge exists only after addHeader has run in mode 0, hence the null check; a
			// count of 0 or a missing extra hides it.
			if (INI.OPEN_IM && unreadcountBV != null) {
				int unreadCount = intent.getIntExtra("rongCloud_newMsg", 0);
				if (unreadCount > 0) {
					unreadcountBV.setText(unreadCount + "");
					unreadcountBV.setVisibility(View.VISIBLE);
				} else {
					unreadcountBV.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * The letter overlay is added as a separate window that cannot be touched or focused, so
	 * touches pass through to the list beneath. It starts invisible and is removed in onDestroy.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		if (overlay.getParent() == null) {
			windowManager.addView(overlay, lp);
		} else {
			LogWrapper.e("Permission_FriendActivity", "----已添加----");
		}
	}

	/**
	 * Not a separate thread: it is posted to the UI handler and hides the overlay 800 ms after the
	 * last letter touch.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Header row for mode 0, inflated in onCreate and attached and detached by addHeader.
	 */
	RelativeLayout header;

	private void findViews() {
		layout_friend = (RelativeLayout) findViewById(R.id.layout_friend);
		myFriendLV = (ListView) findViewById(R.id.myFriendListView);

		et_searchkey = (EditText) findViewById(R.id.et_search);
		btn_cancel = (Button) findViewById(R.id.btn_search);
		btn_cancel.setText("取消");

		letterLV = (MyLetterListView) findViewById(R.id.friendLetterLV);

		searchLV = (ListView) findViewById(R.id.search_lv);
		// Only afterTextChanged does work; it rebuilds the search results and the footer row on
		// every edit.
		et_searchkey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Whitespace-only text counts as empty and switches back to the full list.
				if (s.toString().trim().length() > 0) {
					search(s.toString());
					if (searchList != null) {
						searchLV.setVisibility(View.VISIBLE);
						layout_friend.setVisibility(View.INVISIBLE);
					}
				} else {
					searchLV.setVisibility(View.GONE);
					layout_friend.setVisibility(View.VISIBLE);
				}
				// The footer view is created once and reused. It is removed before being added
				// again, so the search list holds at most one footer, and it is added before
				// setAdapter.
				if (footerItem == null) {
					footerItem = (RelativeLayout) inflater.inflate(
							R.layout.item_contact_im, null);
				}
				if (searchLV.getFooterViewsCount() > 0) {
					searchLV.removeFooterView(footerItem);
				}
				((CircleImageView) footerItem.findViewById(R.id.contact_avatar)).setImageResource(R.drawable.icon_search);
				TextView tv = (TextView) footerItem
						.findViewById(R.id.contact_nickname);
				tv.setSingleLine(false);
				tv.setText("在网络中查找 “" + et_searchkey.getText().toString() + "”");
				tv.setTextColor(getResources().getColor(R.color.orange_text));
				searchLV.addFooterView(footerItem);
				searchLV.setAdapter(new SearchLVAdapter());
				// Tapping the footer starts an online search using the current contents of the
				// search box.
				footerItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						WodeUtil.searchFriendOnLine(Permission_FriendActivity.this, pd, et_searchkey);
					}

				});
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchLV.setVisibility(View.GONE);
				layout_friend.setVisibility(View.VISIBLE);
				et_searchkey.setText("");
				new CommTool().hideKeyBoard(Permission_FriendActivity.this, et_searchkey);
			}
		});
		// In modes 0 and 3 a result opens the profile. In modes 1 and 2 it closes the search and
		// marks the matching friend in the full list.
		searchLV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (pageFlag == 0 || pageFlag == 3) {
					UIHelper.showUserInfoPage(Permission_FriendActivity.this, searchList.get(position).getId(), 0, "发送动态选择好友");
				} else {
					searchLV.setVisibility(View.GONE);
					layout_friend.setVisibility(View.VISIBLE);
					et_searchkey.setText("");
					new CommTool().hideKeyBoard(Permission_FriendActivity.this, et_searchkey);
					// Finds the friend in friendList by id, sets its flag (always to true, never
					// toggled off) and scrolls to it; setting the adapter again redraws the check
					// marks.
					for (int i = 0; i < friendList.size(); i++) {
						if (friendList.get(i).getId().equals(searchList.get(position).getId())) {
							selectedFlag[i] = true;
							myFriendLV.setSelection(i);
							break;
						}
					}
					addHeader();
					myFriendLV.setAdapter(adapter);
				}

			}
		});
		RelativeLayout layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		layout_search.setFocusable(true);
		layout_search.setFocusableInTouchMode(true);
		et_searchkey.setHint("查找");


		// The letter's first index from aIndex is shifted by the header count. Example: with one
		// header and aIndex {A:0, B:2}, touching "B" selects row 3 and shows "B".
		letterLV.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (aIndex.get(s) != null) {
					int position = aIndex.get(s);
					myFriendLV.setSelection(position + myFriendLV.getHeaderViewsCount());
					overlay.setText(selections[position]);
					overlay.setVisibility(View.VISIBLE);
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 800);
				} else {
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 800);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Applies changes returned from the friend settings page in mode 0. "position" is a
		// friendList index, and -1 means nothing changed; a deletion removes the row, otherwise
		// the returned Friend replaces it.
		if (pageFlag == 0 && intent != null) {
			//接收FriendSettingActivity删除好友,或修改好友后的返回信息
			int position = intent.getIntExtra("position", -1);
			if (position != -1) {
				boolean isDelete = intent.getBooleanExtra("isDelete", false);
				if (isDelete) {
					friendList.remove(position);
				} else {
					Friend friend = (Friend) intent.getSerializableExtra("friend");
					if (friend != null)
						friendList.set(position, friend);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 按备注名搜索好友
	 */
	public List<Friend> search(String key) {
		// Rebuilds the shared searchList from each friend's alias, or nickname, as returned by
		// getAliasByUid; SearchLVAdapter reads the same list.
		searchList.clear();
		if (friendList != null) {
			for (int i = 0; i < friendList.size(); i++) {


				String aliasName = WodeApp.getInstance().getAliasByUid(friendList.get(i).getId(), friendList.get(i).getNickname());
				if (aliasName != null) {
					// The key is tried in all-lower and all-upper case only; for example, "li"
					// matches an alias containing "li" or "LI".
					if (aliasName.contains(key.toLowerCase()) || aliasName.contains(key.toUpperCase())) {
						searchList.add(friendList.get(i));
					}
				}
			}
			return searchList;
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// Receives clicks from the two header rows that addHeader registers against this activity.
		switch (v.getId()) {
			case R.id.layout_im_news:
				RongIM.getInstance().startConversationList(Permission_FriendActivity.this);
				break;
			case R.id.layout_friend_req:
				UIHelper.showFriendRequestPage(Permission_FriendActivity.this);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新融云未读消息数
		if (unreadcountBV != null) {
			try {
				int unreadCount = RongIM.getInstance().getTotalUnreadCount();
				if (unreadCount > 0) {
					unreadcountBV.setText(unreadCount + "");
					unreadcountBV.setVisibility(View.VISIBLE);
				} else {
					unreadcountBV.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				WodeUtil.initRongYun(Permission_FriendActivity.this);
			}

		}
	}

	/**
	 * 添加Header
	 */
	private void addHeader() {
		// Runs only in mode 0. Removing the header before adding it keeps a single header row, so
		// the click offset of 1 stays correct after repeated calls.
		if (pageFlag == 0) {
			if (myFriendLV.getHeaderViewsCount() > 0)
				myFriendLV.removeHeaderView(header);
			//动态添加头部
			myFriendLV.addHeaderView(header);
			//动态添加头部内容
			layout_friend_req = (RelativeLayout) header.findViewById(R.id.layout_friend_req);
			layout_friend_req.setOnClickListener(this);
			layout_im_news = (RelativeLayout) header.findViewById(R.id.layout_im_news);
			layout_im_news.setOnClickListener(this);
			unreadcountBV = (BadgeView) header.findViewById(R.id.unreadcountBV);
			// With IM off, the unread count is not read and the IM row is hidden below.
			if (INI.OPEN_IM) {
				try {
					int unreadCount = RongIM.getInstance().getTotalUnreadCount();
					if (unreadCount > 0) {
						unreadcountBV.setText(unreadCount + "");
						unreadcountBV.setVisibility(View.VISIBLE);
					} else {
						unreadcountBV.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					WodeUtil.initRongYun(this);
				}
			}


			if (INI.OPEN_IM) {
				layout_im_news.setVisibility(View.VISIBLE);
			} else {
				layout_im_news.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Renders friendList rows; in modes 1 and 2 a check mark is shown for each friend flagged in
	 * the activity's selectedFlag.
	 */
	class MyFriendListAdapter extends BaseAdapter {
		private boolean[] selelctFlag;
		private Context mContext;
		private List<Friend> friendList;
		LayoutInflater inflater;
		private int pageFlag = 0;
		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;

		public MyFriendListAdapter(Context context, boolean[] selectFlag, List<Friend> friendList, int pageFlag) {
			this.selelctFlag = selectFlag;
			mContext = context;
			this.friendList = friendList;
			this.pageFlag = pageFlag;
			this.inflater = LayoutInflater.from(context);
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[friendList.size()];

			for (int i = 0; i < friendList.size(); i++) {
				// 当前汉语拼音首字母
				Friend friend = friendList.get(i);
				char currentStr = friend.getFirstChar();
				// 上一个汉语拼音首字母，如果不存在为“ ”
				char previewStr = (i - 1) >= 0 ? friendList.get(i - 1)
						.getFirstChar() : ' ';
				if (previewStr != currentStr) {
					String name = "" + friend.getFirstChar();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses recycled rows through a ViewHolder. The row layout depends on INI.OPEN_IM, and
		 * bt_im is looked up and bound only when IM is on.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				if (INI.OPEN_IM) {
					convertView = inflater.inflate(R.layout.item_contact_im, null);
				} else {
					convertView = inflater.inflate(R.layout.item_contact_noim, null);
				}
				holder = new ViewHolder();
				holder.image = (CircleImageView) convertView.findViewById(R.id.contact_avatar);
				holder.nameTv = (TextView) convertView.findViewById(R.id.contact_nickname);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.bt_more = (ImageView) convertView.findViewById(R.id.bt_more);
				holder.selectedFlagIV = (ImageView) convertView.findViewById(R.id.contact_select_flag);
				if (INI.OPEN_IM) {
					holder.bt_im = (ImageView) convertView.findViewById(R.id.contact_bt_im);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//设置每一个的数据
			final Friend friend = friendList.get(position);
			String url = friend.getAvatarUrl();
			ImageUtils.displayAdapterPicasso(mContext, holder.image, url);
			holder.nameTv.setText(WodeApp.getInstance().getAliasByUid(friend.getId(), friend.getNickname()));

			//多选
			if (pageFlag == 1 || pageFlag == 2) {
				// Before the first load the flag array is empty, so every check mark stays hidden
				// instead of indexing past the array's end.
				if (selectedFlag == null || selectedFlag.length <= position)
					holder.selectedFlagIV.setVisibility(View.INVISIBLE);
				else {
					if (selectedFlag[position])
						holder.selectedFlagIV.setVisibility(View.VISIBLE);
					else
						holder.selectedFlagIV.setVisibility(View.INVISIBLE);
				}
			} else
				holder.selectedFlagIV.setVisibility(View.INVISIBLE);

			holder.bt_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!friend.getId().equals(INI.SYSTEM_FRIEND_ID)) {
						// The row position passed here is a friendList index; the settings page
						// returns it to onActivityResult.
						UIHelper.showFriendSettingActivity(Permission_FriendActivity.this, friend, position);
					}
				}
			});
			if (INI.OPEN_IM) {
				// Opens a private chat under the friend's alias and installs a listener: tapping
				// an avatar opens that user's profile, and tapping a location message opens
				// LocationActivity; both return false.
				holder.bt_im.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						RongIM.getInstance().startPrivateChat(mContext, friend.getId()
								, WodeApp.getInstance().getAliasByUid(friend.getId(), friend.getNickname()));
						RongIM.getInstance().setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
							@Override
							public boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType, RongIMClient.UserInfo userInfo) {

								UIHelper.showUserInfoPage(
										mContext, userInfo.getUserId(),
										0, "发送动态选择好友");
								return false;
							}

							@Override
							public boolean onClickMessage(Context context, RongIMClient.Message message) {
								if (message.getContent() instanceof LocationMessage) {
									Intent intent = new Intent(mContext, LocationActivity.class);
									intent.putExtra("location", message.getContent());
									mContext.startActivity(intent);
								}
								return false;
							}
						});
					}
				});

				if (pageFlag == 0) {
					holder.bt_im.setVisibility(View.VISIBLE);
				} else {
					holder.bt_im.setVisibility(View.GONE);
				}
			}

			// The letter label shows only on the first row of each group. For first characters A,
			// A, B, rows 0 and 2 show a letter and row 1 hides it.
			String currentStr = "" + friendList.get(position).getFirstChar();
			String previewStr = (position - 1) >= 0 ? "" + friendList.get(position - 1).getFirstChar() : " ";

			if (!previewStr.equals(currentStr)) {
				holder.alpha.setText(currentStr);
				holder.alpha.setVisibility(View.VISIBLE);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Footer row of the search list that offers an online search for the typed text; built lazily
	 * in the TextWatcher.
	 */
	RelativeLayout footerItem;


	/**
	 * Shared by both adapters. Search rows never set alpha or selectedFlagIV, and bt_im stays null
	 * when IM is off.
	 */
	private class ViewHolder {
		TextView alpha;
		ImageView bt_im;
		ImageView bt_more, selectedFlagIV;
		CircleImageView image;
		TextView nameTv;

	}

	/**
	 * Renders searchList, which search() fills; it is created again on every text change.
	 */
	class SearchLVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchList.size();
		}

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
			final ViewHolder holder;
			if (convertView == null) {
				if (INI.OPEN_IM) {
					convertView = inflater.inflate(R.layout.item_contact_im, null);
				} else {
					convertView = inflater.inflate(R.layout.item_contact_noim, null);
				}
				holder = new ViewHolder();
				holder.image = (CircleImageView) convertView.findViewById(R.id.contact_avatar);
				holder.nameTv = (TextView) convertView.findViewById(R.id.contact_nickname);
				holder.bt_more = (ImageView) convertView.findViewById(R.id.bt_more);
				if (INI.OPEN_IM) {
					holder.bt_im = (ImageView) convertView.findViewById(R.id.contact_bt_im);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Friend friend = searchList.get(position);
			String url = friend.getAvatarUrl();
			// Backslashes are stripped from the avatar URL, and then "!108" is appended before
			// Picasso loads it, with the default avatar as placeholder and error image.
			if (url != null) {
				url = url.replace("\\", "");
			}
			if (!StringUtils.isBlank(url)) {
				url = url.replace("\\", "");
			}


			Picasso.with(Permission_FriendActivity.this).load(url + "!108").error(R.drawable.avatar_default).placeholder(R.drawable.avatar_default).into(holder.image);
			holder.nameTv.setText(WodeApp.getInstance().getAliasByUid(friend.getId(), friend.getNickname()));
			if (INI.OPEN_IM) {
				holder.bt_im.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						WodeUtil.startRYPrivateChat(Permission_FriendActivity.this, friend.getId(), WodeApp.getInstance().getAliasByUid(friend.getId(), friend.getNickname()));

					}


				});
				if (pageFlag == 0) {
					holder.bt_im.setVisibility(View.VISIBLE);
				} else {
					holder.bt_im.setVisibility(View.GONE);
				}

			}


			holder.bt_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!friend.getId().equals(INI.SYSTEM_FRIEND_ID)) {
						// indexOf turns the search row into its friendList index, so
						// onActivityResult updates the right entry in the full list.
						UIHelper.showFriendSettingActivity(Permission_FriendActivity.this, friend, friendList.indexOf(friend));
					}
				}
			});

			// Mirrors the searchLV item click, but in modes 1 and 2 it only notifies this search
			// adapter rather than re-setting the friend list's adapter.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pageFlag == 0 || pageFlag == 3) {
						UIHelper.showUserInfoPage(Permission_FriendActivity.this, searchList.get(position).getId(), 0, "发送动态选择好友");
					} else {
						searchLV.setVisibility(View.GONE);
						layout_friend.setVisibility(View.VISIBLE);
						et_searchkey.setText("");
						new CommTool().hideKeyBoard(Permission_FriendActivity.this, et_searchkey);
						for (int i = 0; i < friendList.size(); i++) {
							if (friendList.get(i).getId().equals(searchList.get(position).getId())) {
								selectedFlag[i] = true;
								myFriendLV.setSelection(i);
								break;
							}
						}
						notifyDataSetChanged();
					}

				}
			});
			return convertView;
		}
	}
}
