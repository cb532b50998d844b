/*
 * Logs the stored device ID at info level when registration reports a result; the passed result is
 * not read.
 */
package app.fentetec.notify

import app.coroutine.ResultCallback

/**
 * [ResultCallback] implementation for [Device] registration.
 */
internal object DeviceRegistrationCallback : ResultCallback<Device?> {
    override suspend fun onResult(result: Device?) {
        StateHandler.StateHandlerAccess
            .getLogger()
            .info("FentetecMobile", "Device Registered with Fentetec Mobile: ${Device.getDeviceId()}")
    }
}
