/*
 * getLabel gives the title alone while inactive, the title with a completion suffix when done, and
 * otherwise the title with progress.
 */
package unnamed;

public class PetTask {
    public boolean active = false;
    public String progress = "";
    public short count = 0;
    public boolean done = false;
    public String title = "Nhiệm vụ linh thú";

    public final String getLabel() {
        if (!this.active) {
            return this.title;
        }
        return this.done ? this.title + " - Đã hoàn thành" : this.title + " - " + this.progress;
    }
}
