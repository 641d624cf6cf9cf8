/*
 * Converts between Date and String with a caller-supplied SimpleDateFormat, giving null or an
 * empty string instead of throwing.
 */
package os.android.framework.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeHelper {

    public static Date getDateFromString(String sDate, SimpleDateFormat formatter) {

        Date newDate = null;
        // A null or empty string yields null without parsing.
        if(sDate != null && sDate.length() > 0) {
            boolean bReussit = false;
            try {
                newDate = formatter.parse(sDate);
                bReussit = true;
            } catch (ParseException e) {}
            if(!bReussit)
            {
                try {
                    // Retried with every T replaced by a space, so a value with T between date and
                    // time fits a pattern with a space there.
                    newDate = formatter.parse(sDate.replace("T", " "));
                } catch (ParseException e2) {}
            }
        }
        return newDate;
    }

    public static String getStringFromDate(Date objDate, SimpleDateFormat formatter) {
        String sDate = "";
        if(objDate != null) {
            try {
                // A null date or a formatting exception leaves the empty string.
                sDate = formatter.format(objDate);
            } catch (Exception ex) {
            }
        }
        return(sDate);
    }
}
