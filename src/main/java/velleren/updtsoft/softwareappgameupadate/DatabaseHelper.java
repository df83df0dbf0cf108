/*
 * Stores app records in one SQLite database with three tables that have the same columns: a main
 * list, a system-app list and a daily-update list. Each insert method writes one row to its own
 * table and reports whether it worked. The getAll methods return cursors over a whole table,
 * sorted by name, last-update time or size. The delete methods remove one row by ID or empty a
 * table. Every method opens the database through getWritableDatabase, so the first call after
 * install runs onCreate before any row is touched.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper; all three tables live in this one file.
     */
    public static final String DATABASE_NAME = "appupdate.db";
    public static final String TABLE_NAME = "table_appupdate";
    public static final String SYSTABLE_NAME = "table_sysappupdate";
    public static final String DAILYUPDATETABLE = "table_dailyappupdate";
    /**
     * The inserts and queries use these constants, but onCreate writes the same names as literals.
     * Renaming a constant without editing the CREATE strings makes insert fail, so the insert
     * methods return false.
     */
    public static final String APPNAME_COLUMN = "applicationname";
    public static final String PACKAGE_COLUMN = "packagename";
    public static final String CURVERSION_COLUMN = "currentversion";
    public static final String NEWVERSION_COLUMN = "newversion";
    public static final String APPUPDATE_COLUMN = "appupdate";
    public static final String APPSIZE_COLUMN = "appsize";
    public static final String FIRSTINSTALL_COLUMN = "firstinstall";
    public static final String LASTUPDATE_COLUMN = "lastUpdate";



    public DatabaseHelper(Context context) {
        // Schema version 1. Raising it makes SQLiteOpenHelper call onUpgrade on the next open, and
        // that empties all three tables.
        super(context, DATABASE_NAME, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is the AUTOINCREMENT key that the per-row deletes match on. appsize, firstinstall and
        // lastUpdate have REAL affinity, so the longs passed to the insert methods are stored as
        // floating-point numbers.
        db.execSQL(
                "create table " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "applicationname TEXT," + "packagename TEXT,"+"currentversion TEXT,"+"newversion TEXT,"+
                        "appupdate TEXT,"+"appsize REAL,"+"firstinstall REAL,"+"lastUpdate REAL)"
        );
        // Same layout as the main table, so rows from either table can be read with the same
        // column constants.
        db.execSQL("create table " + SYSTABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "applicationname TEXT," + "packagename TEXT,"+"currentversion TEXT,"+"newversion TEXT,"+
                "appupdate TEXT,"+"appsize REAL,"+"firstinstall REAL,"+"lastUpdate REAL)");

        db.execSQL("create table " + DAILYUPDATETABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "applicationname TEXT," + "packagename TEXT,"+"currentversion TEXT,"+"newversion TEXT,"+
                "appupdate TEXT,"+"appsize REAL,"+"firstinstall REAL,"+"lastUpdate REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade keeps no data: each table is dropped, then onCreate rebuilds it empty. IF EXISTS
        // lets this run even when a table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SYSTABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DAILYUPDATETABLE);
        onCreate(db);
    }


    /**
     * Writes one row to the main table. ID is left out so SQLite assigns the next key. Returns
     * false when insert reports -1, which is how SQLiteDatabase.insert signals an error instead of
     * throwing.
     */
    public boolean insertData(String applicationname,String apppackage,String appcurrentversoin,String appnewversion,String appupdate,long apppsize,long appfirstinstall,long applastUpdate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(APPNAME_COLUMN,applicationname);
        contentValues.put(PACKAGE_COLUMN,apppackage);
        contentValues.put(CURVERSION_COLUMN,appcurrentversoin);
        contentValues.put(NEWVERSION_COLUMN, appnewversion);
        contentValues.put(APPUPDATE_COLUMN, appupdate);
        contentValues.put(APPSIZE_COLUMN,apppsize);
        contentValues.put(FIRSTINSTALL_COLUMN,appfirstinstall);
        contentValues.put(LASTUPDATE_COLUMN,applastUpdate);
        // The null-column hack is null, but every column is put above, so the row is never empty.
        long result = db.insert(TABLE_NAME,null ,contentValues);
        return result != -1;

    }

    /**
     * Same column mapping as insertData, but written to the daily-update table.
     */
    public boolean insertDailyUpdateData(String applicationname,String apppackage,String appcurrentversoin,String appnewversion,String appupdate,long apppsize,long appfirstinstall,long applastUpdate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(APPNAME_COLUMN,applicationname);
        contentValues.put(PACKAGE_COLUMN,apppackage);
        contentValues.put(CURVERSION_COLUMN,appcurrentversoin);
        contentValues.put(NEWVERSION_COLUMN, appnewversion);
        contentValues.put(APPUPDATE_COLUMN, appupdate);
        contentValues.put(APPSIZE_COLUMN,apppsize);
        contentValues.put(FIRSTINSTALL_COLUMN,appfirstinstall);
        contentValues.put(LASTUPDATE_COLUMN,applastUpdate);
        long result = db.insert(DAILYUPDATETABLE,null ,contentValues);
        return result != -1;

    }

    /**
     * Same column mapping as insertData, but written to the system-app table.
     */
    public boolean insertSystemAppData(String applicationname,String apppackage,String appcurrentversoin,String appnewversion,String appupdate,long apppsize,long appfirstinstall,long applastUpdate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(APPNAME_COLUMN,applicationname);
        contentValues.put(PACKAGE_COLUMN,apppackage);
        contentValues.put(CURVERSION_COLUMN,appcurrentversoin);
        contentValues.put(NEWVERSION_COLUMN, appnewversion);
        contentValues.put(APPUPDATE_COLUMN, appupdate);
        contentValues.put(APPSIZE_COLUMN,apppsize);
        contentValues.put(FIRSTINSTALL_COLUMN,appfirstinstall);
        contentValues.put(LASTUPDATE_COLUMN,applastUpdate);
        long result = db.insert(SYSTABLE_NAME,null ,contentValues);
        return result != -1;

    }


    /**
     * Returns every system-app row ordered by application name. The sort uses SQLite's default
     * binary collation, so uppercase letters come first: "Zoom" comes before "apps" in ascending
     * order. The caller owns the returned cursor and must close it.
     */
    public Cursor getAllSystemNamesData(boolean isascending) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res;
        if (isascending)
            res = db.rawQuery("select * from " + SYSTABLE_NAME + " ORDER BY "+ APPNAME_COLUMN +" ASC",null);
        else
            res = db.rawQuery("select * from " + SYSTABLE_NAME + " ORDER BY "+ APPNAME_COLUMN +" DESC",null);
        return res;
    }

    /**
     * Orders system-app rows by lastUpdate; smaller stored values come first when ascending.
     */
    public Cursor getAllSystemLastUpdateData(boolean isascending) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res;
        if (isascending)
            res = db.rawQuery("select * from " + SYSTABLE_NAME + " ORDER BY "+ LASTUPDATE_COLUMN +" ASC",null);
        else
            res = db.rawQuery("select * from " + SYSTABLE_NAME + " ORDER BY "+ LASTUPDATE_COLUMN +" DESC",null);
        return res;
    }

    /**
     * Orders system-app rows by appsize as numbers, so 900 sorts before 1200 when ascending.
     */
    public Cursor getAllSystemSizeData(boolean isascending) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res;
        if (isascending)
            res = db.rawQuery("select * from " + SYSTABLE_NAME + " ORDER BY "+ APPSIZE_COLUMN +" ASC",null);
        else
            res = db.rawQuery("select * from " + SYSTABLE_NAME + " ORDER BY "+ APPSIZE_COLUMN +" DESC",null);
        return res;
    }

    /**
     * Main-table version of getAllSystemNamesData, with the same collation and the same cursor
     * ownership.
     */
    public Cursor getAllNamesData(boolean isascending) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res;
        if (isascending)
            res = db.rawQuery("select * from " + TABLE_NAME + " ORDER BY "+ APPNAME_COLUMN +" ASC",null);
        else
            res = db.rawQuery("select * from " + TABLE_NAME + " ORDER BY "+ APPNAME_COLUMN +" DESC",null);
        return res;
    }

    /**
     * Main-table rows ordered by lastUpdate.
     */
    public Cursor getAllLastUpdateData(boolean isascending) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res;
        if (isascending)
            res = db.rawQuery("select * from " + TABLE_NAME + " ORDER BY "+ LASTUPDATE_COLUMN +" ASC",null);
        else
            res = db.rawQuery("select * from " + TABLE_NAME + " ORDER BY "+ LASTUPDATE_COLUMN +" DESC",null);
        return res;
    }

    /**
     * Main-table rows ordered by appsize.
     */
    public Cursor getAllSizeData(boolean isascending) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res;
        if (isascending)
            res = db.rawQuery("select * from " + TABLE_NAME + " ORDER BY "+ APPSIZE_COLUMN +" ASC",null);
        else
            res = db.rawQuery("select * from " + TABLE_NAME + " ORDER BY "+ APPSIZE_COLUMN +" DESC",null);
        return res;
    }



    /**
     * Deletes the main-table row whose ID equals id, with id bound as a string argument. Returns
     * true only when at least one row was removed, so an ID that is already gone gives false.
     */
    public boolean deleteUninstalledApp(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME, "ID = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Same as deleteUninstalledApp, but on the system-app table.
     */
    public boolean deleteSystemUninstalledApp(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(SYSTABLE_NAME, "ID = ?", new String[]{String.valueOf(id)}) > 0;
    }


    /**
     * A null where clause matches every row of the main table. AUTOINCREMENT keys are not reused
     * afterwards, so new rows get IDs above the old highest one.
     */
    public Integer deleteAllData(){
        SQLiteDatabase db = this.getWritableDatabase();
                return db.delete(TABLE_NAME,null,null);
    }

    /**
     * Empties the system-app table the same way.
     */
    public Integer deleteAllSystemData(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(SYSTABLE_NAME,null,null);
    }

    /**
     * Empties the daily-update table; this table has no per-ID delete.
     */
    public Integer deleteAllDailyUpdateData(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(DAILYUPDATETABLE,null,null);
    }

    /**
     * Returns all daily-update rows with the largest lastUpdate first; unlike the other list
     * queries, it has no ascending option.
     */
    public Cursor getAllDailyUpdateData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res;
            res = db.rawQuery("select * from " + DAILYUPDATETABLE + " ORDER BY "+ LASTUPDATE_COLUMN +" DESC",null);
        return res;
    }

}
