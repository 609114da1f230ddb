// Stand-in for the expansion zip file library: opens an app's obb files as one zip.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /** The main then the patch obb that exist, the patch's entries hiding the main's; null when neither exists. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        // Unlike the library, this stub never checks that external storage is mounted.
        ZipResourceFile zip = null;
        String[] names = { Helpers.getExpansionAPKFileName(ctx, true, mainVersion),
                Helpers.getExpansionAPKFileName(ctx, false, patchVersion) };
        for (String name : names) {
            File file = new File(Helpers.getSaveFilePath(ctx), name);
            if (!file.isFile()) {
                continue;
            }
            if (zip == null) {
                zip = new ZipResourceFile(file.getPath());
            } else {
                zip.addPatchFile(file.getPath());
            }
        }
        return zip;
    }
}
