package unnamed;

public class PendingActions {
}
