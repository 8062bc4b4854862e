package com.swarmconnect;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a leaderboard of the leaderboard service: it holds the scores submitted to each
 * board in memory, and answers a fetch on the main thread after the call has returned, as a
 * network reply would, with null while signed out.
 */
public class SwarmLeaderboard {

	static final Map<Integer, List<Float>> boards = new TreeMap<Integer, List<Float>>();

	public interface GotLeaderboardCB {
		void gotLeaderboard(SwarmLeaderboard leaderboard);
	}

	private final List<Float> scores;

	private SwarmLeaderboard(List<Float> scores_) {
		scores = scores_;
	}

	public static void getLeaderboardById(final int id, final GotLeaderboardCB callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!Swarm.signedIn) {
					callback.gotLeaderboard(null);
					return;
				}
				List<Float> scores = boards.get(id);
				if (scores == null) {
					scores = new ArrayList<Float>();
					boards.put(id, scores);
				}
				callback.gotLeaderboard(new SwarmLeaderboard(scores));
			}
		});
	}

	public void submitScore(float score) {
		scores.add(score);
	}
}
