/*
 * Serves files read-only by using the URI's path directly as a file path on the device, and
 * reports text/html for ".html" paths. Query, insert, update and delete do nothing.
 */
package com.valratro.android.MyBackupPro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The app's provider (authority com.valratro.android.MyBackupRoot): opens the file named by the
 * URI's path, e.g. the HTML pages BrowserIntent shows. authToken is the token last handed to a
 * third-party provider while its data is restored.
 */
public class MyBackupContent extends ContentProvider {

	/**
	 * Static, so there is one value per process, shared by everything that uses the class.
	 */
	public static int authToken;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is ignored; every file opens read-only.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Any other path gets no type.
		return uri.getPath().endsWith(".html") ? "text/html" : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
