/*
 * Keeps saved channels in one SQLite table whose channel_type column separates the types, and
 * ChannelStorage is implemented by the helper itself. save() adds only channels whose type and URL
 * are not yet stored, placing each after the highest sort_order of its type. getChannels() reads
 * one type back in that order, and updateChannels() writes back only the sort orders. The public
 * methods are synchronized on the instance.
 */
package com.evlato.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlato.app.SpeechApplication;
import com.evlato.data.dao.ChannelStorage;
import com.evlato.data.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel store: one SQLite table of the saved channels of every channel type.
 */
public class ChannelRepository extends SQLiteOpenHelper implements ChannelStorage {

    private static final String TABLE = "channel";
    private static ChannelRepository instance;

    /**
     * Kept so getInstance() can tell whether the application context has changed since this helper
     * was made.
     */
    private final Context context;

    private ChannelRepository(Context context) {
        super(context, "channel.db", null, 1);
        this.context = context;
    }

    /**
     * The store of the running application.
     */
    public static synchronized ChannelRepository getInstance() {
        // A new helper is made when the application's context is no longer the one this instance
        // was built with.
        if (instance == null || instance.context != SpeechApplication.getContext()) {
            instance = new ChannelRepository(SpeechApplication.getContext());
        }
        return instance;
    }

    /**
     * Both accessors return the helper itself as the storage.
     */
    public ChannelStorage getStorage() {
        return this;
    }

    public ChannelStorage getChannelDao() {
        return this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when channel.db is first created. _id is the row id that ChannelInfo.id
        // holds, and sort_order orders the channels within one channel_type.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, url TEXT, title TEXT,"
                + " description TEXT, author TEXT, thumb TEXT, channel_type INTEGER, sort_order INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void save(List<ChannelInfo> channels) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ChannelInfo channel : channels) {
                String type = String.valueOf(channel.channelType);
                // Checked inside the transaction, so a second channel with the same type and URL
                // later in the same list also counts as saved and is skipped.
                Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE
                        + " WHERE channel_type = ? AND url = ?", new String[]{type, channel.url});
                cursor.moveToFirst();
                boolean saved = cursor.getInt(0) > 0;
                cursor.close();
                // Skipped channels keep their id and order unchanged.
                if (saved) {
                    continue;
                }
                cursor = db.rawQuery("SELECT MAX(sort_order) FROM " + TABLE + " WHERE channel_type = ?", new String[]{type});
                cursor.moveToFirst();
                // MAX is NULL when the type has no rows, so the first channel gets 0; with stored
                // orders 0, 1 and 4 the new one gets 5.
                channel.order = cursor.isNull(0) ? 0 : cursor.getInt(0) + 1;
                cursor.close();

                ContentValues values = new ContentValues();
                values.put("cid", channel.cid);
                values.put("url", channel.url);
                values.put("title", channel.title);
                values.put("description", channel.description);
                values.put("author", channel.author);
                values.put("thumb", channel.thumb);
                values.put("channel_type", channel.channelType);
                values.put("sort_order", channel.order);
                // insert returns -1 when the row cannot be written, and that value is stored in
                // id.
                channel.id = db.insert(TABLE, null, values);
            }
            // Reached only if every channel went through; otherwise endTransaction rolls the whole
            // batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized List<ChannelInfo> getChannels(int channelType) {
        List<ChannelInfo> channels = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, "channel_type = ?",
                new String[]{String.valueOf(channelType)}, null, null, "sort_order, _id");
        while (cursor.moveToNext()) {
            ChannelInfo channel = new ChannelInfo();
            channel.id = cursor.getLong(cursor.getColumnIndex("_id"));
            channel.cid = cursor.getString(cursor.getColumnIndex("cid"));
            channel.url = cursor.getString(cursor.getColumnIndex("url"));
            channel.title = cursor.getString(cursor.getColumnIndex("title"));
            channel.description = cursor.getString(cursor.getColumnIndex("description"));
            channel.author = cursor.getString(cursor.getColumnIndex("author"));
            channel.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
            channel.channelType = cursor.getInt(cursor.getColumnIndex("channel_type"));
            channel.order = cursor.getInt(cursor.getColumnIndex("sort_order"));
            channels.add(channel);
        }
        cursor.close();
        return channels;
    }

    @Override
    public synchronized void deleteChannel(String id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{id});
    }

    @Override
    public synchronized void updateChannels(List<ChannelInfo> channels) {
        SQLiteDatabase db = getWritableDatabase();
        for (ChannelInfo channel : channels) {
            ContentValues values = new ContentValues();
            values.put("sort_order", channel.order);
            db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(channel.id)});
        }
    }
}
