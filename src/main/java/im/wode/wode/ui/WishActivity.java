/*
 * Runs a five-step "wish" screen where the user picks a sex, an era, one or more preferences and a
 * constellation, then asks the server for a matching user. Each button click changes the shared
 * `step` counter, and `refreshViews` shows the layer for that step and enables or disables the
 * navigation buttons. The three gallery adapters draw their items from the flag arrays, which the
 * gallery item listeners change. Confirm or retry posts the choices to the server. Meanwhile
 * `randomPicHandler` swaps random avatars every 25 ms until the response stops the loop and loads
 * the matched user's avatar.
 */
package im.wode.wode.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.OnGetDataListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.RS_wish;
import im.wode.wode.bean.User;
import im.wode.wode.bean.UserPreferenceResult;
import im.wode.wode.bean.WD_RS_wish;
import im.wode.wode.bean.preference.PreferenceAttr;
import im.wode.wode.bean.preference.PreferenceLib;
import im.wode.wode.bean.preference.PreferenceLibResult;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.FlickerImageView;
import im.wode.wode.widget.ScalingGallery;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View click callback serves every button on the screen, while the three galleries register
 * their own anonymous item listeners in findViews.
 */
public class WishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 全局变量 */
	private Bitmap[] bitmaps;// 图片切换展示
	private LayoutInflater inflater;// 初始化动态view
	private RelativeLayout layer1;// 每个页面的页面布局
	private RelativeLayout layer2;
	private RelativeLayout layer3;
	private RelativeLayout layer4;
	private RelativeLayout layer5;
	private Button btn_reget;
	private ImageButton btn_boy;// 第一个页面中的性别选择按钮
	private ImageButton btn_girl;
	private ImageButton btn_left;// 导航栏上的按钮
	private ImageButton btn_right;
	private ImageButton btn_confirm;
	private ImageButton btn_restart;
	private TextView isIt;// 结果出来后的提示语
	private TextView stepTV;// 导航栏上的步骤数字
	/** 偏好相关 */
	private List<PreferenceAttr> placeLikes;
	private List<PreferenceAttr> hobbyLikes;
	private List<PreferenceAttr> brandLikes;
	/**
	 * Starts empty, so the preference gallery shows no items until initdata sizes it; index i
	 * lines up with preferenceID and avatarURLs.
	 */
	private boolean[] preferenceFlags = new boolean[0];// 记录下用户点击的是喜欢什么偏好
	private ScalingGallery galley_eya,gallery_preference,gallery_astro;// 存放年代、偏好、星座选择的三个水平的gallery
	private double[] coordinate;// 坐标
	private List<String> preferences;
	private long lastTime;
	/**头像闪动*/
	private int[] astros;
	private CircleImageView finalAvatar;
	private FlickerImageView flick_bg,flick_mid,flick_left_1,flick_left_2,flick_left_3,
	flick_right_1, flick_right_2, flick_right_3;
	/**
	 * 步骤
	 */
	private int step = 1;// 页面导航信息
	/**
	 * 可选年代
	 */
	private int[] eraINT = { 1960, 1970, 1980, 1990, 2000 };
	/**
	 * 性别选择
	 */
	private int sex = -1;// 用户选择的性别
	/**
	 * 12星座显示内容
	 */
	private String[] astrotexts = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
	/**
	 * Index-aligned with eraINT, so position 2 shows "80后" and sends 1980.
	 */
	private String[] eyaStr = new String[] { "难道\n你想找\n60后？", "70后", "80后",
			"90后", "00后" };// 年代
	private boolean[] eyaFlags = new boolean[] { false, false, false, false,
			false };// 年代标记位
	private boolean[] astroFlags = new boolean[] { false, false, false, false,
			false, false, false, false, false, false, false, false };// 占星标记位
	/**
	 * 年代选择标记位
	 */
	private int eraInex = 2;// 默认80后
	/**
	 * 偏好标记位
	 */
	private int flagHabit = 1;
	/**
	 * 星座标记位
	 */
	private int flagConstellation = 1;

	private boolean[] isfirst = { true, true, true };
	private boolean randomFlag = false;

	private String TAG = "WishActivity";// 打印日志TAG

	// 随机闪动用的头像图片
	private int[] randomRes = new int[] { R.drawable.wish_avatar_0,
			R.drawable.wish_avatar_1, R.drawable.wish_avatar_2,
			R.drawable.wish_avatar_3, R.drawable.wish_avatar_4,
			R.drawable.wish_avatar_5, R.drawable.wish_avatar_6,
			R.drawable.wish_avatar_7, R.drawable.wish_avatar_8,
			R.drawable.wish_avatar_9, R.drawable.wish_avatar_10,
			R.drawable.wish_avatar_11, R.drawable.wish_avatar_12,
			R.drawable.wish_avatar_13, R.drawable.wish_avatar_14,
			R.drawable.wish_avatar_15 };
	
	// drawable里对应星座的图片
	private int[] astroRes = new int[] { R.drawable.astro_03,
			R.drawable.astro_04, R.drawable.astro_05, R.drawable.astro_06,
			R.drawable.astro_07, R.drawable.astro_08, R.drawable.astro_09,
			R.drawable.astro_10, R.drawable.astro_11, R.drawable.astro_12,
			R.drawable.astro_01, R.drawable.astro_02 };

	/**
	 * preferenceID and avatarURLs are always appended together in initdata, so the same index
	 * refers to one preference in both lists.
	 */
	ArrayList<String> preferenceID = new ArrayList<String>();
	ArrayList<String> avatarURLs = new ArrayList<String>();

	FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_wish);
		getTitleBar().initTitleText(R.string.wish_title);
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 初始化随机闪动用的图片
		bitmaps = new Bitmap[16];
		// Decodes all 16 avatars once up front, so the 25 ms flicker loop only swaps ready bitmaps
		// instead of decoding on every tick.
		for (int i = 0; i < randomRes.length; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(getResources(),
					randomRes[i]);
		}
		fb = FinalBitmap.create(this);// 初始化finalbitamp,使用方法：fb.display(view, url)
		inflater = LayoutInflater.from(this);
		// Runs before findViews so that, when cached data exists, preferenceFlags is already sized
		// when preferenceAdapter is attached; data fetched online arrives later and is shown by
		// the notifyDataSetChanged in step 3 of refreshViews.
		loadLocalData();// 载入偏好库
		findViews();
		refreshViews(step);
		
	}

	/**
	 * 读取偏爱库数据，本地没有时在线获取
	 */
	private void loadLocalData() {
		// Reads the user preference result from the application object and passes it on to
		// loadData.
		UserPreferenceResult upResult = WodeApp.getInstance()
				.getUserPreference();
		loadData(upResult);
	}

	/**
	 * Uses the preference library cached on the application object when present; otherwise it
	 * starts an online request, and initdata runs only in the callback and only if the result is a
	 * PreferenceLibResult.
	 */
	private void loadData(UserPreferenceResult upResult) {
		PreferenceLibResult plResult = WodeApp.getInstance().getSavedPreference();
		if (plResult == null) {
			LogWrapper.e(TAG, "首页未获取到偏爱库数据，现开始在线获取");
			new WodeUtil().requestPreferenceLib(WishActivity.this,
					new OnGetDataListener() {

						@Override
						public void onDataLoaded(Object obj) {
							LogWrapper.e(TAG, "在线获取偏爱库数据成功，刷新界面!");
							if (obj instanceof PreferenceLibResult) {
								initdata((PreferenceLibResult)obj);
							}
						}
					});

		} else {
			initdata(plResult);
		}
	}

	/**
	 * 初始化数据模型集合
	 */
	private void initdata(PreferenceLibResult plResult) {
		// The brand list is built by appending daily, digital and dress attributes to the car
		// attribute list, so brandLikes holds all four brand groups.
		PreferenceLib pLib = plResult.getpLib();
		placeLikes = pLib.getPlace().getPreferenceAttrs();
		hobbyLikes = pLib.getHobby().getPreferenceAttrs();
		brandLikes = pLib.getBrand().getCarAttrs();
		brandLikes.addAll(pLib.getBrand().getDailyAttrs());
		brandLikes.addAll(pLib.getBrand().getDigitalAttrs());
		brandLikes.addAll(pLib.getBrand().getDressAttrs());

		// Sorting before filtering makes the gallery order follow rank inside each group, with the
		// place group first, then hobby, then brand.
		WodeUtil.sortPreferenceAttrByRank(placeLikes);
		WodeUtil.sortPreferenceAttrByRank(hobbyLikes);
		WodeUtil.sortPreferenceAttrByRank(brandLikes);

		// An attribute is kept only when its isWish is 1 and its category equals "hobby"; the same
		// test is applied to each of the three lists.
		for(int i=0;i<placeLikes.size();i++){
			PreferenceAttr attr = placeLikes.get(i);
			if(attr.getIsWish() == 1&&attr.getCategory().equals("hobby")){
				preferenceID.add(attr.getPid());
				avatarURLs.add(attr.getActivatedFile().getUrl());
			}
		}
		
		for(int i=0;i<hobbyLikes.size();i++){
			PreferenceAttr attr = hobbyLikes.get(i);
			if(attr.getIsWish() == 1&&attr.getCategory().equals("hobby")){
				preferenceID.add(attr.getPid());
				avatarURLs.add(attr.getActivatedFile().getUrl());
			}
		}
		
		for(int i=0;i<brandLikes.size();i++){
			PreferenceAttr attr = brandLikes.get(i);
			if(attr.getIsWish() == 1&&attr.getCategory().equals("hobby")){
				preferenceID.add(attr.getPid());
				avatarURLs.add(attr.getActivatedFile().getUrl());
			}
		}
		// 初始化偏爱数组
		preferenceFlags = new boolean[avatarURLs.size()];
		for (int i = 0; i < preferenceFlags.length; i++) {
			preferenceFlags[i] = false;
		}

	}

	private void findViews() {
		layer1 = (RelativeLayout) findViewById(R.id.layer1);
		layer2 = (RelativeLayout) findViewById(R.id.layer2);
		layer3 = (RelativeLayout) findViewById(R.id.layer3);
		layer4 = (RelativeLayout) findViewById(R.id.layer4);
		layer5 = (RelativeLayout) findViewById(R.id.layer5);
		btn_reget = (Button) findViewById(R.id.btn_reget);
		btn_reget.setOnClickListener(this);
		// 两个性别选择按钮
		btn_boy = (ImageButton) findViewById(R.id.btn_boy);
		btn_girl = (ImageButton) findViewById(R.id.btn_girl);

		btn_boy.setOnClickListener(this);
		btn_girl.setOnClickListener(this);
		// 左右翻页按钮
		btn_left = (ImageButton) findViewById(R.id.btnleft);
		btn_right = (ImageButton) findViewById(R.id.btnright);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// 确认与重来按钮
		btn_confirm = (ImageButton) findViewById(R.id.btnconfirm);
		btn_confirm.setOnClickListener(this);
		btn_restart = (ImageButton) findViewById(R.id.btnrestart);
		btn_restart.setOnClickListener(this);
		stepTV = (TextView) findViewById(R.id.step_num);
		// 三个水平滚动的gallery
		galley_eya = (ScalingGallery) findViewById(R.id.galley_eya);
		gallery_preference = (ScalingGallery) findViewById(R.id.gallery_preference);
		gallery_astro = (ScalingGallery) findViewById(R.id.gallery_astros);

		galley_eya.setAdapter(eyaAdapter);
		// Era, preference and constellation galleries open centred on their stored index.
		galley_eya.setSelection(eraInex);// 当前选取的年代显示在中间

		gallery_preference.setAdapter(preferenceAdapter);
		gallery_preference.setSelection(flagHabit);// 当前选取的偏好显示在中间

		gallery_astro.setAdapter(astroAdapter);
		gallery_astro.setSelection(flagConstellation);// 当前选取的星座显示在中间

		isIt = (TextView) findViewById(R.id.isIt);
		finalAvatar = (CircleImageView) findViewById(R.id.final_avatar);

		flick_mid = (FlickerImageView) findViewById(R.id.flick_mid);
		flick_left_1 = (FlickerImageView) findViewById(R.id.flick_left_1);
		flick_left_2 = (FlickerImageView) findViewById(R.id.flick_left_2);
		flick_left_3 = (FlickerImageView) findViewById(R.id.flick_left_3);
		flick_right_1 = (FlickerImageView) findViewById(R.id.flick_right_1);
		flick_right_2 = (FlickerImageView) findViewById(R.id.flick_right_2);
		flick_right_3 = (FlickerImageView) findViewById(R.id.flick_right_3);
		flick_bg = (FlickerImageView) findViewById(R.id.flick_bg);

		flick_mid.flick(R.drawable.wish_icon_flick_1,
				R.drawable.wish_icon_flick_2);
		flick_left_1.flick(R.drawable.wish_flick_1_y,
				R.drawable.wish_flick_1_b);
		flick_left_2.flick(R.drawable.wish_flick_2_b,
				R.drawable.wish_flick_2_y);
		flick_left_3.flick(R.drawable.wish_flick_3_y,
				R.drawable.wish_flick_3_b);

		flick_right_1.flick(R.drawable.wish_flick_1_y,
				R.drawable.wish_flick_1_b);
		flick_right_2.flick(R.drawable.wish_flick_2_b,
				R.drawable.wish_flick_2_y);
		flick_right_3.flick(R.drawable.wish_flick_3_y,
				R.drawable.wish_flick_3_b);

		flick_bg.flick(R.drawable.wish_flick_bg_1,
				R.drawable.wish_flick_bg_2);

		// Preferences allow several choices: each tap toggles that one flag, so tapping the same
		// item twice clears it again.
		gallery_preference.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				flagHabit = position;

				preferenceFlags[position] = !preferenceFlags[position];

				refreshViews(step);
			}
		});

		// Constellations allow one choice: a tap on an unselected item sets only that flag and
		// clears the rest, for example tapping 5 while 1 is set leaves only 5 true; tapping the
		// already selected item changes nothing and does not redraw.
		gallery_astro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				flagConstellation = position;
				if (astroFlags[position] == false) {
					for (int i = 0; i < astroFlags.length; i++) {
						if (i != position) {
							astroFlags[i] = false;
						} else {
							astroFlags[i] = true;
						}

					}
					refreshViews(step);
				}
			}
		});
		// Same single-choice rule as the constellation gallery, applied to the five era flags.
		galley_eya.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				eraInex = position;
				if (eyaFlags[position] == false) {
					for (int i = 0; i < eyaFlags.length; i++) {
						if (i != position) {
							eyaFlags[i] = false;
						} else {
							eyaFlags[i] = true;
						}

					}
					refreshViews(step);
				}
			}

		});

	}

	// 根据导航页面的不同，设置界面
	private void refreshViews(int step) {
		// The navigation counter shows the step number as text.
		stepTV.setText(step + "");
		switch (step) {
		case 1:
			flick_bg.updateFlickeRES(R.drawable.wish_flick_bg_1,
					R.drawable.wish_flick_bg_2);
			btn_reget.setVisibility(View.INVISIBLE);
			btn_confirm.setVisibility(View.INVISIBLE);
			btn_restart.setVisibility(View.INVISIBLE);
			layer1.setVisibility(View.VISIBLE);
			layer2.setVisibility(View.INVISIBLE);
			layer3.setVisibility(View.INVISIBLE);
			layer4.setVisibility(View.INVISIBLE);
			layer5.setVisibility(View.INVISIBLE);
			// Sex 1 highlights the boy button and 0 the girl button; the next button stays
			// disabled until one of them has been chosen.
			if (sex == 1) {
				btn_boy.setBackgroundResource(R.drawable.selector_wish_icon_boy_s);
				btn_girl.setBackgroundResource(R.drawable.selector_wish_icon_girl_n);
				btn_left.setEnabled(false);
				btn_right.setEnabled(true);
			} else if (sex == 0) {
				btn_boy.setBackgroundResource(R.drawable.selector_wish_icon_boy_n);
				btn_girl.setBackgroundResource(R.drawable.selector_wish_icon_girl_s);
				btn_left.setEnabled(false);
				btn_right.setEnabled(true);
			} else {
				btn_boy.setBackgroundResource(R.drawable.selector_wish_icon_boy_n);
				btn_girl.setBackgroundResource(R.drawable.selector_wish_icon_girl_n);
				btn_right.setEnabled(false);
				btn_left.setEnabled(false);
			}
			break;
		case 2:
			flick_bg.updateFlickeRES(R.drawable.wish_flick_bg_3,
					R.drawable.wish_flick_bg_4);
			btn_reget.setVisibility(View.INVISIBLE);
			btn_confirm.setVisibility(View.INVISIBLE);
			btn_restart.setVisibility(View.INVISIBLE);
			layer1.setVisibility(View.INVISIBLE);
			layer2.setVisibility(View.VISIBLE);
			layer3.setVisibility(View.INVISIBLE);
			layer4.setVisibility(View.INVISIBLE);
			layer5.setVisibility(View.INVISIBLE);
			btn_left.setEnabled(true);
			// Only eraInex -1, set by restart, blocks the next button here; the default of 2 lets
			// the user go on without tapping.
			if (eraInex == -1) {
				btn_right.setEnabled(false);
			} else {
				btn_right.setEnabled(true);
			}
			eyaAdapter.notifyDataSetChanged();
			break;
		case 3:
			// 偏好选择
			btn_reget.setVisibility(View.INVISIBLE);
			btn_confirm.setVisibility(View.INVISIBLE);
			btn_restart.setVisibility(View.INVISIBLE);
			layer1.setVisibility(View.INVISIBLE);
			layer2.setVisibility(View.INVISIBLE);
			layer3.setVisibility(View.VISIBLE);
			layer4.setVisibility(View.INVISIBLE);
			layer5.setVisibility(View.INVISIBLE);
			// This redraw also shows preference data that arrived from the online request after
			// the screen was built.
			preferenceAdapter.notifyDataSetChanged();
			btn_confirm.setEnabled(false);
			btn_right.setEnabled(false);
			/**有选中的偏好时才可进入下一步*/
			for(int i=0;i<preferenceFlags.length;i++){
				if(preferenceFlags[i])
				{
					btn_right.setEnabled(true);
					break;
				}
			}
			break;
		case 4:
			// 星座选择
			btn_reget.setVisibility(View.INVISIBLE);
			// In step 4 the next button stays disabled, so the confirm button, enabled once a
			// constellation is chosen, is the only way forward.
			btn_confirm.setVisibility(View.VISIBLE);
			btn_restart.setVisibility(View.INVISIBLE);
			layer1.setVisibility(View.INVISIBLE);
			layer2.setVisibility(View.INVISIBLE);
			layer3.setVisibility(View.INVISIBLE);
			layer4.setVisibility(View.VISIBLE);
			layer5.setVisibility(View.INVISIBLE);
			astroAdapter.notifyDataSetChanged();
			btn_confirm.setEnabled(false);
			btn_right.setEnabled(false);
			for(int i=0;i<astroFlags.length;i++){
				if(astroFlags[i])
				{
					btn_confirm.setEnabled(true);
					break;
				}
			}
			break;
		case 5:
			// 结果页，头像开始闪动
			layer1.setVisibility(View.INVISIBLE);
			layer2.setVisibility(View.INVISIBLE);
			layer3.setVisibility(View.INVISIBLE);
			layer4.setVisibility(View.INVISIBLE);
			layer5.setVisibility(View.VISIBLE);
			// The hint text and the retry and restart buttons stay hidden until the server
			// response handler shows them.
			isIt.setVisibility(View.INVISIBLE);
			btn_confirm.setVisibility(View.INVISIBLE);
			btn_restart.setVisibility(View.INVISIBLE);
			btn_right.setEnabled(false);
			finalAvatar.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 星座adapter
	BaseAdapter astroAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call and convertView is not reused; the hint
			// image marks the selected constellation.
			View view = inflater.inflate(R.layout.item_gallery_preference, null);
			CircleImageView circularIV = (CircleImageView) view.findViewById(R.id.circularIV);
			ImageView hintIV = (ImageView) view.findViewById(R.id.hint);
			TextView astroText = (TextView) view.findViewById(R.id.astrotext);
			circularIV.setImageResource(astroRes[position]);
			if (astroFlags[position]) {
				hintIV.setVisibility(View.VISIBLE);
			} else {
				hintIV.setVisibility(View.INVISIBLE);
			}
			astroText.setVisibility(View.VISIBLE);
			astroText.setText(astrotexts[position]);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {

			return astroRes.length;
		}
	};

	// 偏好adapter
	BaseAdapter preferenceAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_gallery_preference, null);
			CircleImageView circularIV = (CircleImageView) view
					.findViewById(R.id.circularIV);
			ImageView hintIV = (ImageView) view.findViewById(R.id.hint);
			// Picasso loads the preference image URL, and the default background is shown both
			// while loading and on failure.
			Picasso.with(WishActivity.this)//
					.load(avatarURLs.get(position))//
					.placeholder(R.drawable.default_item_bg)//
					.error(R.drawable.default_item_bg)//
					.noFade()//
					.into(circularIV);
			if (preferenceFlags[position]) {
				hintIV.setVisibility(View.VISIBLE);
			} else {
				hintIV.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the selection flag for the position, as a boxed Boolean.
			return preferenceFlags[position];
		}

		@Override
		public int getCount() {
			return preferenceFlags.length;
		}
	};

	// 年代adapter
	BaseAdapter eyaAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return eyaFlags.length;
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
			LogWrapper.e("xxx", "getV");
			View view = inflater.inflate(R.layout.item_eya, null);
			TextView text = (TextView) view.findViewById(R.id.eya_text);
			ImageView iv_bg = (ImageView) view.findViewById(R.id.eya_iv);
			// The selected era gets a solid yellow circle with white text, and the others get a
			// white circle with orange text.
			if (eyaFlags[position]) {
				iv_bg.setBackgroundResource(R.drawable.yellow_pure_circle);
				text.setTextColor(getResources().getColor(R.color.white));
			} else {
				iv_bg.setBackgroundResource(R.drawable.white_circle);
				text.setTextColor(getResources().getColor(R.color.orange));
			}
			// The first label spans three lines, so it is drawn at 14sp to fit the circle.
			if (position == 0) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			text.setText(eyaStr[position]);
			return view;
		}

	};

	/**
	 * 监听管理
	 */
	// 每个界面操作监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_boy:
			// The sex buttons only store the choice; the refreshViews call after the switch
			// redraws the buttons and enables the next button.
			sex = 1;
			break;
		case R.id.btn_girl:
			sex = 0;
			break;
		case R.id.btnleft:
			// No bounds check is made here; the reachable range is kept by refreshViews disabling
			// the next and previous buttons at the ends.
			step--;
			refreshViews(step);
			break;
		case R.id.btnright:
			step++;
			refreshViews(step);
			break;
		case R.id.btnconfirm:
		case R.id.btn_reget:
			// 从网络获取
			step = 5;
			refreshViews(step);
			//让图片闪烁起来
			randomFlag = true;
			randomPicHandler.sendEmptyMessageDelayed(1, 25);
			
			// The user id read from shared preferences becomes part of the request path.
			String uid = SPTool.getString(this, "uid", "");
			NetUtils<WD_RS_wish> utils = new NetUtils<WD_RS_wish>(null, this);

			MyAjaxParams params = new MyAjaxParams();

			JSONObject jsonObject = new JSONObject();
			JSONArray coordinateArray = new JSONArray();
			JSONArray preferenceArray = new JSONArray();
			try {
				jsonObject.put("sex", sex);
				jsonObject.put("era", eraINT[eraInex]);// 年代ERA
				ArrayList<String> preferenceList = new ArrayList<String>();
				// Only the ids of flagged preferences are sent, looked up in preferenceID at the
				// same index as the flag.
				for (int i = 0; i < preferenceFlags.length; i++) {
					if (preferenceFlags[i]) {
						preferenceList.add(preferenceID.get(i));
						preferenceArray.put(preferenceID.get(i));
					}
				}
				jsonObject.put("preferences", preferenceArray);

				// Latitude and longitude come from shared preferences as strings, with "0" as the
				// fallback when a value is missing, and are sent as a two-number array in lat, lon
				// order.
				String latStr = SPTool.getString(this, "lat", "0");
				if (latStr == null) {
					latStr = "0";
				}
				coordinateArray.put(Double.parseDouble(latStr));

				String lonStr = SPTool.getString(this, "lon", "0");
				if (lonStr == null) {
					lonStr = "0";
				}
				coordinateArray.put(Double.parseDouble(lonStr));
				
				// 列表位置换算成服务端的星座编号
				for(int i=0;i<astroFlags.length;i++){
					if(astroFlags[i]){
						if(i<=9){
							jsonObject.put("constellations", "[" + (i+3) + "]");
						}else{
							jsonObject.put("constellations", "[" + (i-9) + "]");
						}
						
						break;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("type", "liker");
			params.put("coordinate", coordinateArray.toString());
			params.put("data", jsonObject.toString());
			// The post carries type "liker", the coordinate array and the data object as
			// parameters, and the Handler receives the parsed WD_RS_wish in msg.obj.
			utils.post("/v1/discovery/" + uid + "/wish", params.getParamsJson(),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Once any response arrives, the hint, retry and restart controls are
							// shown, whether or not a match came back.
							step++;
							isIt.setVisibility(View.VISIBLE);
							btn_reget.setVisibility(View.VISIBLE);
							btn_restart.setVisibility(View.VISIBLE);

							WD_RS_wish wd_RS_wish = (WD_RS_wish) msg.obj;
							// On a missing or empty result the flicker loop is stopped and the
							// last random avatar stays on screen.
							if (wd_RS_wish == null || wd_RS_wish.getResult() == null
									|| wd_RS_wish.getResult().getData() == null
									|| wd_RS_wish.getResult().getData().isEmpty()) {
								randomFlag = false;
								return;
							}

							RS_wish result = wd_RS_wish.getResult();
							//让图片闪烁结束
							Message msg2 = new Message();
							// Only the first user in the returned list is shown.
							final User user = result.getData().get(0);
							msg2.obj = user.getAvatarUrl();
							msg2.what = 2;
							// The flag is cleared before the what=2 message is queued, so any
							// pending what=1 tick finds randomFlag false and does not draw over
							// the matched avatar.
							randomFlag = false;
							randomPicHandler.sendMessageDelayed(msg2, 25);
							
							// Tapping the final avatar opens that user's profile, with "愿望机"
							// passed as the source label.
							finalAvatar.setOnClickListener (new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									UIHelper.showUserInfoPage(WishActivity.this,
											user.getId(), 0, "愿望机");
								}
							});
						}
					}, WD_RS_wish.class);
			break;
		case R.id.btnrestart:
			// 全部恢复到第一页的状态
			sex = -1;
			// Restart clears every choice and sets eraInex to -1; step 2 then keeps its next
			// button disabled until an era is tapped.
			eraInex = -1;
			for (int i = 0; i < preferenceFlags.length; i++) {
				preferenceFlags[i] = false;
			}
			// The era flags are replaced by a new array rather than cleared in place; the adapter
			// reads the field on each call, so it sees the new array.
			eyaFlags = new boolean[] { false, false, false, false, false };
			for (int i = 0; i < astroFlags.length; i++) {
				astroFlags[i] = false;
			}
			step = 1;
			galley_eya.clearFocus();
			gallery_astro.clearFocus();
			refreshViews(step);
			break;
		}

		// Runs after every click, including the sex buttons, so each click redraws the current
		// step.
		refreshViews(step);
	}

	private Handler randomPicHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// What 1 is the flicker tick: while randomFlag is set it shows one of the 16 bitmaps
			// at random and schedules the next tick 25 ms later, so clearing the flag ends the
			// loop.
			if (msg.what == 1 && randomFlag) {
				long currentTime = System.currentTimeMillis();
				Log.i("WishActivity",(currentTime - lastTime )+"");
				lastTime = currentTime;
				// Math.random() is below 1, so the cast index always falls in 0–15 and stays
				// within the 16-element array.
				finalAvatar.setImageBitmap(bitmaps[(int) (Math.random() * 16)]);
				sendEmptyMessageDelayed(1, 25);
			} else if (msg.what == 2) {
				if (msg.obj != null) {
					ImageUtils.displaySinglePicasso(WishActivity.this,finalAvatar,msg.obj.toString());
				}
			}

		};
	};

	/**
	 * Left empty; the galleries are wired to their own anonymous listeners in findViews.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag and removing every queued message ensures no later tick sets a bitmap
		// that is recycled below.
		randomFlag = false;
		randomPicHandler.removeCallbacksAndMessages(null);
		flick_mid.stop();
		flick_left_1.stop();
		flick_left_2.stop();
		flick_left_3.stop();
		flick_right_1.stop();
		flick_right_2.stop();
		flick_right_3.stop();
		flick_bg.stop();
		// Recycles all 16 decoded avatars; this must come after the handler is cleared, or a
		// pending tick could display a recycled bitmap.
		for(int i=0;i<bitmaps.length;i++){
			bitmaps[i].recycle();
		}
	}

}
