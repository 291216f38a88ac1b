package gov.nih.nlm.wiser.utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class dbUtil {

    public static final String DATABASE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Converts InputStream to String.
     *
     * @param inputStream the input stream
     */
    public static String inputStreamToString(InputStream inputStream) {
        // Lines are appended without their separators, so "a\nb" comes back as "ab". A read error
        // is logged and whatever was read before it is returned. The stream is not closed here.
        StringBuffer stringBuffer = new StringBuffer();
        String line;

        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (IOException e) {
            Log.e(dbUtil.class.getName(), "Error converting InputStream to String.", e);
        }

        return stringBuffer.toString();
    }

    /**
     * Parses a date from a SQLite date time string.
     *
     * @param databaseDateStr The string representing the date time.
     * @return The corresponding date object.
     */
    public static Date parseDatabaseDateTime(String databaseDateStr) {
        // A new formatter is built on each call because SimpleDateFormat is not thread safe. It
        // uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(DATABASE_DATE_TIME_FORMAT);

        Date databaseDate = null;
        try {
            // Text that does not match "yyyy-MM-dd HH:mm:ss" is logged, and the method returns
            // null, so callers must check for null.
            databaseDate = simpleDateFormat.parse(databaseDateStr);
        } catch (ParseException e) {
            Log.e(dbUtil.class.getName(), "Error parsing database date.", e);
        }
        return databaseDate;
    }

    /**
     * Given a context and number of density pixels (dp),
     * return the equivalent device pixels (px).
     *
     * @param context context
     * @param dp      number of density pixels
     * @return equivalent device pixels
     */
    public static int dpToPixel(Context context, int dp) {
        // The result is truncated, not rounded. For example, 3 dp at density 1.5 gives 4.5, which
        // becomes 4 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }
}
