/*
 * Drives the launcher's main window as a user would, through TestSupport. Each test starts with no
 * windows, a freshly served account and two-server list, cleared preferences, an installed client
 * and an empty exit record. Fields are reached by their private names, so renaming them in
 * MainWindow breaks these tests. Results are read from the shown components, from MainWindow.PREFS
 * and from the line the started client writes, while exits are recorded instead of ending the JVM.
 */
package lormemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.weldalia.mcdzienny.lormemex.TestSupport.*;

import lormemex.Updater;

import java.awt.EventQueue;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {

    /**
     * These are pipe-separated server lines. The first row's uptime of 7260 seconds is two hours
     * and a minute, so the table shows "2h".
     */
    static final String SERVERS = "a1|Alice's Server|127.0.0.1|25565|3|20|MCGalaxy|7260|salt1\n"
            + "b2|Freebuild|10.0.0.2|25566|0|64|ClassiCube|90000|salt2\n";

    @BeforeClass
    public static void setUpClass() throws Exception {
        // From here on, System.exit calls made by the window are recorded in EXITS and refused.
        // tearDownClass lifts this again.
        catchExits();
    }

    @AfterClass
    public static void tearDownClass() {
        allowExits();
    }

    @Before
    public void setUp() throws Exception {
        closeAll();
        serve("alice secret\n", SERVERS, "");
        // Clearing preferences stops a remembered login from an earlier test from logging in on
        // its own when the window opens.
        Preferences.userNodeForPackage(lormemex.PreferencesManager.class).clear();
        installClient();
        // Cleared so that waits on EXITS.contains(0) see only this test's exit.
        EXITS.clear();
    }

    static MainWindow open() throws Exception {
        return show(MainWindow::new);
    }

    /** Types the login, ticks the box as asked and presses Play; waits for the server list. */
    static JTable logIn(MainWindow window, String password, boolean remember) throws Exception {
        type(field(window, "jTextFieldUsername"), "alice");
        type(field(window, "jPasswordField"), password);
        JCheckBox box = field(window, "jCheckBoxRemember");
        EventQueue.invokeAndWait(() -> box.setSelected(remember));
        click((PlayButton) field(window, "jButtonPlay"));
        return password.equals("secret") ? find(JTable.class, null) : null;
    }

    @Test
    public void opensWithTheStoredLogin() throws Exception {
        // Values stored before the window opens must appear in its fields.
        MainWindow.PREFS.setUsername("alice");
        MainWindow.PREFS.setPassword("secret");
        MainWindow.PREFS.setRememberPassword(true);
        MainWindow.PREFS.setIp("10.1.1.1");
        MainWindow.PREFS.setPort("25565");
        MainWindow window = open();
        assertEquals("alice", ((JTextField) field(window, "jTextFieldUsername")).getText());
        assertEquals("secret", new String(((JPasswordField) field(window, "jPasswordField")).getPassword()));
        assertTrue(((JCheckBox) field(window, "jCheckBoxRemember")).isSelected());
        assertEquals("10.1.1.1", ((JTextField) field(window, "jTextFieldIp")).getText());
        assertEquals("25565", ((JTextField) field(window, "jTextFieldPort")).getText());
    }

    @Test
    public void logInShowsTheReasonOrTheServerList() throws Exception {
        MainWindow window = open();
        logIn(window, "wrong", false);
        // Even a failed login leaves the typed username stored in the preferences.
        find(JLabel.class, "Login failed (Username or password may be incorrect).");
        assertEquals("alice", MainWindow.PREFS.getUsername());

        JTable table = logIn(window, "secret", true);
        assertEquals(2, table.getRowCount());
        Object[] row = {table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2), table.getValueAt(0, 3)};
        assertEquals("[Alice's Server, 3/20, 2h, MCGalaxy]", java.util.Arrays.toString(row));
        assertEquals("secret", MainWindow.PREFS.getPassword());
        assertTrue(MainWindow.PREFS.getRememberPassword());
    }

    @Test
    public void joinStartsTheClientWithTheServersConnectionInfo() throws Exception {
        JTable table = logIn(open(), "secret", false);
        EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click("Join");
        // Joining starts the client with the first server's address and the downloaded connection
        // info, after which the window exits with status 0.
        assertEquals("127.0.0.1 25565 alice d26b053398f7e01ce5f3b3fe4060a51c http://www.classicube.net/skins/ false sun.java2d.opengl=false", clientLine());
        await("exit", () -> EXITS.contains(0));
    }

    @Test
    public void logOutBringsBackTheLoginFormAndAutoLoginIsOffAtClose() throws Exception {
        MainWindow window = open();
        logIn(window, "secret", true);
        // Log out brings the Play button back, and closing the window afterwards leaves auto login
        // switched off.
        click("Log out");
        find(PlayButton.class, "Play");
        close(window);
        assertFalse(MainWindow.PREFS.isAutoLogIn());
    }

    @Test
    public void directConnectionStartsTheClientForTheTypedAddressUnlessThePortIsEmpty() throws Exception {
        MainWindow window = open();
        type(field(window, "jTextFieldUsername"), "bob");
        type(field(window, "jTextFieldIp"), "127.0.0.3");
        click("Go");
        // With the port empty, Go starts nothing. Since an absence can't be waited for, a
        // one-second pause gives a wrongly started client time to appear.
        Thread.sleep(1000);
        assertFalse(Files.exists(CLIENT_LINE));

        type(field(window, "jTextFieldPort"), "4321");
        click("Go");
        // Once a port is typed, the client starts with the typed address, and both the address and
        // the port are stored in the preferences.
        assertEquals("127.0.0.3 4321 bob asdf http://www.classicube.net/skins/ false sun.java2d.opengl=false", clientLine());
        assertEquals("127.0.0.3", MainWindow.PREFS.getIp());
        assertEquals("4321", MainWindow.PREFS.getPort());
    }

    @Test
    public void aRememberedLoginLogsInAtTheNextStartAndAnUntickedBoxWipesThePassword() throws Exception {
        MainWindow window = open();
        logIn(window, "secret", true);
        close(window);

        // After a remembered login, the next window logs in without a click, which is why the
        // table is found. Unticking the box before closing then clears both the password and the
        // flag.
        window = open();
        find(JTable.class, null);
        JCheckBox box = field(window, "jCheckBoxRemember");
        EventQueue.invokeAndWait(() -> box.setSelected(false));
        close(window);
        assertEquals("", MainWindow.PREFS.getPassword());
        assertFalse(MainWindow.PREFS.getRememberPassword());
    }

    @Test(timeout = 60000)
    public void selfUpdateReplacesTheFileAndRelaunchesOrSkipsTheManifest() throws Exception {
        // The served file under update/self differs from the local one. Update now shows the
        // progress window, replaces the file, keeps the old copy as a.txt.old and exits with 0 to
        // relaunch.
        write(WEB.resolve("update/self/a.txt"), "new".getBytes(StandardCharsets.UTF_8));
        write(Paths.get("self/a.txt"), "old".getBytes(StandardCharsets.UTF_8));
        open();
        click("Update now");
        find(ProgressWindow.class, null);
        await("relaunch", () -> EXITS.contains(0));
        assertEquals("new", Files.readString(Paths.get("self/a.txt")));
        assertEquals("old", Files.readString(Paths.get("self/a.txt.old")));
        closeAll();

        write(WEB.resolve("update/self/b.txt"), "new".getBytes(StandardCharsets.UTF_8));
        open();
        // Ticking skip and pressing Cancel stores the skipped manifest, after which checkForUpdate
        // finds nothing to update.
        click(find(JCheckBox.class, "Skip this update (it's not recommended)."));
        click("Cancel");
        await("the skip", () -> !MainWindow.PREFS.getSkipUpdate().isEmpty());
        assertEquals(0, new Updater(null).checkForUpdate().length);
    }

    @Test
    public void theInfoLabelIsSetFromAnyThreadAndExitClosesTheWindow() throws Exception {
        // Here main shows the window itself. setInfoLabel is called from the test thread and must
        // still reach the label, and after exit the window no longer shows.
        MainWindow.main(new String[0]);
        MainWindow window = find(MainWindow.class, null);
        window.setInfoLabel("Hello from a test thread");
        find(JLabel.class, "Hello from a test thread");
        MainWindow.exit();
        assertFalse(window.isShowing());
    }
}
