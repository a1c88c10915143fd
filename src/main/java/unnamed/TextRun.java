package unnamed;

/**
 * A run of characters of one type in a line, from start to end inclusive (see AlArabicReverse).
 */
public class TextRun {
    /**
     * start and end are both inclusive, so a one-character run has start == end.
     */
    public int start;
    public int end;
    public int type;
}
