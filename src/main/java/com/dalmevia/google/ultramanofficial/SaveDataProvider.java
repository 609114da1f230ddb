/*
 * Serves the app's save games through a content provider. Its query packs SysUtils.dumpSaveGames
 * output from the files directory into a one-column cursor, and insert, update and delete change
 * nothing. The static block loads the jansson and main native libraries first.
 */
package com.dalmevia.google.ultramanofficial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.velvovan.DCPortableGameClient.utility.SysUtils;

public class SaveDataProvider extends ContentProvider {
	private UriMatcher mUriMatcher = null;
	private static String package_name =  "com.dalmevia.google.ultramanofficial";

    static {
        System.loadLibrary("jansson");
        System.loadLibrary("main");
    }

    /**
     * Sends a GET request to the URL given as the first argument on a background thread and
     * discards the result.
     */
    private class TransferLoggerTask extends AsyncTask<String, Void, Void> 
    {

        @Override
        protected Void doInBackground(String... params) 
        {
            String url = params[0];
            SysUtils.getURL(0, url, "GET", "{}", null, null);
            
            return null;
        }     
    }

    public static String getPackageName()
    {
    	return package_name;
    }
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Builds the type from the runtime package name, giving
		// vnd.android.cursor.item/vnd.<package>.savegame.
		return String.format("vnd.android.cursor.item/vnd.%s.savegame", this.getContext().getPackageName());
	}

	@Override
	public Uri insert(final Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Maps <package>.savegame/profile to code 1. Query calls this matcher, so it depends on
        // onCreate having run.
        mUriMatcher.addURI(this.getContext().getPackageName() + ".savegame", "profile", 1);
        return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
        mUriMatcher.match(uri);
        String path = this.getContext().getFilesDir().getPath();

        // Dump of the save games in the app's files dir, or null if there is none
        String saveData = SysUtils.dumpSaveGames(path);

		String[] columnStr = {"savedump"};
		MatrixCursor c = new MatrixCursor(columnStr);
		// With no save data the cursor comes back empty, not null, so callers still get the
		// savedump column.
		if (saveData  != null )
		{
			String[] row_data = {saveData};
			c.addRow(row_data);
		}
		return c;
	}

    @Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
