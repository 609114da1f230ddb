/*
 * Drives GoogleServicesWrapper through its static entry points, as native code would, inside a
 * launched game activity. It checks the native callbacks printed, the saved login flag in the
 * G+State preferences, and the activities started for results. In the flow checked here, connect
 * brings the games client up, and the rest runs from tasks posted to the main thread before
 * nativeOnConnectionsComplete prints. A failure with a resolution starts a sign-in under request
 * code 0x9000, whose result in onActivityResult decides between reconnecting and forgetting the
 * login.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleServicesWrapperTest {
    private static final String DONE = "main: nativeOnConnectionsComplete()";

    /** The instance native code reaches through the static entry points. */
    private static GoogleServicesWrapper gms() throws Exception {
        // Read by reflection because the field is private; tests fetch it again after each
        // GameRun.start.
        Field f = GoogleServicesWrapper.class.getDeclaredField("s_instance");
        f.setAccessible(true);
        return (GoogleServicesWrapper) f.get(null);
    }

    /** The native lines the wrapper sent; the activity's own (window focus etc.) are left out. */
    private static String lines() {
        StringBuilder b = new StringBuilder();
        for (String l : GameRun.nativeLines().split("\n")) {
            // Keeps only lines holding Connect or Disconnected, which covers the completion,
            // failure and disconnect callbacks, so other activity lines don't break exact matches.
            if (l.contains("Connect") || l.contains("Disconnected")) b.append(l).append('\n');
        }
        return b.toString();
    }

    private static boolean loginSaved(Activity a) {
        // False when the flag was never written.
        return a.getSharedPreferences("G+State", Activity.MODE_PRIVATE).getBoolean("GMS_LOGIN_STATE", false);
    }

    private static DCPortableGameClient connected() throws Exception {
        DCPortableGameClient a = GameRun.start();
        GoogleServicesWrapper.connect();
        // lines() idles the main looper, so by this assert the whole connect sequence has run.
        assertEquals(DONE + "\n", lines());
        return a;
    }

    private static ConnectionResult resolvable(Activity a) {
        // A result that carries a PendingIntent has a resolution, so the wrapper tries to start
        // it; the action only needs to exist.
        return new ConnectionResult(4, PendingIntent.getActivity(a, 0, new Intent("pick.account"), PendingIntent.FLAG_IMMUTABLE));
    }

    @Test
    public void connectsGamesThenPlusAndReconnectsOnNextStart() throws Exception {
        DCPortableGameClient a = GameRun.start();
        assertFalse(loginSaved(a));
        GoogleServicesWrapper gms = gms();
        GoogleServicesWrapper.connect();
        // Right after connect the games client is still down; one posted task connects it while
        // the plus client waits for later tasks.
        assertFalse(gms.getGamesClient().isConnected());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(gms.getGamesClient().isConnected());
        assertFalse(gms.getPlusClient().isConnected());
        assertEquals(DONE + "\n", lines());
        assertTrue(GoogleServicesWrapper.isConnected());
        assertTrue(loginSaved(a));
        // A second connect while connected prints nothing.
        GoogleServicesWrapper.connect();
        assertEquals("", lines());

        // A fresh launch with the saved login connects again without native code calling connect.
        GameRun.start();
        assertEquals(DONE + "\n", lines());
        assertTrue(GoogleServicesWrapper.isConnected());
    }

    @Test
    public void unlocksAndIncrementsAchievements() throws Exception {
        GameRun.start();
        // Sent before connecting, early never shows in the unlocked list, so calls made while
        // disconnected are dropped.
        GoogleServicesWrapper.unlockAchievement("early");
        connected();
        GoogleServicesWrapper.unlockAchievement("first_win");
        GoogleServicesWrapper.incrementAchievement("hundred_kills", 2);
        // Increments add up: 2 then 3 gives 5 steps.
        GoogleServicesWrapper.incrementAchievement("hundred_kills", 3);
        Intent shown = gms().getGamesClient().getAchievementsIntent();
        assertEquals(Arrays.asList("first_win"), shown.getStringArrayListExtra("unlocked"));
        assertEquals(5, shown.getBundleExtra("steps").getInt("hundred_kills"));
    }

    @Test
    public void submitsScore() throws Exception {
        connected();
        GoogleServicesWrapper.submitScore("weekly", 1200);
        long[] scores = gms().getGamesClient().getLeaderboardIntent("weekly").getLongArrayExtra("scores");
        assertArrayEquals(new long[] {1200}, scores);
    }

    @Test
    public void showsLeaderboardAfterConnectingAndAchievementsAtOnce() throws Exception {
        DCPortableGameClient a = GameRun.start();
        // Before connecting, no activity starts; the board opens once the connect completes inside
        // lines().
        GoogleServicesWrapper.showLeaderboard("weekly");
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(DONE + "\n", lines());
        ShadowActivity.IntentForResult board = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0x9002, board.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", board.intent.getAction());
        assertEquals("weekly", board.intent.getStringExtra("leaderboard_id"));

        // Once connected, achievements open at once and no connect line is printed.
        GoogleServicesWrapper.showAchievements();
        ShadowActivity.IntentForResult ach = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0x9001, ach.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", ach.intent.getAction());
        assertEquals("", lines());
    }

    @Test
    public void sharesTextUrlAndPhotoThroughProvider() throws Exception {
        DCPortableGameClient a = GameRun.start();
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.google.android.apps.plus";
        // A package under the Google+ name makes the share path treat the app as installed.
        shadowOf(a.getPackageManager()).installPackage(plus);
        byte[] photo = {1, 2, 3, 4};
        GoogleServicesWrapper.share("image/png", "I won", "http://example.com/game", photo);
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0x9003, sent.requestCode);
        Intent i = sent.intent;
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("com.google.android.apps.plus", i.getPackage());
        assertEquals("image/png", i.getType());
        assertEquals("I won", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://example.com/game"), i.getParcelableExtra("com.google.android.apps.plus.CONTENT_URL"));
        Uri stream = i.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo goes out through SharePhotoProvider's authority, the package name plus .share,
        // and reads back as the same bytes.
        assertEquals("com.dalmevia.google.ultramanofficial.share", stream.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photo, in.readAllBytes());
        }

        // Delivering the share result must delete the cached photo file that the URI names.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        assertFalse(new File(a.getCacheDir(), stream.getLastPathSegment()).exists());
    }

    @Test
    public void shareWithoutPlusAppShowsErrorDialog() throws Exception {
        DCPortableGameClient a = GameRun.start();
        // With no such package installed, no share activity starts and an alert with the
        // not-installed message shows instead.
        GoogleServicesWrapper.share("text/plain", "I won", null, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(dialog.getMessage().toString().contains("Google+ app is not installed"));
    }

    @Test
    public void disconnectSignsOutAndForgetsLogin() throws Exception {
        DCPortableGameClient a = connected();
        GoogleServicesWrapper gms = gms();
        GoogleServicesWrapper.disconnect();
        assertFalse(gms.getGamesClient().isConnected());
        assertFalse(gms.getPlusClient().isConnected());
        assertFalse(loginSaved(a));
        // Disconnect cleared the saved login, so the next launch neither connects nor prints
        // anything.
        GameRun.start();
        assertEquals("", lines());
        assertFalse(GoogleServicesWrapper.isConnected());
    }

    @Test
    public void droppedConnectionIsMadeAgainOnConnect() throws Exception {
        connected();
        GoogleServicesWrapper gms = gms();
        // Disconnecting the client first and then calling onDisconnected plays out a dropped
        // connection.
        gms.getGamesClient().disconnect(); // the service drops it on its own
        gms.onDisconnected();
        assertEquals("main: nativeOnDisconnected()\n", lines());
        GoogleServicesWrapper.connect();
        assertEquals(DONE + "\n", lines());
        assertTrue(gms.getGamesClient().isConnected());
    }

    @Test
    public void cancelledResolutionForgetsLoginAndAllowsNewConnect() throws Exception {
        DCPortableGameClient a = connected();
        GoogleServicesWrapper gms = gms();
        // false keeps the saved login, so the later cancel is what must clear it.
        gms._disconnect(false); // as onStop does: the saved login stays
        GoogleServicesWrapper.connect();
        gms.getGamesClient().disconnect(); // the sign-in fails instead of answering
        gms.onConnectionFailed(resolvable(a));
        assertEquals(0x9000, shadowOf(a).getLastIntentSenderRequest().requestCode);
        assertTrue(loginSaved(a));
        // A cancelled sign-in clears the login and prints no callback, yet a later connect still
        // succeeds.
        a.onActivityResult(0x9000, Activity.RESULT_CANCELED, null);
        assertEquals("", lines());
        assertFalse(loginSaved(a));
        GoogleServicesWrapper.connect();
        assertEquals(DONE + "\n", lines());
    }

    @Test
    public void resolvedOrUnsentResolutionReconnectsFailedClient() throws Exception {
        DCPortableGameClient a = GameRun.start();
        GoogleServicesWrapper gms = gms();
        GoogleServicesWrapper.connect();
        shadowOf(Looper.getMainLooper()).runOneTask();
        gms.getPlusClient().disconnect();
        gms.onConnectionFailed(resolvable(a));
        assertEquals("", lines());
        // RESULT_OK from the sign-in makes the wrapper reconnect the failed plus client and
        // complete.
        a.onActivityResult(0x9000, Activity.RESULT_OK, null);
        assertEquals(DONE + "\n", lines());

        a = GameRun.start();
        gms = gms();
        GoogleServicesWrapper.connect();
        gms.getGamesClient().disconnect();
        // When starting the resolution throws, the wrapper reconnects at once instead of waiting
        // for a result.
        shadowOf(a).setThrowIntentSenderException(true);
        gms.onConnectionFailed(resolvable(a));
        assertEquals(DONE + "\n", lines());
    }

    @Test
    public void failureWithoutResolutionTellsNativeWhichClientAndAllowsRetry() throws Exception {
        GameRun.start();
        GoogleServicesWrapper gms = gms();
        GoogleServicesWrapper.connect();
        gms.getGamesClient().disconnect();
        // Without a resolution, native code hears which client failed: games here, and plus below
        // once the games task has run.
        gms.onConnectionFailed(new ConnectionResult(7, null));
        assertEquals("main: nativeOnGamesConnectionFailed()\n", lines());

        GameRun.start();
        gms = gms();
        GoogleServicesWrapper.connect();
        shadowOf(Looper.getMainLooper()).runOneTask();
        gms.getPlusClient().disconnect();
        gms.onConnectionFailed(new ConnectionResult(7, null));
        assertEquals("main: nativeOnPlusConnectionFailed()\n", lines());
        // After a failure, a new connect is allowed and completes.
        GoogleServicesWrapper.connect();
        assertEquals(DONE + "\n", lines());
    }
}
