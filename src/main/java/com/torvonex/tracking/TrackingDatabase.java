/*
 * SQLite-backed TrackingMessageStore: each message is one row of the messages table holding its
 * tmpId, its logId and its JSON form encrypted with the package name. Every public method opens
 * the database, does its work and closes it again. Failures are reported through
 * TrackingUtil.trackException instead of being thrown. migrateFileMessages moves the messages held
 * by a FileMessageStore in a fixed subdirectory of the files dir into the table and deletes their
 * files.
 */
package com.torvonex.tracking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torvonex.tracking.bean.TrackingMessage;
import com.torvonex.tracking.crypto.AesCipher;
import com.torvonex.tracking.crypto.MapFormatter;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TrackingDatabase extends SQLiteOpenHelper implements TrackingMessageStore {

    private Context context;

    private int maxMessages;

    public TrackingDatabase(Context context, int maxMessages) {
        // Version 1; onUpgrade is empty, so raising this number would keep the existing table
        // unchanged.
        super(context, "mx-tracking.db", null, 1);
        this.context = context;
        this.maxMessages = maxMessages;
    }

    /**
     * read the tracking messages stored as files, and write them into the database. this will
     * lead to the deletion of those tracking message files.
     */
    public void migrateFileMessages() {

        // The limit of 1000 only matters for enqueue, which this method never calls; getMessages
        // reads every file regardless.
        FileMessageStore source = new FileMessageStore(context,
                new File(context.getFilesDir(), "com/torvonex/tracking"),
                1000);

        List<TrackingMessage> messages = source.getMessages();

        SQLiteDatabase db = null;
        try {

            db = getWritableDatabase();
            db.beginTransaction();
            try{

                // Files are deleted only once the transaction commits; a rollback keeps them.
                for (TrackingMessage message : messages) {

                    // build content values;
                    String jsonStr = MapFormatter.toJson(message);
                    String encryJsonStr = AesCipher.encrypt(jsonStr, context.getPackageName());

                    // A duplicate tmpId or logId violates the schema and throws; that rolls back
                    // the whole batch and skips the file deletion below, so the files remain for a
                    // later run.
                    db.execSQL("INSERT INTO messages VALUES (?, ?, ?)",
                            new Object[]{message.tmpId, message.logId, encryJsonStr});
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Each removal is tried on its own, so one file that cannot be deleted does not stop
            // the rest.
            for (TrackingMessage message : messages) {
                // remove the file.
                try {
                    source.remove(message);
                } catch (Exception e) {
                    TrackingUtil.trackException(e);
                }
            }
        } catch (Exception e) {
            TrackingUtil.trackException(e);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    TrackingUtil.trackException(e);
                }
            }
        }
    }

    @Override
    public List<TrackingMessage> getMessages() {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        List<TrackingMessage> messages = new LinkedList<>();
        try {
            db = getReadableDatabase();
            cursor = db.query("messages", null, null, null, null, null, null);

            int jsonObjectColumn = cursor.getColumnIndex("jsonObj");

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                    }.getType(), new FileMessageStore.MapDeserializer())
                    .create();


            final String packageName = context.getPackageName();
            // Each row is decrypted and parsed separately; a failing row is tracked and skipped,
            // and a failing query returns whatever was collected, never null.
            while (cursor.moveToNext()) {

                try {
                    String content = cursor.getString(jsonObjectColumn);
                    String decryMessage = AesCipher.decrypt(content, packageName);

                    // parse to target java object.
                    TrackingMessage storedMessage = gson.fromJson(decryMessage,
                            TrackingMessage.class);

                    if (storedMessage != null) {
                        // A null result from checkCorrectness drops the row from the result.
                        storedMessage = storedMessage.checkCorrectness();
                    }

                    if (storedMessage != null) {
                        messages.add(storedMessage);
                    }
                } catch (Exception e) {
                    TrackingUtil.trackException(e);
                }
            }
        } catch (Exception e) {
            TrackingUtil.trackException(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    TrackingUtil.trackException(e);
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    TrackingUtil.trackException(e);
                }
            }
        }

        return messages;
    }

    @Override
    public void enqueue(TrackingMessage message) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            db.beginTransaction();
            try {
                // check space.
                long messageNumber = countMessages(db);
                // Trims at most one row per call and counts before inserting. With maxMessages 100
                // the table settles at 101 rows: 101 rows trigger one delete, then the insert
                // brings the count back to 101. A maxMessages of 0 or less disables trimming.
                if (maxMessages > 0 && messageNumber > maxMessages) {
                    // Removes the row with the smallest tmpId.
                    db.execSQL("DELETE FROM messages WHERE tmpId = (SELECT MIN(tmpId) FROM messages);");
                }

                String jsonStr = MapFormatter.toJson(message);
                String encryJsonStr = AesCipher.encrypt(jsonStr, context.getPackageName());
                // If this insert fails, endTransaction also rolls back the trimming delete above.
                db.execSQL("INSERT INTO messages VALUES (?, ?, ?)",
                        new Object[]{message.tmpId, message.logId, encryJsonStr});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            TrackingUtil.trackException(e);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    TrackingUtil.trackException(e);
                }
            }
        }
    }

    @Override
    public void remove(TrackingMessage message) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            // Matches on logId, which the schema keeps unique; a missing row changes nothing, and
            // a null message is caught and tracked as an exception.
            db.execSQL("delete from messages where logId = ?", new Object[]{message.logId});

        } catch (Exception e) {
            TrackingUtil.trackException(e);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    TrackingUtil.trackException(e);
                }
            }
        }
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst needs no check; the caller owns db
     * and its transaction.
     */
    private long countMessages(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from messages", null);
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override public void onCreate(SQLiteDatabase db) {

        // The tabs are only whitespace to SQLite; tmpId is the integer primary key and logId must
        // be unique, which remove's match by logId relies on.
        String message = "CREATE TABLE messages(" +
                "tmpId\t\t\t\t" + "INTEGER \tNOT NULL PRIMARY KEY ," +
                "logId\t\t\t" + "TEXT\t\tNOT NULL UNIQUE," +
                "jsonObj\t\t\t" + "TEXT\t\tNOT NULL )";
        db.execSQL(message);
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
