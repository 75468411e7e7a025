/*
 * Keeps a per-app list in one SQLite table of app name, package name, icon blob and an integer
 * status, with insert, delete, status update and several lookups by package name. Each write
 * method opens the writable database and closes it after its single statement, while the lookup
 * methods close only their cursor. Rows are written with name, package and status but no icon, so
 * packagesModelList fetches each icon live from PackageManager instead. Lookups by package name
 * return null, -1 or 0 when no row matches.
 */
package com.ixrevel.edgelighting.notification.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrevel.edgelighting.notification.Model.PackagesModel;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "package_db";
    // Packages table name
    private static final String TABLE_NAME = "package_list";
    // Packages Table Columns names
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_PACKAGE = "PACKAGE";
    private static final String COLUMN_ICON = "ICON";
    private static final String COLUMN_STATUS = "STATUS";
    /**
     * Held so packagesModelList can reach the PackageManager to load icons for the stored
     * packages.
     */
    Context context;
    /**
     * ID uses AUTOINCREMENT, so SQLite never hands out an id again after its row is deleted; the
     * PACKAGE column has no unique constraint, so the same package can be stored more than once.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_NAME + " TEXT,"
                    + COLUMN_PACKAGE + " TEXT,"
                    + COLUMN_ICON + " BLOB,"
                    + COLUMN_STATUS + " INTEGER" + ")";


    public DatabaseHelper(Context context) {
        // The name and version select the database file: onCreate runs only when that file does
        // not exist yet, and onUpgrade only when DATABASE_VERSION is raised above the stored
        // version.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Delete all rows of the table
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the table but keeps it; the AUTOINCREMENT counter is not reset, so new rows
        // continue numbering after the highest id ever used.
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }

    // Adding new package
    public long insertPackage(PackagesModel packagesModel) {
        // Create a new map of values, where column names are the keys
        SQLiteDatabase db = this.getWritableDatabase();
        // Only name, package and status are put, so the ICON column of a new row stays NULL.
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_NAME, packagesModel.appName);
        initialValues.put(COLUMN_PACKAGE, packagesModel.packageName);
        // The status is stored as given; findCheckedCount later counts the rows whose status is 0.
        initialValues.put(COLUMN_STATUS, packagesModel.status);
        // insert returns the new row id, or -1 when the insert fails, which is passed straight
        // back to the caller.
        long id = db.insert(TABLE_NAME,null,initialValues);
        db.close(); // Closing database connection
        return id;
    }

    // Deleting single package
    public int deletePackage(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Matches the ID column, since SQLite column names ignore case, and returns the number of
        // rows removed: 1 for a stored id, 0 for an unknown one.
        int deletedRows = db.delete(TABLE_NAME, "id = ?",new String[]{String.valueOf(id)});
        db.close();

        return  deletedRows;

    }

    // Updating package list Status
    public long updatePackage(int status, int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(COLUMN_STATUS, status);


        // Because ID is the primary key, the result is 1 when the id exists and 0 otherwise; only
        // STATUS is changed.
        long rows = db.update(TABLE_NAME, args ,COLUMN_ID + "=?",new String[]{String.valueOf(id)});
        db.close();

        return rows;
    }
    // Get single package Data
    public PackagesModel findPackage(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();

        // If several rows share the package name, only the first one the cursor returns is turned
        // into a model.
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PACKAGE, COLUMN_ICON, COLUMN_STATUS}, COLUMN_PACKAGE + "=?",
                new String[]{String.valueOf(packageName)}, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The icon argument is null here, unlike packagesModelList, which loads the
                    // icon from PackageManager.
                    PackagesModel packagesModel = new PackagesModel(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE)),null,
                            cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
                    packagesModel.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                    return packagesModel;
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                return null;
            } finally {
                // The finally block also runs on the return inside the try, so the cursor is
                // closed before the model is handed back.
                cursor.close();
            }
        }

        cursor.close();
        return null;
    }
    // Get Package Name Only if exisist
    public String findPackageName(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_PACKAGE }, COLUMN_PACKAGE + "=?",
                new String[]{String.valueOf(packageName)}, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The value returned equals the argument, so a non-null result only tells the
                    // caller that the package is stored.
                    return cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE));

                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                return null;
            } finally {
                cursor.close();
            }
        }
        cursor.close();
        return null;
    }

    public ArrayList<PackagesModel> packagesModelList(){
        ArrayList<PackagesModel> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // NAME is sorted with SQLite's default binary collation, so for example "Zoom" comes
        // before "maps" because uppercase letters sort first.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME + "  ORDER BY " + COLUMN_NAME , null);
        try {
            PackageManager pm = context.getPackageManager();
            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE));
                    try {
                        // The icon is read fresh for each row from PackageManager rather than from
                        // the ICON column, so only installed apps end up in the list.
                        arrayList.add(new PackagesModel(
                                cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                                packageName,
                                pm.getApplicationIcon(packageName),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS))
                        ));
                    } catch (PackageManager.NameNotFoundException e) {
                        // The app was uninstalled unseen; it is left out of the list.
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

        }
        catch (Exception e) {
            cursor.close();
            e.printStackTrace();
        }
        cursor.close();
        return arrayList;
    }

    public ArrayList<String> packagesList(){
        ArrayList<String> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // With no ORDER BY the rows come in the order SQLite returns them, and a package stored
        // twice appears twice in the list.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME , null);
        try {
            if(cursor.moveToFirst()){
                do {
                    String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE));
                    arrayList.add(packageName);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            cursor.close();
            e.printStackTrace();
        }
        cursor.close();
        return arrayList;
    }

    // Get package id if exisist
    public int findId(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID }, COLUMN_PACKAGE + "=?",
                new String[]{String.valueOf(packageName)}, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // -1 marks a package that is not stored; AUTOINCREMENT ids start at 1, so it
                    // can never equal a real id.
                    return cursor.getInt(cursor.getColumnIndex(COLUMN_ID));

                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                return -1;
            } finally {
                cursor.close();
            }
        }
        cursor.close();
        return -1;
    }

    // Count packages whose status is 0
    public int findCheckedCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID }, COLUMN_STATUS + "=?",
                new String[]{String.valueOf(0)},null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getCount is the number of matching rows, e.g. three rows with status 0 give
                    // 3; an empty result fails moveToFirst and falls through to return 0.
                    return cursor.getCount();
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                return 0;
            } finally {
                cursor.close();
            }
        }
        cursor.close();
        return 0;
    }




}
