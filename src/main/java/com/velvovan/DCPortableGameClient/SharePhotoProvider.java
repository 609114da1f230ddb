package com.velvovan.DCPortableGameClient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the photo that GoogleServicesWrapper._share wrote to the cache folder to the share target:
 * content://<package>.share/photo/<file> opens that file, read-only.
 */
public class SharePhotoProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to prepare, because the cache folder is looked up on each request.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the file's own name counts, so the path always stays in the cache folder.
        File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
        // The file is read-only whatever mode the caller asks for, and a missing file throws
        // FileNotFoundException to the share target.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Only openFile serves anything, so queries, types, inserts, deletes and updates return
     * nothing.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
