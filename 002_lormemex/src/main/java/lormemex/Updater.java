/*
 * Checks a remote JSON manifest for files newer than the local copies, offers the update in a
 * dialog, then downloads, verifies and swaps in each file before relaunching. checkForUpdate
 * hashes the manifest text, so a manifest the user chose to skip is recognised on later runs.
 * selectOutdatedFiles compares entries by the jar's VersionCode or, without one, by SHA-1. update
 * runs downloadAndDeploy and then restart; each file is fetched to a .new name, checked against
 * its declared SHA-1 and rotated through a .old name. The skip choice lives in MainWindow.PREFS.
 */
package lormemex;

import lormemex.gui.MainWindow;
import lormemex.gui.ProgressWindow;

import com.google.gson.Gson;

import java.awt.EventQueue;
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

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;

import pl.weldalia.mcdzienny.lormemex.HttpUtil;
import pl.weldalia.mcdzienny.lormemex.UpdateItem;

public class Updater {

    private static final String CLAZZ_NAME = Updater.class.getName();
    private static final String PKG = Updater.class.getPackage().getName();
    /**
     * Named after the package, and used with logp so each record names this class and the calling
     * method.
     */
    private static Logger logger = Logger.getLogger(PKG);

    public static final String UPDATE_URL = "https://updates.example/blockmension_update_test.txt";

    public static final String UPDATE_JSON_URL = "https://updates.example/blockmension_update.manifest";

    public static final String NEW_JAR_URL = "https://updates.example/download/client.jar";

    /**
     * Parent of the update dialog, so the dialog is placed over the launcher window.
     */
    private final JFrame frame;

    /**
     * Base that each manifest entry's remote path is appended to, with a slash between them.
     */
    public static final String MAIN_URL = "https://updates.example";

    /**
     * Each file is downloaded at most this many times before it is skipped.
     */
    public static final int MAX_DOWNLOAD_TRIES = 2;

    public Updater(JFrame frame) {
        this.frame = frame;
    }

    /**
     * Gson returns null for empty input, so a blank manifest yields the shared empty array instead
     * of null.
     */
    public UpdateItem[] parseUpdateManifest(String manifest) {
        Gson gson = new Gson();
        UpdateItem[] ui = gson.fromJson(manifest, UpdateItem[].class);
        return ui == null ? EMPTY_ARRAY : ui;
    }

    /**
     * Writes the whole response over any existing file at path; both streams are closed even if
     * the copy throws, and the exception reaches the caller.
     */
    public File downloadFile(URL url, String path) throws IOException {
        File file = new File(path);
        try (InputStream is = url.openStream(); OutputStream os = new FileOutputStream(file)) {
            IOUtils.copy(is, os);
        }
        return file;
    }

    /**
     * One zero-length array shared by every "nothing to update" return; with no elements, sharing
     * it lets no caller change what another sees.
     */
    private static final UpdateItem[] EMPTY_ARRAY = new UpdateItem[0];

    /**
     * Checks the update manifest for files newer than the local ones.
     *
     * @return UpdateItem array of outdated, new files or empty array if no
     * update is available
     * @throws java.security.NoSuchAlgorithmException if SHA1 is not available.
     */
    public UpdateItem[] checkForUpdate() throws NoSuchAlgorithmException {
        //download manifest 
        String updateManifest;
        try {
            // A failed manifest download counts as "no update", so the launcher goes on normally.
            updateManifest = IOUtils.toString(HttpUtil.parseUrl(UPDATE_JSON_URL), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.logp(Level.WARNING, CLAZZ_NAME, "checkForUpdate", "The check for update failed.", ex);
            }
            return EMPTY_ARRAY;
        }
        //check if update should be skipped 
        String manifestSha1;
        // The hash covers the UTF-8 bytes of the manifest text, so identical manifest text gives
        // the same hex string on every run.
        try (ByteArrayInputStream bais = new ByteArrayInputStream(updateManifest.getBytes(StandardCharsets.UTF_8))) {
            manifestSha1 = bytesToHex(readHash(bais, "SHA1"));
        } catch (IOException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
            return EMPTY_ARRAY;
        }
        // Matches only the exact manifest the user skipped; any change to the manifest gives a new
        // hash and brings the prompt back.
        if (manifestSha1.equals(MainWindow.PREFS.getSkipUpdate())) {
            if (logger.isLoggable(Level.INFO)) {
                logger.logp(Level.INFO, CLAZZ_NAME, "checkForUpdate", "Skipping update.");
            }
            return EMPTY_ARRAY;
        }
        //parse manifest 
        UpdateItem[] updateInfo = parseUpdateManifest(updateManifest);
        //select outdated files 
        UpdateItem[] itemsToUpdate = selectOutdatedFiles(updateInfo);
        // Returning here means the dialog is shown only when at least one file is outdated.
        if (itemsToUpdate.length == 0) {
            return EMPTY_ARRAY;
        }
        //ask user if he'd like to update 
        Object[] options = {"Update now", "Cancel"};
        JCheckBox checkboxSkipUpdate = new JCheckBox();
        checkboxSkipUpdate.setText("Skip this update (it's not recommended).");
        // Putting the checkbox in the message array shows it inside the dialog, and its state can
        // still be read after the dialog closes.
        Object[] opt = {"A new version is available. Would you like to update?", " ", checkboxSkipUpdate};
        int option = JOptionPane.showOptionDialog(frame, opt, "Update",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, //do not use a custom Icon
                options, //the titles of buttons
                options[0]); //default button title
        // Index 0 is "Update now" and 1 is "Cancel"; closing the window returns CLOSED_OPTION
        // (-1), which falls to the last branch.
        if (option == 0) {
            return itemsToUpdate;
        } else if (option == 1 && checkboxSkipUpdate.isSelected()) {
            // Recorded only for Cancel with the box ticked; ticking it and then closing the window
            // does not save the skip.
            MainWindow.PREFS.setSkipUpdate(manifestSha1); //preferences
            return EMPTY_ARRAY;
        } else {
            return EMPTY_ARRAY;
        }
    }

    /**
     * restart runs only if downloadAndDeploy returns without throwing; files skipped inside its
     * loop do not prevent the restart.
     */
    public void update(UpdateItem[] info) {
        try {
            downloadAndDeploy(info);
            restart();
        } catch (IOException | NoSuchAlgorithmException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void downloadAndDeploy(UpdateItem[] updateInfos) throws IOException, NoSuchAlgorithmException {
        // The progress window is created on the event dispatch thread, while this thread goes on
        // with the downloads.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProgressWindow pw = new ProgressWindow("Updating Blockmension...");
                pw.setVisible(true);
            }
        });
        
        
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
                // Each try writes to the same .new path, so a later attempt overwrites the bytes
                // of a failed one.
                newFile = downloadFile(url, ui.getLocalPath() + ".new");
                //check
                byte[] sha1Bytes = readHash(newFile, "SHA1");
                String sha1 = bytesToHex(sha1Bytes);
                // bytesToHex gives lowercase hex, so the manifest's sha1 must also be lowercase to
                // match.
                if (sha1.equals(ui.getSha1())) {
                    isCorrectlyDownloaded = true;
                    break;
                } else {
                    logger.logp(Level.WARNING, CLAZZ_NAME, "downloadAndDeploy", "The file " + ui.getLocalPath() + " sha1 doesn't match the declared one. " + sha1 + " != " + ui.getSha1());
                }
            }
            // When every try fails the current file is left untouched and the next entry is
            // processed.
            if (!isCorrectlyDownloaded) {
                logger.logp(Level.WARNING, CLAZZ_NAME, "downloadAndDeploy", "The file " + ui.getLocalPath() + " wasn't downloaded correctly, so it's skipped.");
                continue;
            }
            //deploy: delete old .old, rename current version to *.old, rename new version
            File oldFile = new File(ui.getLocalPath() + ".old");
            // Clears any earlier backup first so the rename to .old below has a free target.
            if (oldFile.exists()) {
                oldFile.delete();
            }
            File currentFile = new File(ui.getLocalPath());
            if (currentFile.exists()) {
                currentFile.renameTo(oldFile);
            }
            // newFile is set here because the loop ran at least once and set the flag. If this
            // rename fails, the backup is renamed back to the live name.
            if (newFile.renameTo(currentFile)) {
                // The backup stays until the JVM exits, which restart brings about right after the
                // loop.
                oldFile.deleteOnExit(); //mark .old files for deletion
            } else {
                // put the current version back
                oldFile.renameTo(currentFile);
                logger.logp(Level.WARNING, CLAZZ_NAME, "downloadAndDeploy", "The file " + ui.getLocalPath() + " couldn't be replaced, so it's skipped.");
            }
        }
    }

    /**
     * Collects outdated entries into a new array in manifest order; an entry whose local file is
     * missing is added with no further checks.
     */
    public UpdateItem[] selectOutdatedFiles(UpdateItem[] updateInfos) {
        List<UpdateItem> outdated = new ArrayList<>();
        for (UpdateItem ui : updateInfos) {
            File f = new File(ui.getLocalPath());
            if (!f.exists()) {
                //doesn't exist locally -> download
                outdated.add(ui);
            } else {
                if (ui.getVersionCode() != null) {
                    //new way
                    int code;
                    try {
                        // A file that is not a readable jar, has no VersionCode, or has a
                        // non-numeric one lands in the catch and is treated as outdated.
                        code = readVersionCode(f);
                    } catch (IOException | NumberFormatException ex) {
                        //VersionCode not found or not a number? no such file? -> download
                        outdated.add(ui);
                        continue;
                    }
                    // For example, a local code of 5 against a declared 6 is outdated, while a
                    // local 6 or 7 is kept.
                    if (code < ui.getVersionCode()) {
                        //has a lower versionCode - require update
                        outdated.add(ui);
                    }
                    //has a greater or equal versionCode -> do nothing
                } else {
                    //old way: sha1 instead of versionCode
                    try {
                        // Entries without a versionCode fall back to comparing the SHA-1 of the
                        // whole local file with the declared sha1.
                        byte[] hash = readHash(f, "SHA1");
                        String sha1 = bytesToHex(hash);
                        if (!sha1.equals(ui.getSha1())) {
                            //different hash -> download
                            outdated.add(ui);
                        }
                        //same hash -> do nothing
                    } catch (IOException | NoSuchAlgorithmException ex) {
                        //error -> log it and download
                        Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
                        outdated.add(ui);
                    }
                }
            }
        }
        return outdated.toArray(new UpdateItem[outdated.size()]);
    }

    /**
     * Reads to the end of the stream in 1 KB chunks only so the DigestInputStream passes every
     * byte to the digest; the data itself is thrown away. The caller owns the stream and must
     * close it.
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

    /**
     * Reads hash of a file.
     *
     * @param file file to read hash from.
     * @param algorithm hashing function to use, e.g. SHA1, MD5.
     * @return hash of the file in byte array (16 bytes for MD5, 20 for SHA1).
     * @throws IOException input stream reading exception.
     * @throws NoSuchAlgorithmException if cannot recognize algorithm.
     */
    public byte[] readHash(File file, String algorithm) throws IOException, NoSuchAlgorithmException {
        // Try-with-resources closes the file even when hashing throws.
        try (InputStream is = new FileInputStream(file)) {
            return readHash(is, algorithm);
        }
    }

    /**
     * Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so byte 0x0a
     * becomes "0a" rather than "a"; a 20-byte SHA-1 gives 40 lowercase characters.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Reads VersionCode from MANIFEST.MF file in build/jar.
     *
     * @param jarFile jar file to read the manifest from.
     * @return the VersionCode value.
     * @throws IOException if the jar can't be read or has no VersionCode.
     */
    public int readVersionCode(File jarFile) throws IOException {
        try (JarFile jar = new JarFile(jarFile)) {
            Manifest manifest = jar.getManifest();
            String versionNumber = null;
            // A jar without a manifest goes down the null path and ends at the IOException below.
            Attributes attributes = manifest == null ? null : manifest.getMainAttributes();
            if (attributes != null) {
                // Compares key text with String.equals, so only an attribute spelled exactly
                // VersionCode is found.
                for (Iterator<Object> it = attributes.keySet().iterator(); it.hasNext();) {
                    Attributes.Name key = (Attributes.Name) it.next();
                    String keyword = key.toString();
                    if (keyword.equals("VersionCode")) {
                        versionNumber = (String) attributes.get(key);
                        break;
                    }
                }
            }
            if (versionNumber == null) {
                throw new IOException("VersionCode wasn't found in the manifest.");
            }
            // A non-numeric value throws NumberFormatException, which selectOutdatedFiles catches
            // together with IOException.
            return Integer.parseInt(versionNumber);
        }
    }

    private void restart() {
        try {
            // Starts a new launcher with the java command found on the system search path,
            // resolving the jar name against the current folder. This process exits only if that
            // start succeeds.
            Runtime.getRuntime().exec("java -jar Blockmension.jar");
            System.exit(0);
        } catch (IOException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
