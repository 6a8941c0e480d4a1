package jp.quatenex.common.android.notice.board.model;

/**
 * A board the host app registers: its category and the title its screen shows (a text, or else a
 * string resource).
 */
public class BoardInfo {
    public String category;
    public String headerTitle;
    /**
     * 0 means no resource, and headerTitle wins when both are set.
     */
    public int headerResId;

    public BoardInfo() {
    }

    public BoardInfo(String category) {
        this.category = category;
    }
}
