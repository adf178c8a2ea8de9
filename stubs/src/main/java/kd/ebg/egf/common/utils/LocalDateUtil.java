// Stand-in for the host platform: dates in one form (yyyy-MM-dd) both ways.
package kd.ebg.egf.common.utils;

import java.time.LocalDate;

public class LocalDateUtil {
    public static String formatDate(LocalDate date) {
        return date.toString();
    }

    public static LocalDate parserDate(String text) {
        return LocalDate.parse(text);
    }
}
