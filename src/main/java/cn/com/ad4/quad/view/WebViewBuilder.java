/*
 * Builds and shows the full-screen landing page on the UI thread. run replaces any open landing
 * dialog with a new FullScreenDialog tied to the owner. It builds a top bar with a close arrow, a
 * title that follows the page, and a refresh button. It then creates the WebView, routes its links
 * and downloads, applies the owner's zoom, cookie and viewport flags, and loads the URL. The new
 * dialog and WebView are both stored in the owner, where BlankPageLoader and back handling find
 * them.
 */
package cn.com.ad4.quad.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;

/** 创建webview */
final class WebViewBuilder implements Runnable {
	final AdLandingView owner;
	private String url;

	WebViewBuilder(AdLandingView owner, String url) {
		this.owner = owner;
		this.url = url;
	}


	/**
	 * Converts density-independent pixels using the activity's display metrics and truncates the
	 * result: 44 dp at density 2.0 gives 88 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.owner.activity.getResources().getDisplayMetrics());
	}

	@Override
	public final void run() {

		// close existing view
		if (this.owner.dialog != null) {
			// Dismissing the previous dialog keeps a repeat click from stacking windows; its
			// reference is then overwritten.
			this.owner.dialog.dismiss();
		}
		// dialog association and animation
		this.owner.dialog = this.owner.new FullScreenDialog(this.owner.activity, android.R.style.Theme_NoTitleBar);
		this.owner.dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

		// The no-title feature must be requested before setContentView below, or the dialog
		// throws.
		this.owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.owner.dialog.setCancelable(true);

		// Without this link, onBackPressed only dismisses the dialog and never navigates history.
		this.owner.dialog.owner = this.owner;

		LinearLayout layout = new LinearLayout(this.owner.activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		// top bar for the navigation

		RelativeLayout top = new RelativeLayout(this.owner.activity);
		top.setBackgroundColor(this.owner.barColor);
		top.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(44)));
		top.setPadding(dpToPx(10), dpToPx(2), dpToPx(2), dpToPx(2));
		top.setHorizontalGravity(Gravity.LEFT);
		top.setVerticalGravity(Gravity.BOTTOM);

		// left items are within a relative layout
		RelativeLayout left = new RelativeLayout(this.owner.activity);
		left.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		left.setVerticalGravity(Gravity.BOTTOM);
		// RelativeLayout rules refer to ids 1, 2, 3, 5 and 6. The title button's RIGHT_OF rule
		// depends on the back button having id 2.
		left.setId(1);

		// back button
		Button bBack = new Button(this.owner.activity);
		// Width 40 is in raw pixels, unlike the bar height, which goes through dpToPx.
		RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams(40, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backLayout.addRule(RelativeLayout.ALIGN_LEFT);

		bBack.setLayoutParams(backLayout);
		bBack.setContentDescription("Back Button");
		bBack.setId(2);
		// setBackground exists from API 16; older versions need the deprecated call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bBack.setBackground(null);
		} else { //noinspection deprecation
			bBack.setBackgroundDrawable(null);
		}

		bBack.setPadding(0, 0, 0, 0);
		bBack.setText("＜");
		bBack.setTextSize(24);
		bBack.setTextColor(this.owner.textColor);
		// Below API 16 no listener is attached here, nor to the refresh button, so neither reacts
		// to clicks there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// The arrow closes the page instead of going back in history. The loader
					// reports the result and dismisses the dialog once about:blank loads.
					WebViewBuilder.this.owner.activity.runOnUiThread(new BlankPageLoader(WebViewBuilder.this.owner));
				}
			});
		}
		// forward button
		Button bForward = new Button(this.owner.activity);
		RelativeLayout.LayoutParams forwardLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		forwardLayout.addRule(RelativeLayout.RIGHT_OF, 2);
		forwardLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		bForward.setLayoutParams(forwardLayout);
		bForward.setContentDescription("Forward Button");
		bForward.setId(3);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bForward.setBackground(null);
		} else { //noinspection deprecation
			bForward.setBackgroundDrawable(null);
		}

		// This button holds the page title set by the chrome client. It is kept to one line of at
		// most 12 ems, with an ellipsis at the end.
		bForward.setPadding(10, 0, 0, 0);
		bForward.setTextSize(15);
		bForward.setMaxEms(12);
		bForward.setMaxLines(1);
		bForward.setEllipsize(TextUtils.TruncateAt.END);
		bForward.setTextColor(this.owner.textColor);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bForward.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
				}
			});
		}
		// refresh button
		Button bClose = new Button(this.owner.activity);
		RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bClose.setLayoutParams(closeLayout);
		bClose.setContentDescription("Close Button");
		bClose.setId(5);
		// Despite its close-button id and description, this button reloads the current page.
		bClose.setText("刷新");
		bClose.setTextSize(12);
		bClose.setTextColor(this.owner.textColor);
		bClose.setPadding(0,dpToPx(0),0,dpToPx(0));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bClose.setBackground(null);
		} else {
			//noinspection deprecation
			bClose.setBackgroundDrawable(null);
		}
		bBack.setPadding(0,dpToPx(0),0,dpToPx(0));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					WebViewBuilder.this.owner.webView.reload();// 刷新
				}
			});
		}

		// A fresh WebView is made on each call; the owner now points at this one.
		this.owner.webView = new WebView(this.owner.activity);

		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				bForward.setText(title);//显示网页标题
			}
		};
		this.owner.webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.owner.webView.setId(6);
		this.owner.webView.setWebChromeClient(webChromeClient);//网页标题
		this.owner.webView.setWebViewClient(new WebViewClient() {
			// Returning false lets the WebView load the URL itself; returning true means the URL
			// was handed off. For example, 'tel:' opens the dialer and 'mailto:' goes to an
			// ACTION_VIEW activity. An 'ftp:' link falls through to the external browser.
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {

				// http(s) links are loaded in the webview itself
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}

				if (url.startsWith("tel:")) {
					try {
						final Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						WebViewBuilder.this.owner.activity.startActivity(intent);
						return true;
					} catch (final ActivityNotFoundException e) {
						// If no dialer exists, the WebView tries the URL itself.
						return false;
					}
				} else if (url.startsWith("geo:") || url.startsWith("mailto:") || url.startsWith("market:")
						|| url.startsWith("intent:")) {
					try {
						// Only an intent: URL is parsed into its full intent; the other schemes
						// become a plain view intent on the URL.
						final Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setComponent(null);// an intent: link may name its app, never a component or selector
						intent.setSelector(null);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						WebViewBuilder.this.owner.activity.startActivity(intent);
						return true;
					} catch (final ActivityNotFoundException | URISyntaxException e) {
						return false;
					}
				}
				// launch an external web browser
				WebViewBuilder.this.owner.openInBrowser(url);
				return true;
			}
		});

		WebSettings webSettings = this.owner.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(this.owner.builtInZoom);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// The gesture setting exists from API 17, so older versions keep their default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// disable user gesture requirement
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}

		webSettings.setDatabaseEnabled(false);
		webSettings.setDomStorageEnabled(true);


		// clear existing cookies
		if (this.owner.clearAllCookies) {
			// clearAllCookies wins when both flags are set, as ClickOpenTask sets them. So every
			// stored cookie is removed before loadUrl is called.
			CookieManager.getInstance().removeAllCookie();
		} else if (this.owner.clearSessionCookies) {
			CookieManager.getInstance().removeSessionCookie();
		}

		this.owner.webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// The WebView does not store downloads; the download URL is passed to whichever
				// app handles viewing it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				WebViewBuilder.this.owner.activity.startActivity(intent);
			}
		});
		this.owner.webView.loadUrl(this.url);

		this.owner.webView.setId(6);
		this.owner.webView.getSettings().setLoadWithOverviewMode(true);
		// Wide viewport comes from the owner flag. With overview mode on, the page starts zoomed
		// out to its full width.
		this.owner.webView.getSettings().setUseWideViewPort(this.owner.wideViewPort);
		this.owner.webView.requestFocus();
		this.owner.webView.requestFocusFromTouch();
		// add views on the top bar
		left.addView(bBack);
		left.addView(bForward);
		top.addView(left);
		top.addView(bClose);
		// finally the top bar and the web view are added to the surrounding layout

		layout.addView(top);
		layout.addView(this.owner.webView);
		// The copied window attributes, with both sizes set to MATCH_PARENT, are applied after
		// show. This replaces the dialog window's default size so the dialog fills the screen.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(this.owner.dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		this.owner.dialog.setContentView(layout);

		this.owner.dialog.show();
		this.owner.dialog.getWindow().setAttributes(layoutParams);

		if (false){
			this.owner.dialog.hide();

		}
	}
}
