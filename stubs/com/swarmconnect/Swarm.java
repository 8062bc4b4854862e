package com.swarmconnect;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the leaderboard and sign-in service, kept in memory on this machine: init signs in,
 * logOut signs out until showLogin, and showLeaderboards shows the held scores in a toast.
 */
public class Swarm {

	static Activity activity;
	static boolean signedIn;

	public static void init(Activity activity_, int appId, String appKey) {
		activity = activity_;
		signedIn = true;
	}

	public static void logOut() {
		signedIn = false;
	}

	public static void showLogin() {
		signedIn = true;
	}

	/** May be called from any thread: the toast is made on the main thread. */
	public static void showLeaderboards() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, "Leaderboards: " + SwarmLeaderboard.boards, Toast.LENGTH_LONG).show();
			}
		});
	}
}
