// Stand-in for the games service client: it signs in (see SignInClient) and keeps the unlocked
// achievements, the achievement steps and the submitted scores; its two intents name what they show.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.SignInClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Nothing here checks for a connection; the real client throws IllegalStateException while not
 * connected.
 */
public class GamesClient extends SignInClient {
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private static final String EXTRA_UNLOCKED = "unlocked";
    private static final String EXTRA_STEPS = "steps";
    private static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    private static final String EXTRA_SCORES = "scores";

    private final LinkedHashSet<String> mUnlocked = new LinkedHashSet<String>();
    private final HashMap<String, Integer> mSteps = new HashMap<String, Integer>();
    private final HashMap<String, ArrayList<Long>> mScores = new HashMap<String, ArrayList<Long>>();

    private GamesClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        super(callbacks);
    }

    /** Sign-in here never fails, so the failure listener is not kept; scopes need no consent. */
    public static class Builder {
        private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener listener) {
            mCallbacks = callbacks;
        }

        public Builder setScopes(String... scopes) {
            return this;
        }

        public GamesClient create() {
            return new GamesClient(mCallbacks);
        }
    }

    public void signOut() {
        disconnect();
    }

    public void unlockAchievement(String id) {
        mUnlocked.add(id);
    }

    /**
     * Steps add up without limit and never unlock it; the real client caps them at the total and
     * unlocks.
     */
    public void incrementAchievement(String id, int numSteps) {
        Integer steps = mSteps.get(id);
        mSteps.put(id, (steps == null ? 0 : steps) + numSteps);
    }

    public void submitScore(String leaderboardId, long score) {
        if (!mScores.containsKey(leaderboardId)) {
            mScores.put(leaderboardId, new ArrayList<Long>());
        }
        mScores.get(leaderboardId).add(score);
    }

    /** The unlocked achievements, and the steps of each incremented one. */
    public Intent getAchievementsIntent() {
        Bundle steps = new Bundle();
        for (String id : mSteps.keySet()) {
            steps.putInt(id, mSteps.get(id));
        }
        return new Intent(ACTION_SHOW_ACHIEVEMENTS)
                .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(mUnlocked))
                .putExtra(EXTRA_STEPS, steps);
    }

    /** The leaderboard's id and the scores submitted to it, in order. */
    public Intent getLeaderboardIntent(String leaderboardId) {
        ArrayList<Long> submitted = mScores.get(leaderboardId);
        long[] scores = new long[submitted == null ? 0 : submitted.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = submitted.get(i);
        }
        return new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                .putExtra(EXTRA_SCORES, scores);
    }
}
