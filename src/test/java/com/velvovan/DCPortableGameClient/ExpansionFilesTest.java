/*
 * Checks the game activity's expansion (obb) handling under Robolectric: whether launching asks
 * for the download service, the state lines the download sends to native code, the pause, resume
 * and cellular controls, and reading entries out of the main and patch zips. Native callbacks are
 * compared as the text GameRun collected from System.out. startWithService wires the real
 * ExpansionDownloaderService into the shadow application, which the tests that watch the download
 * need; the others only check whether a service start was recorded.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.dalmevia.google.ultramanofficial.ExpansionDownloaderAlarmReceiver;
import com.dalmevia.google.ultramanofficial.ExpansionDownloaderService;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Expansion files (obb): delivered check, the download and its controls, and reading files out of them. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest {
    /**
     * Each state change arrives as one line with the state number and its message; these constants
     * spell out the exact text expected.
     */
    private static final String STATE = "main: onAPKExpansionDownloadStateChanged(";
    private static final String PAUSED = STATE + "7, Download paused)\n";
    /**
     * The ending of a download that the licence check refuses: looking for resources, then failed
     * for not having been purchased.
     */
    private static final String REFUSED = STATE + "2, Looking for resources to download)\n"
            + STATE + "15, Download failed because you may not have purchased this app)\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ExpansionDownloaderService> service;

    /** Plays the system's side: the real download service answers the bind and runs the started intent. */
    private DCPortableGameClient startWithService() throws Exception {
        service = Robolectric.buildService(ExpansionDownloaderService.class).create();
        // Binding to the service's component returns the service's own binder, so the game's
        // client connects to the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExpansionDownloaderService.class), service.get().onBind(null));
        DCPortableGameClient game = GameRun.start();
        // The shadow only records started services; running the recorded intent by hand is what
        // makes the service begin its download work.
        service.withIntent(startedDownload()).startCommand(0, 1);
        return game;
    }

    private Intent startedDownload() {
        // Fails the test when no service start was recorded or it went to another class.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ExpansionDownloaderService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void missingObbStartsTheDownloadThatTheLicenceServerRefuses() throws Exception {
        startWithService();
        String lines = GameRun.nativeLines();
        int start = lines.indexOf("main: onAPKExpansionDownloadStart()\n");
        assertTrue(lines, start >= 0 && lines.indexOf(STATE + "1, Waiting for download to start)") > start);
        assertTrue(lines, lines.endsWith(REFUSED));

        // The service's alarm restarts it the same way, its notification opening the game.
        shadowOf(app).clearStartedServices();
        new ExpansionDownloaderAlarmReceiver().onReceive(app, new Intent());
        PendingIntent notification = startedDownload().getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        assertEquals(DCPortableGameClient.class.getName(),
                shadowOf(notification).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void obbPresentAtItsSizeStartsNoDownload() throws Exception {
        // With main at 1024 bytes and patch at 512, both count as delivered, so nothing is started
        // and no download line is printed.
        GameRun.writeObb("main", new byte[1024]);
        GameRun.writeObb("patch", new byte[512]);
        GameRun.start();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(GameRun.nativeLines().contains("onAPKExpansionDownload"));

        // One byte short, the patch counts as missing and a new launch asks for the download
        // again.
        GameRun.writeObb("patch", new byte[511]);
        GameRun.start();
        startedDownload();
    }

    @Test
    public void gameWithoutMetaDataStartsWithoutDownload() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertTrue(GameRun.start().isResumed());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pauseResumeAndCellularReachTheService() throws Exception {
        DCPortableGameClient game = startWithService();
        GameRun.nativeLines();
        game.pauseExpansionDownload();
        assertEquals(PAUSED, GameRun.nativeLines());
        game.resumeExpansionDownload();
        assertEquals(REFUSED, GameRun.nativeLines());

        game.setAllowCellularDownload(true);
        // Changing the cellular setting pauses and restarts the download, so native code sees a
        // pause and the refusal again, and the flag reaches the service.
        assertEquals(PAUSED + REFUSED, GameRun.nativeLines());
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, service.get().getDownloadFlags());
        game.setAllowCellularDownload(false);
        assertEquals(PAUSED + REFUSED, GameRun.nativeLines());
        assertEquals(0, service.get().getDownloadFlags());
    }

    @Test
    public void readsFilesFromMainAndPatchObb() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // same.txt is in both zips and the patch copy must win; deflated.txt is compressed, so
        // only reading its data, not its raw bytes at the offset, gives the text.
        GameRun.writeObb("main", GameRun.zip("a.txt", "in main", "same.txt", "hidden", "deflated.txt", "packed packed packed"));
        GameRun.writeObb("patch", GameRun.zip("same.txt", "in patch"));
        DCPortableGameClient game = GameRun.start();

        String[] names = game.getExpansionFileNames();
        assertEquals(2, names.length);
        assertEquals(GameRun.obb("main"), new File(names[0]));
        assertEquals(GameRun.obb("patch"), new File(names[1]));

        // Info is {offset, length, index of the obb that holds it}, with 0 for main and 1 for
        // patch.
        long[] a = game.getExpansionFileInfo("a.txt");
        assertEquals(0L, a[2]);
        assertEquals("in main", read("main", a));
        long[] same = game.getExpansionFileInfo("same.txt");
        assertEquals(1L, same[2]);
        assertEquals("in patch", read("patch", same));
        AssetFileDescriptor fd = game.getExpansionFileDescriptor("same.txt");
        assertEquals(same[0], fd.getStartOffset());
        assertEquals(same[1], fd.getLength());

        assertEquals("in patch", new String(game.getExpansionFileData("same.txt")));
        assertEquals("packed packed packed", new String(game.getExpansionFileData("deflated.txt")));
        assertTrue(game.getExpansionContainsFile("a.txt"));

        // Counts this process's open descriptors through /proc; 50 lookups must add fewer than 25,
        // so each lookup has to close what it opens.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            game.getExpansionContainsFile("a.txt");
        }
        assertTrue("lookups leave no descriptor open", new File("/proc/self/fd").list().length < open + 25);

        assertFalse(game.getExpansionContainsFile("missing.txt"));
        assertArrayEquals(new long[] {0, 0}, game.getExpansionFileInfo("missing.txt"));
        assertNull(game.getExpansionFileDescriptor("missing.txt"));
        assertNull(game.getExpansionFileData("missing.txt"));
    }

    private String read(String kind, long[] info) throws Exception {
        // Copies info[1] bytes from offset info[0] straight out of the obb, which gives the text
        // only for stored entries.
        byte[] bytes = new byte[(int) info[1]];
        try (RandomAccessFile file = new RandomAccessFile(GameRun.obb(kind), "r")) {
            file.seek(info[0]);
            file.readFully(bytes);
        }
        return new String(bytes);
    }
}
