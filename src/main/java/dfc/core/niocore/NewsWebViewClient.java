package dfc.core.niocore;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * With hideAutonomous, a page that can't load closes by itself and the game goes on; without it
 * the page stays, with the web view's own error.
 */
class NewsWebViewClient extends WebViewClient {
	private final NewsCloseClickListener closeListener;
	private final boolean hideAutonomous;

	NewsWebViewClient(AppCtrl appCtrl, boolean hideAutonomous) {
		closeListener = new NewsCloseClickListener(appCtrl);
		this.hideAutonomous = hideAutonomous;
	}

	/**
	 * Any load error reported here closes the page the same way its close button does. Without
	 * hideAutonomous the error is ignored, and the page stays.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (hideAutonomous) {
			closeListener.onClick(view);
		}
	}
}
