/*
 * Wraps an SQLite database with one table, map_info, holding weight entries with an ID, a
 * formatted date string, the weight as text, and separate day, month, year and hour columns. The
 * helper instance opens the file and creates the table on first use. The static methods take an
 * already open SQLiteDatabase, so callers open and close it around them, as EndSimulatedActivity
 * does when it computes the next ID with getMaxId and then calls insertData. Each read method
 * returns String arrays whose first two entries are the date and the weight, while the third entry
 * depends on the method.
 */
package com.dratebex.bodyweight;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {

    private static final String LOG_NAME = "DB_MANAGER";
    //database name and version
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "db_map_save.db";

    //sqlstring for creating the table map_info
    private static final String SQL_CREATE_MAPINFO =
            "CREATE TABLE " +
                    DatabaseManager.TABLE_MAPINFO +
                    "( 'ID' INTEGER PRIMARY KEY NOT NULL, " +
                    "'DATE' VARCHAR, " +
                    "'WEIGHT' VARCHAR, " +
                    "'DAY' INTEGER, " +
                    "'MONTH' INTEGER, " +
                    "'YEAR' INTEGER, " +
                    "'HOUR' INTEGER " +
                    ");";

    //table name
    public static final String TABLE_MAPINFO = "map_info";

    //constructor
    public DatabaseManager(Context context) {
        // onUpgrade is empty, so raising DB_VERSION leaves an existing table as it is.
        super(context, DB_NAME, null, DB_VERSION);
        Log.d(LOG_NAME, "CONSTRUCTOR");
    }

    //called when the database is created
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A failure here is only logged, so the database still opens, but without map_info, and
        // later queries on it throw.
        try {
            //create tables
            sqLiteDatabase.execSQL(SQL_CREATE_MAPINFO);
            Log.d(LOG_NAME, "TABLES CREATED");
        } catch (Exception e) {
            Log.d(LOG_NAME, "WENT WRONG: " + e.getMessage());
        }
    }

    //called when the database version is changed
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // interact with database

    //insert new row into map_info
    public static void insertData(SQLiteDatabase db, String[] data) {
        String sql = "INSERT INTO " + TABLE_MAPINFO +
                " (ID, DATE, WEIGHT" +
                ", DAY, MONTH, YEAR, HOUR) VALUES(?, ?, ?, ?, ?, ?, ?);";
        // The caller's array order is date, weight, ID, day, month, year, hour, and it is
        // reordered here to the column list; the values are bound as parameters.
        db.execSQL(sql, new Object[]{data[2], data[0], data[1], data[3], data[4], data[5], data[6]});
    }

    //delete row from map_info
    public static void deleteData(SQLiteDatabase db, String id) {
        String sql = "DELETE FROM " + TABLE_MAPINFO + " WHERE ID = ?;";
        // A missing ID matches no row, so nothing is deleted.
        db.execSQL(sql, new Object[]{id});
    }

    //get all data from map_info ordered by id
    public static ArrayList<String[]> readData(SQLiteDatabase db) {
        ArrayList<String[]> data = new ArrayList<String[]>();
        // Newest first, and each entry is {date, weight, ID}.
        String sql = "SELECT ID, DATE, WEIGHT FROM " + TABLE_MAPINFO + " ORDER BY id DESC;";
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            data.add(new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(0)});

            cursor.moveToNext();
        }
        cursor.close();

        return data;
    }

    public static ArrayList<String[]> readData2Day(SQLiteDatabase db, int day, int month, int year) {
        ArrayList<String[]> data = new ArrayList<String[]>();
        // The values are concatenated into the SQL. MONTH holds Calendar.MONTH as nextPage stores
        // it, so January is 0. Each entry is {date, weight, hour}, oldest first.
        String sql = "SELECT * FROM " + TABLE_MAPINFO + " WHERE DAY = " + day + " AND MONTH = " + month + " AND YEAR = " + year + " ORDER BY id ASC;";
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            data.add(new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(6)});

            cursor.moveToNext();
        }
        cursor.close();

        return data;
    }

    public static ArrayList<String[]> readData2Month(SQLiteDatabase db, int month, int year) {
        ArrayList<String[]> data = new ArrayList<String[]>();
        // Each entry is {date, weight, day}, with column 3 being DAY, oldest first.
        String sql = "SELECT * FROM " + TABLE_MAPINFO + " WHERE MONTH = " + month + " AND YEAR = " + year + " ORDER BY id ASC;";
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            data.add(new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(3)});

            cursor.moveToNext();
        }
        cursor.close();

        return data;
    }

    public static ArrayList<String[]> readData2Year(SQLiteDatabase db, int year) {
        ArrayList<String[]> data = new ArrayList<String[]>();
        // Each entry is {date, weight, month}, with column 4 being MONTH.
        String sql = "SELECT * FROM " + TABLE_MAPINFO + " WHERE YEAR = " + year + " ORDER BY id ASC;";
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            data.add(new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(4)});

            cursor.moveToNext();
        }
        cursor.close();

        return data;
    }


    public static ArrayList<String[]> readData2(SQLiteDatabase db) {
        ArrayList<String[]> data = new ArrayList<String[]>();
        // All rows oldest first, with the day as the third entry.
        String sql = "SELECT * FROM " + TABLE_MAPINFO + " ORDER BY id ASC;";
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            data.add(new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(3)});

            cursor.moveToNext();
        }
        cursor.close();

        return data;
    }

    public static String getMinDate(SQLiteDatabase db) {
        String data = "";

        // On an empty table the cursor has no row and getString throws, so callers need at least
        // one entry.
        String sql = "SELECT * FROM " + TABLE_MAPINFO + " WHERE ID = (SELECT MIN(ID) FROM " + TABLE_MAPINFO + ");";

        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        data = cursor.getString(1);

        cursor.close();

        return data;
    }

    /**
     * Same precondition as getMinDate, but for the highest ID.
     */
    public static String getMaxDate(SQLiteDatabase db) {
        String data = "";

        String sql = "SELECT * FROM " + TABLE_MAPINFO + " WHERE ID = (SELECT MAX(ID) FROM " + TABLE_MAPINFO + ");";

        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        data = cursor.getString(1);

        cursor.close();

        return data;
    }

    public static int getMaxId(SQLiteDatabase db) {

        String sql = "SELECT id FROM " + TABLE_MAPINFO + " ORDER BY id DESC;";

        int id = -1;
        Cursor cursor = db.rawQuery(sql, null);

        // On an empty table getInt throws, the exception is swallowed and -1 is returned, so the
        // first inserted ID becomes 0.
        try {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        } catch (Exception ex) {
        }
        cursor.close();

        return id;
    }

    public static float getPreviousWeight(SQLiteDatabase db, int idCurrent) {

        // Picks the nearest lower ID, reads its weight text as a float, and returns -1 when there
        // is no earlier row.
        String sql = "SELECT weight FROM " + DatabaseManager.TABLE_MAPINFO + " WHERE id < " + idCurrent + " ORDER BY id DESC;";

        float previousWeight = -1;
        Cursor cursor = db.rawQuery(sql, null);

        try {
            cursor.moveToFirst();
            previousWeight = cursor.getFloat(0);
        } catch (Exception ex) {
        }

        cursor.close();

        return previousWeight;
    }

    public static void flushTable(SQLiteDatabase db) {
        // Removes every row, then VACUUM shrinks the file; getMaxId then returns -1, so IDs
        // restart at 0.
        db.execSQL("DELETE FROM " + TABLE_MAPINFO + ";");
        db.execSQL("VACUUM;");
    }

}
