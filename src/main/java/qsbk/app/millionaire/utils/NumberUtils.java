/*
 * divide returns a double quotient; sizeOfInt counts decimal characters, minus sign included, so
 * -42 gives 3.
 */
package qsbk.app.millionaire.utils;

/**
 * Number helpers for display.
 */
public class NumberUtils {

    public static double divide(long value, long unit) {
        return (double) value / unit;
    }

    public static int sizeOfInt(int value) {
        return String.valueOf(value).length();
    }
}
