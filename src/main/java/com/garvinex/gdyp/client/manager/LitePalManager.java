/*
 * Keeps received push messages in the table pushmsg in gdyp.db, through a private
 * SQLiteOpenHelper. Each static method opens the database, runs one query, insert, update or
 * delete, and closes it, so callers hold no connection between calls. Reads return one page
 * ordered newest first by the autoincrement id. The read state is stored as the integer 0 or 1 and
 * mapped to a boolean in both directions.
 */
package com.garvinex.gdyp.client.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.model.PushMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的本地存储(SQLite)，最新的消息排在前面
 */
public class LitePalManager {
    private static final String TABLE = "pushmsg";

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            // Version 1; onCreate runs only when the database file doesn't yet have its schema.
            super(context, "gdyp.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id autoincrements and so records insertion order. msgid is a plain text column with
            // no unique rule, so saving the same message twice stores two rows.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT, msgtitle TEXT,"
                    + " msgcontent TEXT, msgendtime TEXT, msgtype TEXT, msgurl TEXT, hasread INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase getDatabase() {
        // A new helper is made for each call, and getWritableDatabase creates the table on first
        // use.
        return new DBHelper(MyApp.getContext()).getWritableDatabase();
    }

    /** pageindex 从0开始 */
    public static List<PushMsg> queryPushMsgs(int pageindex, int pagesize) {
        List<PushMsg> pushMsgs = new ArrayList<PushMsg>();
        SQLiteDatabase db = getDatabase();
        // For pageindex 2 and pagesize 10 this binds LIMIT 10 OFFSET 20, which gives the 21st to
        // 30th messages counting from the newest.
        Cursor cursor = db.rawQuery("SELECT msgid, msgtitle, msgcontent, msgendtime, msgtype, msgurl, hasread FROM "
                + TABLE + " ORDER BY id DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(pagesize), String.valueOf(pageindex * pagesize)});
        while (cursor.moveToNext()) {
            PushMsg pushMsg = new PushMsg();
            // The column indexes follow the order of the SELECT list.
            pushMsg.setMsgid(cursor.getString(0));
            pushMsg.setMsgtitle(cursor.getString(1));
            pushMsg.setMsgcontent(cursor.getString(2));
            pushMsg.setMsgendtime(cursor.getString(3));
            pushMsg.setMsgtype(cursor.getString(4));
            pushMsg.setMsgurl(cursor.getString(5));
            // Only 1 counts as read; 0 or any other value reads as unread.
            pushMsg.setHasRead(cursor.getInt(6) == 1);
            pushMsgs.add(pushMsg);
        }
        cursor.close();
        db.close();
        return pushMsgs;
    }

    public static void savePushMsg(PushMsg pushMsg) {
        ContentValues values = new ContentValues();
        values.put("msgid", pushMsg.getMsgid());
        values.put("msgtitle", pushMsg.getMsgtitle());
        values.put("msgcontent", pushMsg.getMsgcontent());
        values.put("msgendtime", pushMsg.getMsgendtime());
        values.put("msgtype", pushMsg.getMsgtype());
        values.put("msgurl", pushMsg.getMsgurl());
        values.put("hasread", pushMsg.isHasRead() ? 1 : 0);
        SQLiteDatabase db = getDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    public static void updatePushMsgRead(PushMsg pushMsg) {
        ContentValues values = new ContentValues();
        values.put("hasread", pushMsg.isHasRead() ? 1 : 0);
        SQLiteDatabase db = getDatabase();
        // Matches by msgid, so every row with that msgid gets the new state, and only hasread
        // changes.
        db.update(TABLE, values, "msgid = ?", new String[]{pushMsg.getMsgid()});
        db.close();
    }

    public static void deleteAllPushMsg() {
        SQLiteDatabase db = getDatabase();
        // A null where clause removes every row, and AUTOINCREMENT keeps later ids above the
        // deleted ones.
        db.delete(TABLE, null, null);
        db.close();
    }
}
