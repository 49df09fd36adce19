package dfc.core.niocore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The metadata file beside the resource archive, <sdcard>/<appDirName>/<metaName>: the game
 * version and the URL the archive came from, so that the next start asks that URL first.
 */
class ArchiveInfo {
	private final String version;
	private final File file;

	ArchiveInfo(String version, String appDirName, String metaName) {
		this.version = version;
		// An unset hardware.sdcard.path makes the path start with "null".
		file = new File(System.getProperty("hardware.sdcard.path") + "/" + appDirName + "/" + metaName);
	}

	/**
	 * The stored URL when it was stored by this version of the game, else "".
	 */
	String getArchiveUrl() {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// Read in the order setArchiveUrl writes: version, then URL.
				String storedVersion = in.readUTF();
				String url = in.readUTF();
				// A file written by another version counts as none, so its URL is not asked first.
				return storedVersion.equals(version) ? url : "";
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing, short or unreadable file also gives "".
			return "";
		}
	}

	void setArchiveUrl(String url) {
		try {
			// Creates the directory when it is missing.
			file.getParentFile().mkdirs();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeUTF(version);
				out.writeUTF(url);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failure is only logged; the next start then reads "" or the older URL.
			AppLogger.log("Archive info not stored: " + e);
		}
	}
}
