package unnamed;

public class NoticeBoard {
}
