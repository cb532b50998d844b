package identity

import callbacks.VoidCallback

/** A sent e-mail is Synced while it is still the current one; a failed send goes back to Pending. */
class UserEmailCallback(private val userEmail: String) : VoidCallback {
    override fun onSuccess() {
        if (UserIdentity.userEmail == userEmail) UserIdentity.userEmailState = UserIdentity.SyncState.Synced
    }

    override fun onFailure(error: Error) {
        if (UserIdentity.userEmail == userEmail) UserIdentity.userEmailState = UserIdentity.SyncState.Pending
    }
}
