package com.valradex.hichat.ui.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valradex.hichat.business.dao.LocalStore;

/**
 * Read access to the messages table of LocalStore for the chat screens' cursors. Messages are
 * written through DBUtils, which broadcasts the change, so this provider takes no writes.
 * LocalStore needs HiChatSdk.init to have run before the first query.
 */
public class MessageProvider extends ContentProvider {

    private static final String AUTHORITY = "com.valradex.hichat.provider.messages";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + LocalStore.TABLE_MESSAGES);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return LocalStore.instance().query(LocalStore.TABLE_MESSAGES, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.valradex.hichat.message";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("messages are written through DBUtils");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("messages are written through DBUtils");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("messages are written through DBUtils");
    }
}
