/*
 * Creates chat.db with a messages table and a persons table and seeds both from the default
 * personas and sample greetings when the file is first made. A person's row id is the timestamp of
 * its PersonInfo, so getPerson(), updatePerson() and the messages' person_id all key on that
 * value. ChatDatabase reaches the same database through getInstance().
 */
package com.evlato.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlato.app.SpeechApplication;
import com.evlato.app.avatar.DefaultPersonaSource;
import com.evlato.app.avatar.SampleProfiles;
import com.evlato.info.ChatMessage;
import com.evlato.info.PersonInfo;

/**
 * The chat database: table messages (read and written by ChatDatabase) and table persons. A
 * person's id is the persona's timestamp; a message's person_id is the person (chat) it
 * belongs to.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Uses the application's context, so the helper does not hold on to an activity.
     */
    private DatabaseManager() {
        super(SpeechApplication.getContext(), "chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT,"
                + " time INTEGER, category INTEGER, sequence INTEGER, person_id INTEGER)");
        // _id has no AUTOINCREMENT because it is always given, from the persona's timestamp.
        db.execSQL("CREATE TABLE persons (_id INTEGER PRIMARY KEY, title TEXT, duration INTEGER,"
                + " artist TEXT, summary TEXT, subtitle TEXT, source TEXT, progress INTEGER,"
                + " count INTEGER, cover_url TEXT, link TEXT)");
        // Seeding runs inside onCreate, so it happens only when chat.db does not yet exist and not
        // on later starts.
        for (PersonInfo person : DefaultPersonaSource.getInstance().getPersonas()) {
            db.insert("persons", null, toValues(person));
        }
        for (ChatMessage greeting : SampleProfiles.getInstance().getSampleProfiles()) {
            db.insert("messages", null, ChatDatabase.toValues(greeting));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null when there is no person under this id.
     */
    public PersonInfo getPerson(long id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM persons WHERE _id = ?",
                new String[]{String.valueOf(id)});
        PersonInfo person = null;
        if (cursor.moveToFirst()) {
            person = new PersonInfo();
            // The row id is read back into the timestamp, as toValues() wrote it.
            person.setTimestamp(cursor.getLong(cursor.getColumnIndex("_id")));
            person.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            person.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            person.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
            person.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            person.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
            person.setSource(cursor.getString(cursor.getColumnIndex("source")));
            person.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
            person.setCount(cursor.getInt(cursor.getColumnIndex("count")));
            person.setCoverUrl(cursor.getString(cursor.getColumnIndex("cover_url")));
            person.setLink(cursor.getString(cursor.getColumnIndex("link")));
        }
        cursor.close();
        return person;
    }

    public void updatePerson(PersonInfo person) {
        // The row is found by timestamp and every column is overwritten, including _id with the
        // same value; a person with no row changes nothing.
        getWritableDatabase().update("persons", toValues(person), "_id = ?",
                new String[]{String.valueOf(person.getTimestamp())});
    }

    /**
     * Deletes every message of the chat with this person.
     */
    public void deleteChatRecords(long personId) {
        // The person's row stays; only the messages go.
        getWritableDatabase().delete("messages", "person_id = ?", new String[]{String.valueOf(personId)});
    }

    private static ContentValues toValues(PersonInfo person) {
        ContentValues values = new ContentValues();
        // The timestamp is the row id, so two persons with the same timestamp cannot both be
        // stored.
        values.put("_id", person.getTimestamp());
        values.put("title", person.getTitle());
        values.put("duration", person.getDuration());
        values.put("artist", person.getArtist());
        values.put("summary", person.getSummary());
        values.put("subtitle", person.getSubtitle());
        values.put("source", person.getSource());
        values.put("progress", person.getProgress());
        values.put("count", person.getCount());
        values.put("cover_url", person.getCoverUrl());
        values.put("link", person.getLink());
        return values;
    }
}
