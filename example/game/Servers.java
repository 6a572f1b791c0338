package game;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;

import loopback.AccountServer;
import loopback.AstServer;
import loopback.CrashServer;
import loopback.GameServer;
import loopback.VoiceServer;

/** Starts every stand-in server on loopback, for the start and for the tests. */
public class Servers {
	public static void startAll() throws Exception {
		GameServer.shared();
		AccountServer.start();
		CrashServer.start();
		VoiceServer.shared();
		AstServer.shared(SdkInfoConfig.server_md5_key);
	}
}
