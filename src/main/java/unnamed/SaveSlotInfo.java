package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;

import java.util.Vector;

/**
 * Container for names, a time range and related entries.
 */
public class SaveSlotInfo {

    public String[] names = new String[2];

    /** Start timestamp; negative when unset. */
    public long startTime;

    /** End timestamp; negative when unset. */
    public long endTime;

    public String[] descriptions;

    public Vector entries = new Vector();
    
    public Vector events = new Vector();

    /**
     * Formats the time range as a human-readable string.
     * 
     * @return formatted time range string
     */
    public final String formatTimeRange() {
        String startStr = "";
        String endStr = "";

        // Zero is a valid timestamp; only negative values count as unset.
        if (startTime >= 0) {
            startStr = Caption.nn + Utlis.formatDateTimeWithSeconds(startTime);
        }
        if (endTime >= 0) {
            endStr = Caption.no + Utlis.formatDateTimeWithSeconds(endTime);
        }

        // Combine with separator if both present
        if (startTime >= 0 && endTime >= 0) {
            // The separator appears only when both ends are set; with neither set, the result is
            // empty.
            return startStr + " - " + endStr;
        }
        return startStr + endStr;
    }
}
