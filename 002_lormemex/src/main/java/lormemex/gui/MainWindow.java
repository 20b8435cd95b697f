/*
 * Runs the launcher's login window and its program entry point. main sets the Nimbus colors,
 * builds the window on the event thread, then releases windowCreatedSignal so exit can reach it.
 * The constructor builds the login view from saved preferences, starts a background update check
 * and may log in at once. Logging in runs on a SwingWorker that calls ClassiCubeLogIn, downloads
 * the server list and, on success, swaps the content pane for a ServerListPanel; that panel's
 * PlayButtonListener rebuilds the login view. Direct connection skips login and hands the
 * username, IP and port to ClientStarter.
 */
package lormemex.gui;

import lormemex.ClassiCubeLogIn;
import lormemex.ClientStarter;
import lormemex.ConnectionInfo;
import lormemex.Paths;
import lormemex.PreferencesManager;
import lormemex.ServerListDownloader;
import lormemex.ServerListItem;
import lormemex.Updater;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Painter;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.PlainDocument;

import pl.weldalia.mcdzienny.lormemex.HttpUtil;
import pl.weldalia.mcdzienny.lormemex.UpdateItem;

public class MainWindow extends JFrame {

    /**
     * Public static preference store, read when the login view is built and written by the login,
     * direct-connect and close handlers.
     */
    public static final PreferencesManager PREFS = new PreferencesManager();
    private static final String CLAZZ_NAME = MainWindow.class.getName();
    private static final String PKG = MainWindow.class.getPackage().getName();
    /**
     * Named after the package, not the class; CLAZZ_NAME supplies the class name for the logp
     * call.
     */
    private static Logger logger = Logger.getLogger(PKG);

    /**
     * Components whose enabled state is changed manually.
     */
    private JComponent[] components;

    /**
     * Order matters: initializeWindow must create and fill the fields before the auto-login reads
     * them. Auto-login reuses the click handler with a null event, which the handler never reads.
     */
    public MainWindow() {
        initializeWindow();
        setLocationRelativeTo(null);
        checkForUpdates();
        // Log in right away if the last session ended logged in with a remembered password.
        if (PREFS.isAutoLogIn() && PREFS.getRememberPassword()) {
            jButtonPlayMouseClicked(null);
        }
    }

    /**
     * Runs before the frame's default close, which ends the program under EXIT_ON_CLOSE. Clearing
     * the password here covers a user who unticks Remember after logging in, since the login
     * handler saved the checkbox state only at click time. Storing isLoggedIn means the next start
     * logs in automatically only if the window closed while the server list was showing.
     */
    private void onClose() {
        if (!jCheckBoxRemember.isSelected()) {
            PREFS.setPassword("");
            PREFS.setRememberPassword(false);
        }
        PREFS.setAutoLogIn(isLoggedIn);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // onClose must run before super, because super carries out the close operation that
        // terminates the program.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            onClose();
        }
        super.processWindowEvent(e);
    }

    /**
     * Callable from any thread: off the event thread it re-posts itself with invokeLater, so the
     * label is always changed on the event dispatch thread, as Swing requires.
     */
    public void setInfoLabel(final String text) {
        if (SwingUtilities.isEventDispatchThread()) {
            jLabelError.setText(text);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    setInfoLabel(text);
                }
            });
        }
    }

    /**
     * Checks for and installs updates on a SwingWorker thread so the window stays responsive; the
     * Updater is given this window.
     */
    private void checkForUpdates() {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                Updater updater = new Updater(MainWindow.this);
                UpdateItem[] info = updater.checkForUpdate();
                // An empty array means there is nothing to install.
                if (info.length == 0) {
                    return null;
                }
                
                try {
                    updater.update(info);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Builds the login view. It is called by the constructor and again by the server list panel's
     * listener, and each call creates new components and reloads their values from PREFS.
     */
    private void initializeWindow() {
        try {
            Image img = ImageIO.read(this.getClass().getResource("/lormemex/images/back_2.png"));
            Image img2 = ImageIO.read(this.getClass().getResource("/lormemex/images/back_1.png"));
            // LogInPanel becomes the content pane before initComponents runs, so the GroupLayout
            // there is installed on this panel. If an image fails to load, the form is laid out on
            // whatever content pane is current.
            LogInPanel mp = new LogInPanel(img, img2);
            setContentPane(mp);
        } catch (IOException ex) {
            logger.logp(Level.SEVERE, CLAZZ_NAME, "initializeWindow", "Couldn't load background images.", ex);
        }

        initComponents();

        getContentPane().setBackground(new Color(0, 0, 20));

        // Must follow initComponents, which creates these objects. Only these four are toggled
        // during login, so the Remember checkbox and the IP and port fields stay editable.
        components = new JComponent[]{jButtonPortConnect, jButtonPlay, jTextFieldUsername, jPasswordField};

        // Clears the placeholder text set in initComponents.
        jLabelError.setText("");
        jTextFieldUsername.setText(PREFS.getUsername());
        jPasswordField.setText(PREFS.getPassword());
        jCheckBoxRemember.setSelected(PREFS.getRememberPassword());

        jTextFieldPort.setText(PREFS.getPort());
        jTextFieldIp.setText(PREFS.getIp());

        // The cast relies on a JTextField's default document being a PlainDocument;
        // PortDocumentFilter then intercepts every insert, remove and replace on the port field.
        PlainDocument doc = (PlainDocument) jTextFieldPort.getDocument();
        doc.setDocumentFilter(new PortDocumentFilter());
    }

    /**
     * Creates the form components and lays them out on the content pane.
     */
    private void initComponents() {

        jTextFieldUsername = new javax.swing.JTextField();
        jLabelUsername = new javax.swing.JLabel();
        jLabelPassword = new javax.swing.JLabel();
        jPasswordField = new javax.swing.JPasswordField();
        jCheckBoxRemember = new javax.swing.JCheckBox();
        jLabelRegistrationInfo = new javax.swing.JLabel();
        jLabelLogo = new javax.swing.JLabel();
        jButtonPlay = new PlayButton();
        jLabelError = new javax.swing.JLabel();
        jTextFieldPort = new javax.swing.JTextField();
        jButtonPortConnect = new javax.swing.JButton();
        jLabelPort = new javax.swing.JLabel();
        jTextFieldIp = new javax.swing.JTextField();
        jLabelIp = new javax.swing.JLabel();
        jLabelDirect = new javax.swing.JLabel();

        // Closing the frame ends the program; processWindowEvent saves preferences first.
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
        jCheckBoxRemember.setMargin(new java.awt.Insets(22, 2, 2, 2));

        jLabelRegistrationInfo.setForeground(new java.awt.Color(255, 255, 255));
        jLabelRegistrationInfo.setText("<HTML>You need a ClassiCube account to login. Visit <U>www.classicube.net</U></HTML>");

        jLabelLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/lormemex/images/logo.png")));

        // Play is wired through a mouse listener instead of an action listener, so this reacts to
        // mouse clicks, not keyboard activation; jButtonPlayMouseClicked checks the enabled state
        // itself.
        jButtonPlay.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jButtonPlayMouseClicked(evt);
            }
        });

        jLabelError.setForeground(new java.awt.Color(204, 0, 0));
        jLabelError.setText("Error message.");

        jTextFieldPort.setBackground(new java.awt.Color(66, 66, 66));
        jTextFieldPort.setForeground(new java.awt.Color(255, 255, 255));

        jButtonPortConnect.setBackground(new java.awt.Color(71, 35, 0));
        jButtonPortConnect.setText("Go");
        jButtonPortConnect.setActionCommand("");
        jButtonPortConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPortConnectActionPerformed(evt);
            }
        });

        jLabelPort.setForeground(new java.awt.Color(160, 160, 160));
        jLabelPort.setText("Port:");

        jTextFieldIp.setBackground(new java.awt.Color(66, 66, 66));
        jTextFieldIp.setForeground(new java.awt.Color(255, 255, 255));

        jLabelIp.setForeground(new java.awt.Color(160, 160, 160));
        jLabelIp.setText("Ip:");

        jLabelDirect.setForeground(new java.awt.Color(160, 160, 160));
        jLabelDirect.setText("Direct connection");

        // Sizes are pixels: a gap of (119, 119, 119) is fixed at 119, while a container gap with
        // Short.MAX_VALUE may stretch. The error label starts 119 pixels from the left, the login
        // form is indented 63 pixels past the logo's left edge, and the direct-connection row is
        // trailing-aligned.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(119, 119, 119)
                .addComponent(jLabelError)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(44, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelLogo)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(63, 63, 63)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabelRegistrationInfo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabelUsername)
                                    .addComponent(jLabelPassword))
                                .addGap(33, 33, 33)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jPasswordField)
                                    .addComponent(jTextFieldUsername)
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(jButtonPlay, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                        .addComponent(jCheckBoxRemember))))))
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelDirect)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelIp)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jTextFieldIp, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabelPort)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jTextFieldPort, javax.swing.GroupLayout.PREFERRED_SIZE, 82, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonPortConnect))))
                .addGap(41, 41, 41))
        );
        // Vertically it is one column: logo, registration note, username, password, Play beside
        // the checkbox, error label, then the direct-connection row. The stretchable gap before
        // that row pushes it down, leaving 81 pixels below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(45, 45, 45)
                .addComponent(jLabelLogo)
                .addGap(65, 65, 65)
                .addComponent(jLabelRegistrationInfo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldUsername, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelUsername))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxRemember)
                    .addComponent(jButtonPlay, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(25, 25, 25)
                .addComponent(jLabelError)
                .addGap(18, 18, 18)
                .addComponent(jLabelDirect)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonPortConnect)
                    .addComponent(jLabelPort)
                    .addComponent(jTextFieldPort, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldIp, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIp))
                .addGap(81, 81, 81))
        );

        // Sizes the frame to the preferred sizes above; setResizable(false) keeps that size.
        pack();
    }

    /**
     * Iterates the components array filled by initializeWindow, so it must not run before that.
     */
    private void setComponentsEnabled(boolean enabled) {
        for (JComponent c : components) {
            c.setEnabled(enabled);
        }
    }

    /**
     * Whether the user is logged in; stored as the auto-login preference when
     * the window closes.
     */
    private boolean isLoggedIn = false;

    /**
     * Starts a login without blocking the event thread. The components are disabled first, so
     * further clicks hit the enabled check and return until done re-enables them.
     */
    private void jButtonPlayMouseClicked(java.awt.event.MouseEvent evt) {
        // Also reached from the constructor with evt null; a disabled button means a login is
        // already running.
        if (!jButtonPlay.isEnabled()) {
            return;
        }

        setComponentsEnabled(false);
        final String username = jTextFieldUsername.getText();
        final String password = new String(jPasswordField.getPassword());
        boolean remember = jCheckBoxRemember.isSelected();

        // Username and the Remember choice are saved before the outcome is known, so a failed
        // login still updates them; without Remember the stored password is blanked.
        PREFS.setUsername(username);
        PREFS.setRememberPassword(remember);
        if (remember) {
            PREFS.setPassword(password);
        } else {
            PREFS.setPassword("");
        }

        // doInBackground does the network work off the event thread, and done applies the outcome
        // on the event thread. result and p are written in the background and read in done, which
        // SwingWorker runs after doInBackground has finished.
        new SwingWorker() {

            String result;
            ServerListPanel p;

            @Override
            protected Void doInBackground() throws Exception {
                ClassiCubeLogIn l = new ClassiCubeLogIn();
                result = l.logIn(username, password);
                // Only on SUCCESS are the server list fetched and the panel built; otherwise
                // result holds the message that done shows in jLabelError.
                if (result.equals(ClassiCubeLogIn.SUCCESS)) {
                    ServerListDownloader d = new ServerListDownloader(HttpUtil.parseUrl("https://www.classicube.net/api/serverlist"));
                    List<ServerListItem> list = d.download();
                    // Returning to login clears isLoggedIn, so a later close stores auto-login as
                    // false, and rebuilds the login view from PREFS.
                    PlayButtonListener listener = new PlayButtonListener() {

                        @Override
                        public void onClick() {
                            isLoggedIn = false;

                            initializeWindow();
                        }
                    };
                    p = new ServerListPanel(username, listener);
                    p.updateServerTable(list);
                }
                return null;
            }

            @Override
            protected void done() {
                // get rethrows any exception from doInBackground wrapped in ExecutionException,
                // and that case replaces result. So a login that succeeded but whose server list
                // download failed shows "Connection error." instead of switching panels.
                try {
                    get();
                } catch (InterruptedException | ExecutionException ex) {
                    logger.log(Level.SEVERE, null, ex);
                    result = "Connection error.";
                }
                if (!result.equals(ClassiCubeLogIn.SUCCESS)) {
                    jLabelError.setText(result);
                    setComponentsEnabled(true);
                    return;
                }
                // revalidate lays out the new pane. isLoggedIn becomes true only here, on the one
                // path that shows the server list.
                setContentPane(p);
                getContentPane().revalidate();
                isLoggedIn = true;
                setComponentsEnabled(true);
            }
        }.execute();
    }

    /**
     * Direct connection skips account login. IP and port are saved before they are checked, so an
     * empty or non-numeric port is still stored.
     */
    private void jButtonPortConnectActionPerformed(java.awt.event.ActionEvent evt) {
        final String port = jTextFieldPort.getText();
        String ip = jTextFieldIp.getText();
        PREFS.setPort(port);
        PREFS.setIp(ip);

        // An empty port does nothing, without any message.
        if (port.isEmpty()) {
            return;
        }

        int portValue;
        try {
            // Text such as "25a" or a number beyond int range throws here; the exception is logged
            // and the click is ignored.
            portValue = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }

        String username = jTextFieldUsername.getText();

        // Builds the connection from the login field's username and the IP and port just read,
        // then starts the client through ClientStarter on the event thread.
        ConnectionInfo ci = new ConnectionInfo(username, jTextFieldIp.getText(), portValue, "asdf");
        ClientStarter starter = new ClientStarter();
        starter.start(ci);

    }

    /**
     * Palette used by main for the Nimbus defaults; baseLight and buttonBackground hold the same
     * color. Class initialization sets these before main reads them.
     */
    static Color buttonBackground = new Color(127, 74, 23);
    static Color buttonTextForeground = new Color(42, 13, 8);
    static Color baseLight = new Color(127, 74, 23);
    static Color orange = new Color(191, 98, 4);
    static Color border = Color.DARK_GRAY;
    static Color rowDarker = new Color(70, 70, 70);


    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel; if it is not available, stay with the default look and feel. */
        try {
            // Looks for a look and feel whose display name is Nimbus; if there is none, the loop
            // ends with the default look and feel and none of these colors.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    // The defaults are read after setLookAndFeel, so these puts change Nimbus's
                    // own table. They affect components created afterwards, which is why this runs
                    // before the window is built.
                    UIDefaults defaults = UIManager.getLookAndFeelDefaults();
                    defaults.put("Button.textForeground", buttonTextForeground);
                    // nimbusBase, nimbusBlueGrey and control are Nimbus base colors from which
                    // many others are derived; all three get baseLight.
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
                    // nimbusFocus was already put as border above; this later put replaces it with
                    // black.
                    defaults.put("nimbusFocus", Color.BLACK);
                    // A Painter that draws nothing leaves enabled scroll panes without a painted
                    // border.
                    defaults.put("ScrollPane[Enabled].borderPainter", new Painter() {

                        @Override
                        public void paint(Graphics2D g, Object object, int width, int height) {
                        }
                    });
                    defaults.put("nimbusOrange", orange);
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each look-and-feel failure is only logged; startup goes on with whatever look and
            // feel is active.
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        }

        System.out.println("Working path: " + Paths.getWorkingPath());
        System.out.println("Java path: " + Paths.getJavaPath());

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            // The window is built on the event dispatch thread. Counting down after setVisible
            // lets exit go on only once window is assigned and shown.
            public void run() {
                window = new MainWindow();
                window.setVisible(true);
                windowCreatedSignal.countDown();
            }
        });
    }
    private static JFrame window;
    /**
     * Starts at one and is released once, by main's event-thread task. The latch also makes the
     * window assignment visible to any thread returning from await.
     */
    private static final CountDownLatch windowCreatedSignal = new CountDownLatch(1);

    /**
     * Hides and disposes the main window from any thread. It blocks until main has created the
     * window, so a call made without main ever running waits forever. An interrupt while waiting
     * is logged and leaves the window open.
     */
    public static void exit() {
        try {
            windowCreatedSignal.await();
            window.setVisible(false);
            window.dispose();
        } catch (InterruptedException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    /**
     * Form components, replaced with new instances each time initComponents runs.
     */
    private PlayButton jButtonPlay;
    private javax.swing.JButton jButtonPortConnect;
    private javax.swing.JCheckBox jCheckBoxRemember;
    private javax.swing.JLabel jLabelDirect;
    private javax.swing.JLabel jLabelError;
    private javax.swing.JLabel jLabelIp;
    private javax.swing.JLabel jLabelLogo;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JLabel jLabelPort;
    private javax.swing.JLabel jLabelRegistrationInfo;
    private javax.swing.JLabel jLabelUsername;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JTextField jTextFieldIp;
    private javax.swing.JTextField jTextFieldPort;
    private javax.swing.JTextField jTextFieldUsername;
}
