/*
 * Hosts one web page at a given navigational depth and connects it to the JavaScript bridges,
 * navigation state and download flow. onAttach reads the depth and start URL from the arguments
 * and builds both web clients. onViewCreated then builds the bridge map, configures the WebView,
 * loads the URL on a fresh start and observes the registry state for that depth. onStart and
 * onStop attach and detach the listeners and views that the clients and download listener hold.
 * Page callbacks switch between the web and error containers and run queued actions, while bus
 * events open URLs, mark JavaScript as booted and rebuild a crashed WebView.
 */
package com.wellazo.webwrapper.main_fragment

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cf.EventBus
import cf.Subscribe

import com.wellazo.webwrapper.R
import com.wellazo.webwrapper.bridges.Bridge
import com.wellazo.webwrapper.bridges.CookieManagerBridge
import com.wellazo.webwrapper.bridges.GlobalVariablesBridge
import com.wellazo.webwrapper.bridges.InAppPurchaseBridge
import com.wellazo.webwrapper.bridges.LoggingBridge
import com.wellazo.webwrapper.bridges.NavigationBridge
import com.wellazo.webwrapper.bridges.NotificationBridge
import com.wellazo.webwrapper.bridges.PlaidBridge
import com.wellazo.webwrapper.bridges.PodcastBridge
import com.wellazo.webwrapper.bridges.RatingBridge
import com.wellazo.webwrapper.bridges.SharingBridge
import com.wellazo.webwrapper.bridges.ThemeBridge
import com.wellazo.webwrapper.bridges.authentication.AuthenticationBridge
import com.wellazo.webwrapper.views.WebPage
import com.wellazo.webwrapper.webclients.SaMainChromeClient

import bc.WebFragmentHost
import bc.NotificationStatusProvider

import dc.FragmentMainBinding

import ec.AppConfig

import gc.ObserverSessionState

import h.e_2

import ic.JsBootedEvent
import ic.OpenUrlBaseEvent
import ic.OpenUrlEvent
import ic.PushUrlEvent
import ic.RecreateWebViewEvent

import jc.NavigationBridgeRegistry
import jc.ObserverNavigationStack
import jc.PendingNavigationAction

import jd.WebViewSetup

import kotlin.jvm.internal.Lambda

import o7.NavControllerProvider
import p9.Logger

import pc.DefaultUrlProvider

import sc.DeepLinkHandler
import sc.DownloadListener
import sc.WebClientCallbacks
import sc.WrapperWebViewClient

import t1.ActivityResultHandler

import z3.ClickListenerAdapter

import zb.DownloadRequest
import zb.ObserverError
import zb.ObserverLoading

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Serves as the WebFragmentHost that the bridges receive as `this`, and as the listener that
 * mainWebClient reports page events to while the fragment is started.
 */
class MainFragment : Fragment(), WebFragmentHost, WebClientCallbacks.Listener {
    lateinit var mainWebClient: WebClientCallbacks
    lateinit var webChromeClient: SaMainChromeClient
    /**
     * Keyed by the names the page's JavaScript uses and assigned in onViewCreated. Any earlier
     * read, such as onLoadingStarted before the view exists, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bridges: Map<String, Bridge>
    /**
     * Set to false by onLoadingStarted and to true by a successful finish; onViewCreated checks it
     * to run PendingNavigationAction now or queue it.
     */
    private var pageLoaded = false
    private var loadPending = false
    /**
     * While true, a successful finish for any URL other than mainUrl returns early and leaves the
     * queue untouched.
     */
    private var pendingNavigation = false
    /**
     * Runs in insertion order on the first successful finish that passes the pendingNavigation
     * check, then is emptied.
     */
    private val pendingActions = ArrayList<() -> Unit>()

    override val webPage: WebPage?
        get() = binding?.mainWebPage

    override val isPageLoading: Boolean
        get() = loadPending

    override val fragment: Fragment
        get() = this

    /**
     * Every bridge goes back to not booted, so bridge calls wait for a new JsBootedEvent from the
     * fresh page.
     */
    override fun onLoadingStarted() {
        pageLoaded = false
        binding?.llErrorContainer?.visibility = View.GONE
        bridges.values.forEach {
            it.setJsBooted(false)
        }
    }

    /**
     * An error finish only clears loadPending: the web container stays as it was and queued
     * actions stay queued.
     */
    override fun onPageFinished(url: String, error: Boolean) {
        loadPending = false
        if (!error) {
            binding?.webContainer?.visibility = View.VISIBLE
            // For example, with mainUrl A and a finish for B, the method returns and pageLoaded
            // stays false. A later finish for A clears the flag and flushes the queue.
            if (pendingNavigation && (url != mainUrl)) {
                return
            }
            pendingNavigation = false
            pageLoaded = true
            pendingActions.forEach { action -> action() }
            pendingActions.clear()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun jsBooted(ev: JsBootedEvent) {
        // Every fragment on the bus receives this event, and the depth check keeps fragments at
        // other depths from marking their bridges booted.
        if (navigationalDepth == ev.navigationalDepth) {
            bridges.values.forEach {
                it.setJsBooted(true)
            }
        }
    }

    /**
     * The error layout stays visible until onLoadingStarted hides it on the next load, such as one
     * started by the refresh button.
     */
    override fun onPageError() {
        binding?.webContainer?.visibility = View.GONE
        binding?.llErrorContainer?.visibility = View.VISIBLE
    }

    /**
     * Does nothing while binding is null, that is, before onCreateView or after onDestroyView.
     */
    fun setupWebPage() {
        binding?.let {
            val clu = mainWebClient
            val xcb = webChromeClient
            val wv = it.mainWebPage
            // The suffix combines the app's versionName with the device maker, model and OS
            // release. If the package lookup fails, the exception is logged and an empty suffix is
            // used.
            val userAgentExt: String = try {
                val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 16384)
                val version = pInfo.versionName
                "sa-android-samw-wrapper/$version (Android; ${Build.MANUFACTURER}/${Build.MODEL}; OS ${Build.VERSION.RELEASE})"
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.logException(e, false)
                ""
            }
            // Needs the bridges collection, so bridges must already be assigned; onViewCreated
            // assigns the map before calling this.
            WebViewSetup.configure(wv, clu, userAgentExt, bridges.values)
            wv.setWebChromeClient(xcb)
            wv.setDownloadListener(downloadListener)
        }
    }

    companion object {
        const val defaultDepth: Int = 0
    }

    /**
     * Stays 0 when the fragment has no arguments; Bundle.getInt also returns 0 for a missing key.
     */
    private var navigationalDepth: Int = defaultDepth

    private var mainUrl: String = androidx.activity.e_2.e(DefaultUrlProvider.baseUrl(), DefaultUrlProvider.startPath)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.let {
            navigationalDepth = it.getInt("navigationalDepth")
            // A missing "main_url" falls back to the bare base URL, not to the base URL joined
            // with startPath used as the default above.
            mainUrl = it.getString("main_url") ?: DefaultUrlProvider.baseUrl()
        }

        // Both clients are created on each attach and carry the depth; the chrome client gets it
        // as a string together with the activity's result registry.
        mainWebClient = WebClientCallbacks(navigationalDepth)

        webChromeClient = SaMainChromeClient(navigationalDepth.toString(), requireActivity().activityResultRegistry)
    }

    class LogTags {
        companion object {
            /**
             * For depth 2 this gives "MainFragment - 2".
             */
            fun buildTag(navigationalDepth: Int): String = "MainFragment - $navigationalDepth"
        }
    }

    var binding: FragmentMainBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = FragmentMainBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    /**
     * Installs a fresh WrapperWebViewClient and clears the chrome client and download listener
     * before the WebView is destroyed, so no callbacks reach this fragment after its view is gone.
     */
    override fun onDestroyView() {
        binding?.let {
            it.mainWebPage.setWebViewClient(WrapperWebViewClient())
            it.mainWebPage.setWebChromeClient(null)
            it.mainWebPage.setDownloadListener(null)
            it.mainWebPage.webView.destroy()
        }

        binding = null
        super.onDestroyView()
    }

    /**
     * A hidden fragment pauses its WebView and a shown one resumes it, so only the visible page
     * keeps running.
     */
    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        binding?.webContainer?.setHidden(isHidden)
        binding?.mainWebPage?.also {
            when (isHidden) {
                true -> it.webView.onPause()
                false -> it.webView.onResume()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onOpenUrl(ev: OpenUrlBaseEvent) {
        // Only the visible fragment reacts, so several fragments on the bus do not all load the
        // same URL.
        if (isHidden) {
            return
        }
        when (ev) {
            is OpenUrlEvent -> {
                loadPending = false
                binding?.mainWebPage?.loadUrl(ev.url)
            }
            is PushUrlEvent -> {
                // The JSON message, with action PUSH and the URL passed twice through rd.j_2.h0 as
                // pathname, goes to the registry state for depth n+1 before the forward
                // navigation.
                val nextDepth = navigationalDepth + 1
                val navController = NavControllerProvider.findNavController(this)
                val data = JSONObject().apply {
                    put("action", "PUSH")
                    put("pathname", rd.j_2.h0(rd.j_2.h0(ev.url, "https://staging.portal.example"), "https://portal.example"))
                }

                NavigationBridgeRegistry.stateFor(nextDepth).sendMessage(data.toString())
                navController.h(R.id.action_mainFragment_forward_to, null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        binding?.mainWebPage?.also {
            // onResume also runs for a hidden fragment, so the hidden check is repeated here to
            // keep its WebView paused.
            when (isHidden) {
                true -> it.webView.onPause()
                false -> it.webView.onResume()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.b().i(this)
        // The notification status is read again on each start and pushed to the "__WRAPPER_ENV__"
        // bridge, updating the value set when the map was built.
        val nbs = (bridges["__WRAPPER_ENV__"] as? GlobalVariablesBridge)
        if (nbs != null) {
            val aas = NotificationStatusProvider.isEnabled(requireContext())
            nbs.setVariable(aas, "AndroidNotificationStatus")
        }
        mainWebClient.listener = this
        // Replays a page finish the client recorded while no listener was set. pendingRedirect is
        // passed as the error flag.
        if (mainWebClient.hasPending) {
            onPageFinished(mainWebClient.pendingUrl, mainWebClient.pendingRedirect)
        }
        webChromeClient.progressView = binding?.root
        webChromeClient.webContainer = binding?.webContainer
        downloadListener.host = this
        downloadListener.handler = downloadHandler
    }

    /**
     * Reverses onStart, clearing every reference to this fragment and its views that the clients
     * and download listener hold while stopped.
     */
    override fun onStop() {
        EventBus.b().k(this)
        mainWebClient.listener = null
        webChromeClient.progressView = null
        webChromeClient.webContainer = null
        downloadListener.host = null
        downloadListener.handler = null
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // "__WRAPPER_ENV__" is also looked up by name in onStart, so renaming that key stops the
        // status refresh there.
        bridges = mapOf("SaNavigation" to NavigationBridge(this, navigationalDepth),
                        "SaPushNotification" to NotificationBridge(this, navigationalDepth, requireActivity().activityResultRegistry),
                        "SaInAppPurchase" to InAppPurchaseBridge(this, navigationalDepth),
                        "SaAuthentication" to AuthenticationBridge(this, requireActivity().activityResultRegistry),
                        "SaLogging" to LoggingBridge(this),
                        "SaSharing" to SharingBridge(this),
                        "SaRating" to RatingBridge(this),
                        "SaCookieManager" to CookieManagerBridge(this),
                        "SaPodcast" to PodcastBridge(this),
                        "SaTheme" to ThemeBridge(this),
                        "SaPlaid" to PlaidBridge(this, navigationalDepth, requireActivity().activityResultRegistry),
                        "__WRAPPER_ENV__" to GlobalVariablesBridge(
                            this,
                            AppConfig.AppConfigHolder.value,
                            mapOf(
                                "disableRouter" to true,
                                "wrapperVersion" to "20",
                                "navigationalDepth" to navigationalDepth.toString(),
                                "packageName" to requireContext().packageName,
                                "AndroidNotificationStatus" to NotificationStatusProvider.isEnabled(requireContext()),
                                "shouldAskNotificationPermission" to (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU),
                            ),
                        ),
        )

        // The chrome client and all bridges observe the view lifecycle, not the fragment
        // lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(webChromeClient)
        bridges.forEach { (_, x) -> viewLifecycleOwner.lifecycle.addObserver(x) }

        setupWebPage()

        // The back callback is tied to viewLifecycleOwner, so it is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, webChromeClient.backCallback)

        binding?.btnRefresh?.setOnClickListener(ClickListenerAdapter(this, 7))

        Logger.log("$navigationalDepth SavedInstanceState = ${savedInstanceState != null}; mainUrl = $mainUrl")

        // On a restore, neither the URL load nor the deep link runs. On a fresh start, the deep
        // link is handled only when the fragment is visible.
        if (savedInstanceState == null) {
            binding?.mainWebPage?.loadUrl(mainUrl)
            Logger.log("$navigationalDepth mainFragment try openDeepLink")
            val i = activity?.intent
            if (isHidden.not()) {
                DeepLinkHandler(i?.data).handle(NavControllerProvider.findNavController(this), true)
            }
        }

        // Only the root depth schedules PendingNavigationAction. It runs at once if a page already
        // finished, otherwise it waits in pendingActions for onPageFinished.
        if (navigationalDepth == 0) {
            val action = PendingNavigationAction(this)
            if (pageLoaded) {
                action()
            } else {
                pendingActions.add(action)
            }
        }

        NavigationBridgeRegistry.stateFor(navigationalDepth).apply {
            loading.observe(viewLifecycleOwner, ObserverLoading(this@MainFragment, 2))
            error.observe(viewLifecycleOwner, ObserverError(this@MainFragment, 1))
            navigationStack.observe(viewLifecycleOwner, ObserverNavigationStack(this@MainFragment))
            sessionState.observe(viewLifecycleOwner, ObserverSessionState(this@MainFragment, 1))
        }
    }

    /**
     * AndroidX requires registerForActivityResult to be called before the fragment is created, so
     * it happens in a field initializer.
     */
    private val downloadListener = registerForActivityResult(e_2(), ActivityResultHandler(this, 15)).let {
        DownloadListener(it)
    }

    private val downloadHandler = DownloadHandler()

    /**
     * Takes the four values the download listener reports, bundles them into a DownloadRequest and
     * passes it to the nav controller's j.
     */
    private inner class DownloadHandler() : Lambda<Unit>(4), Function4<String?, String, String?, String?, Unit> {
        override fun invoke(url: String?, fileName: String, contentDisposition: String?, mimetype: String?) {
            val req = DownloadRequest(url, fileName, contentDisposition, mimetype)
            NavControllerProvider.findNavController(this@MainFragment).j(req)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun recreateWebView(ev: RecreateWebViewEvent) {
        // A crash page URL is replaced by mainUrl so the rebuilt WebView does not load the crash
        // page again.
        val curUrl = (if (binding?.mainWebPage?.url == "chrome://crash/") mainUrl else binding?.mainWebPage?.url)

        var created = false
        binding?.mainWebPage?.also {
            // Only the page whose WebView id matches the event is rebuilt; other fragments leave
            // their WebViews alone.
            if (ev.webViewId == it.webView.id) {
                it.removeView(it.webView)
                it.webView.destroy()
                val wv = it.createWebView()
                it.webView = wv
                // Index 0 puts the new WebView first among the page's children, below any views
                // added after it.
                it.addView(wv, 0)
                created = true
            }
        }

        // setupWebPage reapplies the clients, bridges and download listener to the new WebView. If
        // no URL was known, nothing is loaded.
        if ((created) && (curUrl != null)) {
            Logger.log("Recreate webView url = $curUrl")
            setupWebPage()
            binding?.mainWebPage?.loadUrl(curUrl)
        }
    }
}
