package dfc.core.niocore;

import android.view.View;

/**
 * Takes the web page away and goes back to the game view with rendering resumed.
 */
class NewsCloseClickListener implements View.OnClickListener {
	private final AppCtrl appCtrl;

	NewsCloseClickListener(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	public void onClick(View v) {
		// The page stops loading before the game view replaces it. Rendering then resumes, and
		// state goes back to 1.
		appCtrl.newsWebView.stopLoading();
		appCtrl.activity.setContentView(appCtrl.gameView);
		appCtrl.gameView.renderView.onResume();
		appCtrl.state = 1;
	}
}
