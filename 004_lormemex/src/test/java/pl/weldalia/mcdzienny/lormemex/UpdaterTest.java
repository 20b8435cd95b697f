package pl.weldalia.mcdzienny.lormemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static pl.weldalia.mcdzienny.lormemex.TestSupport.*;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pl.weldalia.mcdzienny.blockmensionupdater.MainWindow;

public class UpdaterTest {

	/**
	 * Built with null; this class only calls its check, parse, deploy and version-reading methods.
	 */
	private final Updater updater = new Updater(null);

	@BeforeClass
	public static void setUp() {
		catchExits();
	}

	@AfterClass
	public static void tearDown() {
		allowExits();
	}

	@Before
	public void freshData() throws Exception {
		serve("", "", "");
		// These are the only local folders the tests write to; a leftover file would otherwise
		// count as "same" or "changed" in a later check.
		for (String folder : new String[] {"job", "check", "deploy", "locked"}) {
			FileUtils.deleteDirectory(new File(folder));
		}
		// The first test ticks the skip box and checkSelects... stores a manifest SHA-1; either
		// would hide every update from later tests.
		MainWindow.PREFS.setSkipUpdate("");
		closeAll();
	}

	private static void publish(String path, String content) throws Exception {
		write(WEB.resolve("update").resolve(path), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String path) throws Exception {
		return Files.readString(Paths.get(path));
	}

	@Test
	public void asksThenUpdatesAndRestartsOrSkipsTheManifestWhenTicked() throws Exception {
		write(WEB.resolve("update/job/client.jar"), jar(2));
		publish("job/new.txt", "added");
		write(Paths.get("job/client.jar"), jar(1));

		MainWindow.main(new String[0]);
		// Ticking the box before Cancel records this manifest as skipped, so the second start
		// reports nothing to update until the preference is cleared again.
		click(find(JCheckBox.class, null));
		click("Cancel");
		find(JLabel.class, "The update was cancelled.");
		closeAll();
		MainWindow.main(new String[0]);
		find(JLabel.class, "There is nothing to update.");
		closeAll();

		MainWindow.PREFS.setSkipUpdate("");
		MainWindow.main(new String[0]);
		click("Update now");
		await("restart", () -> EXITS.contains(0));
		// The served jar with VersionCode 2 is now in place, and the replaced local jar with
		// VersionCode 1 is kept beside it as .old.
		assertEquals(2, updater.readVersionCode(new File("job/client.jar")));
		assertEquals(1, updater.readVersionCode(new File("job/client.jar.old")));
		assertEquals("added", read("job/new.txt"));
	}

	@Test
	public void checkSelectsMissingChangedAndLowerVersionedFilesUnlessTheManifestIsSkipped() throws Exception {
		publish("check/missing.txt", "new");
		publish("check/changed.txt", "new");
		write(Paths.get("check/changed.txt"), "old".getBytes(StandardCharsets.UTF_8));
		publish("check/same.txt", "same");
		write(Paths.get("check/same.txt"), "same".getBytes(StandardCharsets.UTF_8));
		write(WEB.resolve("update/check/lower.jar"), jar(2));
		write(Paths.get("check/lower.jar"), jar(1));
		write(WEB.resolve("update/check/higher.jar"), jar(2));
		write(Paths.get("check/higher.jar"), jar(3));

		// Expected selection: missing.txt is absent locally and changed.txt differs in content.
		// lower.jar is selected because its local VersionCode 1 is below 2. same.txt matches, and
		// higher.jar's local VersionCode 3 exceeds 2, so it stays out even though its bytes
		// differ.
		Updater.UpdateInfo info = updater.checkForUpdate();
		// A sorted set makes the check independent of the order of updateItems.
		TreeSet<String> selected = new TreeSet<>();
		Arrays.stream(info.updateItems).forEach(item -> selected.add(item.getLocalPath()));
		assertArrayEquals(new String[] {"check/changed.txt", "check/lower.jar", "check/missing.txt"}, selected.toArray());

		MainWindow.PREFS.setSkipUpdate(info.manifestSha1);
		assertNull(updater.checkForUpdate());
	}

	@Test
	public void deployKeepsTheOldFileAndLeavesAFileThatNeverMatchesAlone() throws Exception {
		publish("deploy/good.txt", "new");
		publish("deploy/bad.txt", "new");
		write(Paths.get("deploy/good.txt"), "old".getBytes(StandardCharsets.UTF_8));
		write(Paths.get("deploy/bad.txt"), "old".getBytes(StandardCharsets.UTF_8));
		UpdateItem[] items = updater.parseUpdateManifest(manifest());
		items[0] = new Gson().fromJson("{localPath:'deploy/bad.txt',remotePath:'deploy/bad.txt',sha1:'0000'}", UpdateItem.class);

		updater.downloadAndDeploy(items);
		assertEquals("new", read("deploy/good.txt"));
		assertEquals("old", read("deploy/good.txt.old"));
		assertEquals("old", read("deploy/bad.txt"));
	}

	@Test
	public void aFileThatCannotBeReplacedAsksToRetryAndCancelStops() throws Exception {
		publish("locked/a.txt", "new");
		write(Paths.get("locked/a.txt"), "old".getBytes(StandardCharsets.UTF_8));
		// a non-empty folder where the .old file goes: the current file can't be moved there
		write(Paths.get("locked/a.txt.old/keep"), new byte[0]);
		// downloadAndDeploy blocks on the retry prompt, so Cancel has to be clicked from another
		// thread.
		Thread clicker = new Thread(() -> {
			try {
				click("Cancel");
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		clicker.start();
		updater.downloadAndDeploy(updater.parseUpdateManifest(manifest()));
		clicker.join();
		assertEquals("old", read("locked/a.txt"));
	}

	private static String manifest() throws Exception {
		return IOUtils.toString(HttpUtil.parseUrl(Updater.UPDATE_JSON_URL), StandardCharsets.UTF_8);
	}
}
