/*
 * Shows a list of provinces for picking a city, plus a text search over all cities, and returns
 * the chosen City to the caller under the result code RESP_CITY_SELECT. onCreate reads the
 * province list from WodeApp. When that list exists, init scans it on a background thread for the
 * city stored as "city_code" to fill the located-city row, then posts to handler, which on the
 * main thread wires the list's click listener and adapter. A province with one city is picked
 * directly; a province with several opens ChangeCityLevel2Activity, whose result comes back
 * through onActivityResult. Search picks and direct picks both end in onPageFinished, which sets
 * the result and finishes.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.City;
import im.wode.wode.bean.Province;
import im.wode.wode.bean.ProvinceList;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.SPTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity:选择城市
 */
public class ChangeCityActivity extends BaseActivity {
    private String TAG = "ChangeCityActivity";

    private LayoutInflater mInflater;

    private ProvinceList result;
    private List<Province> provinceList;
    private RelativeLayout item_gps;
    private TextView locTV;
    private ListView cityLV;
    private EditText searchET;
    private ListView searchResultLV;
    /**
     * Replaced with a new list on each non-empty search; resultAdapter and its click listener both
     * read this field, so they index the latest results.
     */
    private ArrayList<City> searchList = new ArrayList<City>();
    //selectedCity为用户选择的城市，locatedCity为根据保存的city_code找到的定位城市
    private City selectedCity, locatedCity;
    //通过上一页面传过来的当前使用的城市，在布局中标记出来
    private String selectedCityId;
    //如果某省下面有多个地级市，则把selectedIndex标记在"Province"对应的Bundle中，传给下个页面，用于标记哪个被选中
    private int selectedIndex=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry even though the search field is on screen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentLayout(R.layout.activity_citychange);
        getTitleBar().initTitleText("切换城市");

        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCityActivity.this.finish();
            }
        });
        //接收主页面传递过来的当前地级市Id
        Intent intent = getIntent();
        // May be null when the caller passes no extra; the adapters then mark no row.
        selectedCityId = intent.getStringExtra("selectedCityId");


        item_gps = (RelativeLayout) findViewById(R.id.item_gps);
        locTV = (TextView) item_gps.findViewById(R.id.text);

        mInflater = LayoutInflater.from(this);
        result = WodeApp.getInstance().readProvinceList();



        // When no province list is stored, init is skipped, so handler never runs and the province
        // list gets no adapter or click listener; search still runs but finds nothing.
        if (result != null) {
            init();
        }

        // These views are looked up after init starts its thread; handler was created on the main
        // thread, so its message is handled on the main looper after onCreate returns, and by then
        // cityLV is set.
        cityLV = (ListView) findViewById(R.id.cityLV);
        searchResultLV = (ListView) findViewById(R.id.search_result_lv);
        searchResultLV.setAdapter(resultAdapter);

        searchET = (EditText) findViewById(R.id.layout_search)
                .findViewById(R.id.et_search);
        searchET.setHint("输入城市名查询");
        findViewById(R.id.btn_search).setVisibility(View.GONE);

        searchET.addTextChangedListener(new TextWatcher() {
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
                String key = s.toString().trim();
                // An empty or all-space query hides the result list and leaves searchList as it
                // was.
                if (key == null || key.equals("")) {
                    searchResultLV.setVisibility(View.INVISIBLE);
                    return;
                }
                searchList = search(s.toString().trim());
                resultAdapter.notifyDataSetChanged();
                searchResultLV.setVisibility(View.VISIBLE);
            }
        });

        searchResultLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks straight from the current results and returns without visiting the second
                // level.
                selectedCity = searchList.get(position);
                onPageFinished();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESP_CITY_SELECT is handled; leaving ChangeCityLevel2Activity with back gives
        // RESULT_CANCELED, so nothing happens and this page stays open.
        if ( resultCode==ChangeCityLevel2Activity.RESP_CITY_SELECT ) {
            // The picked City is passed on unchanged to this activity's own caller.
            selectedCity = (City) data.getExtras().getSerializable("selectedCity");
            onPageFinished();
            LogWrapper.e(TAG, selectedCity.toString());
        }
    }

    public void init() {
        provinceList = result.getResult();
        // The scan runs off the main thread and only writes locatedCity; all view work waits for
        // the handler message.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // A missing city_code gives "", which parseInt rejects with a
                // NumberFormatException caught below, leaving locatedCity null.
                String cityCode = SPTool.getString(ChangeCityActivity.this, "city_code", "");
                if (null!=provinceList && provinceList.size() > 0) {
                    try {
                        boolean isFind = false;
                        // Stops after the first province with a match, and the inner break ends
                        // that province's scan. Example: city_code "5" matches the city with id 5,
                        // and only its id and abbreviation are copied into a new City.
                        for (int i = 0; i < provinceList.size() && !isFind; i++) {
                            Province province = provinceList.get(i);
                            for (int j = 0; j < province.getCities().size(); j++) {
                                if (province.getCities().get(j).getId() == Integer.parseInt(cityCode)) {
                                    locatedCity = new City();
                                    locatedCity.setId(Integer.valueOf(cityCode));
                                    locatedCity.setAbbreviation(province.getCities().get(j).getAbbreviation());
                                    isFind = true;
                                    break;
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        //city_code为空或不是数字时，不显示定位城市
                    }
                } else {
                    // A null or empty province list resets the stored "version_code" to 0.
                    SPTool.putInt(ChangeCityActivity.this, "version_code", 0);
                }
                // Sent whether or not a city was found, so the list is bound once init runs.
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Provinces with more than one city open the second level with request code 2;
                    // the marked index is passed only when this province is the selected one, so
                    // the second page can tick it.
                    if (provinceList.get(position).getCities().size() > 1) {
                        Intent i = new Intent();
                        i.setClass(ChangeCityActivity.this, ChangeCityLevel2Activity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("Province", (Serializable) provinceList.get(position));
                        if ( provinceList.get(position).isSelected() ) {
                            b.putInt("selectedIndex", selectedIndex);
                        }
                        i.putExtras(b);
                        startActivityForResult(i, 2);
                    } else {
                        // With a single city the province itself is the choice: its first city
                        // becomes selectedCity, and the list is refreshed before the page returns.
                        selectedCity = provinceList.get(position).getCities().get(0);
                        selectedCityId=""+selectedCity.getId();
                        adapter.notifyDataSetChanged();
                        onPageFinished();
                    }
                }
            });
            cityLV.setAdapter(adapter);


            // Without a located city the whole GPS row is hidden rather than left empty.
            if (locatedCity != null) {
                locTV.setText(locatedCity.getAbbreviation());
                TextView gpsTV = (TextView) findViewById(R.id.gps);
                gpsTV.setVisibility(View.VISIBLE);
            } else {
                item_gps.setVisibility(View.GONE);
            }
        }
    };



    /**
     * getItem returns null and getItemId returns 0, so the listeners index provinceList directly
     * instead of asking the adapter for the item.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return provinceList.size();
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_city, null);
                holder.tv = (TextView) convertView.findViewById(R.id.text);
                holder.tick = (ImageView) convertView.findViewById(R.id.tick);
                holder.right_icon = (ImageView) convertView.findViewById(R.id.right_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(provinceList.get(position).getAbbreviation());

            // Multi-city rows show an arrow and never a tick; single-city rows show the tick when
            // their province is flagged selected.
            if (provinceList.get(position).getCities().size() > 1) {
                holder.right_icon.setVisibility(View.VISIBLE);

                // Marking happens while rows render: the province that contains selectedCityId is
                // flagged selected, and the city's position inside it is kept in selectedIndex for
                // the second page. Example: if that id belongs to a province's third city,
                // selectedIndex becomes 2.
                if ( selectedCityId != null) {
                    List<City> cities = provinceList.get(position).getCities();
                    for (int i=0; i<cities.size(); i++) {
                        //将选中的城市id显示在界面上
                        if (selectedCityId.equals("" + cities.get(i).getId())) {
                            updateProvinceList(position);
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                holder.tick.setVisibility(View.INVISIBLE);
            } else {
                holder.right_icon.setVisibility(View.INVISIBLE);
                // A single-city province is marked when its only city's id, as a string, equals
                // selectedCityId.
                if ( selectedCityId != null && selectedCityId.equals("" + provinceList.get(position).getCities().get(0).getId()) ) {
                    updateProvinceList(position);
                }

                if (provinceList.get(position).isSelected()) {
                    holder.tick.setVisibility(View.VISIBLE);
                } else {
                    holder.tick.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
    };

    /**
     * Leaves only the province at index flagged and clears every other one.
     */
    private void updateProvinceList(int index) {
        for (int i=0; i<provinceList.size(); i++) {
            if (i==index) {
                provinceList.get(i).setSelected(true);
            }else {
                provinceList.get(i).setSelected(false);
            }
        }
    }

    /**
     * The result carries the City as a Serializable under "selectedCity", with the same result
     * code the second page uses, so callers check one value.
     */
    private void onPageFinished() {
        Intent i = new Intent();
        i.setClass(this, MainPageActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("selectedCity", selectedCity);
        i.putExtras(b);
        setResult(ChangeCityLevel2Activity.RESP_CITY_SELECT, i);
        finish();
    }

    /**
     * Renders search hits by abbreviation only; its rows use the same layout, but the tick and
     * arrow are left as inflated.
     */
    private BaseAdapter resultAdapter = new BaseAdapter() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_city, null);
                holder.tv = (TextView) convertView.findViewById(R.id.text);
                holder.tick = (ImageView) convertView.findViewById(R.id.tick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(searchList.get(position).getAbbreviation());
            return convertView;
        }
    };

    /**
     * Stored as the row's tag so recycled rows skip findViewById; right_icon is filled only by the
     * province adapter.
     */
    class ViewHolder {
        private TextView tv;
        private ImageView tick;
        private ImageView right_icon;
    }

    /**
     * Case-sensitive substring match on each city's abbreviation across all provinces, in list
     * order; for example, the key "an" returns every city whose abbreviation contains "an".
     */
    private ArrayList<City> search(String key) {
        ArrayList<City> resultList = new ArrayList<City>();
        if (null != provinceList && provinceList.size() > 0) {
            for (int i = 0; i < provinceList.size(); i++) {
                Province province = provinceList.get(i);
                for (int j = 0; j < province.getCities().size(); j++) {
                    if (province.getCities().get(j)
                            .getAbbreviation().contains(key)) {
                        resultList.add(province.getCities().get(j));
                    }
                }
            }
        } else {
            // Same reset of "version_code" as in init when there is no province list.
            SPTool.putInt(this, "version_code", 0);
        }
        return resultList;
    }
}
