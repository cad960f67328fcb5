/*
 * Lets the user pick people to mention from three tabbed lists (app friends, weibo contacts and
 * phone contacts) and returns the picks to the caller. Clicking a tab shows its layout. The first
 * time that tab's list is empty, the click fetches the list from the server, sorts it by first
 * character, builds a letter-to-position index and installs a ContactAdapter. Tapping a row
 * toggles a checked flag on its DataItem, and IDs passed in as "mentionIDs" start checked. A side
 * letter bar scrolls the visible list through the index and flashes the letter in a floating
 * overlay window, which OverlayThread hides again. The tick button gathers checked rows from all
 * three lists into Mention objects and finishes with result code 9.
 */
package im.wode.wode.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Contact;
import im.wode.wode.bean.DataItem;
import im.wode.wode.bean.Mention;
import im.wode.wode.bean.WDContact;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.MyLetterListView;
import im.wode.wode.widget.MyLetterListView.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The activity is itself the click listener for the three tab labels; onClick switches on the view
 * id.
 */
public class ContactsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Tab labels; the selected one is drawn orange and the other two black.
	 */
	private TextView tab_wode;
	private TextView tab_weibo;
	private TextView tab_contact;

	/**
	 * One container per tab, each holding a list and its letter bar; every tab click leaves
	 * exactly one of them VISIBLE and the others GONE.
	 */
	private RelativeLayout wode_layout;
	private RelativeLayout weibo_layout;
	private RelativeLayout contact_layout;

	private MyLetterListView wode_LetterLV;
	private MyLetterListView weibo_LetterLV;
	private MyLetterListView contact_LetterLV;

	private ListView wode_LV;
	private ListView weibo_LV;
	private ListView contact_LV;

	/**
	 * Row models per tab. Each starts as an empty list in onCreate and is replaced by a fresh list
	 * when its fetch returns contacts, so an empty list means the tab has not loaded yet.
	 */
	private ArrayList<DataItem> dataListWode;
	private ArrayList<DataItem> dataListWeibo;
	private ArrayList<DataItem> dataListContact;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private TextView overlay;// 对话框首字母textview
	private OverlayThread overlayThread;// 隐藏首字母对话框
	/**
	 * Created along with the activity on the main thread, so the delayed hides it posts run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();// 延时隐藏首字母对话框
	private LayoutInflater inflater;
	private FinalBitmap fb;
	/**
	 * Also read by ContactAdapter.getView to choose which name to show, so it reflects the tab
	 * clicked last.
	 */
	private int flag = 0;// 0:wode,1:weibo,2:contact
	/**
	 * IDs to pre-check, taken from the "mentionIDs" extra; null when the extra is absent, which
	 * isMentioned treats as no matches.
	 */
	private String[] mentionIDs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_contacts);

		// The letter-bar listeners call get on these maps, so the maps must exist before any
		// touch; the matching selections arrays stay null until a load succeeds.
		aIndex_wode = new HashMap<>();
		aIndex_contact = new HashMap<>();
		aIndex_weibo = new HashMap<>();

		Intent intent = getIntent();
		mentionIDs = intent.getStringArrayExtra("mentionIDs");

		getTitleBar().initTitleText(R.string.contact_title);

		getTitleBar().initIBLeft(R.drawable.icon_corss_orange,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes without setResult, so the caller gets the default cancelled
						// result.
						finish();
					}
				});

		getTitleBar().initIBRight(R.drawable.icon_tick,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the three list fields at click time, so it sees lists that later
						// loads have replaced; a tab that has not loaded is empty and adds
						// nothing.
						ArrayList<Mention> mentionList = new ArrayList<Mention>();
						for (int i = 0; i < dataListWode.size(); i++) {
							if (dataListWode.get(i).isChecked()) {
								Contact contact = dataListWode.get(i).getContact();
								// App friends are mentioned by user id and nickname with the fixed
								// type "wode"; the other two tabs use the contact value, the
								// contact name and the contact's own type.
								Mention mention = new Mention(contact.getId(), contact.getNickname(), "wode");
								mentionList.add(mention);
							}
						}
						for (int i = 0; i < dataListWeibo.size(); i++) {
							if (dataListWeibo.get(i).isChecked()) {
								Contact contact = dataListWeibo.get(i).getContact();
								Mention mention = new Mention(contact.getContact(), contact.getContactName(), contact.getType());
								mentionList.add(mention);
							}
						}
						for (int i = 0; i < dataListContact.size(); i++) {
							if (dataListContact.get(i).isChecked()) {
								Contact contact = dataListContact.get(i).getContact();
								Mention mention = new Mention(contact.getContact(), contact.getContactName(), contact.getType());
								mentionList.add(mention);
							}
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("mentionList", mentionList);
						intent.putExtras(bundle);
						// Result code 9 carries the picks under the "mentionList" key, delivered
						// to the starting activity's onActivityResult.
						setResult(9, intent);
						finish();
					}
				});

		findViews();

		dataListWode = new ArrayList<DataItem>();
		dataListWeibo = new ArrayList<DataItem>();
		dataListContact = new ArrayList<DataItem>();
		inflater = LayoutInflater.from(this);
		fb = FinalBitmap.create(this);
		// Selects the first tab by hand. This relies on findViews and the three empty lists above,
		// because onClick reads both and starts the first fetch.
		onClick(tab_wode);

	}

	private void findViews() {
		// -----初始化查找View控件
		wode_layout = (RelativeLayout) findViewById(R.id.layout_wodefriend);
		weibo_layout = (RelativeLayout) findViewById(R.id.layout_weibofriend);
		contact_layout = (RelativeLayout) findViewById(R.id.layout_contactfriend);
		wode_LetterLV = (MyLetterListView) findViewById(R.id.wode_LetterLV);
		weibo_LetterLV = (MyLetterListView) findViewById(R.id.weibo_LetterLV);
		contact_LetterLV = (MyLetterListView) findViewById(R.id.contact_LetterLV);
		wode_LV = (ListView) findViewById(R.id.lv_wodefriend);
		weibo_LV = (ListView) findViewById(R.id.lv_weibofriend);
		contact_LV = (ListView) findViewById(R.id.lv_contactfriend);
		// Click positions index straight into dataListWode because that same list backs the
		// adapter; a reload replaces both together.
		wode_LV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Toggles the row and redraws it.
				dataListWode.get(position).setChecked(!dataListWode.get(position).isChecked());
				((BaseAdapter) wode_LV.getAdapter()).notifyDataSetChanged();
			}
		});
		contact_LV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Same toggle as the friends list, applied to the phone contacts.
				dataListContact.get(position).setChecked(!dataListContact.get(position).isChecked());
				((BaseAdapter) contact_LV.getAdapter()).notifyDataSetChanged();
			}
		});
		weibo_LV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				dataListWeibo.get(position).setChecked(!dataListWeibo.get(position).isChecked());
				((BaseAdapter) weibo_LV.getAdapter()).notifyDataSetChanged();
			}
		});

		tab_wode = (TextView) findViewById(R.id.tv_wode);
		tab_weibo = (TextView) findViewById(R.id.tv_weibo);
		tab_contact = (TextView) findViewById(R.id.tv_contact);

		tab_wode.setOnClickListener(this);
		tab_weibo.setOnClickListener(this);
		tab_contact.setOnClickListener(this);

		wode_LetterLV
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// A letter found in the index scrolls the list to the first row with that
						// letter and shows the letter stored at that position. Any other letter
						// only flashes in the overlay, without scrolling. Example: sorted first
						// characters A, A, B give {A→0, B→2}; touching B selects row 2 and shows
						// selections_wode[2], "B", while touching C just shows "C".
						if (aIndex_wode.get(s) != null) {
							int position = aIndex_wode.get(s);
							wode_LV.setSelection(position);
							overlay.setText(selections_wode[position]);
							overlay.setVisibility(View.VISIBLE);
							// overlayThread is one shared Runnable, so removing pending posts
							// before each postDelayed restarts the 800 ms hide timer. Otherwise an
							// earlier post would hide the letter while the finger is still moving.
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
		contact_LetterLV
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// Same lookup as the friends bar, using the phone contacts' index and
						// section array.
						if (aIndex_contact.get(s) != null) {
							int position = aIndex_contact.get(s);
							contact_LV.setSelection(position);
							overlay.setText(selections_contact[position]);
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
		weibo_LetterLV
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// Same lookup again, over the weibo index and section array.
						if (aIndex_weibo.get(s) != null) {
							int position = aIndex_weibo.get(s);
							weibo_LV.setSelection(position);
							overlay.setText(selections_weibo[position]);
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
		// Both are built here, before any touch can reach the letter-bar listeners that use them.
		overlayThread = new OverlayThread();
		initOverlay();
	}

	private void initOverlay() {
		// 初始化首字母对话框
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent because it becomes its own window rather than part of the
		// activity layout.
		overlay = (TextView) inflater.inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A wrap-content application window that can take neither focus nor touches. It floats
		// over the lists while all input still reaches the letter bar beneath, and it stays
		// INVISIBLE until a letter is touched.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}

	/**
	 * Linear scan of mentionIDs using equals; returns false when the extra was absent. Friend rows
	 * pass the user id and the other tabs pass the contact value, matching what each tab stores in
	 * its Mention.
	 */
	private boolean isMentioned(String id) {
		if (mentionIDs != null) {
			for (int k = 0; k < mentionIDs.length; k++) {
				if (mentionIDs[k].equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Posted 800 ms after each letter touch; the next touch makes the overlay VISIBLE
			// again.
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case recolors the tabs, records flag and shows only its own layout. It fetches only
		// while its list is empty, so returning to a loaded tab keeps its checks and makes no
		// request.
		switch (v.getId()) {
			case R.id.tv_wode:
				tab_wode.setTextColor(this.getResources().getColor(R.color.orange));
				tab_weibo.setTextColor(this.getResources().getColor(R.color.black));
				tab_contact.setTextColor(this.getResources().getColor(R.color.black));
				flag = 0;

				wode_layout.setVisibility(View.VISIBLE);
				weibo_layout.setVisibility(View.GONE);
				contact_layout.setVisibility(View.GONE);
				if (dataListWode.size() == 0) {
					// Reads the saved user id, defaulting to an empty string, to build the friends
					// path.
					String uid = SPTool.getString(this, "uid", "");
					NetUtils<WDContact> utils = new NetUtils<WDContact>(pd, this);
					utils.get("/v1/friends/" + uid + "/friendships", null, new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							// Runs when the reply arrives, with msg.obj holding the parsed
							// WDContact. A null or empty result changes nothing, so the list stays
							// empty and the next click on this tab requests again.
							WDContact wdContact = (WDContact) msg.obj;
							ArrayList<Contact> wodeContactList = (ArrayList<Contact>) wdContact.getResult();
							if (wodeContactList != null && wodeContactList.size() > 0) {
								// Sorting groups equal first characters together, which the index
								// loop below depends on.
								WodeUtil.sortContactListByFristChar_nickname(wodeContactList);
								aIndex_wode.clear();
								selections_wode = new String[wodeContactList.size()];
								for (int i = 0; i < wodeContactList.size(); i++) {
									// Row 0 compares against a single space, so it starts a
									// section unless its own first character is a space. Later
									// rows start a section only when their first character differs
									// from the row before. selections_wode holds the letter at
									// each section start and null elsewhere.
									String curStr = ((i - 1 < 0) ? " " : String.valueOf(wodeContactList.get(i - 1).getFirstChar()));
									String curname = String.valueOf(wodeContactList.get(i).getFirstChar());
									if (!curname.equals(curStr)) {
										String name = String.valueOf(wodeContactList.get(i).getFirstChar());
										aIndex_wode.put(name, i);
										selections_wode[i] = name;
									}
								}
								// A fresh list is assigned rather than filling the old one; each
								// DataItem starts checked when its user id is among mentionIDs.
								dataListWode = new ArrayList<DataItem>();
								for (int i = 0; i < wodeContactList.size(); i++) {
									DataItem dataItem = new DataItem(wodeContactList
											.get(i), isMentioned(wodeContactList.get(i).getId()));
									dataListWode.add(dataItem);
								}

								wode_LV.setAdapter(new ContactAdapter(dataListWode, "wode"));
								((BaseAdapter) wode_LV.getAdapter()).notifyDataSetChanged();
								// The reply can arrive after the user has switched tabs, so the
								// friends layout is shown again only while flag still says
								// friends.
								if (flag == 0) wode_layout.setVisibility(View.VISIBLE);
								wode_LetterLV.setVisibility(View.VISIBLE);
							}
						}

						;
					}, WDContact.class, false, true);
				}
				break;
			case R.id.tv_weibo:
				tab_wode.setTextColor(this.getResources().getColor(R.color.black));
				tab_weibo.setTextColor(this.getResources().getColor(R.color.orange));
				tab_contact.setTextColor(this.getResources().getColor(R.color.black));
				flag = 1;
				wode_layout.setVisibility(View.GONE);
				weibo_layout.setVisibility(View.VISIBLE);
				contact_layout.setVisibility(View.GONE);
				if (dataListWeibo.size() == 0) {
					String uid = SPTool.getString(this, "uid", "");
					NetUtils<WDContact> utils = new NetUtils<WDContact>(pd, this);
					// Weibo contacts come from the contacts path with type=weibo and are indexed
					// the same way as friends.
					utils.get("/v1/friends/" + uid + "/contacts?type=weibo", null, new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							WDContact wdContact = (WDContact) msg.obj;
							ArrayList<Contact> weiboContactList = (ArrayList<Contact>) wdContact.getResult();
							if (weiboContactList != null && weiboContactList.size() > 0) {
								WodeUtil.sortContactListByFristChar_nickname(weiboContactList);
								aIndex_weibo.clear();
								selections_weibo = new String[weiboContactList.size()];
								for (int i = 0; i < weiboContactList.size(); i++) {
									String curStr = ((i - 1 < 0) ? " " : String
											.valueOf(weiboContactList.get(i - 1).getFirstChar()));
									String curname = String.valueOf(weiboContactList
											.get(i).getFirstChar());
									if (!curname.equals(curStr)) {
										String name = String.valueOf(weiboContactList
												.get(i).getFirstChar());
										aIndex_weibo.put(name, i);
										selections_weibo[i] = name;
									}
								}
								dataListWeibo = new ArrayList<DataItem>();
								for (int i = 0; i < weiboContactList.size(); i++) {
									DataItem wdata = new DataItem(weiboContactList
											.get(i), isMentioned(weiboContactList.get(i).getContact()));
									dataListWeibo.add(wdata);
								}
								weibo_LV.setAdapter(new ContactAdapter(dataListWeibo, "weibo"));
								((BaseAdapter) weibo_LV.getAdapter()).notifyDataSetChanged();
								weibo_LetterLV.setVisibility(View.VISIBLE);
							}
						}

						;
					}, WDContact.class, false, true);
				}
				break;
			case R.id.tv_contact:
				tab_wode.setTextColor(this.getResources().getColor(R.color.black));
				tab_weibo.setTextColor(this.getResources().getColor(R.color.black));
				tab_contact.setTextColor(this.getResources().getColor(R.color.orange));
				flag = 2;
				wode_layout.setVisibility(View.GONE);
				weibo_layout.setVisibility(View.GONE);
				contact_layout.setVisibility(View.VISIBLE);
				if (dataListContact.size() == 0) {
					String uid = SPTool.getString(this, "uid", "");
					NetUtils<WDContact> utils = new NetUtils<WDContact>(pd, this);
					// Phone contacts use type=phone. They are sorted with
					// sortContactListByFristChar rather than the nickname variant used by the
					// other two tabs.
					utils.get("/v1/friends/" + uid + "/contacts?type=phone", null, new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							WDContact wdContact = (WDContact) msg.obj;
							ArrayList<Contact> contactContactList = (ArrayList<Contact>) wdContact.getResult();
							if (contactContactList != null && contactContactList.size() > 0) {
								WodeUtil.sortContactListByFristChar(contactContactList);
								aIndex_contact.clear();
								selections_contact = new String[contactContactList.size()];
								for (int i = 0; i < contactContactList.size(); i++) {
									String curStr = ((i - 1 < 0) ? " " : String
											.valueOf(contactContactList.get(i - 1).getFirstChar()));
									String curname = String.valueOf(contactContactList
											.get(i).getFirstChar());
									if (!curname.equals(curStr)) {
										String name = String.valueOf(contactContactList
												.get(i).getFirstChar());
										aIndex_contact.put(name, i);
										selections_contact[i] = name;
									}
								}
								dataListContact = new ArrayList<DataItem>();
								for (int i = 0; i < contactContactList.size(); i++) {
									DataItem wdata = new DataItem(contactContactList
											.get(i), isMentioned(contactContactList.get(i).getContact()));
									dataListContact.add(wdata);
								}
								contact_LV.setAdapter(new ContactAdapter(dataListContact, "contact"));
								((BaseAdapter) contact_LV.getAdapter()).notifyDataSetChanged();
								contact_LetterLV.setVisibility(View.VISIBLE);
							}
						}

						;
					}, WDContact.class, false, true);
				}
				break;
		}
	}

	/**
	 * Draws rows from the DataItem list it was built over, so row positions match the list the
	 * click listeners toggle.
	 */
	class ContactAdapter extends BaseAdapter {
		private String[] sections;
		private HashMap<String, Integer> alphaIndexer;

		private List<DataItem> list;

		/**
		 * Builds an adapter-local letter-to-position map and section array; the letter bars read
		 * the activity's aIndex and selections fields, which onClick fills.
		 */
		public ContactAdapter(List<DataItem> list, String type) {
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				Contact contact = list.get(i).getContact();
				String currentStr = contact.getFirstChar() + "";
				String previewStr = (i - 1) > 0 ? (list.get(i - 1).getContact()
						.getFirstChar() + "") : " ";
				if (!previewStr.equals(currentStr)) {
					String name = contact.getFirstChar() + "";
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled row views through the Holder tag. Every view in the holder is set on
			// each call, so a recycled row keeps nothing from the row it showed before.
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_contact_im, null);
				holder = new Holder();
				holder.avatarIV = (CircleImageView) convertView
						.findViewById(R.id.contact_avatar);
				holder.nicknameTV = (TextView) convertView
						.findViewById(R.id.contact_nickname);
				holder.selectedIV = (ImageView) convertView
						.findViewById(R.id.contact_select_flag);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			DataItem dataItem = list.get(position);
			Contact contact = dataItem.getContact();

			ImageUtils.displaySinglePicasso(ContactsActivity.this,holder.avatarIV, contact.getAvatarUrl());
			// The name source follows the activity-wide flag. Friend rows show getAliasByUid for
			// the user id and nickname; weibo and phone rows show the contact name.
			switch (flag) {
				case 0:// wode
					holder.nicknameTV.setText(WodeApp.getInstance().getAliasByUid(contact.getId(), contact.getNickname()));
					// Rows whose id is in mentionIDs are set checked once, when the list is loaded.
					break;
				case 1:// weibo
					holder.nicknameTV.setText(contact.getContactName());
					break;
				case 2:// contact
					holder.nicknameTV.setText(contact.getContactName());
					break;
			}
			// INVISIBLE rather than GONE keeps the tick's layout space either way.
			if (dataItem.isChecked()) {
				holder.selectedIV.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIV.setVisibility(View.INVISIBLE);
			}

			// A row shows its letter header when its first character differs from the row above,
			// and row 0 compares against a space. Example: first characters A, A, B show headers
			// on rows 0 and 2 and hide row 1's.
			String currentStr = dataItem.getContact().getFirstChar() + "";
			String previewStr = (position - 1) >= 0 ? (""
					+ list.get(position - 1).getContact().getFirstChar() + "") : " ";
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
	 * Cached child views of one row, stored as the row view's tag.
	 */
	class Holder {
		CircleImageView avatarIV;
		TextView nicknameTV;
		ImageView selectedIV;
		TextView alpha;
	}

	/**
	 * Per-tab section letters and letter-to-first-row maps, filled by that tab's load in onClick
	 * and read by its letter bar. The maps are created in onCreate, but the arrays stay null until
	 * a load returns contacts. The listeners index an array only after a map hit, which happens
	 * only once that tab has loaded.
	 */
	private String[] selections_wode = null;
	private HashMap<String, Integer> aIndex_wode = null;

	private String[] selections_contact = null;
	private HashMap<String, Integer> aIndex_contact = null;

	private String[] selections_weibo = null;
	private HashMap<String, Integer> aIndex_weibo = null;
}
