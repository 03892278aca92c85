package unnamed;

public class TaskStep {
}
