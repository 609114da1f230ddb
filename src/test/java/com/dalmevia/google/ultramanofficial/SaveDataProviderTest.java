/*
 * Checks the save-game content provider through the app's ContentResolver. Its profile URI gives
 * no row while the files folder is empty. Once save files exist, it gives one row whose savedump
 * column is a JSON object mapping each file name to the Base64 of its bytes, the shape
 * SysUtils.dumpSaveGames builds.
 */
package com.dalmevia.google.ultramanofficial;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SaveDataProviderTest {

	@Test
	public void profileHoldsOneDumpOfEverySaveGame() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		Uri profile = Uri.parse("content://" + app.getPackageName() + ".savegame/profile");
		// With no save file yet, the query must give an empty cursor rather than a row.
		assertEquals(0, resolver.query(profile, null, null, null, null).getCount());

		// Holds 0xff so the check shows that bytes beyond plain ASCII come back through Base64
		// unchanged.
		byte[] slot = { 0, 1, (byte) 0xff };
		write(new File(app.getFilesDir(), "slot1.sav"), slot);
		write(new File(app.getFilesDir(), "options.json"), "{\"sound\":true}".getBytes("UTF-8"));
		Cursor c = resolver.query(profile, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		JSONObject dump = new JSONObject(c.getString(c.getColumnIndex("savedump")));
		assertEquals(2, dump.length());
		assertArrayEquals(slot, Base64.decode(dump.getString("slot1.sav"), Base64.DEFAULT));
		assertEquals("{\"sound\":true}", new String(Base64.decode(dump.getString("options.json"), Base64.DEFAULT), "UTF-8"));
		// The item MIME type is built from the package name, so it follows the application id.
		assertEquals("vnd.android.cursor.item/vnd." + app.getPackageName() + ".savegame", resolver.getType(profile));
	}

	private static void write(File f, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}
}
