package identity

import callbacks.VoidCallbackAlt

/** A sent user id is Synced while it is still the current one; a failed send goes back to Pending. */
class UserIdCallback(private val userId: String) : VoidCallbackAlt {
    override fun onSuccess() {
        if (UserIdentity.userId == userId) UserIdentity.userIdState = UserIdentity.SyncState.Synced
    }

    override fun onFailure(error: Error) {
        if (UserIdentity.userId == userId) UserIdentity.userIdState = UserIdentity.SyncState.Pending
    }
}
