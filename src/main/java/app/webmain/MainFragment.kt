/*
 * Hosts one web page in a fragment tied to a navigation id, connecting a WebView to a set of named
 * JavaScript bridges and to per-id event streams in a shared NavigationViewModel. onAttach builds
 * the web and chrome clients. onCreateView binds the layout. onViewCreated creates the bridges,
 * configures the page, loads the main URL on first creation and subscribes to the streams. onStart
 * and onStop attach and detach listeners and the EventBus registration, so callbacks only reach
 * the fragment while it is started. Bridge readiness is shared state: every reload or new load
 * clears it, and a JsBootedEvent for this id sets it again.
 */
package app.webmain

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import app.bridgesupport.BridgeHost
import app.bridgesupport.OnSuccessContinuation
import app.bridgesupport.ValueCallbackWrapper
import app.bridgesupport.isAndroidNotificationEnabled
import app.concurrency.AppPreferences
import app.concurrency.FileLogging
import app.concurrency.OneShot
import app.concurrency.WebViewSettingsKt
import app.databinding.FragmentMainBinding
import app.settings.FileLoadingDialog
import app.environment.AppEnvironment
import app.events.JsBootedEvent
import app.events.OpenUrlEvent
import app.events.ProductionUrlEvent
import app.events.RecreateWebViewEvent
import app.events.StagingUrlEvent
import app.listeners.GithubSource
import app.navigation.NavigationViewModel
import app.webview.DefaultWebViewClient
import app.webview.DownloadHelper
import app.webview.TrackingWebViewClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.messaging.FirebaseMessaging
import com.wellazo.webwrapper.R
import com.wellazo.webwrapper.SaApplication
import com.wellazo.webwrapper.bridges.Bridge
import com.wellazo.webwrapper.bridges.CookieManagerBridge
import com.wellazo.webwrapper.bridges.GlobalVariablesBridge
import com.wellazo.webwrapper.bridges.InAppPurchaseBridge
import com.wellazo.webwrapper.bridges.LoggingBridge
import com.wellazo.webwrapper.bridges.MarketingBridge
import com.wellazo.webwrapper.bridges.NavigationBridge
import com.wellazo.webwrapper.bridges.NotificationBridge
import com.wellazo.webwrapper.bridges.PlaidBridge
import com.wellazo.webwrapper.bridges.PodcastBridge
import com.wellazo.webwrapper.bridges.RatingBridge
import com.wellazo.webwrapper.bridges.SharingBridge
import com.wellazo.webwrapper.bridges.ThemeBridge
import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge
import com.wellazo.webwrapper.notification.NotificationRepository
import com.wellazo.webwrapper.views.WebContainer
import com.wellazo.webwrapper.views.WebPage
import com.wellazo.webwrapper.webclients.SaMainChromeClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import views.ViewFinder
import java.util.LinkedHashMap
import java.util.UUID

/**
 * Serves as the host the bridges call back into (page, fragment, back state) and receives
 * page-state callbacks from TrackingWebViewClient while started.
 */
class MainFragment : Fragment(), BridgeHost, TrackingWebViewClient.WebViewCallbacks {
    companion object {
		private const val EMPTY_FLAG = 0
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Every use goes through ?., so
     * callbacks that arrive after the view is gone do nothing.
     */
    @JvmField
    var binding: FragmentMainBinding? = null

	/**
	 * Read lazily from the arguments. requireArguments throws if the fragment was created without
	 * arguments, and the cast fails if the value is not a UUID. Its string form keys the
	 * view-model streams and is passed to the clients and bridges.
	 */
	private val navigationId: UUID by lazy {requireArguments().getSerializable("EXTRA_NAVIGATIONAL_ID") as UUID}
    /**
     * Default is the base URL plus the hostname postfix. onAttach replaces it whenever arguments
     * exist, falling back to the base URL alone when "main_url" is absent.
     */
    private var mainUrl: String = AppPreferences.getBaseUrl() + AppPreferences.hostnamePostfix

    /**
     * Given to downloadListener as its completion callback in onStart and removed in onStop. The
     * dialog is shown on the parent fragment manager, tagged with its class's simple name.
     */
    private val showDownloadDialog = { url: String?, fileName: String, mimeType: String?, userAgent: String? ->
        val fileLoadingDialog = FileLoadingDialog.Factory.newInstance(url, fileName, mimeType, userAgent)
        fileLoadingDialog.show(parentFragmentManager, FileLoadingDialog::class.java.simpleName)
    }
    /**
     * Set up as a property initializer because registerForActivityResult must run before the
     * fragment is created. The permission result goes to onFileChosen.
     */
    private val downloadListener = DownloadHelper(registerForActivityResult(ActivityResultContracts.RequestPermission(), ::onFileChosen))

    /**
     * activityViewModels gives every fragment of the activity the same NavigationViewModel, built
     * by the factory from MainViewModelInitializer.
     */
    private val viewModel: NavigationViewModel by activityViewModels(factoryProducer = MainViewModelInitializer)

    /**
     * Assigned in onViewCreated. Insertion order is kept, so lifecycle observers and
     * configureWebView receive the bridges in the listed order.
     */
    private lateinit var bridges: LinkedHashMap<String, Bridge>
    /**
     * Returned by canGoBack. It is set by loadUrl and by the reset-to-main-URL stream, and cleared
     * by onUrlChanged.
     */
    private var loadPending: Boolean = false

    private lateinit var webChromeClient: SaMainChromeClient
    private lateinit var mainWebClient: TrackingWebViewClient

    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.let {
            mainUrl = it.getString("main_url") ?: AppPreferences.getBaseUrl()
        }
        // Both clients are rebuilt on each attach and are tied to this fragment's navigation id.
        mainWebClient = TrackingWebViewClient(navigationId.toString())
        webChromeClient = SaMainChromeClient(navigationId.toString(), requireActivity().activityResultRegistry)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        // missingId is advanced before each lookup, so the exception names the first view not
        // found. For example, if btnRefresh exists but llErrorContainer does not, the message
        // names llErrorContainer.
        var missingId = R.id.btnRefresh
        val btnRefresh: Button? = ViewFinder.findChildViewById(view, R.id.btnRefresh)
        if (btnRefresh != null) {
            missingId = R.id.llErrorContainer
            val llErrorContainer: LinearLayout? = ViewFinder.findChildViewById(view, R.id.llErrorContainer)
            if (llErrorContainer != null) {
                missingId = R.id.mainWebPage
                val mainWebPage: WebPage? = ViewFinder.findChildViewById(view, R.id.mainWebPage)
                if (mainWebPage != null) {
                    missingId = R.id.webContainer
                    val webContainer: WebContainer? = ViewFinder.findChildViewById(view, R.id.webContainer)
                    if (webContainer != null) {
                        // Assumes the root of fragment_main is a FrameLayout; the cast throws
                        // otherwise.
                        val rootView = view as FrameLayout
                        binding = FragmentMainBinding(rootView, btnRefresh, llErrorContainer, mainWebPage, webContainer)
                        return rootView
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
    }

    override fun onDestroyView() {
        binding?.run {
            // Swaps in a DefaultWebViewClient and clears the chrome client and download listener
            // before destroying the WebView. After this, the WebView no longer calls into this
            // fragment's clients.
            mainWebPage.setWebViewClient(DefaultWebViewClient())
            mainWebPage.setWebChromeClient(null)
            mainWebPage.setDownloadListener(null)
            mainWebPage.webView.destroy()
        }
        binding = null
        super.onDestroyView()
    }

    /**
     * Requires bridges to be initialized. The user agent is built from the package versionName and
     * device fields; if the package lookup fails, the exception is reported and an empty user
     * agent is passed. This also runs again from recreateWebView, because a replacement WebView
     * starts without these settings.
     */
    private fun configureWebPage() {
        binding?.run {
            val context = requireContext()
            val userAgent = try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
                val version = packageInfo.versionName
                "sa-android-samw-wrapper/$version (Android; ${Build.MANUFACTURER}/${Build.MODEL}; OS ${Build.VERSION.RELEASE})"
            } catch (e: PackageManager.NameNotFoundException) {
                FileLogging.reportException(e, false)
                ""
            }
            WebViewSettingsKt.configureWebView(mainWebPage, mainWebClient, userAgent, bridges.values)
            mainWebPage.setWebChromeClient(webChromeClient)
            mainWebPage.setDownloadListener(downloadListener)
        }
    }

	/**
	 * Hides the error view and marks every bridge not ready until jsBooted sets them ready again.
	 */
	override fun onReload() {
		binding?.llErrorContainer?.visibility = View.GONE
        bridges.forEach { (_, it) -> it.ready = false }
    }

	/**
	 * The parameter shadows the field. The field is always cleared, while the parameter decides
	 * whether the web container is shown.
	 */
	override fun onUrlChanged(url: String, loadPending: Boolean) {
		this.loadPending = false
		if (!loadPending) {
			binding?.webContainer?.visibility = View.VISIBLE
		}
	}

	override fun onBack() {
        binding?.webContainer?.visibility = View.GONE
        binding?.llErrorContainer?.visibility = View.VISIBLE
    }

    /**
     * Compares this fragment's id with the view model's shell UUID. onResume and onHiddenChanged
     * skip WebView pause and resume when this returns true.
     */
    fun isShellItemActive(): Boolean {
        val currentId = viewModel.navigationItemProducer.shellUuid.toString()
        return navigationId.toString() == currentId
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so the @Subscribe methods only run while the fragment
        // is started.
        EventBus.getDefault().register(this)

		// Pushes the current notification-enabled state on every start, replacing the value given
		// at creation in onViewCreated.
		var bridge = bridges["__WRAPPER_ENV__"] as? GlobalVariablesBridge
        bridge?.setVariable(requireContext().isAndroidNotificationEnabled(), "AndroidNotificationStatus", true)

		mainWebClient.run {
			listener = this@MainFragment
			when {
				// If a page finished loading while the listener was null (fragment stopped), the
				// last URL callback is replayed now so the web container's visibility catches up.
				pageFinished -> onUrlChanged(lastUrl, lastUrlFlag)
			}
        }
		webChromeClient.run {
			// The root acts as the container for full-screen custom views and webContainer as the
			// normal content; both are cleared in onStop.
			customViewContainer = binding?.rootView
            contentView = binding?.webContainer
        }
        downloadListener.run {
            fragment = this@MainFragment
            completionCallback = showDownloadDialog
        }
    }

    override fun onStop() {
		// Mirrors onStart, dropping every reference the clients and the download helper hold to
		// this fragment or its views.
		EventBus.getDefault().unregister(this)

        mainWebClient.run {
            listener = null
        }
		webChromeClient.run {
			customViewContainer = null
            contentView = null
        }
        downloadListener.run {
            fragment = null
            completionCallback = null
        }
		super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These are the initial globals given to the page through the "__WRAPPER_ENV__" bridge.
        // shouldAskNotificationPermission is true on API 33 (TIRAMISU) and above.
        val variables = mapOf(
			Pair("disableRouter", true),
			Pair("wrapperVersion", "22"),
			Pair("packageName", requireContext().packageName),
			Pair("AndroidNotificationStatus", requireContext().isAndroidNotificationEnabled()),
			Pair("shouldAskNotificationPermission", Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        )
        val bridge = GlobalVariablesBridge(this, AppEnvironment.instance, variables)

        // Keys are looked up elsewhere. "__WRAPPER_ENV__" is looked up with as? in onStart, where
        // a missing entry is silently skipped. "SaNavigation" and "SaPushNotification" are looked
        // up with as in the observers below, where a missing entry throws.
        bridges = linkedMapOf(
			Pair("SaNavigation", NavigationBridge(this, navigationId.toString())),
			Pair("SaPushNotification", NotificationBridge(this, navigationId.toString(), requireActivity().activityResultRegistry, NotificationRepository.getInstance(requireContext()))),
			Pair("SaInAppPurchase", InAppPurchaseBridge(this, navigationId.toString())),
			Pair("SaAuthentication", AuthenticationBridge(requireActivity().activityResultRegistry, this, navigationId.toString())),
			Pair("SaLogging", LoggingBridge(this)),
			Pair("SaSharing", SharingBridge(this)),
			Pair("SaRating", RatingBridge(this)),
			Pair("SaCookieManager", CookieManagerBridge(this)),
			Pair("SaPodcast", PodcastBridge(this)),
			Pair("SaTheme", ThemeBridge(this)),
			Pair("SaPlaid", PlaidBridge(requireActivity().activityResultRegistry, this, navigationId.toString())),
			Pair("SaMarketing", MarketingBridge(this)),
			Pair("__WRAPPER_ENV__", bridge)
        )
        // Observers are registered on the view lifecycle, so they follow the view's lifetime
        // rather than the fragment's.
        viewLifecycleOwner.lifecycle.run {
            addObserver(webChromeClient)
            bridges.forEach { (_, bridge) ->
                addObserver(bridge)
            }
        }

        configureWebPage()

        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, webChromeClient.onBackPressedCallback)
        binding?.btnRefresh?.setOnClickListener {
            binding?.mainWebPage?.webView?.reload()
        }

        FileLogging.logMessage("MainFragment $navigationId SavedInstanceState = ${savedInstanceState != null}; mainUrl = $mainUrl")
        if (savedInstanceState == null) {
            // First creation of the fragment: load the main url
            binding?.mainWebPage?.loadUrl(mainUrl)
        }
		// Each stream is keyed by this fragment's id. take() yields the URL to act on, and null
		// skips the action. The load is marked pending, so canGoBack is true until the next
		// onUrlChanged.
		NavigationViewModel.getOrCreate<OneShot<String>>(navigationId.toString(), viewModel.itemActions).observe(viewLifecycleOwner) { event ->
            event.take()?.also { url ->
                FileLogging.logMessage("$navigationId load Url = $url")
                loadUrl(url, true)
            }
        }

		// Shows the blur cover (only if attached) and the refresh indicator. It then asks the page
		// to "push" the URL through the navigation bridge, and UncoverAction receives the page's
		// answer.
		NavigationViewModel.getOrCreate<OneShot<String>>(navigationId.toString(), viewModel.itemData).observe(viewLifecycleOwner) { event ->
            event.take()?.also { url ->
                FileLogging.logMessage("$navigationId forward to = $url")
                binding?.mainWebPage?.apply {
                    FileLogging.logMessage("cover bluerView = $blurView")
                    blurView?.apply {
                        if (isAttachedToWindow) {
                            visibility = View.VISIBLE
                        }
                    }
                }
                binding?.mainWebPage?.setRefreshing(true)
                val bridge = bridges["SaNavigation"] as NavigationBridge
                val action = UncoverAction(this@MainFragment)
                bridge.emit("push", url, ValueCallbackWrapper(action))
            }
        }
		// Readiness is cleared before the reload, because the bridges stay unusable until the
		// reloaded page boots.
		NavigationViewModel.getOrCreate<OneShot<Any>>(navigationId.toString(), viewModel.itemResults).observe(viewLifecycleOwner) { event ->
            event.take()?.also {
                FileLogging.logMessage("$navigationId reload")
                bridges.forEach { (_, bridge) -> bridge.ready = false }
                binding?.mainWebPage?.webView?.reload()
            }
        }
		// Like a reload, but it also marks the load pending and returns to mainUrl instead of the
		// current page.
		NavigationViewModel.getOrCreate<OneShot<Any>>(navigationId.toString(), viewModel.itemMessages).observe(viewLifecycleOwner) { event ->
            event.take()?.also {
                FileLogging.logMessage("$navigationId reset to main url = $mainUrl")
                bridges.forEach { (_, bridge) -> bridge.ready = false }
                loadPending = true
                binding?.mainWebPage?.loadUrl(mainUrl)
            }
        }
		// Uses event.value rather than take(), so every delivery, including a re-delivery to a new
		// observer, is processed. bridge here is the GlobalVariablesBridge created above. The
		// token request runs only for stack 0 at depth 0.
		NavigationViewModel.getOrCreate<OneShot<Pair<Int, Int>>>(navigationId.toString(), viewModel.itemStackPositions).observe(viewLifecycleOwner) { event ->
            val payload = event.value
            val currentStackId = payload.first
            val currentDepth = payload.second
            bridge.run {
                setVariable(currentStackId, "stackId", false)
                setVariable(currentDepth, "navigationalDepth", true)
                if (currentStackId == 0 && currentDepth == 0) {
                    val notificationBridge = bridges["SaPushNotification"] as NotificationBridge
                    val googleApiAvailability = GoogleApiAvailability.getInstance()
                    // On SUCCESS, the token task's success goes to OnSuccessContinuation and its
                    // failure to GithubSource, both wrapping the notification bridge. Cancellation
                    // is handled on the main thread.
                    if (googleApiAvailability.isGooglePlayServicesAvailable(SaApplication.INSTANCE!!, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS) {
                        val instance = FirebaseMessaging.getInstance()
                        val tokenTask = instance.token.addOnSuccessListener(OnSuccessContinuation(notificationBridge))
                        tokenTask.addOnCanceledListener(TaskExecutors.MAIN_THREAD) {
                            // Reported, and the page gets error 10 on "registerToken".
                            val cancelError = SaApplication.INSTANCE!!.getString(R.string.notification_was_canceled)
                            FileLogging.reportException(NotificationBridge.BridgeException(cancelError), false)
                            notificationBridge.emitError("registerToken", Bridge.BridgeError(10, cancelError))
                        }
                        tokenTask.addOnFailureListener(GithubSource(notificationBridge, 15))
                    } else {
                        // When Play Services is unavailable, the page receives a registerToken
                        // result shaped as {"error":{"code":12,"description":<message>}} instead
                        // of a token.
                        val error = "Play Services are not available, code - ${googleApiAvailability.isGooglePlayServicesAvailable(SaApplication.INSTANCE!!, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)}"
                        FileLogging.reportException(NotificationBridge.BridgeException(error), false)
                        // Play services not available
                        val plMessage = SaApplication.INSTANCE!!.getString(R.string.play_services_not_available)
                        val payload = JSONObject()
                        payload.put("code", 12)
                        payload.put("description", plMessage)
                        val jsonPayload = JSONObject()
                        jsonPayload.put("error", payload)
                        notificationBridge.emit("registerToken", jsonPayload.toString(), null)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenUrl(openUrlEvent: OpenUrlEvent) {
        // Hidden fragments ignore the event. StagingUrlEvent loads directly, not pending.
        // ProductionUrlEvent strips the first base and then the second, leaving a path. For
        // example, the second base followed by "/a/b" becomes pathname "/a/b", while a URL with
        // neither prefix is sent whole as a PUSH through navigateForward.
        if (!isHidden) {
            when (openUrlEvent) {
                is StagingUrlEvent -> loadUrl(openUrlEvent.url, false)
                is ProductionUrlEvent -> {
                    val baseUrl = "https://staging.portal.example"
                    val baseProductionUrl = "https://portal.example"
                    val stagingUrl = openUrlEvent.url.removePrefix(baseUrl).removePrefix(baseProductionUrl)
                    val pushData = JSONObject()
                    pushData.put("action", "PUSH")
                    pushData.put("pathname", stagingUrl)
                    viewModel.navigateForward(pushData.toString())
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun jsBooted(jsBootedEvent: JsBootedEvent) {
        // Every fragment receives the event, but only the one whose id matches marks its bridges
        // ready. This undoes each place that clears readiness.
        if (navigationId.toString() == jsBootedEvent.navigationId) {
            bridges.forEach { (_, bridge) -> bridge.ready = true }
        }
    }

    override fun onResume() {
        super.onResume()
        // When this is not the shell item, the WebView is paused if the fragment is hidden and
        // resumed otherwise.
        if (!isShellItemActive()) {
            if (isHidden) {
                binding?.mainWebPage?.webView?.onPause()
            } else {
                binding?.mainWebPage?.webView?.onResume()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        binding?.webContainer?.setHidden(hidden)
        // The isAdded check guards isShellItemActive, which reads the activity-scoped view model.
        if (isAdded && !isShellItemActive()) {
            if (hidden) {
                binding?.mainWebPage?.webView?.onPause()
            } else {
                binding?.mainWebPage?.webView?.onResume()
            }
        }
    }

    /**
     * Clears readiness and records whether the load counts as pending before starting it.
     */
    fun loadUrl(url: String, pending: Boolean) {
        bridges.forEach { (_, bridge) -> bridge.ready = false }
        loadPending = pending
        binding?.mainWebPage?.loadUrl(url)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recreateWebView(event: RecreateWebViewEvent) {
        val loadUrl: String? = if (binding?.mainWebPage?.url == "chrome://crash/") {
            mainUrl
        } else {
            binding?.mainWebPage?.url
        }

        var needReload = false
        binding?.mainWebPage?.let { page ->
            // Replace webView in webPage
            if (event.webViewId == page.webView.id) {
                page.removeView(page.webView)
                page.webView.destroy()
                page.webView = page.createSafeWebView()
                page.addView(page.webView, 0)
                needReload = true
            }
        }

        // If the old page had no URL, nothing is reloaded and configureWebPage is not rerun.
        if (needReload && loadUrl != null) {
            FileLogging.logMessage("Recreate webView url = $loadUrl")
            configureWebPage()
            binding?.mainWebPage?.loadUrl(loadUrl)
        }
    }

    override fun getWebPage(): WebPage? {
        return binding?.mainWebPage
    }

    override fun getFragment(): Fragment? {
        // Returns null when the fragment is not added, so callers can tell whether the fragment is
        // attached before using it.
        return if (isAdded) this else null
    }

    override fun canGoBack(): Boolean {
        // True between a pending load request and the next onUrlChanged.
        return loadPending
    }

    private fun onFileChosen(granted: Boolean) {
        // The storage permission asked for a pending download: once granted, the download goes on.
        if (granted) {
            DownloadHelper.downloadWithGuessedName(downloadListener)
        }
    }
}
