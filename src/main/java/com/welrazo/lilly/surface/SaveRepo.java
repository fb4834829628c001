/*
 * Reads and writes Save rows in SQLite through a DatabaseHelper. Every method opens a database
 * from the helper, runs one statement and closes it again, so no connection is held between calls.
 * insert and update copy every Save field into ContentValues under the Save column keys, and the
 * readers map columns back by name. getSaveList returns light maps for the recordings list, while
 * getSaveById and getSaveByDate return full Save objects.
 */
package com.welrazo.lilly.surface;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveRepo {
    private DatabaseHelper dbHelper;

    public SaveRepo(Context context) {
        dbHelper = new DatabaseHelper(context);

    }

    public int insert(Save save) {


        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // save_ID is never written here; the row id that insert produces is handed back instead.
        ContentValues values = new ContentValues();

        values.put(Save.KEY_date, save.date);
        values.put(Save.KEY_result, save.result);
        values.put(Save.KEY_minutedate, save.minutedate);
        values.put(Save.KEY_amount, save.amount);
        values.put(Save.KEY_entries, save.entries);
        values.put(Save.KEY_decibel, save.decibel);
        values.put(Save.KEY_filename, save.filename);
        values.put(Save.KEY_negative_extras, save.neg_extras);
        values.put(Save.KEY_negative_input, save.neg_text);
        values.put(Save.KEY_positive_extras, save.pos_extras);
        values.put(Save.KEY_positive_input, save.pos_text);
        values.put(Save.KEY_systemtime, save.sys_time);

        // Inserting Row
        long save_ID = db.insert(Save.TABLE, null, values);
        db.close(); // Closing database connection

        // SQLiteDatabase.insert returns -1 on failure, and that value survives the cast; a row id
        // above Integer.MAX_VALUE would not fit an int.
        return (int) save_ID;
    }

    /**
     * Overwrites every column of the row whose id equals save.save_ID, so fields left null in the
     * Save are written as null; pass a fully loaded object. If the id matches nothing, no row
     * changes.
     */
    public void update(Save save) {

        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(Save.KEY_date, save.date);
        values.put(Save.KEY_result, save.result);
        values.put(Save.KEY_minutedate, save.minutedate);
        values.put(Save.KEY_amount, save.amount);
        values.put(Save.KEY_entries, save.entries);
        values.put(Save.KEY_decibel, save.decibel);
        values.put(Save.KEY_filename, save.filename);
        values.put(Save.KEY_negative_extras, save.neg_extras);
        values.put(Save.KEY_negative_input, save.neg_text);
        values.put(Save.KEY_positive_extras, save.pos_extras);
        values.put(Save.KEY_positive_input, save.pos_text);
        values.put(Save.KEY_systemtime, save.sys_time);
        // update Row
        db.update(Save.TABLE, values, Save.KEY_ID + "= ?", new String[]{String.valueOf(save.save_ID)});
        db.close(); // Closing database connection
    }

    /**
     * Removes the row with that id; an unknown id removes nothing and raises no error.
     */
    public void delete(int save_ID) {

        //Open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Delete Row
        db.delete(Save.TABLE, Save.KEY_ID + "= ?", new String[]{String.valueOf(save_ID)});
        db.close(); // Closing database connection
    }

    /**
     * Returns a new Save even when nothing matches. In that case save_ID stays 0 and every string
     * field stays null, and callers get no null return to test.
     */
    public Save getSaveById(int saveId) {


        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Save save = new Save();

        String selectQuery = "SELECT  " + Save.KEY_ID + "," +
                Save.KEY_date + "," +
                Save.KEY_result + "," +
                Save.KEY_minutedate + "," +
                Save.KEY_amount + "," +
                Save.KEY_entries + "," +
                Save.KEY_decibel + "," +
                Save.KEY_filename + "," +
                Save.KEY_negative_extras + "," +
                Save.KEY_negative_input + "," +
                Save.KEY_positive_extras + "," +
                Save.KEY_positive_input + "," +
                Save.KEY_systemtime +
                " FROM " + Save.TABLE
                + " WHERE " +
                Save.KEY_ID + "=?";

        // It's a good practice to use parameter ?, instead of concatenate string
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(saveId) } );
        if (cursor.moveToFirst()) {
            // The loop fills the same object each time, so if several rows matched, the last one
            // would win.
            do {

                save.save_ID = cursor.getInt(cursor.getColumnIndex(Save.KEY_ID));
                save.date =  cursor.getString(cursor.getColumnIndex(Save.KEY_date));
                save.result =  cursor.getString(cursor.getColumnIndex(Save.KEY_result));
                save.minutedate =  cursor.getString(cursor.getColumnIndex(Save.KEY_minutedate));
                save.amount =  cursor.getString(cursor.getColumnIndex(Save.KEY_amount));
                save.entries =  cursor.getString(cursor.getColumnIndex(Save.KEY_entries));
                save.decibel =  cursor.getString(cursor.getColumnIndex(Save.KEY_decibel));
                save.filename =  cursor.getString(cursor.getColumnIndex(Save.KEY_filename));
                save.neg_extras =  cursor.getString(cursor.getColumnIndex(Save.KEY_negative_extras));
                save.neg_text =  cursor.getString(cursor.getColumnIndex(Save.KEY_negative_input));
                save.pos_extras =  cursor.getString(cursor.getColumnIndex(Save.KEY_positive_extras));
                save.pos_text =  cursor.getString(cursor.getColumnIndex(Save.KEY_positive_input));
                save.sys_time =  cursor.getLong(cursor.getColumnIndex(Save.KEY_systemtime));



            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return save;
}

    /**
     * Returns every row with the given date, with defaults filled in for missing extras and texts;
     * an empty list means no match.
     */
    public ArrayList<Save> getSaveByDate(String date) {

        ArrayList<Save> saveList = new ArrayList<Save>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The argument is wrapped in double quotes, so a call with abc looks for the stored text
        // with the quotes around abc. getSaveList strips the same quotes for display.
        String selectQuery = "SELECT  " + Save.KEY_ID + "," +
                Save.KEY_date + "," +
                Save.KEY_result + "," +
                Save.KEY_minutedate + "," +
                Save.KEY_amount + "," +
                Save.KEY_entries + "," +
                Save.KEY_decibel + "," +
                Save.KEY_filename + "," +
                Save.KEY_negative_extras + "," +
                Save.KEY_negative_input + "," +
                Save.KEY_positive_extras + "," +
                Save.KEY_positive_input + "," +
                Save.KEY_systemtime +
                " FROM " + Save.TABLE
                + " WHERE " +
                Save.KEY_date + "=?";

        // It's a good practice to use parameter ?, instead of concatenate string
        Cursor cursor = db.rawQuery(selectQuery, new String[] { "\"" + date + "\"" } );
        if (cursor.moveToFirst()) {
            do {
                Save save = new Save();
                save.save_ID = cursor.getInt(cursor.getColumnIndex(Save.KEY_ID));
                save.date =  cursor.getString(cursor.getColumnIndex(Save.KEY_date));
                save.result =  cursor.getString(cursor.getColumnIndex(Save.KEY_result));
                save.minutedate =  cursor.getString(cursor.getColumnIndex(Save.KEY_minutedate));
                save.amount =  cursor.getString(cursor.getColumnIndex(Save.KEY_amount));
                save.entries =  cursor.getString(cursor.getColumnIndex(Save.KEY_entries));
                save.decibel =  cursor.getString(cursor.getColumnIndex(Save.KEY_decibel));
                save.filename =  cursor.getString(cursor.getColumnIndex(Save.KEY_filename));
                save.neg_extras =  cursor.getString(cursor.getColumnIndex(Save.KEY_negative_extras));
                save.neg_text =  cursor.getString(cursor.getColumnIndex(Save.KEY_negative_input));
                save.pos_extras =  cursor.getString(cursor.getColumnIndex(Save.KEY_positive_extras));
                save.pos_text =  cursor.getString(cursor.getColumnIndex(Save.KEY_positive_input));
                save.sys_time =  cursor.getLong(cursor.getColumnIndex(Save.KEY_systemtime));

                // Null extras become the JSON of an empty list, which is [], and null texts become
                // empty strings, so callers can parse or show them without null checks.
                List<String> emptyList = new ArrayList();
                if(save.neg_extras==null) save.neg_extras = new Gson().toJson(emptyList);
                if(save.neg_text==null) save.neg_text = "";
                if(save.pos_extras==null) save.pos_extras = new Gson().toJson(emptyList);
                if(save.pos_text==null) save.pos_text = "";


                // Adding save to the list
                saveList.add(save);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return saveList;
    }

    /**
     * Returns one map per row with the keys id, date, time and filename, all as text; the other
     * selected columns are not copied.
     */
    public ArrayList<HashMap<String, String>> getSaveList() {

        //Open connection to read only
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<HashMap<String,String>> saveList = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT  " + Save.KEY_ID + "," +
                Save.KEY_date + "," +
                Save.KEY_result + "," +
                Save.KEY_minutedate + "," +
                Save.KEY_amount + "," +
                Save.KEY_entries + "," +
                Save.KEY_decibel + "," +
                Save.KEY_filename + "," +
                Save.KEY_negative_extras + "," +
                Save.KEY_negative_input + "," +
                Save.KEY_positive_extras + "," +
                Save.KEY_positive_input + "," +
                Save.KEY_systemtime +
                " FROM " + Save.TABLE;


        // No ORDER BY is given, so rows come back in the order SQLite returns them. The row
        // RecordingsActivity keeps for non-pro users is simply the last one in this order.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String,String> entry = new HashMap<String, String>();
                entry.put("id", cursor.getString(cursor.getColumnIndex(Save.KEY_ID)));
                // Every double quote is removed from the date for display; this needs the date
                // column to be non-null.
                entry.put("date", cursor.getString(cursor.getColumnIndex(Save.KEY_date)).replace("\"","") );
                // The long time column is read in its text form.
                entry.put("time", cursor.getString(cursor.getColumnIndex(Save.KEY_systemtime)) );
                // The filename stays JSON-encoded here and is decoded only where a file is
                // deleted.
                entry.put("filename", cursor.getString(cursor.getColumnIndex(Save.KEY_filename)));
                saveList.add(entry);

            } while (cursor.moveToNext());
        }

        // The cursor is closed before the database, and the returned maps keep nothing from
        // either.
        cursor.close();
        db.close();

        return saveList;
    }
}
