/*
 * Value object naming one notification to remove by content id and content type. Equality, hashing
 * and the text form all cover all three fields.
 */
package app.notification;

import java.util.Objects;

public final class NotificationForRemoving {
    public final String contentId;
    public final String contentType;
    /**
     * The only constructor sets this to null, so two instances are equal exactly when both strings
     * are equal.
     */
    public final Long localId;

    public NotificationForRemoving(String contentId, String contentType) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.localId = null;
    }

    @Override
    public final int hashCode() {
        // Folds contentId, then contentType through the hash step, then localId into one value. Equal
        // objects therefore hash alike, matching equals below.
        int result = this.contentId.hashCode() * 31;
        // Example: contentId "a" (hash 97) and contentType "b" (hash 98) give (97*31 + 98)*31 =
        // 96255, plus 0 for the null localId.
        int combined = (result + this.contentType.hashCode()) * 31;
        Long l = this.localId;
        return combined + (l == null ? 0 : l.hashCode());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotificationForRemoving)) {
            return false;
        }
        NotificationForRemoving notificationForRemoving = (NotificationForRemoving) obj;
        // Objects.equals lets a null field equal a null field.
        if (!Objects.equals(this.contentId, notificationForRemoving.contentId) || !Objects.equals(this.contentType, notificationForRemoving.contentType) || !Objects.equals(this.localId, notificationForRemoving.localId)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "NotificationForRemoving(contentId=" + this.contentId + ", contentType=" + this.contentType + ", localId=" + this.localId + ")";
    }
}
