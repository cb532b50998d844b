/*
 * Moves legacy SharedPreferences data into the database and then wipes the preferences. It stores
 * a device row if none exists, parses the stored CSV strings into session and custom events, and
 * bulk-inserts each kind.
 */
package fentetec.database

import android.content.SharedPreferences
import app.fentetec.notify.StateHandler
import fentetec.entity.CustomEvent
import fentetec.entity.Device
import fentetec.entity.SessionEvent
import java.text.ParseException

/**
 * The result is the commit outcome of the final preferences clear.
 */
private suspend fun DataMigrator.runMigration(preferences: SharedPreferences, deviceId: String): Boolean {
	val key_ = preferences.getString("CARNIVAL_KEY_TOKEN", null)
	val settings = preferences.getInt("com.carnival.sdk.PREFS_KEY_NOTIFICATION_SETTINGS", -1)

	val deviceDao = holder.database.getDeviceDao()
	// An existing device row is left as is, so running again adds no duplicate.
	if (deviceDao.findDeviceById(deviceId) == null) {
		val device = Device(settings, deviceId, key_)
		deviceDao.insert(device)
	}

	val eventCsvSet = preferences.getStringSet("com.fentetec.mobile.sdk.CSV_EVENTS_SET", null)
	// With no event set stored, the preferences are still cleared.
	if (eventCsvSet == null) {
		// Nothing to migrate
		return preferences.edit().clear().commit()
	}

	val sessionEvents = mutableListOf<SessionEvent>()
	val customEvents = mutableListOf<CustomEvent>()
	for (csv in eventCsvSet) {
		try {
			// Strings with neither prefix are dropped silently.
			if (csv.startsWith("session")) {
				val sessionEvent = SessionEvent.fromCsv(csv)
				sessionEvents.add(sessionEvent)
			} else if (csv.startsWith("custom")) {
				val customEvent = CustomEvent.fromCsv(csv)
				customEvents.add(customEvent)
			}
		} catch (e: ParseException) {
			if (xd.x_2.p()) {
				StateHandler.getCache().e("FentetecMobile", "Failed to parse CSV event (" + csv + "): " + e.localizedMessage)
			}
		}
	}

	// The DAO is called only when there is at least one event to insert.
	if (sessionEvents.isNotEmpty()) {
		val eventDao = holder.database.getSessionEventDao()
		eventDao.insertEvents(sessionEvents)
	}

	if (customEvents.isNotEmpty()) {
		val customDao = holder.database.getCustomEventDao()
		customDao.insertEvents(customEvents)
	}

	return preferences.edit().clear().commit()
}
