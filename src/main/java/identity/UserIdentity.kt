package identity

/** The user id and e-mail the page last set, and how far each is in reaching the SDK's server. */
object UserIdentity {
    @JvmField var userId: String? = null
    @JvmField var userEmail: String? = null
    @JvmField var userIdState: SyncState = SyncState.Pending
    @JvmField var userEmailState: SyncState = SyncState.Pending

    sealed class SyncState {
        object Pending : SyncState()
        object Sending : SyncState()
        object Synced : SyncState()
    }
}
