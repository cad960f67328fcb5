/*
 * Entry screen for adding friends. Two rows open the friend list screen with the contact or weibo
 * title, a third opens a text share page for invites, and the search button passes the query field
 * on for an online search. Every click is dispatched by view id in onClick.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;

/**
 * 添加好友的入口界面
 * 
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener   {
	private Button btnSearch;
	private EditText etSearch;

	private RelativeLayout layout_contact, layout_weibo, layout_invite;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_addfriend);

		layout_contact = (RelativeLayout) findViewById(R.id.layout_contact);
		layout_weibo = (RelativeLayout) findViewById(R.id.layout_weibo);
		layout_invite = (RelativeLayout) findViewById(R.id.layout_invite);

		layout_invite.setOnClickListener(this);
		layout_contact.setOnClickListener(this);
		layout_weibo.setOnClickListener(this);

		getTitleBar().initTitleText("添加朋友");
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		btnSearch.setText("搜索");
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setHint("查找新朋友：昵称/手机号");
		// Hint color comes from resources so the hint stays lighter than typed text.
		etSearch.setHintTextColor(getResources().getColor(R.color.text_gray_2));

	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.layout_contact:
			// Both list rows open the same screen and differ only in the title string passed.
			UIHelper.showAddFriendListActivity(this,getString(R.string.title_contact));
			break;
		case R.id.layout_weibo:
			UIHelper.showAddFriendListActivity(this, getString(R.string.title_weibo));
			break;
		case R.id.layout_invite:
			// Opens the share page with 1 and the weibo share text.
			UIHelper.showTextSharePage(this, 1, getString(R.string.share_text_weibo));
			break;
		case R.id.btn_search:
			// Passes the EditText itself and the inherited pd dialog rather than extracted text.
			WodeUtil.searchFriendOnLine(this, pd, etSearch);
			break;

		}
	}

}
