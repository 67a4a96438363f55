package com.dortano.app.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local copy of the server data (databases/dortano.s3db). Every column but recordid is text.
 * Each synced table is keyed by its id, so a repeated id replaces the row, and its other columns
 * default to "".
 * All instances share one open database, so writes from several threads and screens go through a
 * single connection. The database is never closed, because callers keep their cursors.
 */
public class DatabaseConnection extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "dortano.s3db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CONNECTIONS = "tbl_connections";
    private static final String TABLE_USER = "tbl_user";
    private static final String TABLE_LOCAL_CONTACTS = "tbl_local_contacts";

    private static final String[] TABLES = {
            TABLE_CONNECTIONS, "tbl_activity_alerts", "tbl_reminders", "tbl_content_center",
            "tbl_category_list", "tbl_category_msg_list", TABLE_LOCAL_CONTACTS, "tbl_record_list",
            TABLE_USER};

    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS tbl_connections ("
                    + "agentid TEXT PRIMARY KEY, agentname TEXT DEFAULT '', agentfirstname TEXT DEFAULT '', "
                    + "agentlastname TEXT DEFAULT '', agentphone TEXT DEFAULT '', agenttitle TEXT DEFAULT '', "
                    + "email TEXT DEFAULT '', datereferred TEXT DEFAULT '', lastlogin TEXT DEFAULT '', "
                    + "logins TEXT DEFAULT '', loginstatus TEXT DEFAULT '', imageurl TEXT DEFAULT '')",
            "CREATE TABLE IF NOT EXISTS tbl_activity_alerts ("
                    + "activityid TEXT PRIMARY KEY, agentid TEXT DEFAULT '', agentname TEXT DEFAULT '', "
                    + "agentphone TEXT DEFAULT '', email TEXT DEFAULT '', datereferred TEXT DEFAULT '', "
                    + "lastlogin TEXT DEFAULT '', logins TEXT DEFAULT '', loginstatus TEXT DEFAULT '', "
                    + "imageurl TEXT DEFAULT '', activity TEXT DEFAULT '', activity_date TEXT DEFAULT '', "
                    + "activity_image TEXT DEFAULT '')",
            "CREATE TABLE IF NOT EXISTS tbl_reminders ("
                    + "taskid TEXT PRIMARY KEY, agentid TEXT DEFAULT '', agentname TEXT DEFAULT '', "
                    + "agentfirstname TEXT DEFAULT '', agentlastname TEXT DEFAULT '', task_description TEXT DEFAULT '', "
                    + "task_status TEXT DEFAULT '', duedate TEXT DEFAULT '', completeddate TEXT DEFAULT '')",
            "CREATE TABLE IF NOT EXISTS tbl_content_center ("
                    + "contentid TEXT PRIMARY KEY, content_header TEXT DEFAULT '', content_description TEXT DEFAULT '', "
                    + "content_image TEXT DEFAULT '', content_to_share TEXT DEFAULT '', content_modified TEXT DEFAULT '', "
                    + "content_url TEXT DEFAULT '')",
            "CREATE TABLE IF NOT EXISTS tbl_category_list ("
                    + "categoryid TEXT PRIMARY KEY, categoryname TEXT DEFAULT '', modified TEXT DEFAULT '', "
                    + "subcategoryids TEXT DEFAULT '')",
            "CREATE TABLE IF NOT EXISTS tbl_category_msg_list ("
                    + "messageid TEXT PRIMARY KEY, categoryid TEXT DEFAULT '', message TEXT DEFAULT '', "
                    + "modified TEXT DEFAULT '')",
            // No key: SELECT DISTINCT collapses the repeated rows the contact copy can write.
            "CREATE TABLE IF NOT EXISTS tbl_local_contacts ("
                    + "firstname TEXT, lastname TEXT DEFAULT '', phonenumber TEXT DEFAULT '', "
                    + "email TEXT DEFAULT '', postcode TEXT DEFAULT '')",
            // A recording saved again under the same name replaces its row.
            "CREATE TABLE IF NOT EXISTS tbl_record_list ("
                    + "recordid INTEGER PRIMARY KEY AUTOINCREMENT, recordname TEXT UNIQUE, recordduration TEXT, "
                    + "recorddate TEXT, recorddisplay TEXT, recordurl TEXT)",
            // The accounts signed in on this device, one row per sign-in.
            "CREATE TABLE IF NOT EXISTS tbl_user ("
                    + "api_token TEXT, username TEXT, firstname TEXT, lastname TEXT, useremail TEXT, "
                    + "website TEXT, phone TEXT, profilephoto TEXT)"};

    private static SQLiteDatabase sharedDatabase;
    private static Context sharedOwner;

    private final Context appContext;

    public DatabaseConnection(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The one database all instances share. It is opened again for a new application.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (DatabaseConnection.class) {
            if (sharedDatabase == null || !sharedDatabase.isOpen() || sharedOwner != appContext) {
                sharedDatabase = super.getWritableDatabase();
                sharedOwner = appContext;
            }
            return sharedDatabase;
        }
    }

    /**
     * Runs a SELECT and returns its cursor, which the caller reads (and may close).
     */
    public Cursor executeQuery(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    /**
     * Runs a statement that returns no rows, such as a DELETE.
     */
    public void executeUpdate(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    public void insertConnections(ContentValues values) {
        getWritableDatabase().insert(TABLE_CONNECTIONS, null, values);
    }

    /**
     * Adds a row for the signed-in account. Empty values still add a row, with every column null.
     */
    public void insertUser(ContentValues values) {
        getWritableDatabase().insert(TABLE_USER, "api_token", values);
    }

    public void deleteAddressBook() {
        getWritableDatabase().delete(TABLE_LOCAL_CONTACTS, null, null);
    }

    /**
     * Empties every table. The file stays, because other instances share the open database.
     */
    public void DeleteFullDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : TABLES) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
