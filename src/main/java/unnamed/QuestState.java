package unnamed;

public class QuestState {
}
