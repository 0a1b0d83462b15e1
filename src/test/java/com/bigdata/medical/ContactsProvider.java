/*
 * Replaces the system contacts provider in Robolectric tests. serve stores a list of rows and
 * registers this class under the contacts authority. Every query then returns all of those rows in
 * a MatrixCursor shaped by the caller's projection, whatever the selection or order. Writes change
 * nothing and return null or 0.
 */
package com.bigdata.medical;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** The phone's address book for the contact imports: serves the rows a test gives it. */
public class ContactsProvider extends ContentProvider {
	/**
	 * Static so that the instance Robolectric creates sees the rows given to serve; serve must run
	 * before any query.
	 */
	private static List<Object[]> rows;

	/** Registers the provider with these rows of (name, number, photo id, contact id). */
	public static void serve(Object[]... given) {
		rows = Arrays.asList(given);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Each row needs exactly as many values as the projection has columns, in the same order,
		// or addRow throws.
		MatrixCursor c = new MatrixCursor(projection);
		for (Object[] row : rows) {
			c.addRow(row);
		}
		return c;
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
