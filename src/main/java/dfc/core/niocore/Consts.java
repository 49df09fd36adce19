/*
 * Each identifier is held as the byte array from String.getBytes in the platform's default
 * charset; the names are plain ASCII, so their bytes are the same under any ASCII-based charset,
 * such as Android's default UTF-8.
 */
package dfc.core.niocore;

/**
 * Names of the string resources AppCtrl shows, and kActivationUrl, a key of res.dat.
 */
public class Consts {
	/**
	 * Labels of the dialog buttons, from OK through Exit.
	 */
	public static final byte[] kOkId = "ok".getBytes();
	public static final byte[] kYesId = "yes".getBytes();
	public static final byte[] kNoId = "no".getBytes();
	public static final byte[] kRetryId = "retry".getBytes();
	public static final byte[] kExitId = "exit".getBytes();
	public static final byte[] kCheckUpdatesId = "check_updates".getBytes();
	/**
	 * Texts of the waiting, cancel, download, failure and loading messages; kLoadinResourceId
	 * holds the loading_resources name.
	 */
	public static final byte[] kWaitRequestId = "wait_request".getBytes();
	public static final byte[] kCancelRequestId = "cancel_request".getBytes();
	public static final byte[] kDownloadRequestHeaderId = "download_request_header".getBytes();
	public static final byte[] kDownloadRequestId = "download_request".getBytes();
	public static final byte[] kConnectionFailedId = "connection_failed".getBytes();
	public static final byte[] kDownloadFailedId = "download_failed".getBytes();
	public static final byte[] kNoResourcesId = "no_resources".getBytes();
	public static final byte[] kLoadinResourceId = "loading_resources".getBytes();
	/**
	 * Entries about the resource archive: its name, directory, metadata file and the URLs it can
	 * come from.
	 */
	public static final byte[] kArchiveNameId = "archive_name".getBytes();
	public static final byte[] kArchiveDirectoryId = "archive_directory".getBytes();
	public static final byte[] kArchiveMetadataId = "archive_metadata".getBytes();
	public static final byte[] kArchiveUrlId = "archive_url".getBytes();
	public static final byte[] kArchiveDefaultUrlId = "archive_default_url".getBytes();
	public static final byte[] kActivationUrl = "activation_url".getBytes();
}
