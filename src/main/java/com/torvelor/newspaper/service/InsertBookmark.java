/*
 * Writes one bookmark when the service is bound. onBind copies five string extras into a
 * ContentValues, inserts it into BOOKMARK, closes the database and returns no binder, so a binding
 * client gets nothing to call.
 */
package com.torvelor.newspaper.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.torvelor.newspaper.data.SourceDBHelper;

public class InsertBookmark extends Service
{
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        SQLiteOpenHelper helper = new SourceDBHelper(getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The "message" extra fills the desc column, and the other extras go to columns of
        // matching names; getExtras must not be null.
        String title = intent.getExtras().getString("title");
        String desc = intent.getExtras().getString("message");
        String author = intent.getExtras().getString("author");
        String imageUrl = intent.getExtras().getString("img_url");
        String artUrl = intent.getExtras().getString("url");
        ContentValues values = new ContentValues();
        values.put("title",title);
        values.put("desc",desc);
        values.put("author",author);
        values.put("img_url",imageUrl);
        values.put("url",artUrl);
        insertArticle(values,db);
        db.close();
        return  null;
    }
    public void insertArticle(ContentValues values,SQLiteDatabase db)
    {
        // CONFLICT_REPLACE replaces an existing row that clashes on a table constraint rather than
        // failing.
        db.insertWithOnConflict("BOOKMARK",null,values,SQLiteDatabase.CONFLICT_REPLACE);
    }
}
