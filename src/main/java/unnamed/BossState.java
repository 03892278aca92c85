package unnamed;

public class BossState {
}
