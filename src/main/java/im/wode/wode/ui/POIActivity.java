/*
 * Lets the user pick a nearby place, or name a new one, and returns it to the caller through a
 * result code. The map, the list and the queries share the lat/lon fields and the sourceId field.
 * onCreate takes the coordinates from the Intent, or from the saved "lat"/"lon" preferences
 * (default "0"), and queries "/v1/poi". The search button repeats that query with URL-encoded
 * text. A row tap stores its sourceId, which getView uses for the check mark and the tick button
 * uses to find the chosen place. Result codes are 5 to delete the place, 6 for a chosen place and
 * 8 for a new one.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;

import im.wode.wode.R;
import im.wode.wode.abastrct.CustomETDialogListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Location;
import im.wode.wode.bean.WDLocation;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 位置搜索界面
 */
public class POIActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource {

	private MapView mapView;
	private AMap aMap;
	private EditText et_search;
	private Button btn_search;
	private LinearLayout layout_location;
	private ListView poiLV;
	private TextView tv_poi_address, tv_poi_name;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Id of the chosen place. It comes from the "sourceId" extra and is replaced by each row tap;
	 * null means nothing is chosen.
	 */
	private String sourceId = null;

	/**
	 * Replaced as a whole by each non-empty query response; the adapter reads it by position.
	 */
	private List<Location> locList = new ArrayList<Location>();
	private LayoutInflater inflater;

	/**
	 * Position of the last tapped row; -1 until a row is tapped.
	 */
	private int selectedItem = -1;
	/**
	 * Draws one locList entry per row. Rows are matched to the selection by sourceId, not by
	 * position, so the check mark survives a reload only if the same id comes back.
	 */
	BaseAdapter poiListAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Location loc = locList.get(position);
			Holder holder;
			// A recycled row keeps its Holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_poilist, null);
				holder = new Holder();
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_poi_address);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_poi_name);
				holder.iv_selectedFalg = (ImageView) convertView.findViewById(R.id.select_flag);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// 设置显示选中位置
			if (loc.getSourceId().equals(sourceId)) {
				holder.iv_selectedFalg.setVisibility(View.VISIBLE);
			} else {
				holder.iv_selectedFalg.setVisibility(View.INVISIBLE);
			}
			// 显示地址
			String address = loc.getAddress();
			String[] categories = loc.getCategories();
			if (address != null && categories != null && categories.length > 0) {
				holder.tv_address.setText(loc.getAddress() + "上的" + loc.getCategories()[0]);
			} else if (address != null) {
				holder.tv_address.setText(loc.getAddress());
			} else if (categories != null && categories.length > 0) {
				holder.tv_address.setText(loc.getCategories()[0]);
			}
			holder.tv_name.setText(loc.getName());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The click listener works from position, so the id is not used.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return locList.get(position);
		}

		@Override
		public int getCount() {
			return locList.size();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_poi);

		// A passed sourceId means a place is already attached, so the right title button becomes
		// delete instead of confirm.
		sourceId = getIntent().getStringExtra("sourceId");
		inflater = LayoutInflater.from(POIActivity.this);
		layout_location = (LinearLayout) findViewById(R.id.layout_location);
		poiLV = (ListView) findViewById(R.id.poiList);
		tv_poi_address = (TextView) findViewById(R.id.tv_poi_address);
		tv_poi_name = (TextView) findViewById(R.id.tv_poi_name);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setText("搜索");
		btn_search.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint("查找");
		// Inflated once from the row layout and reused as the list footer by addLastItem.
		lastItem = (RelativeLayout) inflater.inflate(R.layout.item_poilist, null);

		getTitleBar().initTitleText("位置");
		getTitleBar().initIBLeft(R.drawable.icon_corss_orange, new View.OnClickListener() {

			@Override
			public void onClick(View p1) {
				finish();
			}
		});
		lon = getIntent().getStringExtra("longitude");
		lat = getIntent().getStringExtra("latitude");
		if (lon == null) {
			lon = SPTool.getString(POIActivity.this, "lon", "0");
		}
		if (lat == null) {
			lat = SPTool.getString(POIActivity.this, "lat", "0");
		}
		if (sourceId != null) {
			getTitleBar().initTVRight("删除位置", new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					// Result 5 carries no data.
					setResult(5);
					finish();
				}
			});
		} else {
			getTitleBar().initIBRight(R.drawable.icon_tick, new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					// In this branch sourceId was null at start. Only a row tap assigns it, and
					// the tapped row is looked up by that id in the list now shown.
					Location chosen = findSelectedLocation();
					if (chosen != null) {
						Intent i = new Intent();
						i.setClass(POIActivity.this, SendNewsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("locObj", chosen);
						i.putExtras(bundle);
						// Result 6 carries the chosen Location under "locObj".
						setResult(6, i);
						finish();
					} else {
						// With nothing chosen, the screen closes without setting a result.
						finish();
					}
				}
			});
		}

		poiLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Setting sourceId and then notifying redraws every row, so the mark moves to the
				// tapped row.
				sourceId = locList.get(position).getSourceId();
				poiListAdapter.notifyDataSetChanged();
				selectedItem = position;
			}

		});

		// The first query sends the edit text as it is; the search button trims it and URL-encodes
		// it.
		NetUtils<WDLocation> utils = new NetUtils<WDLocation>(pd, POIActivity.this);
		utils.get("/v1/poi?latitude=" + lat + "&longitude=" + lon + "&query=" + et_search.getText().toString(), null, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				WDLocation wdLocation = (WDLocation) msg.obj;

				// An empty or missing response shows a toast and keeps the list already shown.
				if (wdLocation == null || wdLocation.getResult().size() == 0) {
					MyToast.showText("没有找到符合条件的结果");
				} else {
					locList = wdLocation.getResult();
					poiLV.setAdapter(poiListAdapter);
					poiListAdapter.notifyDataSetChanged();
				}

				addLastItem();
			}

		}, WDLocation.class);

		// MapView needs the activity lifecycle passed on: onCreate here, and onResume, onPause and
		// onDestroy below.
		mapView = (MapView) this.findViewById(R.id.poiMapView);
		mapView.onCreate(savedInstanceState);
		initMapView();
		addLastItem();
	}

	/**
	 * Linear search by sourceId. Returns null when nothing is chosen or when a later search
	 * replaced the list and the chosen id is not in it.
	 */
	private Location findSelectedLocation() {
		if (sourceId == null) {
			return null;
		}
		for (Location loc : locList) {
			if (sourceId.equals(loc.getSourceId())) {
				return loc;
			}
		}
		return null;
	}

	private void initMapView() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		setUpMap();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Makes the map call activate and deactivate on this activity to start and stop location
		// updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);// 禁止显示缩放组件
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(1);
	}

	/**
	 * Removes the footer before adding it, so repeated calls (onCreate and the first response)
	 * leave only one footer.
	 */
	private void addLastItem() {
		if (poiLV.getFooterViewsCount() > 0) {
			poiLV.removeFooterView(lastItem);
		}
		TextView last_name = (TextView) lastItem.findViewById(R.id.tv_poi_name);
		TextView last_text = (TextView) lastItem.findViewById(R.id.tv_poi_address);
		last_name.setText("没有结果?");
		last_text.setText("添加一个新地点");
		poiLV.addFooterView(lastItem);
		lastItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomETDialogListener listener = new CustomETDialogListener() {

					@Override
					public void onClick(String etString) {
						// Builds the new place from the typed name and the current coordinates,
						// longitude first. With the "0" defaults this gives {0.0, 0.0}.
						Location loc = new Location(etString, new double[]{Double.parseDouble(lon), Double.parseDouble(lat)},
									"wd");
						Bundle bundle = new Bundle();
						bundle.putSerializable("locObj", loc);
						Intent i = new Intent();
						i.putExtra("newPoiStr", etString);
						i.putExtras(bundle);
						// Result 8 carries the typed name as "newPoiStr" as well as the Location
						// as "locObj".
						setResult(8, i);
						finish();
					}
				};
				// The dialog starts with the current search text filled in.
				UIHelper.showCustomETDialog(POIActivity.this, "创建一个位置", "输入新的地理名称", et_search.getText().toString(), listener, "新地点名称不能为空");
            }
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search :
				NetUtils<WDLocation> utils = new NetUtils<WDLocation>(pd, POIActivity.this);
				String searchKey = et_search.getText().toString().trim();
				try {
					// URLEncoder turns a space into "+", so "a b" is sent as "a+b". If encoding
					// fails, the trimmed raw text is sent.
					searchKey = URLEncoder.encode(searchKey, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				utils.get("/v1/poi?latitude=" + lat + "&longitude=" + lon + "&query=" + searchKey, null, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						WDLocation wdLocation = (WDLocation) msg.obj;

						// Unlike the first query, this callback does not call addLastItem again.
						if (wdLocation == null || wdLocation.getResult().size() == 0) {
							MyToast.showText("没有找到符合条件的结果");
						} else {
							locList = wdLocation.getResult();
							poiLV.setAdapter(poiListAdapter);
							poiListAdapter.notifyDataSetChanged();
						}
					}

				}, WDLocation.class);
				break;
		}
	}

	private RelativeLayout lastItem;
	private String lat;
	private String lon;
	private int locReq = 0;

	class Holder {
		TextView tv_address, tv_name;
		ImageView iv_selectedFalg;
	}

	/**
	 * These AMapLocationListener methods receive nothing here; updates arrive at
	 * onLocationChanged(AMapLocation).
	 */
	@Override
	public void onLocationChanged(android.location.Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates and releases the proxy whenever the screen leaves the foreground.
		deactivate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
    public void onLocationChanged(AMapLocation location) {
        // A fix is used only after activate has set mListener and only when its error code is 0.
        if (mListener != null && location != null) {
            if (location != null && location.getAMapException().getErrorCode() == 0) {
				// These locals hide the lat/lon fields, so a fix changes the saved preferences but
				// not the coordinates of queries already set up.
				String lat = String.valueOf(location.getLatitude());
				String lon = String.valueOf(location.getLongitude());
				SPTool.putString(POIActivity.this, "lat", lat);
				SPTool.putString(POIActivity.this, "lon", lon);
                mListener.onLocationChanged(location);// 显示系统小蓝点

				Log.e("lat===>", lat);
				Log.e("lon===>", lon);
            }
        }
    }

	@Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The proxy is created only once for each activate/deactivate cycle, so a repeat activate
        // does not add a second request. The value 15 is the minimum distance in meters.
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            // 请求网络定位，距离间隔单位是米
            mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
        }
    }

    @Override
    public void deactivate() {
        // Clearing the proxy lets the next activate create a new one.
        mListener = null;
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

}
