/*
 * Drives an ad click to its landing page. show fills the click-coordinate and timing macros into
 * the landing URL and posts a ClickOpenTask to the UI thread. That task either launches the deep
 * link or has WebViewBuilder open the URL in a full-screen dialog. The package-private fields are
 * shared state: ClickOpenTask sets the page flags, and WebViewBuilder reads them and stores the
 * dialog and WebView here. BlankPageLoader and the dialog's back handling then use those to close
 * the page.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebView;

import org.json.JSONArray;

import cn.com.ad4.quad.listener.ClickCallback;

/**
 *  @Title: AdLandingView
 *
 *  @Description: 广告-webview-落地页跳转
 */

public final class AdLandingView {
    /**
     * Boxed constant that is unboxed into the boolean defaults below and reused by ClickOpenTask
     * for goBackEnabled.
     */
    static final Boolean defaultTrue = true;
	Activity activity;
	WebView webView;
	FullScreenDialog dialog;
	ClickCallback listener;
	boolean builtInZoom = defaultTrue;
	boolean clearHistory = false;
	boolean clearAllCookies = false;
	boolean clearSessionCookies = false;
	boolean goBackEnabled = defaultTrue;
	boolean finishOnLoad = false;
	boolean wideViewPort = defaultTrue;

	/**
	 * Opaque ARGB colors for the top bar's text and background, read when WebViewBuilder builds
	 * the bar.
	 */
	int textColor = 0xffffffff;
    int barColor = 0xff3380cb;
	String url = "";

	public final void show(Activity activity, String userAgent, String deepLink, String url, JSONArray trackingUrls, String clickDownX, String clickDownY, String clickUpX, String clickUpY, String absDownX, String absDownY, String absUpX, String absUpY, String timeMs, String timeEndMs, ClickCallback listener) {
		this.activity = activity;
		this.listener = listener;
		this.url = url;

		// A null url skips substitution and stays null. Each replacement value must be non-null,
		// since replaceAll rejects a null replacement. Because this is a regex replacement, a '$'
		// or backslash inside a value is treated specially.
		if (url != null) {
			this.url = this.url.replaceAll("A_CLK_PNT_DOWN_X", clickDownX);
			this.url = this.url.replaceAll("A_CLK_PNT_DOWN_Y", clickDownY);
			this.url = this.url.replaceAll("A_CLK_PNT_UP_X", clickUpX);
			this.url = this.url.replaceAll("A_CLK_PNT_UP_Y", clickUpY);
			this.url = this.url.replaceAll("ABS_CLK_PNT_DOWN_X", absDownX);
			this.url = this.url.replaceAll("ABS_CLK_PNT_DOWN_Y", absDownY);
			this.url = this.url.replaceAll("ABS_CLK_PNT_UP_X", absUpX);
			this.url = this.url.replaceAll("ABS_CLK_PNT_UP_Y", absUpY);
            this.url = this.url.replaceAll("TIME_MS", ""+timeMs);
            this.url = this.url.replaceAll("TIME_END_MS", ""+timeEndMs);
		}

		activity.runOnUiThread(new ClickOpenTask(this, deepLink, activity, trackingUrls, clickDownX, clickDownY, clickUpX, clickUpY, absDownX, absDownY, absUpX, absUpY, timeMs, timeEndMs, userAgent, listener));
	}

	/**
	 * 启动外部浏览器
	 */
	final String openInBrowser(String url) {
		// Returns an empty string once the browser activity has started. If startActivity throws,
		// for example when no app handles the URL, it returns the exception text instead.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
			this.activity.startActivity(intent);
			return "";
		} catch (RuntimeException e) {
			return e.toString();
		}
	}


	/** 全屏落地页对话框 */
	final class FullScreenDialog extends Dialog {
		AdLandingView owner = null;


		/**
		 * The theme argument is ignored; the window always uses Theme_NoTitleBar.
		 */
		public FullScreenDialog(final Context context, final int theme) {
			super(context, android.R.style.Theme_NoTitleBar);

		}

		@Override
		public final void onBackPressed() {
			// WebViewBuilder sets owner before showing the dialog, so this branch only covers a
			// dialog that was never wired to a landing view.
			if (this.owner == null) {
				dismiss();
				return;
			}

			// back navigates history, or dismiss this full screen dialog if it's at the end
			if (!this.owner.goBackEnabled || !this.owner.webView.canGoBack()) {
				// The loader reports the landing result and dismisses the dialog only after
				// about:blank finishes loading.
				this.owner.activity.runOnUiThread(new BlankPageLoader(this.owner));
			} else {
				// go back exist webview if such exists
				if (this.owner.webView.canGoBack()) {
					this.owner.webView.goBack();
				}
			}
		}
	}
}
