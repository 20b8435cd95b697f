/*
 * Builds paths from system properties: the java executable of the running Java installation, the
 * process working folder, and the root of the system class path.
 */
package lormemex;

import java.io.File;

public class Paths {

    public static String getJavaPath() {
        return new File(System.getProperty("java.home"), "bin/java").getAbsolutePath();
    }

    public static String getWorkingPath() {
        return System.getProperty("user.dir");
    }
    
    public static String getStartPath() {
        return ClassLoader.getSystemClassLoader().getResource(".").getPath();
    }

}
