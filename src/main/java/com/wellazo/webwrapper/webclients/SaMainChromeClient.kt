/*
 * Connects a web page's full-screen video, popup windows, console output and file uploads to the
 * hosting Android activity. When the page asks for a file, its ValueCallback is kept in
 * filePathCallback. The request then goes to the camera launcher, the gallery launcher or a
 * TakeImageDialog, and the answer comes back through the registered launchers or through EventBus
 * events filtered by navigationId. onCreate must run before any launcher is used because the
 * launchers are lateinit, and onDestroy unregisters from EventBus. While a custom view is shown,
 * contentView is hidden, the system bars are hidden and onBackPressedCallback is enabled.
 */
package com.wellazo.webwrapper.webclients

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.concurrency.FileLogging
import app.concurrency.AndroidUtilsKt
import app.concurrency.WebViewSettingsKt
import app.events.NavigationDepthEvent
import app.events.OpenCameraEvent
import app.events.OpenFileChooserEvent
import app.settings.TakeImageDialog
import app.webview.WebPageClient
import com.wellazo.webwrapper.SaApplication
import com.wellazo.webwrapper.views.WebPage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each instance is tied to one navigationId, which names its activity-result registrations and
 * decides which bus events it answers.
 */
class SaMainChromeClient(private val navigationId: String, private val activityResultRegistry: ActivityResultRegistry) : WebChromeClient(), DefaultLifecycleObserver {
	var customViewContainer: ViewGroup? = null
	var contentView: View? = null
	private var customView: View? = null
	private var customViewCallback: CustomViewCallback? = null
	/**
	 * Despite its name, this holds the system bars behavior that onShowCustomView captures and
	 * onHideCustomView restores.
	 */
	private var originalSystemUiVisibility = 0
	/**
	 * Holds the page's pending upload callback; each path that ends a request answers it and then
	 * sets it to null.
	 */
	private var filePathCallback: ValueCallback<Array<Uri>>? = null
	/**
	 * The camera writes to this URI; launchCamera sets it, and it is read back when the capture
	 * reports success.
	 */
	private var cameraImageUri: Uri? = null
	private lateinit var takePictureFromCameraResult: ActivityResultLauncher<Uri>
	private lateinit var selectImageFromGalleryResult: ActivityResultLauncher<String>

	companion object {
		const val DEFAULT_VALUE = 0
	}

	/**
	 * Starts disabled, and is enabled only while a custom view is displayed, so a back press
	 * closes full-screen content through the stored CustomViewCallback.
	 */
	val onBackPressedCallback = object : OnBackPressedCallback(false) {

		override fun handleOnBackPressed() {
			customViewCallback?.onCustomViewHidden()
		}
	}

	private val takePictureContract: ActivityResultContracts.TakePicture = ActivityResultContracts.TakePicture()
	private val getImageContract: ActivityResultContracts.GetContent = ActivityResultContracts.GetContent()

	override fun onCreate(owner: LifecycleOwner) {
		EventBus.getDefault().register(this)

		// Adding navigationId to the registry key gives each client, including a popup's internal-
		// client, its own entry in the shared registry.
		takePictureFromCameraResult = activityResultRegistry.register(
			"REGISTRY_TAKE_PICTURE_FROM_CAMERA$navigationId",
			owner,
			takePictureContract,
		) { result: Boolean ->
			if (result) {
				// On success, the page receives the single camera URI.
				cameraImageUri?.let { filePathCallback?.onReceiveValue(arrayOf(it)) }
				filePathCallback = null
			}
			else {
				// A cancelled or failed capture answers the page with an empty array, which
				// WebView treats as no file chosen.
				clearFileChooserCallback()
			}
		}

		selectImageFromGalleryResult = activityResultRegistry.register(
			"REGISTRY_GET_IMAGE_FROM_GALLERY$navigationId",
			owner,
			getImageContract,
		) { result: Uri? ->
			if (result == null) {
				clearFileChooserCallback()
			}
			else {
				filePathCallback?.onReceiveValue(arrayOf(result))
				filePathCallback = null
			}
		}
	}

	/**
	 * Setting the field to null after replying keeps later results from reaching a request that
	 * was already answered.
	 */
	private fun clearFileChooserCallback() {
		filePathCallback?.onReceiveValue(emptyArray())
		filePathCallback = null
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun openFileChooser(event: OpenFileChooserEvent) {
		// Every registered client receives each bus event, so each one compares navigationId and
		// only the matching client acts.
		if (navigationId == event.navigationId) {
			handleGalleryIntent(event.intent)
		}
	}

	private fun launchCamera() {
		with (SaApplication.instance!!) {
			// Builds a file path in the app's external files directory, named from the current
			// local time, exposes it through the app's FileProvider authority and gives that URI
			// to the camera to write into.
			val authority = "${applicationContext.packageName}.fileprovider"
			val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
			val path = getExternalFilesDir(null).toString() + File.separator + "IMG_$timeStamp.jpg"
			cameraImageUri = FileProvider.getUriForFile(this, authority, File(path))
			takePictureFromCameraResult.launch(cameraImageUri)
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun fileChooserClosed(event: NavigationDepthEvent) {
		// A NavigationDepthEvent for this navigationId cancels any pending upload request with an
		// empty answer.
		if (navigationId == event.navigationId) {
			clearFileChooserCallback()
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun openCamera(event: OpenCameraEvent) {
		if (navigationId == event.navigationId) {
			launchCamera()
		}
	}

	private fun handleGalleryIntent(intent: Intent) {
		// If no activity can handle the chooser intent, the request is cancelled at once;
		// otherwise only the intent's MIME type is passed to GetContent.
		if (AndroidUtilsKt.canResolveIntent(SaApplication.instance!!, intent)) {
			selectImageFromGalleryResult.launch(intent.type)
		} else {
			clearFileChooserCallback()
		}
	}

	override fun onDestroy(owner: LifecycleOwner) {
		EventBus.getDefault().unregister(this)
	}

	override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
		// A null view is ignored, and a show request while a view is already displayed only tears
		// down the current view, without showing the new one.
		if (view == null) return
		if (customView != null) { // Another custom view exists
			onHideCustomView()
			return
		}
		customView = view
		customViewCallback = callback
		customViewContainer?.run {
			// The web content is made invisible rather than removed, so it stays in the hierarchy
			// and reappears on hide.
			if (contentView != null) contentView!!.visibility = View.INVISIBLE
			onBackPressedCallback.isEnabled = true //enable back press
			addView(customView, ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT))
			(context as? Activity)?.window?.let { window ->
				val decorView = window.decorView
				val controller = WindowInsetsControllerCompat(window, decorView)
				// Back up the previous system bars behavior
				originalSystemUiVisibility = controller.systemBarsBehavior
				// Special behavior for fullscreen video
				controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
				controller.hide(WindowInsetsCompat.Type.systemBars())
			}
		}
	}

	override fun onHideCustomView() {
		onBackPressedCallback.isEnabled = false //disable back press
		// The teardown below also runs when no custom view is stored, so the bars are shown and
		// contentView is made visible in every case.
		if (customView != null) customViewContainer?.removeView(customView)
		(customViewContainer?.context as? Activity)?.window?.let { window ->
			val decorView = window.decorView
			val controller = WindowInsetsControllerCompat(window, decorView)
			// Restore the previous system bars behavior
			controller.systemBarsBehavior = originalSystemUiVisibility
			controller.show(WindowInsetsCompat.Type.systemBars())
		}
		contentView?.visibility = View.VISIBLE
		// Clearing both fields lets the next onShowCustomView take the normal display path.
		customView = null
		customViewCallback = null
	}

	override fun onCloseWindow(view: WebView?) {
		FileLogging.logMessage("SaMainChromeClient - onCloseWindow $navigationId")
		// The WebView's parent is cast to WebPage, and that page is detached from its own
		// container before the WebView is destroyed.
		super.onCloseWindow(view)
		(view?.parent as WebPage?)?.let { page ->
			(page.parent as ViewGroup?)?.let { container ->
				container.removeView(page)
			}
		}
		view?.destroy()
	}

	override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
		FileLogging.logMessage("SaMainChromeClient - onCreateWindow $navigationId")
		view?.let {
			it.context?.let { context  ->
				val popupPage = WebPage(context)

				// The popup gets a random view id and is added to the grandparent of the opener
				// WebView.
				popupPage.id = UUID.randomUUID().hashCode()
				(view.parent?.parent as ViewGroup).addView(popupPage)

				// The popup keeps its own default user agent with the "; wv" token removed, and
				// gets a fresh WebPageClient.
				popupPage.settings.userAgentString.let { ua ->
					WebViewSettingsKt.configureWebView(popupPage, WebPageClient(), ua.replace("; wv", ""), null)
				}
				// Prefixing the popup's navigationId with internal- keeps its bus events and
				// registry keys apart from the opener's.
				popupPage.setWebChromeClient(SaMainChromeClient("internal-${navigationId}", activityResultRegistry))
				(resultMsg?.obj as WebView.WebViewTransport).webView = popupPage.webView
				resultMsg.sendToTarget()
				return true
			}
		}
		// Without a view or a context, no window is created.
		return false
	}

	override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
		// Console messages from the page go to the file log, and the default handling still runs
		// and supplies the return value.
		consoleMessage?.let {
			FileLogging.logMessage("(JS): ${consoleMessage.message()}")
		}
		return super.onConsoleMessage(consoleMessage)
	}

	override fun onShowFileChooser(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean {
		FileLogging.logMessage("SaMainChromeClient - onShowFileChooser $navigationId")
		// With no accept types the chooser is declined, before any callback is stored.
		if (params?.acceptTypes == null || params.acceptTypes.isEmpty()) return false
		// Only the first accept type picks the route; for example, ["image/png",
		// "application/pdf"] takes the image path because its first entry starts with image.
		val acceptType = params.acceptTypes[0]
		val intent = params.createIntent()
		// The callback is stored before any route starts, because every route later answers the
		// page through this field.
		this.filePathCallback = filePathCallback
		if (acceptType.startsWith("image", ignoreCase = true)) {
			if (params.isCaptureEnabled) { // Take image from camera immediately
				launchCamera()
			} else { // Show the image picker dialog
				val activity = view?.context as? AppCompatActivity
				// The dialog receives this client's navigationId and the chooser intent; if the
				// activity is not an AppCompatActivity, no dialog is shown.
				activity?.supportFragmentManager?.let {
					TakeImageDialog().apply {
						arguments = bundleOf(
								"navigationalDepth" to navigationId,
								"intent" to intent
						)
					}.show(it, TakeImageDialog::class.java.simpleName)
				}
			}
		} else {
			handleGalleryIntent(intent)
		}
		// Returning true tells WebView that this client has taken the request; the stored callback
		// is answered later by a launcher result or a bus event.
		return true
	}
}
