package com.velvovan.DCPortableGameClient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Hands the photo that GoogleServicesWrapper._share wrote to the cache folder to the share target:
 * content://<package>.share/photo/<file> opens that file, read-only.
 */
public class SharePhotoProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        String name = path.size() == 2 && "photo".equals(path.get(0)) ? path.get(1) : "";
        // The provider is exported: only a plain file name, directly in the cache folder.
        if (name.length() == 0 || name.indexOf('/') >= 0 || name.startsWith(".")) {
            throw new FileNotFoundException("No shared photo: " + uri);
        }
        File file = new File(getContext().getCacheDir(), name);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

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
