package com.talvetra.gamesdk.api;

/**
 * The game's callback that names the game server the player is on; it is sent in the user agent.
 */
public interface GameServer {
	public String gameServer();
}
