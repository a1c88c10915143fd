package unnamed;

/**
 * A paragraph of a book as the old engine numbers it: its number, its position in the source file
 * and the text position where it starts.
 */
public class ParagraphRef {
    private final int num;
    private final int source;
    private final int start;

    /**
     * All three values are fixed at construction.
     */
    public ParagraphRef(int num, int source, int start) {
        this.num = num;
        this.source = source;
        this.start = start;
    }

    public int getSource() {
        return source;
    }

    public int getStart() {
        return start;
    }
}
