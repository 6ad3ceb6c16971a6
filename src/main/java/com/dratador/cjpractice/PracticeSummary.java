package com.dratador.cjpractice;

import java.util.Date;

/**
 * One row of the practice list: the practice's id, name and characters, the date of its last
 * evaluation (null if never evaluated) and the percent of its characters answered correctly.
 */
public class PracticeSummary {
    private int id;
    private String name;
    private String chars;
    private Date lastEval;
    private int correctPercent;

    public PracticeSummary(int id, String name, String chars, Date lastEval, int correctPercent) {
        this.id = id;
        this.name = name;
        this.chars = chars;
        this.lastEval = lastEval;
        this.correctPercent = correctPercent;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChars() {
        return chars;
    }

    public Date getLastEval() {
        return lastEval;
    }

    public int getCorrectPercent() {
        return correctPercent;
    }
}
