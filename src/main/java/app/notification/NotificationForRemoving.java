package app.notification;

public final class NotificationForRemoving {
    public final String contentId;
    public final String contentType;
    public final Long localId;

    public NotificationForRemoving(String contentId, String contentType) {
        this.contentId = contentId;
        this.contentType = contentType;
        // Always null from this constructor. hashCode and equals still include it, and a null
        // localId hashes as 0.
        this.localId = null;
    }

    @Override
    public final int hashCode() {
        // Folds contentId, then contentType through a3.b_2.i, then localId into one value. Equal
        // objects therefore hash alike, matching equals below.
        int result = this.contentId.hashCode() * 31;
        int combined = a3.b_2.i(this.contentType, result, 31);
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
        if (!xd.l_2.a(this.contentId, notificationForRemoving.contentId) || !xd.l_2.a(this.contentType, notificationForRemoving.contentType) || !xd.l_2.a(this.localId, notificationForRemoving.localId)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "NotificationForRemoving(contentId=" + this.contentId + ", contentType=" + this.contentType + ", localId=" + this.localId + ")";
    }
}
