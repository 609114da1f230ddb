// Stand-in for the expansion zip file library: a small zip reader over obb files. It reads each archive's
// central directory and finds where every entry's data starts; an archive added later hides the entries of
// the same path in the ones before it.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

public class ZipResourceFile {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final int STORED = 0;
    private static final int DEFLATED = 8;

    private static class Entry {
        File file;
        int method;
        long dataOffset;
        long compressedLength;
    }

    private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Adds the entries of another archive; they hide the entries of the same path read before. */
    void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The end of central directory record is last, followed only by a comment of up to 64 KB.
            long eocd = raf.length() - EOCD_SIZE;
            long lowest = Math.max(0, eocd - 0xffff);
            while (eocd >= lowest && readInt(raf, eocd) != EOCD_SIGNATURE) {
                eocd--;
            }
            if (eocd < lowest) {
                throw new ZipException("No zip central directory in " + zipFileName);
            }
            int count = readShort(raf, eocd + 10);
            long pos = readInt(raf, eocd + 16) & 0xffffffffL;
            for (int i = 0; i < count; i++) {
                Entry entry = new Entry();
                entry.file = file;
                entry.method = readShort(raf, pos + 10);
                entry.compressedLength = readInt(raf, pos + 20) & 0xffffffffL;
                int nameLength = readShort(raf, pos + 28);
                int extraLength = readShort(raf, pos + 30);
                int commentLength = readShort(raf, pos + 32);
                long localHeader = readInt(raf, pos + 42) & 0xffffffffL;
                byte[] name = new byte[nameLength];
                raf.seek(pos + 46);
                raf.readFully(name);
                // The local header's name and extra field may differ in length from the central directory's.
                entry.dataOffset = localHeader + 30 + readShort(raf, localHeader + 26) + readShort(raf, localHeader + 28);
                mEntries.put(new String(name, "UTF-8"), entry);
                pos += 46 + nameLength + extraLength + commentLength;
            }
        }
    }

    /** The entry's bytes, stored or deflated; null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        Entry entry = mEntries.get(assetPath);
        if (entry == null) {
            return null;
        }
        byte[] data = new byte[(int) entry.compressedLength];
        try (RandomAccessFile raf = new RandomAccessFile(entry.file, "r")) {
            raf.seek(entry.dataOffset);
            raf.readFully(data);
        }
        if (entry.method == DEFLATED) {
            return new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true));
        }
        if (entry.method != STORED) {
            throw new ZipException("Unsupported compression method " + entry.method + " for " + assetPath);
        }
        return new ByteArrayInputStream(data);
    }

    /** The place of a stored entry's bytes inside its archive; null for a missing or compressed entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws FileNotFoundException {
        Entry entry = mEntries.get(assetPath);
        if (entry == null || entry.method != STORED) {
            return null;
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, entry.dataOffset, entry.compressedLength);
    }

    // Zip numbers are little-endian.
    private static int readInt(RandomAccessFile raf, long pos) throws IOException {
        raf.seek(pos);
        return Integer.reverseBytes(raf.readInt());
    }

    private static int readShort(RandomAccessFile raf, long pos) throws IOException {
        raf.seek(pos);
        return Short.reverseBytes(raf.readShort()) & 0xffff;
    }
}
