package app.format;

import java.util.Date;

/** Formats a date as text. */
public interface DateFormatter {
    /**
     * Null handling and output pattern are left to each implementation.
     */
    String format(Date date);
}
