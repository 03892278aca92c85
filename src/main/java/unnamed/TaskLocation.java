package unnamed;

public class TaskLocation {
}
