/*
 * Drives this launcher's main window end to end through TestSupport, with one served account, one
 * server and a published version equal to MainWindow.VERSION. The tests cover the new-version
 * notice, failed and successful logins, listing, joining and logging out, the port-only Go button,
 * and wiping a stored password at close. Fields such as playButton and jLabelError are read by
 * name, so those names must match MainWindow's private fields.
 */
package lormemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static pl.weldalia.mcdzienny.lormemex.TestSupport.*;

import lormemex.PreferencesManager;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {

    @BeforeClass
    public static void setUpClass() {
        catchExits();
    }

    @AfterClass
    public static void tearDownClass() {
        allowExits();
    }

    @Before
    public void setUp() throws Exception {
        closeAll();
        // Publishing MainWindow.VERSION itself means no notice is expected until a test changes
        // version.txt.
        serve("alice secret\n", "a1|Alice's Server|127.0.0.1|25565|3|20|MCGalaxy|7260|salt1\n", MainWindow.VERSION);
        Preferences.userNodeForPackage(PreferencesManager.class).clear();
        installClient();
    }

    static MainWindow open() throws Exception {
        return show(MainWindow::new);
    }

    @Test
    public void saysWhenThePublishedVersionIsAnother() throws Exception {
        MainWindow window = open();
        // The one-second wait lets the version check finish before an empty error label is taken
        // to mean no notice.
        Thread.sleep(1000);
        assertEquals("", ((JLabel) field(window, "jLabelError")).getText());
        // Once the published version differs, a newly opened window must show the notice.
        Files.writeString(WEB.resolve("version.txt"), "0.2\n");
        open();
        find(JLabel.class, "A new version is available!");
    }

    @Test
    public void logsInListsJoinsAndLogsOut() throws Exception {
        MainWindow window = open();
        type(field(window, "jTextFieldUsername"), "alice");
        type(field(window, "jPasswordField"), "wrong");
        click((PlayButton) field(window, "playButton"));
        find(JLabel.class, "Login failed (Username or password may be incorrect).");

        // After a failure, the same window accepts a retry without being reset.
        type(field(window, "jPasswordField"), "secret");
        click((PlayButton) field(window, "playButton"));
        JTable table = find(JTable.class, null);
        assertEquals("Alice's Server", table.getValueAt(0, 0));
        click("Log out");
        find(PlayButton.class, "Play");

        type(field(window, "jPasswordField"), "secret");
        click((PlayButton) field(window, "playButton"));
        JTable list = find(JTable.class, null);
        EventQueue.invokeAndWait(() -> list.setRowSelectionInterval(0, 0));
        click("Join");
        assertEquals("127.0.0.1 25565 alice d26b053398f7e01ce5f3b3fe4060a51c http://www.classicube.net/skins/ false sun.java2d.opengl=false", clientLine());
    }

    @Test
    public void thePortButtonStartsTheClientForThisMachineUnlessThePortIsEmpty() throws Exception {
        MainWindow window = open();
        type(field(window, "jTextFieldUsername"), "bob");
        // The address is never typed, yet the client is expected to start with 127.0.0.1. With the
        // port empty, Go starts nothing.
        click("Go");
        Thread.sleep(1000);
        assertFalse(Files.exists(CLIENT_LINE));
        type(field(window, "jTextFieldPort"), "5555");
        click("Go");
        assertEquals("127.0.0.1 5555 bob asdf http://www.classicube.net/skins/ false sun.java2d.opengl=false", clientLine());
    }

    @Test
    public void closingWithTheBoxUntickedWipesTheStoredPassword() throws Exception {
        MainWindow window = open();
        type(field(window, "jPasswordField"), "secret");
        JCheckBox box = field(window, "jCheckBoxRemember");
        EventQueue.invokeAndWait(() -> box.setSelected(true));
        click((PlayButton) field(window, "playButton"));
        // The password is checked right after the click with no wait, so pressing Play with the
        // box ticked must store it at once, even with no username typed.
        assertEquals("secret", new PreferencesManager().getPassword());
        EventQueue.invokeAndWait(() -> box.setSelected(false));
        close(window);
        assertEquals("", new PreferencesManager().getPassword());
        assertFalse(new PreferencesManager().isRememberPassword());
    }
}
