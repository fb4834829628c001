package com.welrazo.lilly.surface;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, creating the Save table with the columns that SaveRepo writes and
 * reads: an autoincrement id, the recording start time as an integer and the rest as text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "snore.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Save.TABLE + " ("
                + Save.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Save.KEY_date + " TEXT, "
                + Save.KEY_result + " TEXT, "
                + Save.KEY_minutedate + " TEXT, "
                + Save.KEY_amount + " TEXT, "
                + Save.KEY_entries + " TEXT, "
                + Save.KEY_decibel + " TEXT, "
                + Save.KEY_filename + " TEXT, "
                + Save.KEY_negative_extras + " TEXT, "
                + Save.KEY_negative_input + " TEXT, "
                + Save.KEY_positive_extras + " TEXT, "
                + Save.KEY_positive_input + " TEXT, "
                + Save.KEY_systemtime + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
