/*
 * Another name for app.flow.ActionEvent; it defines no separate type.
 */
package app.fentetec.model

typealias NotificationActionInfo = app.flow.ActionEvent
