/*
 * WebView that, in every constructor, turns on JavaScript, DOM storage, saved form data and
 * narrow-column layout. It keeps link navigation inside itself and steps back through its history
 * on the back key. An inner WebViewClient relays page start and finish to an optional
 * OnWebViewLoadingListener, which may be set at any time because the field is read on each
 * callback.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebView {
	private OnWebViewLoadingListener listener;

	private void init(Context context) {
		WebSettings webSettings = this.getSettings();
		WebSettings.LayoutAlgorithm textSize = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
		webSettings.setLayoutAlgorithm(textSize);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		// The inner client belongs to this instance, so its callbacks read the current listener
		// field rather than one captured here.
		setWebViewClient(new MyViewClient());
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDomStorageEnabled(true);
	}

	public MyWebView(Context context) {
		super(context);
		init(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	class MyViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener != null) {
				listener.onWebViewLoadingComplete(view, url);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener != null) {
				listener.onWebViewLoadingBeginning(view, url);
			}
			super.onPageStarted(view, url, favicon);
		}

	}

	public void setOnWebViewLoadingCompleteListener(OnWebViewLoadingListener listener) {
		this.listener = listener;
	}

	public interface OnWebViewLoadingListener {
		void onWebViewLoadingComplete(WebView webView, String url);

		void onWebViewLoadingBeginning(WebView webView, String url);
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Consumes back only while there is history to return to; on the first page the key falls
		// through to the default handling.
		if (canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}
}
