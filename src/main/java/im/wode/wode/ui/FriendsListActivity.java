/*
 * Hosts the friendslist_activity layout inside the BaseActivity frame and contains no logic beyond
 * onCreate.
 */
package im.wode.wode.ui;

import android.os.Bundle;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;

public class FriendsListActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.friendslist_activity);
	}

}
