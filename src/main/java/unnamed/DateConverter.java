package unnamed;

import java.util.Date;

/**
 * Stores dates as epoch milliseconds. null stays null both ways.
 */
public class DateConverter {

    public Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public Date timestampToDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
