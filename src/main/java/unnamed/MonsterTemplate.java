package unnamed;

public class MonsterTemplate {
}
