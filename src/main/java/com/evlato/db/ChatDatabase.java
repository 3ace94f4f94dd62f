/*
 * Reads and writes the messages table through DatabaseManager's database, with no state of its
 * own. toValues() also serves DatabaseManager when it seeds the greeting messages.
 */
package com.evlato.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlato.info.ChatMessage;
import com.evlato.info.PersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages table of DatabaseManager's database. A message's id is its row id and its
 * person id the person (chat) it belongs to.
 */
public class ChatDatabase {

    private static ChatDatabase instance;

    public static ChatDatabase getInstance() {
        if (instance == null) {
            instance = new ChatDatabase();
        }
        return instance;
    }

    public void insert(ChatMessage message) {
        // The row id the database assigns is not written back to the message.
        DatabaseManager.getInstance().getWritableDatabase().insert("messages", null, toValues(message));
    }

    /**
     * Oldest first, each with its person.
     */
    public List<ChatMessage> getMessages(long chatId) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        // Messages with the same time come back in insert order through _id.
        Cursor cursor = DatabaseManager.getInstance().getReadableDatabase().rawQuery(
                "SELECT _id, content, time, category, sequence FROM messages"
                        + " WHERE person_id = ? ORDER BY time, _id", new String[]{String.valueOf(chatId)});
        // Looked up once and shared by every message of the chat; it is null when no person has
        // this id.
        PersonInfo person = DatabaseManager.getInstance().getPerson(chatId);
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage(cursor.getLong(0), cursor.getString(1),
                    cursor.getLong(2), cursor.getInt(3), cursor.getLong(4), chatId);
            message.setPerson(person);
            list.add(message);
        }
        cursor.close();
        return list;
    }

    public void deleteMessage(long id) {
        DatabaseManager.getInstance().getWritableDatabase().delete("messages", "_id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Leaves _id out so the database assigns it; status and person are not stored.
     */
    static ContentValues toValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("content", message.getContent());
        values.put("time", message.getTime());
        values.put("category", message.getCategory());
        values.put("sequence", message.getSequence());
        values.put("person_id", message.getPersonId());
        return values;
    }
}
