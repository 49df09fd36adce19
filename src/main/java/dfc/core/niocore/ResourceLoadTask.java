package dfc.core.niocore;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the whole resource archive through while dialog 104 shows, moving the progress bar by
 * the Kb read; then the game starts, or waits for window focus when the activity was paused
 * while loading. An archive that can't be read means no resources (102).
 */
class ResourceLoadTask extends AsyncTask<Void, Integer, Boolean> {
	private final AppCtrl appCtrl;

	ResourceLoadTask(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			ZipFile zip = new ZipFile(appCtrl.archivePath);
			try {
				long total = 0;
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					total += e.nextElement().getSize();
				}
				// The total in Kb is published first. It is at least 1, so entries summing to
				// under 1 Kb still give a non-zero total.
				publishProgress((int) Math.max(1, total / 1024));
				byte[] buffer = new byte[8192];
				int loaded = 0;
				// Cancellation is checked between entries only. An entry already open is read to
				// its end.
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements() && !isCancelled();) {
					InputStream in = zip.getInputStream(e.nextElement());
					int count;
					while ((count = in.read(buffer)) > 0) {
						loaded += count;
					}
					in.close();
					// Only whole Kb move the bar, and the remainder carries into the next entry.
					// For example, 2600 bytes moves 2 and keeps 552.
					if (loaded >= 1024) {
						appCtrl.incrementProgressBy(loaded / 1024);
						loaded %= 1024;
					}
				}
				// An archive with no entries counts as not loaded, as does a cancelled read.
				return zip.size() > 0 && !isCancelled();
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			AppLogger.log("Resources not loaded: " + e);
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		appCtrl.showProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		// The loading dialog goes in every case, before the 102 dialog or the start.
		appCtrl.dismissDialog(104);
		if (!loaded) {
			appCtrl.showDialog(102);
		} else if (appCtrl.pausedWhileLoading) {
			appCtrl.startOnFocus = true;
		} else {
			appCtrl.startGame();
		}
	}
}
