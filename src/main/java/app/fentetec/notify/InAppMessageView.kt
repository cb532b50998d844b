/*
 * An overlay banner built from a Builder. The constructor inflates the layout, fills in the title
 * and text, makes both click targets hide the banner, and watches the activity's decor view for
 * detach. setShown(true) may need several calls: with an image URL it hands off to a coroutine and
 * returns, and without an owner window token it retries after 100 ms. Only after that is the view
 * added to the window manager and slid in. setShown(false) slides it out, and AnimationEndListener
 * handles the rest.
 */
package app.fentetec.notify

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.wellazo.webwrapper.R
import kotlinx.coroutines.launch

/**
 * The in-app message banner, shown at the top of the activity's window. A tap on it runs
 * clickListener, its button runs buttonClickListener; either one hides it.
 */
class InAppMessageView(builder: Builder) {
    class Builder(val activity: Activity) {
        var title: String? = null
        var text: String? = null
        var imageUrl: String? = null
        var clickListener: (View) -> Unit = {}
        var buttonClickListener: (View) -> Unit = {}
    }

    @JvmField val ownerView: View = builder.activity.window.decorView
    @JvmField val windowManager: WindowManager = builder.activity.windowManager
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Inflated without a parent because it is added straight to the WindowManager, not into the
     * activity's view tree.
     */
    @JvmField val container: View = LayoutInflater.from(builder.activity).inflate(R.layout.fentetec_in_app_message, null)
    var thumbnail: Bitmap? = null
    var defaultImage: Bitmap? = null
    /**
     * Cleared before the image load starts, so a later setShown(true) skips loading and goes on to
     * display the banner.
     */
    private var imageUrl = builder.imageUrl

    init {
        container.findViewById<TextView>(R.id.fentetecTitle).text = builder.title
        container.findViewById<TextView>(R.id.fentetecText).text = builder.text
        container.findViewById<View>(R.id.fentetecBanner).setOnClickListener {
            builder.clickListener(it)
            setShown(false)
        }
        container.findViewById<View>(R.id.fentetecButton).setOnClickListener {
            builder.buttonClickListener(it)
            setShown(false)
        }
        ownerView.addOnAttachStateChangeListener(ViewDetachListener(this))
    }

    /** Shows the banner once its image is loaded and the activity's window is attached, or hides it. */
    fun setShown(shown: Boolean) {
        if (!shown) {
            // Moves the banner up by its own height (for 120 px, from 0 to -120) so it leaves
            // through the top edge.
            val slideOut = TranslateAnimation(0f, 0f, 0f, -container.height.toFloat())
            slideOut.duration = 300
            slideOut.setAnimationListener(AnimationEndListener(this))
            container.findViewById<View>(R.id.fentetecBanner).startAnimation(slideOut)
            return
        }
        val image = imageUrl
        if (image != null) {
            imageUrl = null
            StateHandler.getInstance().sdkScope.launch(block = ImageLoadCoroutine(this, image))
            return
        }
        // A token means the banner is already attached, so a repeated show does nothing and the
        // view is never added twice.
        if (container.windowToken != null) return
        // The activity's window may not be attached yet; DelayedViewTask retries after 100 ms.
        if (ownerView.windowToken == null) {
            handler.postDelayed(DelayedViewTask(this, 0), 100L)
            return
        }
        // When no thumbnail was loaded, the image view keeps its laid-out visibility.
        thumbnail?.let {
            val imageView = container.findViewById<ImageView>(R.id.fentetecImage)
            imageView.setImageBitmap(it)
            imageView.visibility = View.VISIBLE
        }
        // A panel over the activity that is neither focusable nor touch-modal, so touches outside
        // the banner still reach the activity beneath it.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.TOP
        // The panel attaches to the activity's window token, which is why that token is checked
        // before addView.
        params.token = ownerView.windowToken
        windowManager.addView(container, params)
        // Starts one full own height above its place (-1 relative to itself) and slides down to 0.
        val slideIn = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f)
        slideIn.duration = 300
        container.findViewById<View>(R.id.fentetecBanner).startAnimation(slideIn)
    }
}
