/*
 * SQLite store with one cache table holding order and play-time records that could not be sent.
 * getInstance keeps one helper per application context. The inner Database adds a row, returns
 * every row as a form pair in insertion order, or deletes all rows; callers load the records on
 * start and clear them after sending.
 */
package com.meltavex.games.sms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存的订单和时长记录
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    private final Context context;
    private final Database database = new Database();

    private DatabaseHelper(Context context) {
        super(context, "meltavex_sms.db", null, 1);
        this.context = context;
    }

    /**
     * @return 本应用的数据库
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Any context is reduced to its application context, so activities of one app share an
        // instance; a different application context replaces it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public Database getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT, action_type INTEGER, time INTEGER, product_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final class Database {

        public void insert(String orderId, int actionType, long time, String productId) {
            ContentValues values = new ContentValues();
            values.put("order_id", orderId);
            values.put("action_type", actionType);
            values.put("time", time);
            values.put("product_id", productId);
            getWritableDatabase().insert("cache", null, values);
        }

        /**
         * @return 缓存的记录，每条为 record=订单ID|统计类型|时长|计费点ID
         */
        public List<NameValuePair> loadRecords() {
            List<NameValuePair> records = new ArrayList<NameValuePair>();
            // Rows are ordered by _id, so records come back in the order they were inserted.
            Cursor cursor = getReadableDatabase().query("cache", new String[] { "order_id", "action_type", "time", "product_id" }, null, null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    // A null column prints as null; for example, no order ID, type 42, time 1240
                    // and no product give null|42|1240|null.
                    records.add(new BasicNameValuePair("record", cursor.getString(0) + "|" + cursor.getInt(1) + "|" + cursor.getLong(2) + "|" + cursor.getString(3)));
                }
            } finally {
                cursor.close();
            }
            return records;
        }

        public void clearCache() {
            // A null where clause removes every row.
            getWritableDatabase().delete("cache", null, null);
        }
    }
}
