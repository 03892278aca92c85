package unnamed;

public class WingAnimation {
}
