// Stand-in for the game engine that 001's Launcher runs: it only says what it was started with.
package com.mojang.minecraft;

import java.awt.Canvas;

public class Minecraft implements Runnable {

	public SessionData session;
	private final int width;
	private final int height;
	private final boolean fullscreen;

	public Minecraft(Canvas canvas, int width, int height, boolean fullscreen) {
		this.width = width;
		this.height = height;
		this.fullscreen = fullscreen;
	}

	@Override
	public void run() {
		System.out.println("Engine running at " + width + "x" + height + ", fullscreen " + fullscreen + ", "
				+ (session == null ? "no session" : "session " + session.username + " " + session.sessionId));
	}
}
