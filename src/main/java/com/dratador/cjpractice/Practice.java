/*
 * Base for a practice session backed by one practices row. start() reads the row's name, chars and
 * record, lets the subclass choose through loadChars which characters become CJChar entries, then
 * shuffles them; getChar and gotResult index into that shuffled list. The static methods build
 * PracticeSummary objects for all rows or refresh one, using the same column order.
 */
package com.dratador.cjpractice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Practice {
    protected int id;
    protected Context c;
    protected String charsInString;
    protected String name;
    protected String correct;
    protected String incorrect;
    /**
     * Null until start() has run, so it must not be read earlier.
     */
    protected List<CJChar> chars;

    public Practice(Context c, int id) {
        this.id = id;
        this.c = c;
    }

    public Context getContext() {
        return c;
    }

    public int getId() {
        return id;
    }

    public void start() {
        load();
        Collections.shuffle(chars);
    }

    private void load() {
        DBOpenHelper helper = new DBOpenHelper(c);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            Cursor q = db.rawQuery("select name, chars, correct, incorrect from practices where id=?",
                    new String[] { "" + id });
            try {
                // An id with no row leaves the cursor empty, and the getString calls then throw.
                q.moveToFirst();
                this.name = q.getString(0);
                this.charsInString = q.getString(1);
                this.correct = q.getString(2);
                this.incorrect = q.getString(3);
            }
            finally {
                q.close();
            }
            // Called while the database is still open and after the row fields are set, so
            // subclasses can read charsInString and correct.
            loadChars(db);
        }
        finally {
            db.close();
        }
    }

    public List<CJChar> getChars() {
        return chars;
    }

    /**
     * Does nothing by default; subclasses that keep a record override it.
     */
    public void gotResult(int idx, boolean correct) {
    }

    public CJChar getChar(int idx) {
        return chars.get(idx);
    }

    public String getName() {
        return name;
    }

    protected abstract void loadChars(SQLiteDatabase db);

    protected void loadCJChars(SQLiteDatabase db, String charsInString) {
        chars = new ArrayList<CJChar>();
        // Runs one query per character. A repeated character yields repeated entries, and a
        // character with no definition aborts the whole load.
        for (int i = 0; i < charsInString.length(); i++) {
            char ch = charsInString.charAt(i);
            Cursor q = db.rawQuery("select code, shapes from charDefs where ch=?",
                    new String[] { "" + ch });
            try {
                q.moveToFirst();
                // After moveToFirst on an empty result the cursor is already after the last row,
                // which is how a missing definition is detected.
                if (!q.isAfterLast()) {
                    CJChar cjChar = new CJChar(ch, q.getString(0), q.getString(1));
                    chars.add(cjChar);
                }
                else {
                    throw new RuntimeException("char def not found for: " + ch);
                }
            }
            finally {
                q.close();
            }
        }
    }

    public static List<PracticeSummary> getSummaries(Context c) {
        DBOpenHelper helper = new DBOpenHelper(c);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            List<PracticeSummary> summaries = new ArrayList<PracticeSummary>();
            Cursor q = db.rawQuery("select id, name, chars, lastEval, correct " +
                    "from practices order by id", null);
            try {
                q.moveToFirst();
                while (!q.isAfterLast()) {
                    summaries.add(loadSum(q));
                    q.moveToNext();
                }
            }
            finally {
                q.close();
            }
            return summaries;
        }
        finally {
            db.close();
        }
    }

    /**
     * Re-reads the row with the id of sum and returns a new summary; the one passed in is left as
     * it was.
     */
    public static PracticeSummary updateSummary(Context c, PracticeSummary sum) {
        DBOpenHelper helper = new DBOpenHelper(c);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            Cursor q = db.rawQuery("select id, name, chars, lastEval, correct " +
                    "from practices where id=?", new String[] { "" + sum.getId() });
            try {
                q.moveToFirst();
                return loadSum(q);
            }
            finally {
                q.close();
            }
        }
        finally {
            db.close();
        }
    }

    /**
     * Percentage is rounded down by integer division; for example, 3 correct out of 8 gives 37. An
     * empty chars string gives 0.
     */
    private static PracticeSummary loadSum(Cursor q) {
        // Column indexes follow the select lists above: 0 id, 1 name, 2 chars, 3 lastEval, 4
        // correct.
        String chars = q.getString(2);
        int total = chars.length();
        int correctCount = q.getString(4).length();
        return new PracticeSummary(q.getInt(0), q.getString(1), chars,
                DateUtil.stringToDate(q.getString(3)), total == 0 ? 0 : correctCount * 100 / total);
    }
}
