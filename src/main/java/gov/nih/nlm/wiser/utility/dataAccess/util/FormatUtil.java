package gov.nih.nlm.wiser.utility.dataAccess.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility for formatting database values.
 */
public class FormatUtil {

    private static final String ISO8601_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * This one formatter is shared by all callers. SimpleDateFormat is not thread safe, so parsing
     * from more than one thread at once can give wrong dates.
     */
    private static DateFormat sIso8601Format =
        new SimpleDateFormat(ISO8601_DATE_FORMAT);

    /**
     * Format ISO8601 date string.
     *
     * @param pIso8601Text The date in ISO8601 text.
     * @return The date object.
     */
    public static Date formatDate(String pIso8601Text) {
        Date date = null;
        // Null input returns null without logging. Unparseable text is logged and also returns
        // null.
        if (pIso8601Text != null) {
            try {
                date = sIso8601Format.parse(pIso8601Text);
            } catch (ParseException e) {
                Log.e(FormatUtil.class.getName(),
                    "Parsing SQLite date failed.", e);
            }
        }
        return date;
    }
}
