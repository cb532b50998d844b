/*
 * Retrofit endpoint that fetches raw response bytes from an absolute URL.
 */
package app.converter

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

interface ImageService {
    @GET
    suspend fun downloadImage(@Url url: String): ResponseBody
}
