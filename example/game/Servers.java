package game;

import loopback.AccountServer;
import loopback.CrashServer;
import loopback.GameServer;
import loopback.VoiceServer;

/** Starts every stand-in server on loopback, for the start and for the tests. */
public class Servers {
	public static void startAll() {
		GameServer.shared();
		AccountServer.start();
		CrashServer.start();
		VoiceServer.shared();
	}
}
