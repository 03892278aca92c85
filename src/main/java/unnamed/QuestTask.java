/*
 * Quest record with a target, progress and description. It counts as complete only when enabled
 * and progress has reached the target.
 */
package unnamed;

public class QuestTask {
    public boolean enabled;
    public short kind = 0;
    public short target = 0;
    public short progress = 0;
    public short reward = 0;
    public short level = 10;
    public String description = "Nhiệm vụ tuần hoàn";
    
    public QuestTask() {
        this.enabled = false;
    }
    
    /**
     * When enabled with the default target 0, it is complete at once, since 0 >= 0.
     */
    public final boolean isCompleted() {
        return this.enabled && this.progress >= this.target;
    }
    
    /**
     * Progress is appended only when enabled, e.g. progress 3 and target 5 gives "<description>
     * (3/5)".
     */
    public final String getDescriptionWithProgress() {
        return !this.enabled ? this.description : this.description + " (" + this.progress + "/" + this.target + ")";
    }
}
