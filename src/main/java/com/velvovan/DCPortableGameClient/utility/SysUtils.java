package com.velvovan.DCPortableGameClient.utility;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.util.Base64;
import android.util.Log;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;

/**
 * Static helpers for the game client. setHostActivity must run first: the members that need a
 * Context use the activity it keeps.
 */
public class SysUtils {
	private static final String LOG_TAG = "SysUtils";
	private static Activity s_hostActivity = null;

	public static void setHostActivity(Activity activity) {
		s_hostActivity = activity;
	}

	public static boolean getDebuggableFlag() {
		// The flag is set from android:debuggable in the manifest.
		return (s_hostActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * True when the SHA-1 of the package's signing certificate, in lower-case hex, equals sha1.
	 * A certificate that can't be read counts as a mismatch.
	 */
	public static boolean verifyAPKSignature(String packageName, String sha1) {
		try {
			// Only the first signing certificate is compared. An empty array throws, and the catch
			// turns that into false.
			Signature[] signatures = s_hostActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// With %02x a signed byte gives two unsigned lower-case digits, so (byte) 0xAB
				// becomes "ab"; sha1 must be 40 such characters to match.
				hex.append(String.format("%02x", b));
			}
			return hex.toString().equals(sha1);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Signature can't be read: " + e);
			return false;
		}
	}

	/**
	 * The file at path inside the expansion files, or null when they don't hold it or no host is set.
	 */
	public static AssetFileDescriptor getExpansionFileDescriptor(String path) {
		if (s_hostActivity == null) {
			return null;
		}
		// The host must be a DCPortableGameClient, because the cast fails for any other activity.
		return ((DCPortableGameClient) s_hostActivity).getExpansionFileDescriptor(path);
	}

	/**
	 * Every file in dir as one JSON object of file name to the Base64 of its bytes, or null when
	 * dir holds no file.
	 */
	public static String dumpSaveGames(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null when dir is missing or not a folder, while an empty folder falls
		// through to the length check.
		if (files == null) {
			return null;
		}
		try {
			JSONObject dump = new JSONObject();
			for (File f : files) {
				// Subfolders are skipped, and only files directly in dir are dumped.
				if (f.isFile()) {
					// NO_WRAP keeps each value on one line, so the bytes 0, 1 and 0xff become
					// "AAH/".
					dump.put(f.getName(), Base64.encodeToString(Files.readAllBytes(f.toPath()), Base64.NO_WRAP));
				}
			}
			return dump.length() == 0 ? null : dump.toString();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Save games can't be read: " + e);
			return null;
		}
	}

	/**
	 * Sends a request and returns the response text, or null when it fails. headers is a JSON
	 * object of header names to values; body, when not null, goes out as contentType. A timeout of
	 * 0 waits without limit.
	 */
	public static String getURL(int timeout, String url, String method, String headers, String body, String contentType) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The timeout is in milliseconds and applies both to connecting and to each read.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			// headers must be JSON object text, such as "{}" for none; anything else ends the
			// request with null.
			JSONObject fields = new JSONObject(headers);
			for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
				String key = keys.next();
				conn.setRequestProperty(key, fields.getString(key));
			}
			if (body != null) {
				conn.setDoOutput(true);
				// This is set after the custom headers, so it replaces any Content-Type given in
				// headers.
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or above makes getInputStream throw, so error responses return null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				text.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response names.
			return text.toString("UTF-8");
		} catch (Exception e) {
			Log.e(LOG_TAG, "getURL " + url + " failed: " + e);
			return null;
		}
	}
}
