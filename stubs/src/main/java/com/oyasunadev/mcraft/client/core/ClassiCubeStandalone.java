// Stand-in for the game client that ClientStarter starts: the launcher exits right after, so it
// appends what it got, one line, to client-started.txt in its working folder: its arguments, then
// the value of one of the display options that the launchers give its JVM.
package com.oyasunadev.mcraft.client.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class ClassiCubeStandalone {

	public static void main(String[] args) throws IOException {
		String line = String.join(" ", args) + " sun.java2d.opengl=" + System.getProperty("sun.java2d.opengl");
		Files.write(Paths.get("client-started.txt"), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
