/*
 * SQLite helper for one table that maps a text key to a text value. The database file is named
 * after the table and uses schema version 1. addHelper inserts a row and getDataHelper looks a row
 * up by key.
 */
package com.galvotec.ztube.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private SQLiteDatabase.CursorFactory factory;
    String version;
    private static String tableName="nonsense_start";
    private static final String col1="firbase_id";
    private static final String col2="first_time";
    public DatabaseHelper(Context context) {
        super(context, tableName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "CREATE TABLE " + tableName+ " ("  +
                ""+col1 +" TEXT PRIMARY KEY, "+
                ""+col2+" TEXT"+
                ")";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change drops the table and rebuilds it, so stored rows are lost.
        sqLiteDatabase.execSQL("DROP  TABLE IF EXISTS " + tableName);
        onCreate(sqLiteDatabase);
    }

    public boolean addHelper(String dialogKey,String isDialogClicked){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values= new ContentValues();
        values.put(col1,dialogKey);
        values.put(col2,isDialogClicked);
        // The key column is the primary key, so inserting a key that already exists fails, insert
        // returns -1 and the method reports false.
        long result= db.insert(tableName,null,values);
        if(result==-1)
            return false;
        else
            return true;

    }

    public Cursor getDataHelper(String dialogKey){
        SQLiteDatabase db=this.getWritableDatabase();
        // The key is bound as a parameter, and a null key is searched as the text 'null'. The
        // caller owns the returned cursor and must close it.
        return db.rawQuery("SELECT * FROM "+tableName+" WHERE firbase_id= ?",
                new String[]{String.valueOf(dialogKey)});


    }
}
