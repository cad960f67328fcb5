/*
 * Routes launch to the guide page while "firstInstall" is unset or true, otherwise to the splash,
 * and finishes itself in both cases.
 */
package im.wode.wode.ui;

import android.os.Bundle;

import im.wode.wode.base.BaseActivity;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;

public class EmptyLaunchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否第一次启动应用
		if (SPTool.getBoolean(this, "firstInstall", true)) {
			UIHelper.showGuidePage(this);
			finish();
		} else {
			UIHelper.showSplash(this);
			finish();
		}
	}

}
