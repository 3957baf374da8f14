/*
 * Closes the landing page. It reports the landing result to the owner's listener and swaps in a
 * WebViewClient whose page-finished callback dismisses and clears owner.dialog. It then loads
 * about:blank so that callback fires.
 */
package cn.com.ad4.quad.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 加载空白页 */
final class BlankPageLoader implements Runnable {
	final AdLandingView owner;

	BlankPageLoader(AdLandingView owner){this.owner = owner;}

	@Override
	public final void run() {

		if (this.owner.webView == null) {
			return;
		}

		this.owner.listener.onLandingResult(true);
		this.owner.webView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onPageFinished(WebView webView, String url) {
				if (BlankPageLoader.this.owner.dialog != null) {
					BlankPageLoader.this.owner.dialog.dismiss();
					BlankPageLoader.this.owner.dialog = null;
				}
			}
		});
		this.owner.webView.loadUrl("about:blank");
	}
}
