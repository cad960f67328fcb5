package im.wode.wode.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.widget.TitleBar;

/**
 * Base of the app's screens: a TitleBar over a container (layout activity_base). Subclasses put
 * their own layout into the container with setContentLayout instead of setContentView, and set
 * up the bar through getTitleBar().
 */
public class BaseActivity extends FragmentActivity {

    /** The screen's loading dialog, shown while a request runs. */
    protected LoadingDialog pd;
    /** Screen height in pixels. */
    protected int scH;

    private TitleBar titleBar;
    private RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        titleBar = (TitleBar) findViewById(R.id.tb_base);
        container = (RelativeLayout) findViewById(R.id.rl_base_container);
        pd = new LoadingDialog(this);
        scH = CommTool.getScreenHeight(this);
        // Listed with the app so that WodeApp.clearActivity() can close every screen.
        WodeApp.getInstance().add(this);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void setContentLayout(int layoutResId) {
        setContentLayout(getLayoutInflater().inflate(layoutResId, container, false));
    }

    public void setContentLayout(View view) {
        container.removeAllViews();
        if (view.getLayoutParams() == null) {
            container.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            container.addView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        WodeApp.getInstance().remove(this);
        super.onDestroy();
    }
}
