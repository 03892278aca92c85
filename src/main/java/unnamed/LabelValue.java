package unnamed;

/**
 * Simple data class holding two strings and an integer value.
 */
public class LabelValue {

    /**
     * Plain public fields; the strings start as null until assigned.
     */
    public String label;

    public String text;

    public int value;
}
