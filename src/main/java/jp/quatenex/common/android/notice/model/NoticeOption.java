package jp.quatenex.common.android.notice.model;

import java.util.EnumSet;
import java.util.Set;

import jp.quatenex.common.android.notice.notification.model.NotificationType;

/**
 * Which kinds of notification showNotices may show; with none added, every kind is shown.
 */
public class NoticeOption {
    /**
     * Being a set, adding the same type twice changes nothing.
     */
    private final Set<NotificationType> showingTypes = EnumSet.noneOf(NotificationType.class);

    public void addShowingType(NotificationType type) {
        showingTypes.add(type);
    }

    public boolean isShowing(NotificationType type) {
        // An empty set means no filter, so even a null type shows then. Once any type is added,
        // null never shows.
        return showingTypes.isEmpty() || showingTypes.contains(type);
    }
}
