package unnamed;

public class TextMarker {
}
