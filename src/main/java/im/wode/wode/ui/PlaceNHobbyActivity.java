/*
 * Shows either place or hobby preference options in a grid, chosen by the integer "type" extra (1
 * for places, 2 for hobbies), and lets the user toggle each one. The grid adapter and the
 * selection key share pAttrs, whose elements are the objects held in the app's saved preference
 * library, so toggles change that library directly. Leaving by the title-bar back button or the
 * back key runs updateDataToServer. It compares a selection key taken at startup with the current
 * one and, only when they differ, saves locally and PUTs every selected id before finishing.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import im.wode.wode.Adapters.PreferenceGridViewAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.UserPreference;
import im.wode.wode.bean.UserPreferenceResult;
import im.wode.wode.bean.preference.PreferenceAttr;
import im.wode.wode.bean.preference.PreferenceLibResult;
import im.wode.wode.bean.preference.PreferencePlaceNHobby;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceNHobbyActivity extends BaseActivity {

	private GridView mGridView;
	private RelativeLayout bottomLayout;
	private PreferencePlaceNHobby mPreference;
	private PreferenceLibResult plResult;
	private int type;
	private ArrayList<PreferenceAttr> pAttrs;
	private String originKey = "";
	private String newKey = "";
	
	/**
	 * Set when the first sync request starts, so a second back press while it is pending just
	 * finishes the screen instead of sending again.
	 */
	private boolean isSychronized = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_placenhobby);
		type = getIntent().getIntExtra("type", -1);
		init();
		
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showFeedbackPage(PlaceNHobbyActivity.this, "preferences");
			}
		});
	}

	private void init() {
		mGridView = (GridView) findViewById(R.id.gridviewPreference);
	 	plResult = WodeApp.getInstance().getSavedPreference();
		String title = "";
		switch (type) {
		case 1:
			title = getString(R.string.usualGo);
			mPreference = plResult.getpLib().getPlace();
			break;
		case 2:
			title = getString(R.string.hobby);
			mPreference = plResult.getpLib().getHobby();
			break;
		default:
			break;
		}
		pAttrs = (ArrayList<PreferenceAttr>) mPreference.getPreferenceAttrs();
		// Sorted before originKey is taken so the snapshot and every later key read the flags in
		// the same order the grid shows.
		Collections.sort(pAttrs);
		originKey = calculateKey();
		
		getTitleBar().initTitleText(title);
		getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDataToServer();
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Flips the flag between 1 and 0 on the shared object, then refreshes the adapter
				// so the grid redraws the new state.
				PreferenceAttr attr = (PreferenceAttr) parent.getItemAtPosition(position);
				if(attr.getIsSelected() == 1){
					attr.setIsSelected(0);
				}else{
					attr.setIsSelected(1);
				}
				((PreferenceGridViewAdapter) mGridView.getAdapter()).notifyDataSetChanged();
			}
		});
		setDataToGridView();
	}

	/**
	 * Builds a positional key from each option's selection flag, e.g. flags 1,0,1 give "101";
	 * toggling an item twice restores the original key, which then counts as no change.
	 */
	private String calculateKey() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pAttrs.size(); i++) {
			sb.append(pAttrs.get(i).getIsSelected());
		}
		return sb.toString();
	}

	private void updateDataToServer() {
		newKey = calculateKey();
		// Equal keys, or a sync already in flight, just close the screen; otherwise the library is
		// saved locally before the request is made, so the local copy is updated whatever the
		// server replies.
		if (!originKey.equals(newKey) && !isSychronized) {
			isSychronized = true;
			WodeApp.getInstance().SavePreference(plResult);
			requestSyncToServer(makeJsonObj());
		} else {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is consumed and sent down the save-and-leave path;
		// everything else gets default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				updateDataToServer();
				return true;
			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Collects selected pids from the whole library (places, hobbies and the four brand groups),
	 * not only the list shown here, and also stores that set locally as a UserPreferenceResult.
	 */
	private JSONObject makeJsonObj() {
		Gson g = new Gson();
		List<String> placesId = new ArrayList<String>();
		List<String> hobbyId = new ArrayList<String>();
		List<String> brandId = new ArrayList<String>();

		List<PreferenceAttr> pAttrs = plResult.getpLib().getPlace().getPreferenceAttrs();
		
		if(pAttrs != null){
			for (PreferenceAttr preferenceAttr : pAttrs) {
				if(preferenceAttr.getIsSelected() == 1){
					placesId.add(preferenceAttr.getPid());
				}
			}
		}
		pAttrs = plResult.getpLib().getHobby().getPreferenceAttrs();
		if(pAttrs != null){
			for (PreferenceAttr preferenceAttr : pAttrs) {
				if(preferenceAttr.getIsSelected() == 1){
					hobbyId.add(preferenceAttr.getPid());
				}
			}
		}
		pAttrs = new ArrayList<PreferenceAttr>(plResult.getpLib().getBrand().getCarAttrs());
		pAttrs.addAll(plResult.getpLib().getBrand().getDailyAttrs());
		pAttrs.addAll(plResult.getpLib().getBrand().getDigitalAttrs());
		pAttrs.addAll(plResult.getpLib().getBrand().getDressAttrs());
		if(pAttrs != null){
			for (PreferenceAttr preferenceAttr : pAttrs) {
				if(preferenceAttr.getIsSelected() == 1){
					brandId.add(preferenceAttr.getPid());
				}
			}
		}
		
		UserPreference up = new UserPreference();
		up.setBrands(brandId);
		up.setHobbys(hobbyId);
		up.setPlaces(placesId);
		
		UserPreferenceResult result = new UserPreferenceResult();
		result.setuPreferences(up);
		
		WodeApp.getInstance().saveUserPreference(result);
				
		JSONObject object = null;
		try {
			// The Gson output is reparsed as a JSONObject; on a JSONException null is returned,
			// which makes requestSyncToServer cancel and close.
			object = new JSONObject(g.toJson(up));
		} catch (JSONException e) {
		}
		return object;
	}
	
	
	private void requestSyncToServer(JSONObject jsonObj) {
		if (jsonObj == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, this);
			// PUT to the preferences path for the uid kept in shared preferences, empty if none is
			// stored; the reply goes to handler.
			util.put("/v1/preferences/"
					+ SPTool.getString(this, "uid", ""),
					jsonObj, handler, JsonBase.class) ;
		}
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			JsonBase jBase = (JsonBase) msg.obj;
			setResult(RESULT_OK);
			finish();
			System.out.println("CODE==>" + jBase.getCode());
			Intent i = new Intent();
			i.setAction("im.wode.wode.updatepreference");
			i.putExtra("isUpdate", true);
			sendBroadcast(i);
		}
		
	};

	private void setDataToGridView() {
		PreferenceGridViewAdapter adapter = new PreferenceGridViewAdapter(this);
		adapter.setList(pAttrs);
		mGridView.setAdapter(adapter);
	}
}
