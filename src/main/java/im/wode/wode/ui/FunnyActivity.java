/*
 * Fetches a list of people from /v1/discovery/{uid}/funny and shows their avatars and nicknames in
 * a MyListView. The request passes the experiment variable held statically by MainPageActivity as
 * "algo". The adapter and the row-click listener are created inside the response handler, and both
 * read the same result list. Tapping a row tracks an Optimizely event and opens that user's
 * profile. The tip layout becomes visible only after the response arrives, and its button opens
 * the user's own profile with mode 2.
 */
package im.wode.wode.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.optimizely.Optimizely;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.FunnyPeople;
import im.wode.wode.bean.WDFunnyPeople;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.MyListView;

import java.util.List;

@SuppressWarnings("deprecation")
public class FunnyActivity extends BaseActivity implements View.OnClickListener {
	MyListView funnyListView;
	private RelativeLayout tipLayout;
	private Button goBtn;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_funny);
		getTitleBar().initTitleText(R.string.funny_title);
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FunnyActivity.this.finish();
					}
				});
		funnyListView = (MyListView)findViewById(R.id.funnyListView);
		tipLayout = (RelativeLayout)findViewById(R.id.tiplayout);
		goBtn = (Button) findViewById(R.id.goBtn);
		goBtn.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		NetUtils<WDFunnyPeople> utils = new NetUtils<WDFunnyPeople>(pd, this);
		String uid = SPTool.getString(this, "uid", "");
		MyAjaxParams params = new MyAjaxParams();
		// Reads the current value of MainPageActivity's static Optimizely variable at request
		// time.
		params.put("algo", MainPageActivity.optimizelyVariable.get());
		utils.get("/v1/discovery/" + uid + "/funny", params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The handler casts msg.obj straight to WDFunnyPeople; the response list then
				// backs both the adapter and the click lookup.
				WDFunnyPeople wdFunnyPeople = (WDFunnyPeople)msg.obj;
				final List<FunnyPeople> result = wdFunnyPeople.getResult();

				final FunnyListAdapter adapter = new FunnyListAdapter(result);
				funnyListView.setAdapter(adapter);
				funnyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Optimizely.trackEvent("funnyfriend_profile");
						// Uses the click position directly as the index into the result, with mode
						// 0 and "有趣的人" as the source label.
						UIHelper.showUserInfoPage(FunnyActivity.this, result.get(position).getId(),0, "有趣的人");
					}
				});
				adapter.notifyDataSetChanged();
				tipLayout.setVisibility(View.VISIBLE);
			}
		}, WDFunnyPeople.class, false,true);

	}

	@Override
	public void onClick(View v) {
		// goBtn is the only view registered with this listener, so every click opens the user's
		// own profile in mode 2.
		UIHelper.showUserInfoPage(FunnyActivity.this, SPTool.getString(this, "uid",""), 2,"完善自己偏爱");
	}

	/**
	 * Wraps the response list by reference and always reports 0 as the item id.
	 */
	class FunnyListAdapter extends BaseAdapter {
		List<FunnyPeople> list;

		public FunnyListAdapter(List<FunnyPeople> list) {
			this.list = list;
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
			Holder holder;
			// View-holder reuse: the row is inflated and its views are looked up once, then cached
			// in the tag of a recycled view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_funny,null);
				holder = new Holder();
				holder.avatarIV = (CircleImageView)convertView.findViewById(R.id.funny_avatar);
				holder.nicknameTV = (TextView) convertView.findViewById(R.id.funny_nickname);
				convertView.setTag(holder);
			}else{
				holder =(Holder)convertView.getTag();
			}

			// Picasso loads each row's avatar on every bind, including rows reused for a different
			// person.
			ImageUtils.displaySinglePicasso(FunnyActivity.this,holder.avatarIV,list.get(position).getAvatarUrl());
			holder.nicknameTV.setText(list.get(position).getNickname());
			return convertView;
		}
	}
	class Holder {
		CircleImageView avatarIV;
		TextView nicknameTV;
	}
}
