/*
 * Translates between radical characters and code letters by position: the radical at index i of
 * RADICALS pairs with the letter at index i of LETTERS, so both strings must keep the same length
 * and order. Characters found in neither table pass through unchanged.
 */
package com.dratador.cjpractice;

public class CJRadicals {
    public static String RADICALS = "手田水口廿卜山戈人心日尸木火土竹十大中難金女月弓一";
    public static String LETTERS = "qwertyuiopasdfghjklxcvbnm";

    public static char convertRadicalToLetter(char ch) {
        int idx = RADICALS.indexOf(ch);
        // For example '手' is at index 0 and becomes 'q'; 'q' itself is not in RADICALS and is
        // returned as is.
        return idx != -1 ? LETTERS.charAt(idx) : ch;
    }

    public static char convertLetterToRadical(char ch) {
        int idx = LETTERS.indexOf(ch);
        return idx != -1 ? RADICALS.charAt(idx) : ch;
    }

    public static String convertRadicalToLetter(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            b.append(convertRadicalToLetter(ch));
        }
        return b.toString();
    }

    public static String convertLetterToRadical(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            b.append(convertLetterToRadical(ch));
        }
        return b.toString();
    }

}
