/*
 * Opens a feed detail or user page from an incoming link, taking the id as everything after the
 * first '=' in the data string, then finishes; feed_id is checked before user_id.
 */
package im.wode.wode.ui;

import android.os.Bundle;

import im.wode.wode.base.BaseActivity;
import im.wode.wode.util.UIHelper;

public class ReceiverWebJumpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((getIntent().getDataString() != null)&&(getIntent().getDataString().contains("feed_id"))) {
			// For example, a data string ending in "feed_id=42" yields "42".
			String feedid = getIntent().getDataString().substring(getIntent().getDataString().indexOf('=')+1);
			UIHelper.showFeedDetailPage(this, feedid, 0);
			finish();
		}else if((getIntent().getDataString() != null)&&(getIntent().getDataString().contains("user_id"))) {
			String userID = getIntent().getDataString().substring(getIntent().getDataString().indexOf('=')+1);
			UIHelper.showUserInfoPage(this, userID, 0, "外部页面跳转");
		    finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
