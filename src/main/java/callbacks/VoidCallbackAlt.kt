package callbacks

import com.fentetec.mobile.sdk.FentetecMobile

/** Result of the SDK's set-user-id call. */
interface VoidCallbackAlt : FentetecMobile.Callback<Void>
