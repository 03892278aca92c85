/*
 * Holds an event's id, name, start and end times and two parameters.
 */
package unnamed;

import dnd.Utlis;

public class TimedEvent {
    public int id;
    public int startTime;
    public int endTime;
    public String name;
    public int param1;
    public int param2;
    public String[] labels;

      public TimedEvent() {
    }

    public TimedEvent(int srcId, String srcName, int srcStartTime, int srcEndTime, int srcParam1, int srcParam2) {
        id = srcId;
        startTime = srcStartTime;
        endTime = srcEndTime;
        name = srcName;
        param1 = srcParam1;
        param2 = srcParam2;
    }

    /**
     * Delegates to Utlis.isTimeInRange with the stored start and end.
     */
    public final boolean isActive() {
        return Utlis.isTimeInRange(startTime, endTime);
    }
    /**
     * Shared comparator for sorting events by startTime, earliest first.
     */
    public static StartTimeComparator startTimeOrder = new StartTimeComparator();
}
