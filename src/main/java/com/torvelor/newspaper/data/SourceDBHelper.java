/*
 * Creates and versions the SQLite file newspaper.db, which holds news sources, bookmarks and
 * cached articles for four categories. onCreate builds six tables. The four article tables share
 * one column layout, and BOOKMARK differs by having a category column in place of source.
 * onUpgrade drops every table and then calls onCreate, so any change to VERSION erases all stored
 * rows, bookmarks included.
 */
package com.torvelor.newspaper.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SourceDBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A higher value runs
     * onUpgrade and wipes everything; a lower one goes to the default onDowngrade, which throws.
     */
    public static final int VERSION = 13;
    public static final String DATABASE = "newspaper.db";


    public SourceDBHelper(Context context) {
        super(context , SourceDBHelper.DATABASE , null, SourceDBHelper.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // The table has both the _id autoincrement key and a separate text id column. SQLite gives
        // the BOOLEAN type name numeric affinity, so top and latest hold numbers.
        String src_table = "CREATE TABLE SOURCE("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id TEXT,"
                + "name TEXT,"
                + "desc TEXT,"
                + "category TEXT,"
                + "top BOOLEAN,"
                + "latest BOOLEAN"
                +")";

        // UNIQUE (title) ON CONFLICT REPLACE makes an insert with an existing title remove the old
        // row first. Rows with a null title do not collide, because SQLite treats nulls as
        // distinct in a UNIQUE constraint.
        String bookmark_table = "CREATE TABLE BOOKMARK("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "desc TEXT,"
                + "author TEXT,"
                + "img_url TEXT,"
                + "category TEXT,"
                + "url TEXT,"
                + " UNIQUE (title) ON CONFLICT REPLACE);"
                ;

        String news_table = "CREATE TABLE NEWS("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "desc TEXT,"
                + "author TEXT,"
                + "img_url TEXT,"
                + "source TEXT,"
                + "url TEXT,"
                + " UNIQUE (title) ON CONFLICT REPLACE);"
                ;

        String sports_table = "CREATE TABLE SPORTS("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "desc TEXT,"
                + "author TEXT,"
                + "img_url TEXT,"
                + "source TEXT,"
                + "url TEXT,"
                + " UNIQUE (title) ON CONFLICT REPLACE);"
                ;

        String business_table = "CREATE TABLE BUSINESS("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "desc TEXT,"
                + "author TEXT,"
                + "img_url TEXT,"
                + "source TEXT,"
                + "url TEXT,"
                + " UNIQUE (title) ON CONFLICT REPLACE);"
                ;

        String tech_table = "CREATE TABLE TECHNOLOGY("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "desc TEXT,"
                + "author TEXT,"
                + "img_url TEXT,"
                + "source TEXT,"
                + "url TEXT,"
                + " UNIQUE (title) ON CONFLICT REPLACE);"
                ;

        // No table refers to another, so the order of these statements does not matter.
        // SQLiteOpenHelper runs onCreate inside one transaction, so a failing statement leaves
        // none of the tables behind.
        sqLiteDatabase.execSQL(src_table);
        sqLiteDatabase.execSQL(bookmark_table);
        sqLiteDatabase.execSQL(news_table);
        sqLiteDatabase.execSQL(sports_table);
        sqLiteDatabase.execSQL(business_table);
        sqLiteDatabase.execSQL(tech_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // IF EXISTS keeps the upgrade from failing when an older file lacks some of these tables.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SOURCE");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BOOKMARK");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NEWS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPORTS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BUSINESS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TECHNOLOGY");

        onCreate(sqLiteDatabase);
    }
}
