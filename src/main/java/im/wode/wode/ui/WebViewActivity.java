/*
 * Loads the URL passed in the intent's "url" extra into a MyWebView below a title bar, with the
 * progress dialog pd shown while pages load. Handler message 1 dismisses pd, and so does the
 * page-finished callback of MyWebViewClient. MyWebViewClient, installed last, keeps ordinary links
 * inside the view and sends tel: and mailto: links to other apps. When a Feed comes in the "feed"
 * extra, a right title-bar button offers deletion, which returns result code 275 together with the
 * caller's "position" extra.
 */
package im.wode.wode.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.OnFeedDeletedListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Feed;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.MyWebView;

import java.util.StringTokenizer;

public class WebViewActivity extends BaseActivity implements MyWebView.OnWebViewLoadingListener {

    MyWebView wv_about;
    private Feed mFeed;

    /**
     * Created during construction, so it runs on the main thread. Only message 1 does anything: it
     * dismisses pd, whether it comes from loadview or from the loading-complete callback.
     */
    private Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1:
		pdDismiss();
		break;
	    }
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentLayout(R.layout.aboutus);
	getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	wv_about = (MyWebView) findViewById(R.id.wv_about);
	// The title text is set only when a "title" extra is present; otherwise the title bar keeps
	// its default.
	if (getIntent().getStringExtra("title") != null) {
	    getTitleBar().initTitleText(getIntent().getStringExtra("title"));
	}

	WebSettings bs = wv_about.getSettings();
	bs.setSupportMultipleWindows(false);
	bs.setSupportZoom(false);
	setThis();
	wv_about.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	String url = getIntent().getStringExtra("url");
	// pd is shown before the load, and loadview then queues a dismiss message. MyWebViewClient's
	// onPageStarted shows the dialog again for each page.
	pd.show();
	loadview(wv_about, url);
	WodeApp.getInstance().add(this);
	// This replaces the client installed by setThis(), so from here on web links are loaded inside
	// this same view, and phone or mail links open the matching app.
	wv_about.setWebViewClient(new MyWebViewClient());
	Intent i = getIntent();
	// getExtras() returns null when the intent has no extras at all, so the feed lookup is
	// guarded.
	if (i.getExtras() != null) {
	    // If the "feed" extra is present, it must be a Feed; any other type makes this cast throw.
	    mFeed = (Feed) getIntent().getExtras().get("feed");
	}
	if (mFeed != null) {
	    getTitleBar().initIBRight(R.drawable.selector_icon_more, new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
			// Only index 0 has a case. Picking the second item matches nothing, so the dialog just
			// closes.
			builder.setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
				    WodeUtil.deleteFeed(pd, WebViewActivity.this, mFeed, new OnFeedDeletedListener() {

					@Override
					public void onDelete(Feed feed) {
					    Intent i = new Intent();
					    Bundle b = new Bundle();
					    // The caller gets a null "feed" and the position it passed in, or -1 if it
					    // passed none.
					    b.putSerializable("feed", null);
					    i.putExtra("position", getIntent().getIntExtra("position", -1));
					    i.putExtras(b);
					    setResult(275, i);
					    finish();
					}
				    });
				    break;
				}
			    }
			}).show();

		}
	    });
	}
    }

    /**
     * Returning true means the view never follows the link itself. Only URLs starting with "tel"
     * or "mailto" start another app, and everything else is dropped.
     */
    protected void setThis() {
	wv_about.setWebViewClient(new WebViewClient() {

	    @Override

	    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

		System.out.println("url=" + url);

		String split = ":";

		StringTokenizer token = new StringTokenizer(url, split);

		while (token.hasMoreTokens()) {

		    String str = token.nextToken();

		    System.out.println("str=" + str);

		    if (url.startsWith("tel")) {

			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse("tel:" + str));
			startActivity(i);

		    } else if (url.startsWith("mailto")) {

			Uri uri = Uri.parse("mailto:" + str);
			Intent it = new Intent(Intent.ACTION_SENDTO);
			it.setData(uri);
			startActivity(it);
		    }

		}

		return true;

	    }

	});

    }

    /**
     * loadUrl returns before the page loads, so message 1 is queued at once and pd can close
     * before loading ends.
     */
    protected void loadview(WebView wv_about, String url) {
	wv_about.loadUrl(url);
	handler.sendEmptyMessage(1);
    }

    @Override
    public void onWebViewLoadingBeginning(WebView webView, String url) {

    }

    /**
     * Queues the same dismiss message as loadview.
     */
    @Override
    public void onWebViewLoadingComplete(WebView webView, String string) {
	handler.sendEmptyMessage(1);
    }

    /**
     * Guarding on null and isShowing makes repeated dismiss requests (from loadview, completion
     * and onPageFinished) harmless.
     */
    public void pdDismiss() {
	if (pd != null && pd.isShowing()) {
	    pd.dismiss();
	}
    }

    /**
     * Shows pd at every page start and dismisses it at every page finish, so each navigation
     * inside the view shows the dialog.
     */
    final class MyWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
	    super.onPageFinished(view, url);
	    pdDismiss();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    super.onPageStarted(view, url, favicon);
	    pd.show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    if (url.startsWith("tel:") || url.startsWith("mailto:")) {
		Intent i = new Intent(url.startsWith("tel:") ? Intent.ACTION_VIEW : Intent.ACTION_SENDTO, Uri.parse(url));
		startActivity(i);
		return true;
	    }
	    // The URL is already loaded here, so true is returned to stop the WebView from loading it
	    // a second time.
	    view.loadUrl(url);
	    return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    super.onReceivedError(view, errorCode, description, failingUrl);
	}
    }

}
