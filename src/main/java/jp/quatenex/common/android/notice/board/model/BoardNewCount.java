package jp.quatenex.common.android.notice.board.model;

/**
 * How many documents of a board were posted since it was last read.
 */
public class BoardNewCount {
    /**
     * Fixed at construction, so a changed count needs a new object.
     */
    private final int newCount;

    public BoardNewCount(int newCount) {
        this.newCount = newCount;
    }

    public int getNewCount() {
        return newCount;
    }
}
