/*
 * Runs the launcher's main window. main sets up the Nimbus look and feel with a custom palette,
 * then builds the frame on the event thread. The frame shows a log-in form over an image panel,
 * fills it from the stored preferences, and writes the user's choices back on play, on direct
 * connect and on closing. A successful log-in replaces the content pane with a server list panel,
 * whose button rebuilds the log-in form through initializeWindow. A background worker compares
 * VERSION with a remote text file, and the local-port button hands a loopback connection to
 * ClientStarter.
 */
package lormemex.gui;

import lormemex.ClassiCubeLogIn;
import lormemex.ClientStarter;
import lormemex.ConnectionInfo;
import lormemex.PreferencesManager;
import lormemex.ServerListDownloader;
import lormemex.ServerListItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Painter;
import javax.swing.SwingWorker;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.IOUtils;

import pl.weldalia.mcdzienny.lormemex.HttpUtil;

/**
 * Main Blockmension window.
 *
 */
public class MainWindow extends javax.swing.JFrame {

    /**
     * Compared for exact equality with the trimmed remote update text.
     */
    public static final String VERSION = "0.1";

    protected PreferencesManager prefs;
    /**
     * Given to logp as the source class, while the logger itself is named after the package.
     */
    private static final String CLAZZ_NAME = MainWindow.class.getName();
    private static final String PKG = MainWindow.class.getPackage().getName();
    private static Logger logger = Logger.getLogger(PKG);

    /**
     * prefs must exist before initializeWindow, because that method fills the fields from it. The
     * update check starts last, once jLabelError exists for it to write to.
     */
    public MainWindow() {
        prefs = new PreferencesManager();
        initializeWindow();
        setLocationRelativeTo(null);

        checkForUpdates(VERSION);
    }

    /**
     * Clears the stored password on close unless "Remember password" is checked. This runs before
     * super because, with EXIT_ON_CLOSE, super's handling of WINDOW_CLOSING calls System.exit, and
     * the preferences would not be written after it.
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if (!jCheckBoxRemember.isSelected()) {
                prefs.setPassword("");
                prefs.setRememberPassword(false);
            }
        }
        super.processWindowEvent(e);
    }

    /**
     * Runs the network fetch on a SwingWorker thread so the window stays responsive. Any failure
     * to fetch only logs a warning and leaves the UI unchanged.
     */
    private void checkForUpdates(String version) {
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                if(logger.isLoggable(Level.INFO)){
                    logger.logp(Level.INFO, CLAZZ_NAME, "checkForUpdates", "Checking for updates...");
                }
                String content = "";
                
                try {
                    content = IOUtils.toString(HttpUtil.parseUrl("http://blockmension-updates.example/blockmension_update.txt"), StandardCharsets.UTF_8);
                } catch (IOException ex) {
                    if(logger.isLoggable(Level.WARNING)){
                        logger.logp(Level.WARNING, CLAZZ_NAME, "checkForUpdates", "The check for update failed.", ex);
                    }
                    return null;
                }
                // Trims the fetched text so a trailing newline in the remote file does not cause a
                // mismatch.
                content = content.trim();

                // Any difference counts, not only a higher number: with VERSION "0.1", a remote
                // "0.2" and a remote "0.0" both show the notice.
                if (!version.equals(content)) {
                    // Swing components may only be changed on the event thread, so the label is
                    // updated through invokeLater.
                    java.awt.EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            jLabelError.setText("A new version is available!");
                        }
                    });
                    if(logger.isLoggable(Level.INFO)){
                        logger.logp(Level.INFO, CLAZZ_NAME, "checkForUpdates", "A new version is available.");
                    }
                }
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Builds the log-in screen and loads the stored values into it. Besides the constructor, the
     * server list panel's listener calls it again, and each call creates a new panel and new
     * components. If either background image fails to load, the content pane is not replaced, and
     * initComponents lays out the form on the current pane.
     */
    private void initializeWindow() {
        try {
            Image img = ImageIO.read(getClass().getResource("/lormemex/images/back_2.png"));
            Image img2 = ImageIO.read(getClass().getResource("/lormemex/images/back_1.png"));

            LogInPanel mp = new LogInPanel(img, img2);
            setContentPane(mp);
        } catch (IOException ex) {
            logger.logp(Level.SEVERE, CLAZZ_NAME, "initializeWindow", "Couldn't load background images.", ex);
        }
        initComponents();
        getContentPane().setBackground(new Color(0, 0, 20));

        // Clears the placeholder text that initComponents sets on the error label.
        jLabelError.setText("");
        jTextFieldUsername.setText(prefs.getUsername());
        jPasswordField.setText(prefs.getPassword());
        jCheckBoxRemember.setSelected(prefs.isRememberPassword());
        jTextFieldPort.setText(prefs.getPort());

        // The cast works because a JTextField's default document is a PlainDocument. From here on,
        // every edit to the port field goes through PortDocumentFilter.
        PlainDocument doc = (PlainDocument) jTextFieldPort.getDocument();
        doc.setDocumentFilter(new PortDocumentFilter());
    }

    /**
     * Creates every form component and lays it out on whatever the content pane is at the time.
     * Because the fields are reassigned here, the handlers below always act on the latest form.
     */
    private void initComponents() {

        jTextFieldUsername = new javax.swing.JTextField();
        jLabelUsername = new javax.swing.JLabel();
        jLabelPassword = new javax.swing.JLabel();
        jPasswordField = new javax.swing.JPasswordField();
        jCheckBoxRemember = new javax.swing.JCheckBox();
        jLabelRegistrationInfo = new javax.swing.JLabel();
        jLabelLogo = new javax.swing.JLabel();
        playButton = new PlayButton();
        jLabelError = new javax.swing.JLabel();
        jTextFieldPort = new javax.swing.JTextField();
        jButtonPortConnect = new javax.swing.JButton();
        jLabelDirect = new javax.swing.JLabel();

        // With this setting, closing the window ends the JVM once processWindowEvent has run its
        // own step.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Blockmension");
        setBackground(new java.awt.Color(75, 57, 27));
        setResizable(false);

        jLabelUsername.setForeground(new java.awt.Color(255, 255, 255));
        jLabelUsername.setText("Username:");

        jLabelPassword.setForeground(new java.awt.Color(255, 255, 255));
        jLabelPassword.setText("Password:");

        jCheckBoxRemember.setForeground(new java.awt.Color(255, 255, 255));
        jCheckBoxRemember.setText("Remember password");
        // The 22-pixel top margin pushes the checkbox text down so it lines up with the play
        // button in their shared row.
        jCheckBoxRemember.setMargin(new java.awt.Insets(22, 2, 2, 2));

        jLabelRegistrationInfo.setForeground(new java.awt.Color(255, 255, 255));
        jLabelRegistrationInfo.setText("<HTML>You need a ClassiCube account to login. Visit <U>www.classicube.net</U></HTML>");

        jLabelLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/lormemex/images/logo.png")));

        // Both actions are wired as mouse-click listeners; they run when a mouse click lands on
        // the component.
        playButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                playButtonMouseClicked(evt);
            }
        });

        jLabelError.setForeground(new java.awt.Color(204, 0, 0));
        jLabelError.setText("Error message.");

        jTextFieldPort.setBackground(new java.awt.Color(66, 66, 66));
        jTextFieldPort.setForeground(new java.awt.Color(255, 255, 255));

        jButtonPortConnect.setBackground(new java.awt.Color(71, 35, 0));
        jButtonPortConnect.setText("Go");
        jButtonPortConnect.setActionCommand("");
        jButtonPortConnect.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jButtonPortConnectMouseClicked(evt);
            }
        });

        jLabelDirect.setForeground(new java.awt.Color(160, 160, 160));
        jLabelDirect.setText("Local server port:");

        // Horizontally, the labels form a right-aligned column, 33 px left of the field column.
        // The error label sits at a fixed 119 px offset.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap(44, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelLogo)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(63, 63, 63)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jLabelRegistrationInfo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(jLabelUsername)
                                                                        .addComponent(jLabelPassword))
                                                                .addGap(33, 33, 33)
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(jLabelDirect)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(jTextFieldPort)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                .addComponent(jButtonPortConnect))
                                                                        .addComponent(jPasswordField)
                                                                        .addComponent(jTextFieldUsername)
                                                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                                .addComponent(playButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                .addComponent(jCheckBoxRemember)))))))
                                .addGap(41, 41, 41))
                        .addGroup(layout.createSequentialGroup()
                                .addGap(119, 119, 119)
                                .addComponent(jLabelError)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the rows are: logo, info, username, password, the checkbox and play button,
        // then the error label. The port row sits at the bottom, below a gap that is at least 39
        // px and can stretch.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(45, 45, 45)
                                .addComponent(jLabelLogo)
                                .addGap(65, 65, 65)
                                .addComponent(jLabelRegistrationInfo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextFieldUsername, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelUsername))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelPassword)
                                        .addComponent(jPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jCheckBoxRemember)
                                        .addComponent(playButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(25, 25, 25)
                                .addComponent(jLabelError)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 39, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonPortConnect)
                                        .addComponent(jTextFieldPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelDirect))
                                .addGap(78, 78, 78))
        );

        // Sizes the frame to the preferred layout; the frame is not resizable, so this size stays.
        pack();
    }

    /**
     * Saves the username and the remember choice before logging in, so they are kept even when the
     * log-in fails. The log-in and the server list download both run on the event thread before
     * this method returns.
     */
    private void playButtonMouseClicked(java.awt.event.MouseEvent evt) {

        ClassiCubeLogIn l = new ClassiCubeLogIn();
        String username = jTextFieldUsername.getText();
        String password = new String(jPasswordField.getPassword());
        boolean remember = jCheckBoxRemember.isSelected();

        prefs.setUsername(username);
        prefs.setRememberPassword(remember);
        // The password is written only when remember is checked; otherwise any stored password is
        // cleared.
        if (remember) {
            prefs.setPassword(password);
        } else {
            prefs.setPassword("");
        }

        String result = l.logIn(username, password);
        // logIn returns either the SUCCESS string or a message, and any message is shown as it is
        // in the error label.
        if (!result.equals(ClassiCubeLogIn.SUCCESS)) {
            jLabelError.setText(result);
            return;
        } else {

            ServerListDownloader d = new ServerListDownloader(HttpUtil.parseUrl("https://www.classicube.net/api/serverlist"));
            List<ServerListItem> list = d.download();

            // Lets the server list panel go back to the log-in screen, which initializeWindow
            // rebuilds from the preferences saved above.
            PlayButtonListener listener = new PlayButtonListener() {

                @Override
                public void onClick() {
                    initializeWindow();
                }

            };

            ServerListPanel p = new ServerListPanel(username, listener);
            p.updateServerTable(list);
            setContentPane(p);

            // Swapping the content pane of a frame that is already showing needs revalidate, so
            // the new panel is laid out.
            getContentPane().revalidate();
            return;
        }

    }

    /**
     * Saves the raw port text first, so even empty or unparsable input is remembered for the next
     * start. An empty field does nothing. Text that does not parse, such as "12a", is logged, and
     * nothing starts. A parsed port starts the client on the loopback address, with the username
     * field and a fixed literal as the session key.
     */
    private void jButtonPortConnectMouseClicked(java.awt.event.MouseEvent evt) {
        String port = jTextFieldPort.getText();
        int portValue;

        prefs.setPort(port);
        if (port.isEmpty()) {
            return;
        }

        try {
            portValue = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }

        String username = jTextFieldUsername.getText();
        ConnectionInfo ci = new ConnectionInfo(username, "127.0.0.1", portValue, "asdf");

        ClientStarter starter = new ClientStarter();
        starter.start(ci);
    }

    /**
     * Palette that main writes into the Nimbus defaults before any window is built.
     */
    static Color buttonBackground = new Color(127, 74, 23);
    static Color buttonTextForeground = new Color(42, 13, 8);
    static Color baseLight = new Color(127, 74, 23);
    static Color accent = new Color(0, 0, 128);
    static Color border = Color.DARK_GRAY;
    static Color rowDarker = new Color(70, 70, 70);

    private javax.swing.JButton jButtonPortConnect;
    private javax.swing.JCheckBox jCheckBoxRemember;
    private javax.swing.JLabel jLabelDirect;
    private javax.swing.JLabel jLabelError;
    private javax.swing.JLabel jLabelLogo;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JLabel jLabelRegistrationInfo;
    private javax.swing.JLabel jLabelUsername;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JTextField jTextFieldPort;
    private javax.swing.JTextField jTextFieldUsername;
    private PlayButton playButton;

    /**
     * The look-and-feel defaults are set before the first component exists, so every component
     * built afterwards uses them. If Nimbus is not installed, nothing is overridden and the
     * default look and feel stays.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());

                    UIDefaults defaults = UIManager.getLookAndFeelDefaults();
                    defaults.put("Button.textForeground", buttonTextForeground);
                    defaults.put("nimbusBase", baseLight);
                    defaults.put("nimbusBlueGrey", baseLight);
                    defaults.put("control", baseLight);
                    defaults.put("nimbusFocus", border);
                    defaults.put("nimbusBorder", border);
                    defaults.put("nimbusSelectionBackground", border);

                    defaults.put("Table.focusCellHighlightBorder", BorderFactory.createEmptyBorder(2, 5, 2, 5));

                    defaults.put("Table.disabled", Color.CYAN);

                    defaults.put("Table.alternateRowColor", rowDarker);
                    defaults.put("Table:\"Table.cellRenderer\".background", new Color(80, 80, 80));
                    defaults.put("Table.textForeground", new Color(240, 240, 240));
                    defaults.put("Viewport.background", rowDarker);
                    defaults.put("controlLHighlight", Color.PINK);
                    // Puts "nimbusFocus" a second time; this later value replaces the border
                    // colour set above.
                    defaults.put("nimbusFocus", Color.BLACK);

                    defaults.put("ScrollPane[Enabled].borderPainter", new Painter() {

                        @Override
                        public void paint(Graphics2D g, Object object, int width, int height) {
                            // paints nothing, so scroll panes have no border
                        }

                    });

                    defaults.put("nimbusOrange", accent);

                    // Stops at the first look and feel named Nimbus.
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MainWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MainWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MainWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MainWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // The frame is built and shown on the event thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainWindow().setVisible(true);
            }
        });
    }
}
