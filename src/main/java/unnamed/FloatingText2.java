package unnamed;

public class FloatingText2 {
}
