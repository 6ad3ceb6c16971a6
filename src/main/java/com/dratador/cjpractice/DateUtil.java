/*
 * Converts between Date and "yyyy-MM-dd" text, the form kept in the practices.lastEval column;
 * null maps to null both ways, and unparseable text throws an unchecked exception.
 */
package com.dratador.cjpractice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static String dateToString(Date date) {
        return date == null ? null : df.format(date);
    }

    public static Date stringToDate(String s) {
        try {
	        return s == null ? null : df.parse(s);
	    }
	    catch (ParseException ex) {
	    	throw new RuntimeException(ex);
	    }
    }
}
