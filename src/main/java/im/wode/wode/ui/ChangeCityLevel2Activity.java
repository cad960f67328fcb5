/*
 * Lists the cities of the one province passed in the "Province" extra, ticks the city at
 * "selectedIndex", and returns the tapped City to ChangeCityActivity. A tap sets selectedIndex,
 * refreshes the ticks and calls onPageFinished, which puts that City under "selectedCity" with the
 * shared result code and finishes.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.City;
import im.wode.wode.bean.Province;

import java.util.List;

/**
 * Activity:选择城市
 */
public class ChangeCityLevel2Activity extends BaseActivity {

    /**
     * Result code shared by both city pages; ChangeCityActivity's onActivityResult acts only on
     * this value.
     */
    public static final int RESP_CITY_SELECT = 291;

    private LayoutInflater mInflater;
    private List<City> cityList;
    private Province mProvince;
    private ListView cityLV;
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_citychange_level2);
        getTitleBar().initTitleText("切换城市");
        mInflater = LayoutInflater.from(this);

        mProvince = (Province) getIntent().getExtras().getSerializable("Province");
        // A missing "selectedIndex" gives -1, which matches no row, so nothing is ticked.
        selectedIndex = getIntent().getExtras().getInt("selectedIndex", -1);

        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult returns RESULT_CANCELED, which the first page
                // ignores.
                ChangeCityLevel2Activity.this.finish();
            }
        });

        cityList = mProvince.getCities();
        cityLV = (ListView) findViewById(R.id.cityLV);

        cityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                selectedIndex = position;
                adapter.notifyDataSetChanged();

                onPageFinished();
            }
        });
        cityLV.setAdapter(adapter);
    }

    private void onPageFinished() {
        Intent i = new Intent();
        i.setClass(ChangeCityLevel2Activity.this, ChangeCityActivity.class);
        Bundle b = new Bundle();
        // Reached only from a click, which has just set selectedIndex to the tapped position, so
        // the index is a valid row.
        b.putSerializable("selectedCity", cityList.get(selectedIndex));
        i.putExtras(b);
        setResult(ChangeCityLevel2Activity.RESP_CITY_SELECT, i);
        finish();
    }

    /**
     * getItem returns null, so the click handler uses the position into cityList rather than the
     * adapter's item.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return cityList.size();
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
            holder.tv.setText(cityList.get(position).getAbbreviation());

            // Only the row at selectedIndex shows the tick; every other row, recycled ones
            // included, is reset to invisible.
            if (position==selectedIndex) {
                holder.tick.setVisibility(View.VISIBLE);
            }else {
                holder.tick.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    };

    class ViewHolder {
        private TextView tv;
        private ImageView tick;
    }

}
