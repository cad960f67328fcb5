/*
 * Shows one page holding three grids of a user's liked places, brands and hobbies, and for the
 * page's owner opens an edit screen when a section is tapped. getView rebuilds the page on every
 * call. For the owner it fills the grids from locally cached preferences, and on its first call it
 * also requests the user's preferences online. The network reply reaches the handler and then
 * loadData, which turns the returned ID lists into library entries, saves them when the owner is
 * viewing online data, and pushes them through setGridViews. The three lists are shared with the
 * click listener, which sends them to the edit screens, while refreshData rebuilds them from the
 * saved library's selected flags.
 */
package im.wode.wode.ui.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import im.wode.wode.Adapters.PreferenceGridViewAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.UserPreferenceResult;
import im.wode.wode.bean.preference.PreferenceAttr;
import im.wode.wode.bean.preference.PreferenceLib;
import im.wode.wode.bean.preference.PreferenceLibResult;
import im.wode.wode.ui.BrandActivity;
import im.wode.wode.ui.PlaceNHobbyActivity;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.widget.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Adapter3 extends BaseAdapter {

	private LayoutInflater inflater;

	private MyGridView placeGrid;
	private MyGridView hobbyGrid;
	private MyGridView brandGrid;
	private View usualGoLayout;
	private View brandLayout;
	private View hobbyLayout;

	private String userID;
	private Context mContext;

	private List<PreferenceAttr> placeLikes;
	private List<PreferenceAttr> brandLikes;
	private List<PreferenceAttr> hobbyLikes;

	/**
	 * Set after the first getView, so the network request is sent once per adapter even though
	 * getView inflates a fresh view each time.
	 */
	private boolean isOnlineLoaded = false;
	private boolean isLocal; // 标准当前展示的数据源，是本地数据还是在线的

	public static final int RESULT_FAVORITY_EDIT = 18;

	/**
	 * mContext must be an Activity: init casts it for the grid adapters, and the click listener
	 * casts it to start the edit screens.
	 */
	public Adapter3(Context mContext, String userID) {
		super();
		this.mContext = mContext;
		this.userID = userID;
		this.inflater = LayoutInflater.from(mContext);
		init();
	}

	@Override
	public int getCount() {
		// The whole preference page is a single row.
		return 1;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new view is inflated every call, so the grid and layout
		// fields always point at the latest view while the three grid adapters are reused.
		convertView = inflater.inflate(R.layout.xxx_item_page3, null);
		placeGrid = (MyGridView) convertView.findViewById(R.id.usualGoGrid);
		hobbyGrid = (MyGridView) convertView.findViewById(R.id.hobbyGrid);
		brandGrid = (MyGridView) convertView.findViewById(R.id.brandGrid);

		usualGoLayout = convertView.findViewById(R.id.usualGoLayout);
		brandLayout = convertView.findViewById(R.id.brandLayout);
		hobbyLayout = convertView.findViewById(R.id.hobbyLayout);
		ImageView im1 = (ImageView) usualGoLayout.findViewById(R.id.image1);
		ImageView im2 = (ImageView) hobbyLayout.findViewById(R.id.image2);
		ImageView im3 = (ImageView) brandLayout.findViewById(R.id.image3);
		// 先设置初始状态
		if (!isSelf()) {
			im1.setVisibility(View.GONE);
			im2.setVisibility(View.GONE);
			im3.setVisibility(View.GONE);
			usualGoLayout.setClickable(false);
			brandLayout.setClickable(false);
			hobbyLayout.setClickable(false);
		} else {
			usualGoLayout.setOnClickListener(listener);
			brandLayout.setOnClickListener(listener);
			hobbyLayout.setOnClickListener(listener);
		}

		// Cached data fills the grids at once; a later online result replaces it through the
		// handler.
		if (isSelf()) {
			loadLocalData();
		}
		// 加载在线数据
		if (!isOnlineLoaded) {
			requestUserPreference();
			isOnlineLoaded = true;
		}

		placeGrid.setAdapter(adapter1);
		brandGrid.setAdapter(adapter2);
		hobbyGrid.setAdapter(adapter3);

		return convertView;
	}

	/**
	 * 判断ID是否是自己, true 是自己
	 */
	private boolean isSelf() {
		// userID must be non-null; it is compared with the uid stored in preferences.
		return userID.equals(SPTool.getString(mContext, "uid", ""));
	}

	/**
	 * Rebuilds the lists from the saved library by keeping entries whose isSelected is 1, instead
	 * of from the user's ID lists; brands concatenate the car, daily, digital and dress groups
	 * before setGridViews sorts them.
	 */
	public void refreshData() {

		PreferenceLibResult plResult = WodeApp.getInstance()
				.getSavedPreference();
		PreferenceLib pLib = plResult.getpLib();
		placeLikes = prepareLocalPreference(pLib.getPlace().getPreferenceAttrs());
		hobbyLikes = prepareLocalPreference(pLib.getHobby().getPreferenceAttrs());
		brandLikes = prepareLocalPreference(pLib.getBrand().getCarAttrs());
		brandLikes.addAll(prepareLocalPreference(pLib.getBrand().getDailyAttrs()));
		brandLikes.addAll(prepareLocalPreference(pLib.getBrand()
				.getDigitalAttrs()));
		brandLikes.addAll(prepareLocalPreference(pLib.getBrand().getDressAttrs()));

		for (int i = 0; i < placeLikes.size(); i++) {
			PreferenceAttr obj = placeLikes.get(i);
			// Each selected place must have a non-null activated file here, or this log line
			// throws.
			LogWrapper.e("XXX", "" + obj.getIsWish() + obj.getActivatedFile().getUrl());
		}

		setGridViews();
	}

	private PreferenceGridViewAdapter adapter1;
	private PreferenceGridViewAdapter adapter2;
	private PreferenceGridViewAdapter adapter3;

	/**
	 * init core data;
	 */
	private void init() {
		// The lists start empty, so setGridViews and the click listener work before any data
		// arrives.
		placeLikes = new ArrayList<PreferenceAttr>();
		brandLikes = new ArrayList<PreferenceAttr>();
		hobbyLikes = new ArrayList<PreferenceAttr>();

		adapter1 = new PreferenceGridViewAdapter((Activity) mContext);
		adapter2 = new PreferenceGridViewAdapter((Activity) mContext);
		adapter3 = new PreferenceGridViewAdapter((Activity) mContext);
	}

	/**
	 * 从偏好库中提取出已选中的项
	 */
	private List<PreferenceAttr> prepareLocalPreference(
			List<PreferenceAttr> tempList) {
		// For entries whose isSelected values are 1, 0, 1, the first and third are returned, in
		// their original order.
		List<PreferenceAttr> resultList = new ArrayList<PreferenceAttr>();

		for (PreferenceAttr preferenceAttr : tempList) {
			if (preferenceAttr.getIsSelected() == 1) {
				resultList.add(preferenceAttr);
			}
		}
		return resultList;
	}

	/**
	 * 获取自己设置的习惯定位、品牌、爱好
	 */
	private void loadLocalData() {
		// Marking the source as local stops loadData from writing the cached data back to storage.
		isLocal = true;
		UserPreferenceResult upResult = WodeApp.getInstance()
				.getUserPreference();
		loadData(upResult);
	}

	/**
	 * 添加点击响应事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Class<?> clazz = null;
			ArrayList<PreferenceAttr> likes = null;
			// Brand taps keep type -1; only places (1) and hobbies (2) set a type.
			int type = -1;
			switch (v.getId()) {
			case R.id.usualGoLayout:
				clazz = PlaceNHobbyActivity.class;
				// These casts hold because every list is created as an ArrayList in init, loadData
				// or prepareLocalPreference.
				likes = (ArrayList<PreferenceAttr>) placeLikes;
				type = 1;
				break;
			case R.id.hobbyLayout:
				clazz = PlaceNHobbyActivity.class;
				likes = (ArrayList<PreferenceAttr>) hobbyLikes;
				type = 2;

				break;
			case R.id.brandLayout:
				clazz = BrandActivity.class;
				likes = (ArrayList<PreferenceAttr>) brandLikes;
				break;
			default:
				break;
			}
			if (clazz != null) {
				Intent intent = new Intent();
				intent.setClass(mContext, clazz);
				intent.putExtra("type", type);
				intent.putExtra("likes", likes);
				((Activity) mContext).startActivityForResult(intent, 52);
			}
		}
	};

	private void loadData(UserPreferenceResult upResult) {
		PreferenceLibResult plResult = WodeApp.getInstance()
				.getSavedPreference();
		// If either result is null, nothing changes and the grids keep their current data.
		if (upResult != null && plResult != null) {
			if (brandLikes == null) {
				brandLikes = new ArrayList<PreferenceAttr>();
			}
			if (hobbyLikes == null) {
				hobbyLikes = new ArrayList<PreferenceAttr>();
			}
			if (placeLikes == null) {
				placeLikes = new ArrayList<PreferenceAttr>();
			}
			// Clearing before refilling means an ID that appears in the newest result replaces,
			// rather than adds to, earlier data.
			brandLikes.clear();
			hobbyLikes.clear();
			placeLikes.clear();

			List<String> placeIds = upResult.getuPreferences().getPlaces();
			List<String> hobbyIds = upResult.getuPreferences().getHobbys();
			List<String> brandIds = upResult.getuPreferences().getBrands();

			Map<String, PreferenceAttr> attrs = plResult.getPreferenceMap();
			for (int i = 0; i < placeIds.size(); i++) {
				// IDs missing from the library map are skipped; found entries are marked selected
				// on the library object itself.
				PreferenceAttr attr = attrs.get(placeIds.get(i));
				if (attr != null) {
					attr.setIsSelected(1);
					placeLikes.add(attr);
				}
			}
			for (int i = 0; i < brandIds.size(); i++) {
				PreferenceAttr attr = attrs.get(brandIds.get(i));
				if (attr != null) {
					attr.setIsSelected(1);
					brandLikes.add(attr);
				}
			}
			for (int i = 0; i < hobbyIds.size(); i++) {
				PreferenceAttr attr = attrs.get(hobbyIds.get(i));
				if (attr != null) {
					attr.setIsSelected(1);
					hobbyLikes.add(attr);
				}
			}

			if (isSelf() && !isLocal) {
				// 是自己使用在线数据的情况下，才需要保存到本地
				WodeApp.getInstance().SavePreference(plResult);
				WodeApp.getInstance().saveUserPreference(upResult);
			}
			setGridViews();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			UserPreferenceResult upResult = (UserPreferenceResult) msg.obj;
			// isLocal is cleared before loadData so the owner's online result gets saved; a null
			// obj leaves the grids unchanged.
			isLocal = false;
			loadData(upResult);
		};
	};

	// 请求个人喜好配置信息
	public void requestUserPreference() {

		NetUtils<UserPreferenceResult> util = new NetUtils<UserPreferenceResult>(
				null, mContext);
		util.get("/v1/preferences/" + userID, null, handler,
				UserPreferenceResult.class);
	}

	private void setGridViews() {
		LogWrapper.e("--Adapter3--", "setGridViews");
		// Sorting uses PreferenceAttr's natural order, so grid order does not depend on the order
		// the IDs arrived in.
		Collections.sort(placeLikes);
		Collections.sort(brandLikes);
		Collections.sort(hobbyLikes);
		adapter1.setList((ArrayList<PreferenceAttr>) placeLikes);
		adapter2.setList((ArrayList<PreferenceAttr>) brandLikes);
		adapter3.setList((ArrayList<PreferenceAttr>) hobbyLikes);
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
	}
}
