package unnamed;

public class CharEffect {
}
