package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as its launcher does and reads what the native stand-in printed through
 * System.out since the last read.
 */
public class GameRun {
	/**
	 * The console hook and nativeLines share this buffer, and both lock on it.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static {
		final PrintStream console = System.out;
		// Everything printed still reaches the console and is also kept for nativeLines, with
		// autoflush on.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				// Synchronized, because printing can come from other threads while nativeLines
				// resets the buffer.
				synchronized (printed) { printed.write(b); }
			}
		}, true));
	}

	/** The launcher activity of the manifest, through create, start and resume. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the manifest's launcher, so tests follow any change to it there.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Forgets the lines printed before this launch.
		nativeLines();
		// visible() attaches the window as well, as a real start does.
		return Robolectric.buildActivity(launcher, intent).create().start().resume().visible();
	}

	public static DCPortableGameClient start() throws ClassNotFoundException {
		return (DCPortableGameClient) launch().get();
	}

	/** Runs what is posted to the main thread, then returns and forgets the lines printed so far. */
	public static String nativeLines() {
		// Posted main-thread work runs first, so lines printed by posted runnables are included.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.flush();
		synchronized (printed) {
			String lines = printed.toString();
			printed.reset();
			return lines;
		}
	}

	/** Where the game looks for its main or patch obb (version 1, as the manifest says). */
	public static File obb(String kind) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// For example, main.1.<package>.obb inside Android/obb/<package>/.
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/" + kind + ".1." + pkg + ".obb");
	}

	public static void writeObb(String kind, byte[] bytes) throws Exception {
		// The obb folder must exist before Files.write can create the file.
		Files.createDirectories(obb(kind).toPath().getParent());
		Files.write(obb(kind).toPath(), bytes);
	}

	/** A zip of (name, text) pairs; entries named deflated* are deflated, the others stored. */
	public static byte[] zip(String... pairs) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < pairs.length; i += 2) {
				byte[] data = pairs[i + 1].getBytes();
				ZipEntry entry = new ZipEntry(pairs[i]);
				// A STORED entry needs its size and CRC set before putNextEntry, or
				// ZipOutputStream throws.
				if (!pairs[i].startsWith("deflated")) {
					CRC32 crc = new CRC32();
					crc.update(data);
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(data.length);
					entry.setCrc(crc.getValue());
				}
				zip.putNextEntry(entry);
				// Stored bytes lie unchanged in the zip, so an offset and a length find them.
				zip.write(data);
			}
		}
		return bytes.toByteArray();
	}
}
