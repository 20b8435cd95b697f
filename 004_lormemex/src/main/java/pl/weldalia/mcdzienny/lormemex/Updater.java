/*
 * Self-updater: checkForUpdate fetches a JSON manifest, hashes it with SHA-1, stops when that hash
 * equals the stored skip value, and otherwise keeps only items whose local file is missing or out
 * of date. update then downloads each kept item to a .new file, checks its hash, moves the current
 * file to .old, renames the new file into place, and finally starts a new process and exits. A
 * null from checkForUpdate stands for a failed check, a skip or nothing to update alike.
 */
package pl.weldalia.mcdzienny.lormemex;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;

import pl.weldalia.mcdzienny.blockmensionupdater.MainWindow;

public class Updater {

	private static final String CLAZZ_NAME = Updater.class.getName();
	private static final String PKG = Updater.class.getPackage().getName();

	private static Logger logger = Logger.getLogger(PKG);

	public static final String MAIN_URL = "https://updates.example";

	public static final String UPDATE_URL = MAIN_URL + "/blockmension_update_test.txt";
	public static final String UPDATE_JSON_URL = MAIN_URL + "/blockmension_update.manifest";
	public static final String NEW_JAR_URL = MAIN_URL + "/download/client.jar";

	/**
	 * Parent of the retry dialog; if it is null, JOptionPane uses a default frame.
	 */
	private final JFrame frame;

	public Updater(JFrame frame) {
		this.frame = frame;
	}

	public UpdateItem[] parseUpdateManifest(String manifest) {
		Gson gson = new Gson();
		UpdateItem[] ui = gson.fromJson(manifest, UpdateItem[].class);
		// Gson returns null for empty input, so the shared empty array spares callers a null
		// check.
		return ui == null ? EMPTY_ARRAY : ui;
	}
	
	public File downloadFile(URL url, String path) throws IOException {

		File file = new File(path);
		// Overwrites any existing file at path; both streams close even when the copy fails, but a
		// partly written file stays on disk.
		try (InputStream is = url.openStream()) {
			try (OutputStream os = new FileOutputStream(file)) {
				IOUtils.copy(is, os);
			}
		}
		return file;

	}

	/**
	 * One instance can be shared because a zero-length array has no elements to change.
	 */
	private static final UpdateItem[] EMPTY_ARRAY = new UpdateItem[0];

	/**
	 * Result of checkForUpdate; manifestSha1 is the value that gets compared with the stored skip
	 * value.
	 */
	public static class UpdateInfo {

		public UpdateItem[] updateItems;
		public String manifestSha1;

	}

	public UpdateInfo checkForUpdate() throws NoSuchAlgorithmException {

		UpdateInfo updateInfo = new UpdateInfo();
		String updateManifest;
		try {
			// IOUtils opens the URL and reads the whole manifest; a network failure is logged and
			// reported as null.
			updateManifest = IOUtils.toString(HttpUtil.parseUrl(UPDATE_JSON_URL), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, CLAZZ_NAME, "checkForUpdate", "The check for update failed.", ex);
			}
			return null;
		}

		String manifestSha1;
		// The hash is taken over the manifest text re-encoded as UTF-8, so any change to the
		// manifest gives a new hash and the skip no longer applies.
		try (ByteArrayInputStream bais = new ByteArrayInputStream(updateManifest.getBytes(StandardCharsets.UTF_8))) {
			manifestSha1 = bytesToHex(readHash(bais, "SHA1"));
		} catch (IOException ex) {
			Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
		if (manifestSha1.equals(MainWindow.PREFS.getSkipUpdate())) {
			if (logger.isLoggable(Level.INFO)) {
				logger.logp(Level.INFO, CLAZZ_NAME, "checkForUpdate", "Skipping update.");
			}
			return null;
		}

		UpdateItem[] updateItems = parseUpdateManifest(updateManifest);

		UpdateItem[] updateItemsFiltered = selectOutdatedFiles(updateItems);
		// Nothing outdated also gives null, the same signal as a failure or a skip.
		if (updateItemsFiltered.length == 0) {
			return null;
		}
		updateInfo.manifestSha1 = manifestSha1;
		updateInfo.updateItems = updateItemsFiltered;

		return updateInfo;
	}

	/**
	 * On success, restart exits the JVM and this call never returns. On an IOException, items
	 * already replaced stay replaced. A cancelled retry dialog returns normally and still leads to
	 * restart.
	 */
	public void update(UpdateItem[] info) {
		try {
			downloadAndDeploy(info);
			restart();
		} catch (IOException | NoSuchAlgorithmException ex) {
			Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);

		}

	}

	public boolean showRetryDialog(String message) {
		Object[] buttons = {"Retry", "Cancel"};
		Object[] content = {message};
		int option = JOptionPane.showOptionDialog(frame, content, "Error", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);

		// Only the first button, Retry, maps to YES_OPTION; Cancel or closing the dialog gives
		// false.
		return option == JOptionPane.YES_OPTION;
	}

	/**
	 * With 2, a single hash mismatch gets exactly one more download.
	 */
	public static final int MAX_DOWNLOAD_TRIES = 2;

	public void downloadAndDeploy(UpdateItem[] updateInfos) throws IOException, NoSuchAlgorithmException {

		for (UpdateItem ui : updateInfos) {
			// the manifest's paths stay inside the working folder
			if (!new File(ui.getLocalPath()).getCanonicalFile().toPath().startsWith(new File("").getCanonicalFile().toPath())) {
				logger.logp(Level.WARNING, CLAZZ_NAME, "downloadAndDeploy", "The file " + ui.getLocalPath() + " lies outside the working folder, so it's skipped.");
				continue;
			}

			URL url = HttpUtil.parseUrl(MAIN_URL + "/" + ui.getRemotePath());

			File newFile = null;
			boolean isCorrectlyDownloaded = false;
			for (int tries = 0; tries < MAX_DOWNLOAD_TRIES; tries++) {
				// Each try overwrites the same .new file, so only the last attempt remains.
				newFile = downloadFile(url, ui.getLocalPath() + ".new");
				byte[] sha1Bytes = readHash(newFile, "SHA1");
				String sha1 = bytesToHex(sha1Bytes);
				// bytesToHex emits lowercase hex and equals is case-sensitive, so the manifest's
				// sha1 must be lowercase to match.
				if (sha1.equals(ui.getSha1())) {
					isCorrectlyDownloaded = true;
					break;
				}
				logger.logp(Level.WARNING, CLAZZ_NAME, "downloadAndDeploy", "The file " + ui.getLocalPath() + " sha1 doesn't match the declared one. "
								+ sha1 + " != " + ui.getSha1());
			}
			// The unverified .new file is left on disk.
			if (!isCorrectlyDownloaded) {
				logger.logp(Level.WARNING, CLAZZ_NAME, "downloadAndDeploy", "The file " + ui.getLocalPath() + " wasn't downloaded correctly, so it's skipped.");
				continue;
			}
			File oldFile = new File(ui.getLocalPath() + ".old");
			//remove the old file
			if (oldFile.exists()) {
				// renameTo onto an existing target fails on some platforms, so a leftover .old is
				// removed first; the delete result is ignored.
				oldFile.delete();
			}

			boolean success = false;
			File currentFile = new File(ui.getLocalPath());
			// A file held open elsewhere can make renameTo fail, so the user decides whether to
			// retry. Cancel returns from the whole method and leaves the remaining items
			// untouched.
			while (!success) {
				if (currentFile.exists()) {
					success = currentFile.renameTo(oldFile);
				} else {
					success = true;
				}

				if (!success) {
					boolean retry = showRetryDialog("Can't update the file: " + currentFile.getPath() + "\n"
									+ "Close all instances of the Blockmension client and try again.");
					if (!retry) {
						return;
					}
				}
			}
			if (newFile.renameTo(currentFile)) {
				// The backup is removed only when the JVM ends normally, which includes the
				// System.exit in restart.
				oldFile.deleteOnExit();
			} else {
				// put the current version back
				oldFile.renameTo(currentFile);
				logger.logp(Level.WARNING, CLAZZ_NAME, "downloadAndDeploy", "The file " + ui.getLocalPath() + " couldn't be replaced, so it's skipped.");
			}

		}
	}

	/**
	 * An item is kept when its local file is missing; when its VersionCode can't be read or is
	 * lower than the declared one; or, for items with no versionCode, when the SHA-1 differs or
	 * can't be computed. Example: local 5 and declared 6 keeps the item, while 6 and 6 drops it.
	 */
	public UpdateItem[] selectOutdatedFiles(UpdateItem[] updateInfos) {

		List<UpdateItem> outdated = new ArrayList<>();
		int code;
		for (UpdateItem ui : updateInfos) {
			File f = new File(ui.getLocalPath());
			if (!f.exists()) {
				outdated.add(ui);
			} else {
				if (ui.getVersionCode() != null) {
					try {
						code = readVersionCode(f);
					} catch (IOException | NumberFormatException ex) {
						outdated.add(ui);
						continue;
					}
					if (code < ui.getVersionCode()) {
						outdated.add(ui);
					}
				} else {
					try {
						byte[] hash = readHash(f, "SHA1");
						String sha1 = bytesToHex(hash);
						if (!sha1.equals(ui.getSha1())) {
							outdated.add(ui);
						}
					} catch (IOException | NoSuchAlgorithmException ex) {
						Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
						outdated.add(ui);
					}
				}
			}
		}
		return outdated.toArray(new UpdateItem[outdated.size()]);
	}

	/**
	 * Reading to the end through the DigestInputStream feeds every byte into the digest, and the
	 * buffer contents are discarded. The stream is not closed here, so the caller must close it.
	 */
	public byte[] readHash(InputStream is, String algorithm) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		DigestInputStream dis = new DigestInputStream(is, md);
		byte[] buffer = new byte[1024];
		int result;
		do {
			result = dis.read(buffer);
		} while (result > -1);
		return md.digest();
	}

	public byte[] readHash(File file, String algorithm) throws IOException, NoSuchAlgorithmException {

		try (InputStream is = new FileInputStream(file)) {
			return readHash(is, algorithm);
		}

	}

	public String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff turns a negative byte such as -1 into 255. Adding 0x100 then
			// forces three hex digits, and dropping the first leaves a zero-padded pair: 0x0a
			// becomes 0x10a, "10a", then "0a".
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();

	}

	/**
	 * A missing manifest or attribute throws IOException and a non-numeric value throws
	 * NumberFormatException; selectOutdatedFiles treats both as outdated.
	 */
	public int readVersionCode(File jarFile) throws IOException {

		try (JarFile jar = new JarFile(jarFile)) {
			String versionNumber = null;

			Manifest manifest = jar.getManifest();
			Attributes attributes = manifest == null ? null : manifest.getMainAttributes();
			if (attributes != null) {
				Iterator it = attributes.keySet().iterator();
				Attributes.Name key;
				String keyword;
				while (it.hasNext()) {
					key = (Attributes.Name) it.next();
					keyword = key.toString();
					if (keyword.equals("VersionCode")) {
						versionNumber = (String) attributes.get(key);
						break;
					}
				}
			}
			if (versionNumber == null) {
				throw new IOException("VersionCode wasn't found in the manifest.");
			}
			return Integer.parseInt(versionNumber);
		}

	}

	/**
	 * The new process is launched without waiting for it, and this process exits at once; if exec
	 * fails, the error is logged and the current program keeps running.
	 */
	private void restart() {
		try {
			Runtime.getRuntime().exec("java -jar Blockmension.jar");
			System.exit(0);
		} catch (IOException ex) {
			Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

}
