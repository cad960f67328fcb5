/*
 * Shows the photos of one favorites album in a draggable grid, loading them page by page from
 * /v1/favorites/photos and handing the final order, cover and name back to the caller when it
 * closes. onCreate reads the launch extras, registers the cover receiver and fires the first
 * request. handler2 then fills collectList, decides whether the viewer owns the album, and
 * installs the adapter, scroll listener and title-bar button. For the owner, index 0 of
 * collectList holds an add button with id "-1", so loops that skip it start at index 1.
 * onActivityResult handles detail deletions, picked images to upload, and delete or rename
 * requests; onFinish builds the result intent from the same list.
 */
package im.wode.wode.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;

import im.wode.wode.Adapters.CollectGridAdapter;
import im.wode.wode.R;
import im.wode.wode.abastrct.CustomETDialogListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.CollectItem;
import im.wode.wode.bean.CollectItem_Album;
import im.wode.wode.bean.Cover;
import im.wode.wode.bean.FileSign;
import im.wode.wode.bean.FilterItem;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.Permission;
import im.wode.wode.bean.REQ_SortItem;
import im.wode.wode.bean.RS_Collect;
import im.wode.wode.bean.SoundUpload;
import im.wode.wode.bean.WDCollectList_Album;
import im.wode.wode.bean.WDFeed;
import im.wode.wode.bean.WD_RS_Collect;
import im.wode.wode.broadreceiver.UpdateAlbumCoverReceiver;
import im.wode.wode.conf.INI;
import im.wode.wode.util.FileUploader;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageItemListContainer;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.OnRearrangeListener;
import im.wode.wode.widget.draggrid.DeleteBtn;
import im.wode.wode.widget.draggrid.DragGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册列表
 *
 */
public class CollectGridActivity extends BaseActivity {

	/**
	 * Grid with drag reordering and a delete drop target; dragging is switched off whenever the
	 * current uid differs from the album uid.
	 */
	private DragGridView gridview;
	/**
	 * Drop target handed to the grid; its background switches between the gray and red colours set
	 * in onCreate.
	 */
	private DeleteBtn deleteBtn;
	/** 数据list */
	private List<CollectItem> collectList;
	/** 收藏几id */
	private String groupId;
	/** 对应相册的type */
	private String type;
	/** 当前相册用 */
	private int pageOwner;
	/** 是否排序过 */
	private boolean isRearranged = false;
	/** 封面 */
	private Cover currCover;
	private ImageView rightBtn;
	/** 分享用 */
	private String shareUrl;

	private CollectGridAdapter adapter;
	private FinalBitmap fb;

	private LayoutInflater inflater;

	/** 当前相册uid */
	private String uid;

	/**
	 * Page size sent as the limit query parameter of every photo request.
	 */
	private int limit = 48;
	// 最后一条数据的sort
	private int lastReqSort = Integer.MAX_VALUE;

	/** 是否加在完所有数据 */
	private boolean isLoadAllData = false;
	/**
	 * Guards against overlapping page requests: set before each request and cleared at the top of
	 * handler2 whatever the response code.
	 */
	private boolean isLoading = false;

	// 是否是编辑状态
	private boolean isEditing = false;

	// 请求URL
	private String reqUrl;

	/** 编辑收藏夹Result */
	public static final int RESULT_EDIT_COLLECT_FOLDER = 544;

	/** 删除收藏夹ID */
	public static final int RESULT_DELETE_COLLECT_FOLDER = 547;

	/** 重命名ID */
	public static final int RESULT_RENAME_COLLECT_FOLDER = 548;

	/** 收藏清单详情删除Result */
	public static final int RESULT_COLLECT_DETAIL_DELETE = 18;
	/**
	 * Read from the launch extras only when the activity is not opened from the timeline; passed
	 * unchanged to the share page.
	 */
	private String coverUrl;
	/** 相册名称 */
	private String name;
	/** 本地图片选择路径 */
	private String[] imageArray;

	/** 哪个页面调转过来的 */
	private String from;

	/**
	 * Wires the grid and delete target, reads the extras, registers coverReceiver (unregistered in
	 * onDestroy) and starts the first page load while lastReqSort is still Integer.MAX_VALUE,
	 * which handler2 uses to recognise the first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_collectgrid);

		Intent intent = getIntent();

		gridview = (DragGridView) findViewById(R.id.collectGrid);
		gridview.setOnRearrangedListener(new OnRearrangeListener() {

			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Makes onFinish report isRearranged true; albumExchange then moves the entry in
				// collectList so the list order matches the grid.
				isRearranged = true;
				// 排序
				collectList.set(oldIndex, collectList.get(oldIndex));
				WodeUtil.albumExchange(collectList, oldIndex, newIndex);

			}
		});

		currCover = (Cover) intent.getSerializableExtra("cover");
		from = getIntent().getStringExtra("from");
		groupId = intent.getStringExtra("groupid");
		// With limit 48 and lastReqSort at its start value, the first request ends in
		// limit=48&from=2147483647.
		reqUrl = String.format("/v1/favorites/photos?gid=%s&limit=%s&from=%s",
				groupId, "" + limit, "" + lastReqSort);

		IntentFilter filter = new IntentFilter();
		filter.addAction("im.wode.wode.updatealbumcoverreceiver");
		// Receives cover choices made on another page; see coverReceiver.
		registerReceiver(coverReceiver, filter);

		// The from extra is required here. For any value other than "timeline", title, uid, type
		// and share data come from the extras; for the timeline they are filled later by handler2
		// from the response.
		if (!from.equals("timeline")) {
			shareUrl = intent.getStringExtra("shareUrl");
			coverUrl = intent.getStringExtra("coverUrl");
			name = intent.getStringExtra("title");
			uid = intent.getStringExtra("uid");
			type = intent.getStringExtra("type");
			getTitleBar().initTitleText(name);
		}

		// Gray while idle and red while touched, so the user can tell when a dragged item is over
		// the delete target.
		deleteBtn = (DeleteBtn) findViewById(R.id.deleteBtn);
		deleteBtn.setDefaultBGColor(getResources().getColor(
				R.color.collectionDeleteBtnGray));
		deleteBtn.setTouchedBGColor(getResources().getColor(
				R.color.collectionDeleteBtnRed));
		// 给DragGridView设置DeleteView
		gridview.setDeleteView(deleteBtn);
		rightBtn = (ImageView) findViewById(R.id.titlebar_rightbtn);

		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onFinish();
						finish();
					}
				});

		// Set before the request so the scroll listener cannot start a second load of the first
		// page while this one is pending.
		isLoading = true;
		// 加载相册页面
		if (from.equals("timeline")) {

			// Timeline entry: ownership is unknown until the response arrives, so handler2 sets
			// pageOwner and drag permission.
			NetUtils<WDCollectList_Album> utils = new NetUtils<WDCollectList_Album>(
					pd, this);
			utils.get(reqUrl, null, handler2, WDCollectList_Album.class,
					true, false);

		} else {
			// Ownership is taken from the uid extra here; handler2 sets it again from the response
			// uid, so it can change after the first page.
			String systemUid = SPTool.getUid(this);
			if (!systemUid.equals(uid)) {
				gridview.setCanDrag(false);
				pageOwner = 546;
			} else {

				pageOwner = 273;
			}

			NetUtils<WDCollectList_Album> utils = new NetUtils<WDCollectList_Album>(
					pd, this);
			utils.get(reqUrl, null, handler2, WDCollectList_Album.class,
					false, false);
		}

		inflater = LayoutInflater.from(this);

		fb = FinalBitmap.create(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result from the detail page: every item from index 1 onward whose id is absent from the
		// returned ids list is removed; index 0 is never examined.
		if (resultCode == RESULT_COLLECT_DETAIL_DELETE) {

			ArrayList<String> ids = data.getStringArrayListExtra("ids");

			int oldSize = collectList.size();

			for (int i = 1; i < collectList.size(); i++) {
				boolean delete = true;

				for (int j = 0; j < ids.size(); j++) {

					if (collectList.get(i).getId().equals(ids.get(j))) {
						delete = false;
					}
				}

				if (delete) {
					collectList.remove(i);
					// Stepping back keeps the element that shifted into slot i from being skipped.
					// Example: removing index 2 of [add, a, b, c] moves c to index 2, which is
					// checked next.
					i--;
				}
			}

			// Redraws only when something was actually removed.
			if (oldSize != collectList.size()) {

				((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
			}

			// Set even when nothing was removed, so onFinish reports a change after any return
			// from the detail page.
			isRearranged = true;

		} else if (resultCode == 7) {
			// Picked images: their file paths fill imageArray, FileUploader uploads them to
			// "favorites", and its handler receives the resulting FileSign list.
			ArrayList<FilterItem> filterList = (ArrayList<FilterItem>) data
					.getSerializableExtra("filterItems");

			if (filterList != null && filterList.size() > 0) {

				imageArray = new String[filterList.size()];
				for (int i = 0; i < filterList.size(); i++) {
					imageArray[i] = filterList.get(i).getFilterPath();
				}

				if (filterList != null && filterList.size() > 0) {

					LogWrapper.e("--CollectGridActivity--", "开始上传相册图片-------------");

					FileUploader uploader = new FileUploader(this, imageArray,
							new SoundUpload[] {}, "favorites",
							new Handler() {

								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);

									LogWrapper.e("--上传图片--", "上传成功--------------");

									List<FileSign> fileSignList = (List<FileSign>) msg.obj;

									// An empty or missing upload result ends the chain here:
									// nothing is collected and isRearranged stays unchanged.
									if (fileSignList != null && fileSignList.size() > 0) {

										List<String> sequence = new ArrayList<String>();

										for (int i = 0; i < fileSignList.size(); i++) {
											sequence.add(fileSignList.get(i)
													.getId());
										}

										// Adds the uploaded files to this group, then inserts each
										// returned item at index 1, right after the add button.
										// Each insert pushes earlier ones back, so results r0, r1
										// end up as [add, r1, r0, ...].
										WodeUtil.collect(CollectGridActivity.this, pd, uid, groupId,
												"image", sequence,
												"album", null,
												new Handler() {

													@Override
													public void handleMessage(
															Message msg) {
														super.handleMessage(msg);

														WD_RS_Collect wd_RS_Collect = (WD_RS_Collect) msg.obj;

														ArrayList<RS_Collect> result = (ArrayList<RS_Collect>) wd_RS_Collect
																.getResult();

														for (int i = 0; i < result
																.size(); i++) {

															collectList
																	.add(1,
																			new CollectItem(
																					result.get(
																							i)
																							.getId(),
																					result.get(
																							i)
																							.getGid(),
																					result.get(
																							i)
																							.getTarget(),
																					result
																							.get(i)
																							.getSort()));
														}

														((BaseAdapter) gridview
																.getAdapter())
																.notifyDataSetChanged();

														// 后台发布动态
														NetUtils<WDFeed> utils = new NetUtils<WDFeed>(
																null,
																CollectGridActivity.this);

														// Posts a feed entry for the update: texts holds the
														// album name, images holds one object whose id is
														// the file name of the first uploaded file's URL,
														// permission is type "deny" with an empty item list,
														// and source/sourceId point at this group.
														List<String> textList = new ArrayList<String>();
														textList.add(name);

														MyAjaxParams params = new MyAjaxParams();
														params.put("texts",
																new Gson()
																		.toJson(textList));

														JSONArray picJsonArray = new JSONArray();

														if (imageArray != null) {
															for (int i = 0; i < imageArray.length; i++) {
															}
														}

														JSONObject picObject = new JSONObject();
														try {
															picObject
																	.put("id",
																			FileUtils
																					.getFileName(fileSignList
																							.get(0)
																							.getUrl()));

															// Putting at index length() appends the object to
															// the end of the array.
															picJsonArray
																	.put(picJsonArray
																			.length(),
																			picObject);
														} catch (JSONException e) {
															e.printStackTrace();
														}

														params.put(
																"images",
																picJsonArray
																		.toString());

														Gson gson = new Gson();

														String permissionType = "deny";
														ArrayList<String> permissionList = new ArrayList<String>();

														Permission permission = new Permission();
														permission
																.setItem(permissionList);
														permission
																.setType(permissionType);
														String permissionStr = gson
																.toJson(permission);

														params.put("permission",
																permissionStr);

														params.put("source",
																"updateFavorites");

														params.put("sourceId",
																groupId);

														utils.post("/v1/feeds/",
																params.getParamsJson(),
																new Handler() {

																	@Override
																	public void handleMessage(
																			Message msg) {
																		super.handleMessage(msg);
																		// Only a success code sends the
																		// im.wode.wode.sendnewfeed broadcast; a failure is
																		// just logged.
																		if (msg.what == INI.MSG.SUCCESS_CODE) {
																			LogWrapper.e(
																					"相册更新",
																					"更新相册.后台发布动态成功");
																			// 通知动态更新
																			Intent i = new Intent();
																			i.setAction("im.wode.wode.sendnewfeed");
																			CollectGridActivity.this
																					.sendBroadcast(i);

																		} else {

																			LogWrapper.e(
																					"相册更新",
																					"更新相册.后台发布动态失败");
																		}

																	}
																}, WDFeed.class,
																true);
													}
												});

										// Set as soon as the collect request is sent, before its
										// response arrives.
										isRearranged = true;
									}
								}
							});

					// Starts the upload; the nested handlers above run in sequence as each step
					// answers.
					uploader.uploadFiles();
				}
			}

		} else if (resultCode == 74545) {

			// Asks for confirmation, then deletes the whole group; only on success does it return
			// RESULT_DELETE_COLLECT_FOLDER with the caller's position extra (-1 when absent) and
			// close.
			UIHelper.showCustomDialog(CollectGridActivity.this, "确认删除",
					"此操作会删除该收藏夹中所有资料\n包括图片、评论、赞等。", -1,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							NetUtils<JsonBase> util = new NetUtils<JsonBase>(
									pd, CollectGridActivity.this);

							util.delete("/v1/favorites/groups/" + groupId,
									null, new Handler() {

										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											if (msg.what != INI.MSG.SUCCESS_CODE) {
												return;
											}

											Intent i = new Intent();
											i.putExtra(
													"position",
													getIntent()
															.getIntExtra(
																	"position",
																	-1));
											setResult(
													RESULT_DELETE_COLLECT_FOLDER,
													i);

											finish();

										}
									}, JsonBase.class);

						}
					}, null);

		} else if (resultCode == 74547) {
			// The PUT carries the new name together with the current order of item ids. For the
			// owner, the add button at index 0 is left out, so [add, a, b] sends the sequence
			// ["a", "b"].
			UIHelper.showCustomETDialog(CollectGridActivity.this, "重命名",
					"输入新的收藏专辑名称", new CustomETDialogListener() {

						@Override
						public void onClick(final String etString) {
							NetUtils<JsonBase> util = new NetUtils<JsonBase>(
									pd, CollectGridActivity.this);

							JSONObject obj = new JSONObject();

							List<String> sequence = new ArrayList<String>();
							CollectItem item;
							if (pageOwner == 273) {
								for (int i = 1; i < collectList.size(); i++) {

									item = collectList.get(i);
									sequence.add(item.getId());
								}
							} else {
								for (int i = 0; i < collectList.size(); i++) {
									item = collectList.get(i);
									sequence.add(item.getId());
								}
							}

							try {
								JSONArray jArr = new JSONArray(sequence);
								obj.put("name", etString);
								obj.put("sequence", jArr);
							} catch (Exception e) {
								e.printStackTrace();
							}

							util.put("/v1/favorites/groups/" + groupId, obj,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											// The title and name change only after the server
											// confirms, so a failed request leaves the old name in
											// place.
											if (msg.what != INI.MSG.SUCCESS_CODE) {
												return;
											}
											MyToast.showText("更新成功");
											name = etString;
											getTitleBar().initTitleText(name);

										}
									}, JsonBase.class);

						}
					}, "专辑名称不能为空");

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogWrapper.e("--CollectGridActivity--", "onResume");

	}

	/**
	 * Back is handled on key down so onFinish sets the result before finishing, the same as the
	 * title-bar back button; other keys and key-up events go to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				onFinish();
				finish();
				return true;

			}

		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 列表结束
	 */
	private void onFinish() {

		// Only the owner returns a result; for other viewers setResult is never called here.
		if (pageOwner == 273) {
			Intent intent = new Intent();
			int resultCode = -1;
			// A size above 1 means at least one real photo besides the add button; otherwise no
			// cover, seq or sortList extras are added.
			if (collectList != null && collectList.size() > 1) {

				// 取第二项为封面
				if (currCover == null) {
					// A cover received through coverReceiver wins; otherwise the first real photo
					// at index 1 becomes the cover, and none is sent if that photo has no target.
					Cover cover = new Cover();
					if (collectList.get(1).getTarget() != null) {
						cover.setId(collectList.get(1).getTarget().getId());
						cover.setUrl(collectList.get(1).getTarget().getUrl());
						intent.putExtra("cover", cover);
					}

				} else {

					intent.putExtra("cover", currCover);
				}

				ArrayList<String> temp = new ArrayList<String>();
				ArrayList<REQ_SortItem> sortItemList = new ArrayList<REQ_SortItem>();
				// Both lists start at index 1 to leave out the add button; seq holds the ids in
				// grid order and sortList pairs each id with its sort value.
				for (int i = 1; i < collectList.size(); i++) {
					temp.add(collectList.get(i).getId());

					sortItemList.add(new REQ_SortItem(
							collectList.get(i).getId(), collectList.get(i)
									.getSort()));
				}

				intent.putStringArrayListExtra("seq", temp);
				Bundle bundle = new Bundle();
				bundle.putSerializable("sortList", sortItemList);
				intent.putExtras(bundle);

			}

			resultCode = RESULT_EDIT_COLLECT_FOLDER;
			intent.putExtra("position",
					getIntent().getIntExtra("position", -1));
			intent.putExtra("name", name);
			intent.putExtra("isRearranged", isRearranged);
			if (currCover != null) {
				intent.putExtra("coverId", currCover.getId());
			}
			setResult(resultCode, intent);
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the shared image-selection container and unregisters the receiver registered in
		// onCreate.
		super.onDestroy();
		// 清空图片选择缓存
		ImageItemListContainer.getInstance().setData(null);

		if (coverReceiver != null) {
			unregisterReceiver(coverReceiver);
		}
	}

	/**
	 * 初始化数据源
	 */
	@SuppressWarnings("all")
	private void initListData() {
		// Creates the list if needed and, for the owner, appends the add button with id "-1"; on
		// an empty list this puts it at position 0.
		if (collectList == null) {
			collectList = new ArrayList<CollectItem>();
		}
		if (pageOwner == 273) { // 自己的相册
			// 添加"+"按钮
			CollectItem addItemBtn = new CollectItem();
			addItemBtn.setId("-1");
			collectList.add(addItemBtn);
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {

		// Uses the sort of the last loaded photo as the from cursor. Example: if the previous page
		// ended with sort 120, the next URL ends with from=120.
		if (!isLoading) {
			isLoading = true;

			String url = String.format(
					"/v1/favorites/photos?gid=%s&limit=%s&from=%s", groupId,
					"" + limit, "" + lastReqSort);

			NetUtils<WDCollectList_Album> utils = new NetUtils<WDCollectList_Album>(
					pd, this);
			utils.get(url, null, handler2, WDCollectList_Album.class,
					false, false);
		}
	}

	/**
	 * 滚动事件
	 */
	private AbsListView.OnScrollListener mScollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView oview, int scrollState) {

			// Flings are ignored; a load starts on touch scroll or idle when the last adapter
			// position is visible, no drag is running, and neither a load is pending nor all data
			// loaded.
			switch (scrollState) {
			case SCROLL_STATE_FLING:
				break;
			case SCROLL_STATE_TOUCH_SCROLL:// 触摸滚动
			case SCROLL_STATE_IDLE:
				if (!isLoadAllData && !isLoading
						&& gridview.getLastVisiblePosition() == adapter.getCount() - 1
						&& !gridview.isDraging()) {
					// 加载更多数据
					LogWrapper.e("CollectGridActivity", "--onScrollStateChanged--");
					loadMoreData();
				}
				break;

			}
		}

		@Override
		public void onScroll(AbsListView oview, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	// 接收选择页面广播 Rec
	UpdateAlbumCoverReceiver coverReceiver = new UpdateAlbumCoverReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);

			// Only currCover changes; the grid and coverUrl are untouched, and onFinish later
			// reports this cover and its id.
			String coverId = intent.getStringExtra("coverId");
			String coverUrl = intent
					.getStringExtra("coverUrl");

			Cover cover = new Cover();
			cover.setId(coverId);
			cover.setUrl(coverUrl);

			currCover = cover;
		}
	};

	Handler handler2 = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Cleared before the response is checked, so a failed request still allows the next
			// scroll to retry.
			isLoading = false;

			if (msg.what == INI.MSG.SUCCESS_CODE) {

				WDCollectList_Album wdCollect = (WDCollectList_Album) msg.obj;

				if (wdCollect != null) {

					CollectItem_Album collectitem_album = wdCollect.getResult();

					if (collectList == null) {
						collectList = new ArrayList<CollectItem>();
					}
					// The add button is added only once: for the owner, on the first page, while
					// lastReqSort still has its start value.
					if (SPTool.getUid(CollectGridActivity.this).equals(
							collectitem_album.getUid())
							&& lastReqSort == Integer.MAX_VALUE) {
						CollectItem addItemBtn = new CollectItem();
						addItemBtn.setId("-1");
						collectList.add(addItemBtn);
					}

					type = collectitem_album.getType();
					uid = collectitem_album.getUid();
					// 分享用
					shareUrl = collectitem_album.getUrl();
					name = collectitem_album.getName();

					getTitleBar().initTitleText(name);

					String systemUid = SPTool.getUid(CollectGridActivity.this);
					if (!systemUid.equals(uid)) {
						gridview.setCanDrag(false);
						pageOwner = 546;
					} else {
						pageOwner = 273;
					}

					// Photos are appended before the cursor is updated, so the next request
					// continues after the last one added.
					collectList.addAll(collectitem_album.getPhotos());

					// 处理是否最后一项
					if (collectitem_album.getPhotos() != null
							&& collectitem_album.getPhotos().size() > 0) {

						// The next cursor is the sort of the last photo of this page.
						lastReqSort = collectitem_album.getPhotos()
								.get(collectitem_album.getPhotos().size() - 1)
								.getSort();
					} else {
						// 加载完所有数据
						if (collectList.size() > 1) {
							MyToast.showText(R.string.load_all_data);
						}
						isLoadAllData = true;
					}

					gridview.setOnScrollListener(mScollListener);

					gridview.setOnDragListener(new View.OnDragListener() {

						@Override
						public boolean onDrag(View v, DragEvent event) {

							return false;
						}
					});

					// The adapter is created once and shares collectList, so later pages and edits
					// only need notifyDataSetChanged.
					if (adapter == null) {
						adapter = new CollectGridAdapter(CollectGridActivity.this);
						adapter.setList((ArrayList<CollectItem>) collectList);
						gridview.setAdapter(adapter);
						gridview.setOnItemClickListener(itemClickListener);
					} else {
						adapter.notifyDataSetChanged();
					}

					// 右上角
					if (!type.equals("system")) { // 非系统生成相册
						if (pageOwner == 273) {
							getTitleBar().initIBRight(R.drawable.points,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (shareUrl != null
													&& collectList != null
													&& collectList.size() > 1) {
												// 跳转分享
												UIHelper.showSharePage(
														CollectGridActivity.this,
														shareUrl, coverUrl, name,
														2);
											} else {
												UIHelper.showSharePage(
														CollectGridActivity.this,
														shareUrl, coverUrl, name,
														4);
											}
										}
									});
						}
					} else {

						if (pageOwner == 273
								&& shareUrl != null && collectList != null
								&& collectList.size() > 1) {
							getTitleBar().initIBRight(R.drawable.points,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 跳转分享
											UIHelper.showSharePage(
													CollectGridActivity.this,
													shareUrl, coverUrl, name,
													3);
										}
									});
						}

					}

				}
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Owner arriving with from "collectgrid": position 0 is the add button and opens the
			// image picker; any other position opens the detail page.
			if (pageOwner == 273
					&& "collectgrid"
							.equals(CollectGridActivity.this.from)) {

				if (position == 0) { // 点击添加按钮
					UIHelper.showImageSelectPage(CollectGridActivity.this, 1,
							null, null, 10, 2);

				} else { // 详情

					Intent i = new Intent();
					i.setClass(CollectGridActivity.this,
							CollectDetailActivity.class);

					// 专辑ID
					ArrayList<String> favoriesIDArray = new ArrayList<String>();
					// 动态URL
					ArrayList<String> favoriesURLArray = new ArrayList<String>();
					// 动态类型
					ArrayList<String> sourceArray = new ArrayList<String>();
					// 资源id
					ArrayList<String> sourceIdArray = new ArrayList<String>();

					// The lists start at index 1 to leave out the add button, so listPosition is
					// position - 1 to index into them.
					for (int j = 1; j < collectList.size(); j++) {
						favoriesIDArray.add(collectList.get(j).getId());

						sourceArray.add(collectList.get(j).getSource());

						sourceIdArray.add(collectList.get(j).getSourceId());

						// A fixed URL string is added when a photo has no target, keeping the URL
						// list the same length and order as the id list.
						if (collectList.get(j).getTarget() != null) {

							favoriesURLArray.add(collectList.get(j).getTarget()
									.getUrl());
						} else {

							favoriesURLArray
									.add("http://www.xvadfqefadsfqwefwefasd.com");
						}
					}

					i.putExtra("favorites_id", collectList.get(position).getId());
					i.putStringArrayListExtra("favorityIDArray",
							favoriesIDArray);
					i.putStringArrayListExtra("favoriesURLArray",
							favoriesURLArray);
					i.putStringArrayListExtra("sourceArray", sourceArray);
					i.putStringArrayListExtra("sourceIdArray", sourceIdArray);
					i.putExtra("listPosition", position - 1);
					// 相册的序号
					i.putExtra("albumPosition",
							getIntent().getIntExtra("position", -1));
					i.putExtra("groupId", groupId);

					CollectGridActivity.this.startActivityForResult(i, 1);
					CollectGridActivity.this.overridePendingTransition(0, 0);

				}
			} else {
				// Other viewers get lists built from index 0, so listPosition equals the grid
				// position; source lists and groupId are not sent on this path.
				Intent i = new Intent();
				i.setClass(CollectGridActivity.this,
						CollectDetailActivity.class);

				// 专辑ID
				ArrayList<String> favoriesIDArray = new ArrayList<String>();
				// 动态URL
				ArrayList<String> favoriesURLArray = new ArrayList<String>();

				for (int j = 0; j < collectList.size(); j++) {
					favoriesIDArray.add(collectList.get(j).getId());
					// 专辑URL
					if (collectList.get(j).getTarget() != null) {

						favoriesURLArray.add(collectList.get(j).getTarget()
								.getUrl());
					} else {

						favoriesURLArray
								.add("http://www.xvadfqefadsfqwefwefasd.com");
					}
				}

				i.putExtra("favorites_id", collectList.get(position).getId());
				i.putStringArrayListExtra("favorityIDArray", favoriesIDArray);
				i.putStringArrayListExtra("favoriesURLArray", favoriesURLArray);
				i.putExtra("listPosition", position);
				CollectGridActivity.this.startActivityForResult(i, 1);
				CollectGridActivity.this.overridePendingTransition(0, 0);
			}
		}
	};
}
