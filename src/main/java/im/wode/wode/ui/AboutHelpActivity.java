/*
 * Shows a fixed list of three help and about entries; tapping a row opens a web view page titled
 * with that row's text and loading the URL at the same index.
 */
package im.wode.wode.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.util.UIHelper;

/**
 * 关于/帮助 页面
 */
public class AboutHelpActivity extends BaseActivity {
	private ListView lv;
	/**
	 * items and urls are parallel arrays indexed by the same position in the click handler, so
	 * they must keep the same order and urls must have at least as many entries.
	 */
	private String[] items = { "使用帮助", "用户协议", "关于我们" };
	private String[] urls = { "http://api.app.example/m/about/page?id=53d8f2aa36756b9a11deb01d",
    		"http://api.app.example/m/about/page?id=53d8f30e36756b0e120e8bb0",
    		"http://api.app.example/m/about/page?id=543fc9aff4d5e717228b456b"};
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_switchlist);
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		inflater = LayoutInflater.from(this);
		getTitleBar().initTitleText("关于/帮助");
		lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on each call; convertView is not reused.
				View view = inflater.inflate(R.layout.item_list_text, null);
				TextView tv = (TextView) view.findViewById(R.id.item_text);
				// Text size is set in scaled pixels, so it follows the user's font size setting;
				// padding is in raw pixels.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				tv.setPadding(0, 10, 0, 10);
				tv.setText(items[position]);
				return view;
			}

			@Override
			public long getItemId(int position) {
				// getItemId and getItem return fixed values; the click handler works from position
				// alone.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// The row count comes from items, which bounds the positions used to index urls.
				return items.length;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIHelper.showWebViewPage(AboutHelpActivity.this,
						items[position], urls[position]);
			}
		});
	}
}
