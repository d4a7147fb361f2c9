/*
 * Exposes files from the app's asset folder through a content provider, mapping each URI path,
 * minus its leading slash, to an asset path. The two open methods return an asset file descriptor
 * from the AssetManager captured in onCreate. Query builds a one-row cursor with the file name,
 * its size when known and a fixed JPEG type. Inserts, updates and deletes change nothing.
 */
package com.fentanex.space.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set once in onCreate and shared by the open and query methods.
     */
    private AssetManager assetManager;

    private static String createOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever the asset actually holds.
        return "image/jpeg";
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a URI path of /images/a.jpg this yields images/a.jpg, relative to the asset root.
        String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                // openFd also throws for assets it cannot map directly, such as compressed ones,
                // so those surface here as not found.
                throw new FileNotFoundException(createOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The MIME filter and options are ignored; the lookup matches openAssetFile.
        String path = uri.getPath().substring(1);
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(createOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    // Returns a single row describing the asset; the size column is left out when it is unknown.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        // Zero stands for unknown, so an empty asset is also reported without a size.
        long length = 0;
        if (path != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(path);
                if (fd != null) {
                    length = fd.getLength();
                    try {
                        // The descriptor is opened only to read its length and is closed at once.
                        fd.close();
                    } catch (IOException e) {
                        // the length has already been read
                    }
                }
            } catch (IOException e) {
                // unknown asset, report no size
            }
        }
        // A 2048-byte asset gives four columns and a row with 2048 in _size; a missing asset gives
        // three columns.
        String[] cols = (length == 0)
                ? new String[]{"_display_name", "mime_type", "_data"}
                : new String[]{"_display_name", "_size", "mime_type", "_data"};
        MatrixCursor cursor = new MatrixCursor(cols);
        // _data carries the last path segment, not a filesystem path.
        cursor.addRow((length == 0)
                ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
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
