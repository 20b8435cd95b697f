/*
 * Starts the game client as a separate Java process and then ends this launcher. start hands the
 * work to a background SwingWorker, so the caller returns at once. startClient builds the command
 * line from the class path, the native library folder, the default JVM options, a heap limit, the
 * main class and the connection details. It logs that command with the session key masked. If the
 * process starts, the launcher exits; if it fails to start, the error is logged and the launcher
 * stays open.
 */
package lormemex;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class ClientStarter {

    /**
     * Passed to the client as a positional argument, right after the session key.
     */
    static final String SKIN_URL = "http://www.classicube.net/skins/";

    static final String CLASS_PATH = "client.jar" + File.pathSeparatorChar + "libs/*";
    static final String CLIENT_MAIN_CLASS = "com.oyasunadev.mcraft.client.core.ClassiCubeStandalone";

    /**
     * startClient splits this string on single spaces, so no option in it may contain a space.
     */
    static final String JAVA_ARG_DEFAULT
            = "-Dorg.lwjgl.util.Debug=true -Dsun.java2d.noddraw=true -Dsun.awt.noerasebackground=true "
            + "-Dsun.java2d.d3d=false -Dsun.java2d.opengl=false -Dsun.java2d.pmoffscreen=false";

    /**
     * Builds and starts the process on a worker thread, so a slow process start does not block the
     * event thread that called this.
     */
    public void start(final ConnectionInfo ci) {
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                startClient(ci);
                return null;
            }
        };
        worker.execute();
    }

    private void startClient(ConnectionInfo ci) {
        String nativePath = "natives";
        boolean fullscreen = false;

        System.out.println(Paths.getJavaPath());
        ProcessBuilder processBuilder = new ProcessBuilder(Paths.getJavaPath(),
                "-cp", CLASS_PATH,
                "-Djava.library.path=" + nativePath);
        // each default option is an argument of its own
        processBuilder.command().addAll(Arrays.asList(JAVA_ARG_DEFAULT.split(" ")));
        // The client reads the values after the main class by position: ip, port, username,
        // session key, skin base, fullscreen flag.
        processBuilder.command().addAll(Arrays.asList("-Xmx800m",
                CLIENT_MAIN_CLASS,
                ci.getIp(),
                Integer.toString(ci.getPort()),
                ci.getUsername(),
                ci.getMppass(),
                SKIN_URL,
                Boolean.toString(fullscreen)));
        processBuilder.directory(new File(Paths.getWorkingPath()));

        List<String> cmds = processBuilder.command();
        StringBuilder sb = new StringBuilder();
        String mppass = ci.getMppass();
        for (String s : cmds) {
            // the session key is masked in the logged command line
            sb.append(s != null && s.equals(mppass) ? "****" : s);
            sb.append(" ");
        }

        Logger.getLogger(ClientStarter.class.getName()).log(Level.INFO, sb.toString());

        try {
            // exit runs only after start succeeds; the child process keeps running after this JVM
            // ends.
            processBuilder.start();
            System.exit(0);
        } catch (IOException ex) {
            Logger.getLogger(ClientStarter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
