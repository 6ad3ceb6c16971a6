/*
 * Mutable holder for one practice character with its code string and its shapes string, as read
 * from the charDefs table; the activity compares typed input against the code and shows one shape
 * per matched position.
 */
package com.dratador.cjpractice;

public class CJChar {
    private char ch;
    private String code;
    private String shapes;

    public CJChar(char ch, String code, String shapes) {
        this.ch = ch;
        this.code = code;
        this.shapes = shapes;
    }

    public char getCh() {
        return ch;
    }

    public void setCh(char ch) {
        this.ch = ch;
    }

    public String getShapes() {
        return shapes;
    }

    public void setShapes(String shapes) {
        this.shapes = shapes;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
