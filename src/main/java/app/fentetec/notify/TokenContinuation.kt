package app.fentetec.notify

import app.coroutine.ResultCallback
import com.fentetec.mobile.sdk.FentetecMobile

class FirebaseTokenRequest(
        val device: Device
) : ResultCallback<Any?> {

    /**
     * A non-String result throws ClassCastException.
     */
    override suspend fun onResult(result: Any?) = retrieveFirebaseToken(result as String?)

    suspend fun retrieveFirebaseToken(token: String?) {
        // Null and empty tokens are ignored.
        if (!token.isNullOrEmpty()) {
            // Only pass the token on when it differs from the stored one
            if (token != device.getPushToken()) {
                FentetecMobile.refreshPushToken(token)
            }
        }
    }
}
