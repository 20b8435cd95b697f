package pl.weldalia.mcdzienny.lormemex;

/**
 * One entry of the update manifest, filled by Gson: where the file goes, where it is downloaded
 * from, its SHA-1 and, for a jar, its VersionCode (null where the entry has none).
 */
public class UpdateItem {

	private String localPath;
	private String remotePath;
	private String sha1;
	private Integer versionCode;

	public String getLocalPath() {
		return localPath;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public String getSha1() {
		return sha1;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

}
