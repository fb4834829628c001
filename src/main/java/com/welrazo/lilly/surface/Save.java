/*
 * Plain holder for one row of the Save table, together with the table and column names that
 * SaveRepo uses to build its queries.
 */
package com.welrazo.lilly.surface;

public class Save {

    public int save_ID;
    public String date;
    public String result;
    public String minutedate;
    public String amount;
    public String entries;
    public String decibel;
    /**
     * Holds the path as a JSON-encoded string, which is decoded with Gson before use.
     */
    public String filename;
    public String neg_extras;
    public String neg_text;
    public String pos_extras;
    public String pos_text;
    /**
     * Stored in the column named by KEY_systemtime, whose name differs from this field's.
     */
    public long sys_time;


    public final static String TABLE="Save";

    public final static String KEY_ID="id";
    public final static String KEY_date="date";
    public final static String KEY_result="result";
    public final static String KEY_minutedate="minutedate";
    public final static String KEY_amount="amount";
    public final static String KEY_entries="entries";
    public final static String KEY_decibel="decibel";
    public final static String KEY_filename="filename";
    public final static String KEY_negative_extras="neg_extras";
    public final static String KEY_negative_input="neg_text";
    public final static String KEY_positive_extras="pos_extras";
    public final static String KEY_positive_input="pos_text";
    public final static String KEY_systemtime="time";

}
