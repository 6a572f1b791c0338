package game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenravio.agent.NpcSdkHelper;

/**
 * The host's part: a game's own Activity, which creates the SDK in onCreate and forwards its
 * lifecycle and activity results to it.
 */
public class GameActivity extends Activity {
	public final NpcSdkHelper sdk = new NpcSdkHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdk.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume(this);
	}

	@Override
	protected void onPause() {
		sdk.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		sdk.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		sdk.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(requestCode, resultCode, data);
	}
}
