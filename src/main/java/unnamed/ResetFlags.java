package unnamed;

public class ResetFlags {
}
