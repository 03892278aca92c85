package unnamed;

public class AutoConfig {
}
