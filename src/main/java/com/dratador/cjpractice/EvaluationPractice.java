/*
 * Graded run over every character of a practice. start() loads and shuffles, then wipes the stored
 * record and stamps today as lastEval. Each result is appended to the in-memory correct or
 * incorrect string, and both are written back to the practice row at once.
 */
package com.dratador.cjpractice;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class EvaluationPractice extends Practice {

    public EvaluationPractice(Context c, int id) {
        super(c, id);
    }

    @Override
    public void start() {
        super.start();
        // Runs after super.start(), so a load failure such as a missing character definition
        // throws before the stored record is wiped.
        clearRecord();
    }

    private void clearRecord() {
        correct = "";
        incorrect = "";

        DBOpenHelper helper = new DBOpenHelper(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("correct", "");
            values.put("incorrect", "");
            values.put("lastEval", DateUtil.dateToString(new Date()));
            db.update("practices", values, "id=?", new String[] { "" + getId() });
        }
        finally {
            db.close();
        }
    }

    @Override
    public void gotResult(int idx, boolean correct) {
        super.gotResult(idx, correct);

        char ch = getChar(idx).getCh();
        if (correct) {
            this.correct += ch;
        }
        else {
            incorrect += ch;
        }

        DBOpenHelper helper = new DBOpenHelper(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("correct", this.correct);
            values.put("incorrect", incorrect);
            // The full strings are rewritten on every answer, so a session left halfway still
            // leaves a partial record.
            db.update("practices", values, "id=?", new String[] { "" + getId() });
        }
        finally {
            db.close();
        }
    }

    @Override
    protected void loadChars(SQLiteDatabase db) {
        loadCJChars(db, charsInString);
    }
}
