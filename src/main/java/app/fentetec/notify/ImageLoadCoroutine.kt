/*
 * A suspend function object that loads the image at url through the shared image loader, stores it
 * as the owner's thumbnail, then shows the owner view.
 */
package app.fentetec.notify

import app.converter.ImageLoader
import kotlinx.coroutines.CoroutineScope

class ImageLoadCoroutine(
            private val owner: InAppMessageView,
            private val url: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        owner.thumbnail = StateHandler.getInstance()
                .imageLoader.loadImage(
                        ImageLoader.ImageLoadDetails(url,
                                owner.defaultImage))

        owner.setShown(true)
    }
}
