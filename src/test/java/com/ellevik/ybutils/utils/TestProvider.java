/*
 * Content provider for tests that takes its behaviour from static fields set by install, which
 * also registers it with Robolectric under the given authority. Because install clears row, a test
 * must assign row after install for query to return data.
 */
package com.ellevik.ybutils.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A content provider for tests: a query answers one {@link #row} under the installed columns, or
 * nothing when none were given; inserts become files in the cache dir while {@link #accept} is set.
 */
public class TestProvider extends ContentProvider {
    static boolean accept;
    static String[] columns;
    static Object[] row;
    private long nextId = 1;

    static void install(String authority, boolean acceptInserts, String... queryColumns) {
        accept = acceptInserts;
        // With no column names, columns stays null and query then returns null instead of a
        // cursor.
        columns = queryColumns.length == 0 ? null : queryColumns;
        row = null;
        Robolectric.setupContentProvider(TestProvider.class, authority);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return accept ? ContentUris.withAppendedId(uri, nextId++) : null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }

    @Override
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        if (columns == null) return null;
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens a file in the cache dir named media_ plus the URI's last path segment, in the mode
        // parsed from the given string.
        File file = new File(getContext().getCacheDir(), "media_" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
