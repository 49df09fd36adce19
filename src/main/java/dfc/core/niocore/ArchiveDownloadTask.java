package dfc.core.niocore;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Run without an argument it checks the archive against the server while dialog 100 shows: the
 * archive already there with the server's size is loaded, else the player is asked to download
 * (101). Run with TRUE it downloads the archive with the progress bar, stores the URL it came
 * from and loads it. No answering URL gives 103, a broken download 105.
 */
class ArchiveDownloadTask extends AsyncTask<Boolean, Integer, Integer> {
	private static final int RESULT_LOAD = 0;
	private static final int RESULT_ASK = 1;
	private static final int RESULT_NO_CONNECTION = 2;
	private static final int RESULT_DOWNLOAD_FAILED = 3;
	private static final int RESULT_CANCELLED = 4;

	private final AppCtrl appCtrl;
	private boolean download;

	ArchiveDownloadTask(AppCtrl appCtrl) {
		this.appCtrl = appCtrl;
	}

	@Override
	protected Integer doInBackground(Boolean... params) {
		// With no argument, or with FALSE, only the size check runs.
		download = params.length > 0 && params[0].booleanValue();
		// Null when no candidate URL answers.
		HttpURLConnection connection = appCtrl.createConnectionWithArchive();
		if (connection == null) {
			return RESULT_NO_CONNECTION;
		}
		File archive = new File(appCtrl.archivePath);
		// This is -1 when the server gives no length. The check then never matches, and the player
		// is asked.
		int size = connection.getContentLength();
		if (!download) {
			connection.disconnect();
			return archive.exists() && archive.length() == size ? RESULT_LOAD : RESULT_ASK;
		}
		// Sets the progress maximum in KiB, at least 1. For example, 5000000 bytes gives 4882.
		publishProgress(Math.max(1, size / 1024));
		// Written beside the archive and renamed only when complete, so a broken download never
		// replaces the archive.
		File part = new File(appCtrl.archivePath + ".part");
		try {
			part.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int loaded = 0;
				int count;
				while ((count = in.read(buffer)) > 0) {
					// Stops once the activity is closing; the finally blocks still close the
					// streams and delete the part file.
					if (appCtrl.activity.isFinishing()) {
						return RESULT_CANCELLED;
					}
					out.write(buffer, 0, count);
					loaded += count;
					// Progress moves in whole KiB and the rest carries over. For example, 3000
					// bytes advance 2 and keep 952.
					if (loaded >= 1024) {
						appCtrl.incrementProgressBy(loaded / 1024);
						loaded %= 1024;
					}
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			// The length is compared only when the server gave one.
			if (size >= 0 && part.length() != size) {
				throw new IOException("download broken at " + part.length() + " of " + size);
			}
			archive.delete();
			if (!part.renameTo(archive)) {
				throw new IOException("archive not stored");
			}
			// Stored only after the rename, so the next start asks the URL that a complete archive
			// came from.
			appCtrl.archiveInfo.setArchiveUrl(appCtrl.archiveUrl);
			return RESULT_LOAD;
		} catch (IOException e) {
			AppLogger.log("Download failed: " + e);
			return RESULT_DOWNLOAD_FAILED;
		} finally {
			// Runs on every outcome; after a successful rename the part file is already gone.
			part.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		appCtrl.showProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only the check run shows dialog 100.
		if (!download) {
			appCtrl.dismissDialog(100);
		}
		switch (result) {
		case RESULT_LOAD:
			appCtrl.runResourceLoading();
			break;
		case RESULT_ASK:
			appCtrl.showDialog(101);
			break;
		case RESULT_NO_CONNECTION:
			appCtrl.showDialog(103);
			break;
		case RESULT_DOWNLOAD_FAILED:
			appCtrl.showDialog(105);
			break;
		// Cancelled: the activity is finishing, so nothing is shown.
		default:
			break;
		}
	}
}
