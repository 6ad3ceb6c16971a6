/*
 * Creates and seeds the app's SQLite database. On first open it makes the charDefs table of
 * character definitions and the practices table of practice sets, and fills both from CSV files in
 * the assets. The version number comes from a resource, so raising it makes the framework call
 * onUpgrade on the next open. setup() only opens and closes a writable database, which is enough
 * to run creation or upgrade before other code reads.
 */
package com.dratador.cjpractice;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBOpenHelper extends SQLiteOpenHelper {

    private Context c;

    public DBOpenHelper(Context c) {
        super(c, "data.sqlite", null, c.getResources().getInteger(R.integer.dbVersion));
        this.c = c;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from version 1 to 2 is handled; any other pair of versions,
        // including a jump from 1 straight to 3, changes nothing.
        if (oldVersion == 1 && newVersion == 2) {
            // replace " 離"
            db.execSQL("update charDefs set ch='離' where ch=' 離'");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ch is the primary key, so a repeated character in the CSV makes that insert fail;
        // SQLiteDatabase.insert reports this by returning -1 rather than throwing, and the first
        // row stays.
        db.execSQL("create table charDefs (ch char(1) primary key, code varchar(5)," +
                " shapes varchar(5))");
        db.execSQL("create table practices (id integer primary key autoincrement, " +
                "name varchar(50), lastEval date, chars varchar(256), correct varchar(256), " +
                "incorrect varchar(256))");

        populateCharDefs(db);
        populatePractices(db);
    }

    private void populateCharDefs(SQLiteDatabase db) {
        try {
            BufferedReader in = openAssetTextFile("charDefs.csv");
            try {
                String line;
                ContentValues values = new ContentValues();
                while( (line = in.readLine()) != null ) {
                    if (line.trim().equals("")) {
                        continue;
                    }
                    // Each non-blank line must split into exactly three fields; Java's split drops
                    // trailing empty strings, so a line such as "x,abc," yields two parts and
                    // aborts the load.
                    String[] parts = line.split(",");
                    if (parts.length != 3) {
                        throw new RuntimeException("Invalid line from charDefs.csv: " + line);
                    }
                    values.clear();
                    values.put("ch", parts[0]);
                    values.put("code", parts[1]);
                    values.put("shapes", parts[2]);
                    db.insert("charDefs", null, values);
                }
            }
            finally {
                in.close();
            }
        }
        catch (IOException ex) {
            // The checked exception is rethrown unchecked, so a missing or unreadable asset makes
            // database creation fail.
            throw new RuntimeException(ex);
        }
    }

    private BufferedReader openAssetTextFile(String filename) throws IOException {
        return new BufferedReader(new InputStreamReader(getAssets().open(filename)));
    }

    private AssetManager getAssets() {
        return c.getResources().getAssets();
    }

    private void populatePractices(SQLiteDatabase db) {
        try {
            BufferedReader in = openAssetTextFile("practices.csv");
            try {
                String line;
                ContentValues values = new ContentValues();
                while( (line = in.readLine()) != null ) {
                    if (line.trim().equals("")) {
                        continue;
                    }
                    String[] parts = line.split(",");
                    if (parts.length != 2) {
                        throw new RuntimeException("Invalid line from practices.csv: " + line);
                    }
                    values.clear();
                    values.put("name", parts[0]);
                    values.put("chars", parts[1]);
                    // correct and incorrect start as empty strings rather than null, because
                    // summaries take their length; lastEval stays null until the first evaluation.
                    values.put("correct", "");
                    values.put("incorrect", "");
                    db.insert("practices", null, values);
                }
            }
            finally {
                in.close();
            }
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setup() {
        SQLiteDatabase db = getWritableDatabase();
        db.close();
    }
}
