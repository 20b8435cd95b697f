/*
 * Checks the launcher's rules without a window: the port filter, the uptime text, reading the
 * connection-info page, and the updater's choice of outdated files. Pages and files are written to
 * temporary paths and read through file URLs, so no network is needed.
 */
package lormemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static pl.weldalia.mcdzienny.lormemex.TestSupport.jar;
import static pl.weldalia.mcdzienny.lormemex.TestSupport.write;

import lormemex.gui.PortDocumentFilter;

import com.google.gson.Gson;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.text.PlainDocument;

import org.junit.Test;

import pl.weldalia.mcdzienny.lormemex.UpdateItem;

public class LauncherRulesTest {

    @Test
    public void thePortFieldTakesOnlyDigits() throws Exception {
        // Traced through the filter: "255" goes in. "a", "6-5" and the "x" replacement are all
        // dropped. Replacing the "5" at index 2 with "65" then gives "2565". Removal is not
        // filtered, so deleting four characters empties the document.
        PlainDocument doc = new PlainDocument();
        doc.setDocumentFilter(new PortDocumentFilter());
        doc.insertString(0, "255", null);
        doc.insertString(3, "a", null);
        doc.insertString(3, "6-5", null);
        doc.replace(0, 1, "x", null);
        doc.replace(2, 1, "65", null);
        assertEquals("2565", doc.getText(0, doc.getLength()));
        doc.remove(0, 4);
        assertEquals(0, doc.getLength());
    }

    @Test
    public void uptimeIsTextInTheLargestWholeUnit() {
        // Each uptime uses the largest whole unit, truncated. For example, 3599 seconds is 59m
        // 59s, so it shows "59m". 86399 shows "23h", and 200000 is about 2.3 days, so it shows
        // "2d".
        int[] uptimes = {0, 59, 60, 3599, 3600, 86399, 86400, 200000};
        String[] texts = {"0s", "59s", "1m", "59m", "1h", "23h", "1d", "2d"};
        for (int i = 0; i < uptimes.length; i++) {
            assertEquals(texts[i], new ServerListItem("h", "n", 0, 1, uptimes[i]).getUptimeAsText());
        }
    }

    /**
     * Writes the page to a temporary file and downloads it through that file's URL.
     */
    private static ConnectionInfo readPage(String page) throws Exception {
        Path file = Files.createTempFile("play", ".html");
        Files.writeString(file, page);
        return new ConnectionInfoDownloader(file.toUri().toURL()).download();
    }

    @Test
    public void theConnectionInfoPageNeedsServerPortAndMppassButNotUsername() throws Exception {
        String server = "<param name=\"server\" value=\"10.0.0.2\">\n<param name=\"port\" value=\"25566\">\n";
        String mppass = "<param name=\"mppass\" value=\"abc\">\n";
        ConnectionInfo ci = readPage("<param name=\"username\" value=\"alice\">\n" + server + mppass);
        assertEquals("alice 10.0.0.2 25566 abc", ci.getUsername() + " " + ci.getIp() + " " + ci.getPort() + " " + ci.getMppass());
        // Without the username line the info is still returned, but with a null username. Without
        // server and port the whole result is null, and an unreadable URL also gives null.
        assertNull(readPage(server + mppass).getUsername());
        assertNull(readPage(mppass));
        assertNull(new ConnectionInfoDownloader(new URL("file:/no/such/page")).download());
    }

    @Test
    public void outdatedFilesAreMissingOnesLowerVersionCodesOrOtherHashes() throws Exception {
        // Every item claims the SHA-1 of same.txt, and the jars also claim VersionCode 2. Selected
        // are the missing file, the file with another hash, the jar with code 1 and the file that
        // is not a jar. same.txt and the jar with code 3 are kept, so a jar's higher version code
        // outweighs its differing hash.
        Path dir = Files.createTempDirectory("outdated");
        write(dir.resolve("changed.txt"), "old".getBytes(StandardCharsets.UTF_8));
        write(dir.resolve("same.txt"), "same".getBytes(StandardCharsets.UTF_8));
        write(dir.resolve("lower.jar"), jar(1));
        write(dir.resolve("higher.jar"), jar(3));
        write(dir.resolve("nocode.jar"), "not a jar".getBytes(StandardCharsets.UTF_8));
        Updater updater = new Updater(null);
        String sameSha1 = updater.bytesToHex(updater.readHash(dir.resolve("same.txt").toFile(), "SHA1"));
        String[] names = {"missing.txt", "changed.txt", "same.txt", "lower.jar", "higher.jar", "nocode.jar"};
        UpdateItem[] items = new UpdateItem[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = new Gson().fromJson("{localPath:" + new Gson().toJson(dir.resolve(names[i]).toString()) + ",sha1:'" + sameSha1 + "'"
                    + (names[i].endsWith(".jar") ? ",versionCode:2" : "") + "}", UpdateItem.class);
        }
        // The selected items are mapped back to names relative to the folder. The assertion also
        // fixes their order as the input order.
        String[] selected = Arrays.stream(updater.selectOutdatedFiles(items)).map(i -> dir.relativize(Paths.get(i.getLocalPath())).toString()).toArray(String[]::new);
        assertArrayEquals(new String[]{"missing.txt", "changed.txt", "lower.jar", "nocode.jar"}, selected);
    }
}
