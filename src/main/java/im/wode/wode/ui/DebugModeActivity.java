/*
 * Lets the user pick one of three server modes and, for the third, a local address. The choice is
 * stored in preferences under "mode_server" and "local_ip". It then opens the welcome page and
 * closes this screen.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.conf.INI;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;

public class DebugModeActivity extends Activity {
	RadioGroup rg;
	EditText localIpEt;
	RadioButton[] radioButtons;
	Button commitBtn;
	private int mode;
	private TextView currIpTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_mode);
		// The value is -1 when nothing has been saved yet, and in that case no button is
		// pre-checked below.
		mode = SPTool.getInt(this, "mode_server", -1);
		radioButtons = new RadioButton[3];
		radioButtons[0] = (RadioButton) findViewById(R.id.debugmode_rb_1);
		radioButtons[1] = (RadioButton) findViewById(R.id.debugmode_rb_2);
		radioButtons[2] = (RadioButton) findViewById(R.id.debugmode_rb_3);
		rg = (RadioGroup) findViewById(R.id.debugmode_rg);
		commitBtn = (Button) findViewById(R.id.debugmode_commit_btn);
		localIpEt = (EditText) findViewById(R.id.debugmode_et);
		currIpTv = (TextView) findViewById(R.id.curr_ip);
		currIpTv.setText("当前连接服务器地址:" + INI.getBaseUrl());
		if (mode == 1) {
			radioButtons[0].setChecked(true);
		} else if (mode == 2) {
			radioButtons[1].setChecked(true);
		} else if (mode == 3) {
			radioButtons[2].setChecked(true);
		}

		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Modes are 1-based: button index i maps to mode i + 1, so the third button gives
				// 3. If no button is checked, mode keeps the value loaded in onCreate and that
				// value is written back unchanged.
				for (int i = 0; i < radioButtons.length; i++) {
					if (radioButtons[i].isChecked()) {
						mode = i + 1;
						// The typed address is saved only for mode 3, and is trimmed first; other
						// modes leave any earlier "local_ip" in place.
						if (mode == 3) {
							SPTool.putString(DebugModeActivity.this, "local_ip",
									localIpEt.getText().toString().trim());
						}
					}
				}
				SPTool.putInt(DebugModeActivity.this, "mode_server", mode);
				// The welcome page is opened and this screen is finished, so it does not stay on
				// the back stack.
				UIHelper.showWelcomePage(DebugModeActivity.this);
				finish();
			}
		});
	}
}
