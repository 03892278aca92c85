/*
 * Tracks one daily task's progress against the DataTaskDay entry at its index.
 */
package unnamed;

import dnd.DataCenter;

public class DailyTaskProgress {
    private int dayIndex;
    public int progress;
    public boolean completed;

    public DailyTaskProgress(int taskIndex) {
        dayIndex = taskIndex;
    }

    public final CountLabelHolder getTask() {
        return DataCenter.gI().DataTaskDay[dayIndex];
    }

    /**
     * Done once progress reaches the total, so 5 of 5 counts.
     */
    public final boolean isFinished() {
        if(progress >= getTask().total)
            return true;
        else
            return false;
    }
}
