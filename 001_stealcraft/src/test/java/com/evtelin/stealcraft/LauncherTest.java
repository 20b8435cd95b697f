/*
 * Runs the launcher's main with given arguments and checks the single line it prints. The first
 * two arguments become the session, and with fewer than two the engine runs without one. The
 * helper swaps standard output for a buffer, waits until something is written, and then puts the
 * real stream back.
 */
package com.evtelin.stealcraft;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LauncherTest {

	/**
	 * Main may return before its line appears, so this polls up to 100 times, 50 ms apart (about 5
	 * seconds). If nothing is written in that time, the result is an empty string.
	 */
	private static String run(String... args) throws InterruptedException {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Launcher.main(args);
			for (int i = 0; i < 100 && out.size() == 0; i++) {
				Thread.sleep(50);
			}
		} finally {
			// This is done in finally so that a failing main does not leave later tests writing
			// into the buffer.
			System.setOut(stdout);
		}
		return out.toString().trim();
	}

	@Test
	public void startsTheEngineWithTheSessionOfTheFirstTwoArguments() throws Exception {
		assertEquals("Engine running at 1200x700, fullscreen false, session alice key123", run("alice", "key123", "extra"));
	}

	@Test
	public void startsTheEngineWithoutSessionUnlessTwoArgumentsAreGiven() throws Exception {
		assertEquals("Engine running at 1200x700, fullscreen false, no session", run("alice"));
		assertEquals("Engine running at 1200x700, fullscreen false, no session", run());
	}
}
