package session

import app.fentetec.notify.StateHandler

/** Gives SessionTracker the SDK whose in-app receivers it registers for each started activity. */
class SessionHolder(val instance: StateHandler)
