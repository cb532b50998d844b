/*
 * Declares a Retrofit interface for a device REST API: registering, reading and updating a device
 * record, recording sessions, and fetching in-app messages, single messages and message HTML.
 * Every device-scoped call puts the device id into the path, and all calls are suspend functions.
 * Bodies and results are JSONObject or String, so the Retrofit instance that creates this
 * interface needs converters for those types.
 */
package app.converter

import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

interface DeviceApi {
    @POST("/v7/devices.json")
    suspend fun registerDevice(@Body json: JSONObject): JSONObject

    @GET("/v7/devices/{id}.json")
    suspend fun getDevice(@Path("id") deviceId: String): JSONObject

    @PUT("/v7/devices/{id}.json")
    suspend fun updateDevice(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject

    @POST("/v7/devices/{id}/sessions.json")
    suspend fun recordSession(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject

    @GET("/v7/devices/{id}/messages/in_app_message.json")
    suspend fun getInAppMessages(@Path("id") deviceId: String): JSONObject

    /**
     * The caller passes a full URL instead of a path under the base URL, and the call asks for
     * HTML returned as a String.
     */
    @GET
    @Headers("Accept: text/html")
    suspend fun fetchUrlHtml(@Url url: String): String

    @GET("/v7/devices/{id}/messages/{messageId}.json")
    suspend fun getMessage(
        @Path("id") deviceId: String,
        @Path("messageId") messageId: String
    ): JSONObject

    @GET("/v7/devices/{id}/messages/{messageId}.html")
    @Headers("Accept: text/html")
    suspend fun getMessageHtml(
        @Path("id") deviceId: String,
        @Path("messageId") messageId: String
    ): String

    @POST("/v7/devices/{id}/messages/mark_as_read.json")
    suspend fun markMessagesAsRead(
        @Path("id") deviceId: String,
        @Body messagesJson: JSONObject
    ): JSONObject
}
