// Stand-in for the game engine's session: the two values the launcher hands it.
package com.mojang.minecraft;

public class SessionData {

	public final String username;
	public final String sessionId;

	public SessionData(String username, String sessionId) {
		this.username = username;
		this.sessionId = sessionId;
	}
}
