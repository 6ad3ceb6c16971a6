/*
 * Ungraded run that loads only the characters absent from the correct string of the last
 * evaluation, and ignores results. With chars "ABC" and correct "B", only A and C are loaded.
 */
package com.dratador.cjpractice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ExercisePractice extends Practice {

    public ExercisePractice(Context c, int id) {
        super(c, id);
    }

    @Override
    public void gotResult(int idx, boolean correct) {
    }

    @Override
    protected void loadChars(SQLiteDatabase db) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < charsInString.length(); i++) {
            char ch = charsInString.charAt(i);
            if (this.correct == null || !this.correct.contains("" + ch)) {
                b.append(ch);
            }
        }
        loadCJChars(db, b.toString());
    }
}
