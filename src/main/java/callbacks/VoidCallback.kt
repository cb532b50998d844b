package callbacks

import com.fentetec.mobile.sdk.FentetecMobile

/** Result of the SDK's set-user-email call. */
interface VoidCallback : FentetecMobile.Callback<Void>
