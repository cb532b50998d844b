package fentetec.database

import androidx.room.Room
import app.fentetec.notify.StateHandler
import com.fentetec.mobile.sdk.internal.database.SdkDatabase

/** Opens the SDK's database on first use, with the context the SDK was started with. */
class Database {
    private val database by lazy {
        Room.databaseBuilder(StateHandler.getInstance().context!!, SdkDatabase::class.java, "fentetec_sdk.db").build()
    }

    fun database(): SdkDatabase = database
}
