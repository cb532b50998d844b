/*
 * Downloads an image over HTTP and decodes it into a Bitmap. It returns the caller's default
 * bitmap for non-http URLs, for bytes that cannot be decoded, and when a call fails. The Retrofit
 * service is built once for each ImageLoader against the SDK base URL, and the absolute image URL
 * passed to each call overrides that base. A network IOException is retried by calling loadImage
 * again after a 500 ms pause. The attempt count lives in the mutable retryCount of the same
 * details object, so reusing one instance carries its count over.
 */
package app.converter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.sync.Logger2
import com.fentetec.mobile.sdk.FentetecMobile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Retrofit
import java.io.IOException

class ImageLoader {
    val imageService: ImageService

    init {
        val builder = Retrofit.Builder()
        builder.baseUrl(FentetecMobile.baseUrl())
        imageService = builder.build().create(ImageService::class.java)
    }

    data class ImageLoadDetails(
        val imageUrl: String,
        val defaultBitmap: Bitmap? = null,
        val retriesUnlimited: Boolean = false
    ) {
        /**
         * This field is declared in the class body, so equals and hashCode ignore it, and copy()
         * starts it again at 0.
         */
        var retryCount = 0
    }

    suspend fun loadImage(details: ImageLoadDetails): Bitmap? {
        if (details.imageUrl.startsWith("http")) {
            return withContext(Dispatchers.IO) {
                try {
                    // decodeStream returns null for undecodable data, and the elvis operator then
                    // gives the default bitmap.
                    imageService.downloadImage(details.imageUrl).use { response ->
                        // Close the response connection and all of its resources when done with it
                        BitmapFactory.decodeStream(response.source().inputStream())
                    } ?: details.defaultBitmap
                } catch (e: Throwable) {
                    when (e) {
                        is IOException -> {
                            // Network errors are retried a limited number of times unless retries are unlimited
                            Logger2.d("FentetecMobile", "Network error retrieving image: ${e.localizedMessage}")
                            // Counts 0 through 3 allow a retry, so a constantly failing URL gets
                            // four retries (five attempts) before the default is returned. With
                            // retriesUnlimited it retries without end.
                            return@withContext if (details.retryCount in 0..3 || details.retriesUnlimited) {
                                delay(500L)
                                details.retryCount++
                                Logger2.d("FentetecMobile", "Network error retry ${details.retryCount}")
                                loadImage(details)
                            } else {
                                Logger2.d("FentetecMobile", "Image retry limit reached")
                                details.defaultBitmap
                            }
                        }
                        is HttpException -> {
                            // HTTP status errors and all other errors are logged only. They are
                            // not retried and fall through to the default below.
                            Logger2.d("FentetecMobile", "Http error retrieving image: ${e.code()}, ${e.localizedMessage}")
                        }
                        else -> {
                            Logger2.d("FentetecMobile", "Error retrieving image: ${e.localizedMessage}")
                        }
                    }
                    // Only the HTTP and other-error cases reach this line, because the IOException
                    // case has already returned with return@withContext.
                    details.defaultBitmap
                }
            }

        } else
            return details.defaultBitmap
    }

}
