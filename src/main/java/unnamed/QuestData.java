package unnamed;

public class QuestData {
}
