/*
 * Keeps images as a list of files whose 1-based positions are their ids: add and insert append and
 * return the matching Uri, while query and openFile map a Uri back through file.
 */
package com.cymevex.facelibrary;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's MediaStore for the tests: each image is a file, found by its id, with its DATA
 * path; a null file plays an image whose provider gives no path.
 */
public class FakeMediaStore extends ContentProvider {
    private final List<File> files = new ArrayList<>();

    public Uri add(File file) {
        files.add(file);
        // The id is the list size after adding, so the first file gets id 1 and the third id 3.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    private File file(Uri uri) {
        // An id outside 1 to size throws IndexOutOfBoundsException.
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the DATA column is returned, whatever projection is asked.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        File file = file(uri);
        cursor.addRow(new Object[] {file == null ? null : file.getPath()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The file under the cache directory is named by DISPLAY_NAME and comes into being when
        // opened for writing.
        return add(new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns "w" into create and truncate as well as write.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
