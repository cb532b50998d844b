/*
 * Hosts the app's single screen. It applies the stored night mode, then either shows an install
 * screen when no WebView is present or builds the player and navigation layout and routes incoming
 * links into the navigation view model. Two ViewModelLazy fields supply the player and navigation
 * view models, and the inner Function0 classes build bindings, animators, the service intent and
 * the service connection when asked. Links from getIntent in onCreate and from onNewIntent both go
 * through handleDeepLink, which remembers the last URI until onStop. onStart and onStop pair the
 * EventBus registration with the bind to the playback service, and dispatchTouchEvent watches for
 * a four-finger move that opens the URL settings dialog.
 */
package com.wellazo.webwrapper;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.webkit.WebViewCompat;

import clicks.ButtonClickListener;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.wellazo.webwrapper.billing.BillingManager;
import com.wellazo.webwrapper.player.MediaPlaybackService;

import databinding.ActivityMainBinding;
import databinding.PlayerControlViewBinding;
import databinding.PlayerOptionsBinding;

import events.HostnameChangedEvent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import app.webview.EmailPatterns;

import app.ui.click.MainActivityClickListener;
import app.ui.click.NotificationClickListener;

import listeners.BackPressObserver;
import listeners.LinkOpener;
import listeners.MainClickListener;
import listeners.PermissionRequestActivity;
import listeners.TitleObserver;
import listeners.VisibilityObserver;

import media.MediaSessionConnection;

import menu.MenuClickListener;

import app.navigation.NavigationDirections;
import app.navigation.NavigationModel;
import app.navigation.NavigationStack;
import app.navigation.NavigationViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.webmain.NavigationManager;

import app.settings.UrlSettingsDialog;

import app.concurrency.AndroidUtilsKt;
import app.concurrency.AppPreferences;
import app.concurrency.FileLogging;
import app.concurrency.OneShot;

import views.ViewFinder;

public final class MainActivity extends PermissionRequestActivity {
    public final ViewModelLazy playerViewModelLazy;
    public final Lazy serviceConnectionLazy;
    public final Lazy serviceIntentLazy;
    public final Lazy menuHelperLazy;
    public final ViewModelLazy navigationViewModelLazy;
    /**
     * Obtained on the first ACTION_DOWN, then recycled and set to null in onStop, so a later
     * gesture obtains a fresh tracker.
     */
    public VelocityTracker velocityTracker;
    /**
     * Set during a four-finger move. It is cleared on ACTION_DOWN, or on release once the dialog
     * is shown.
     */
    public boolean swipeTriggered;
    /**
     * Data URI of the last intent handled. handleDeepLink skips an intent whose data equals it,
     * and onStop clears it so the same link can be handled again later.
     */
    public Uri lastIntentUri;
    public BillingManager billingManager;
    public final Lazy playerTitleBindingLazy;
    public final Lazy menuTransitionLazy;
    public final Lazy showMenuAnimatorLazy;
    public final Lazy hideMenuAnimatorLazy;
    public final Lazy controlsTransitionLazy;
    public final Lazy showControlsAnimatorLazy;
    public final Lazy hideControlsAnimatorLazy;
    /**
     * Null until onCreate has found every required view. On the no-WebView screen it is never set,
     * so the lazy factories that read it see null there.
     */
    public ActivityMainBinding playerBinding;
    /**
     * True only between a successful bindService in onStart and the matching unbind in onStop.
     */
    public boolean serviceBound;

    public MainActivity() {
        super();
        this.playerTitleBindingLazy = ViewFinder.lazy(new PlayerBindingFactory());
        // ViewModelLazy calls the store, factory and extras lambdas only on the first getValue, so
        // passing this here does not touch the activity's store during construction.
        this.playerViewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PlayerViewModel.class), new ActivityViewModelStoreFactory(this), new PlaybackServiceConnectionFactory(), new ActivityCreationExtrasFactory(this));
        this.serviceConnectionLazy = ViewFinder.lazy(new BillingServiceConnectionFactory());
        this.serviceIntentLazy = ViewFinder.lazy(new PlaybackServiceIntentFactory());
        this.menuHelperLazy = ViewFinder.lazy(new ActivityHelperFactory());

        // hideMenuAnimatorLazy holds the animator that moves the panel to translationY 2000, and
        // showMenuAnimatorLazy holds the one that moves it back to 0. MenuTransitionFactory relies
        // on exactly this pairing.
        this.hideMenuAnimatorLazy = ViewFinder.lazy(new ShowMenuAnimatorFactory());

        this.showMenuAnimatorLazy = ViewFinder.lazy(new HideMenuAnimatorFactory());

        this.menuTransitionLazy = ViewFinder.lazy(new MenuTransitionFactory());
        // In the same way, hideControlsAnimatorLazy moves the player container to 1000 and
        // showControlsAnimatorLazy moves it back to 0, as ControlsTransitionFactory expects.
        this.hideControlsAnimatorLazy = ViewFinder.lazy(new ShowControlsAnimatorFactory());
        this.showControlsAnimatorLazy = ViewFinder.lazy(new HideControlsAnimatorFactory());

        this.controlsTransitionLazy = ViewFinder.lazy(new ControlsTransitionFactory());
        Function0 navigationInstance = NavigationViewModelFactory.INSTANCE;
        Function0 navigationFactory = navigationInstance != null ? navigationInstance : new ActivityDefaultFactoryProvider(this);
        // The navigation model uses its own factory producer but the same activity store and
        // default extras as the player model, so both belong to this activity's ViewModelStore.
        this.navigationViewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(NavigationViewModel.class), new ActivityViewModelStoreProvider(this), navigationFactory, new ActivityCreationExtrasProvider(this));
    }

    /**
     * Routes a link from an intent into the navigation view model; openExplicitly is true from
     * onCreate and false from onNewIntent. Intents whose data equals lastIntentUri, has no data,
     * or equals the URL of the visible item change nothing except lastIntentUri. Every other link
     * lands in one of four cases, checked in this order: email validation links are posted to the
     * visible item; tracking, auth and cold-start links are pushed as a new item; links on the
     * site host become a PUSH bridge message; anything else is posted as a status event.
     */
    public final void handleDeepLink(Intent intent, boolean openExplicitly) {
        try {
            // areEqual accepts nulls, so a null intent counts as null data and matches a null
            // lastIntentUri.
            if (!Intrinsics.areEqual(intent != null ? intent.getData() : null, lastIntentUri)) {
                Uri data = intent != null ? intent.getData() : null;
                FileLogging.logMessage("onNewIntent openDeepLink " + data + ", last data = " + lastIntentUri);
                NavigationViewModel viewModel = getNavigationViewModel();
                String currentItemId = viewModel.getVisibleItemId();
                // This is the URL of the navigation action for the visible item; a link equal to
                // it is already on screen and is dropped.
                String url = NavigationManager.INSTANCE.getNavigationAction(currentItemId).url;
                if (data != null) {
                    if (!Intrinsics.areEqual(data.toString(), url)) {
                        FileLogging.logMessage("openExplicitly = " + openExplicitly + ", openDeepLink url = " + data + "; current navigationId = " + currentItemId);
                        String uriStr = data.toString();
                        // The validation checks come first, so a validation link is never pushed
                        // as a new item, even when openExplicitly is true. Their prefix checks
                        // pass false and so are case-sensitive.
                        if (uriStr != null && (StringsKt.startsWith(uriStr, "https://portal.example/wrapper/email-auth/registration/validate/", false)
                                || StringsKt.startsWith(uriStr, "https://portal.example/wrapper/email-auth/login/validate/", false)
                                || EmailPatterns.REGISTRATION_VALIDATE_PATTERN.matcher(uriStr).find()
                                || EmailPatterns.LOGIN_VALIDATE_PATTERN.matcher(uriStr).find())) {
                            String validateUrl = data.toString();
                            LinkedHashMap stateMap = viewModel.itemActions;
                            String visibleItemId = viewModel.navigationItemProducer.getVisibleItemId().toString();
                            // The link is wrapped in a OneShot and posted to the action LiveData
                            // looked up by the visible item id in itemActions; the navigation
                            // stack is not changed.
                            NavigationViewModel.getOrCreate(visibleItemId, stateMap).postValue(new OneShot<>(validateUrl));
                        } else {
                            String uriStr2 = data.toString();
                            // These checks pass true and so ignore case. Because openExplicitly
                            // ends the condition, every non-validation link arriving through
                            // onCreate takes this branch and never reaches the host check below.
                            if (StringsKt.contains(uriStr2, EmailPatterns.EMAIL_TRACK_PREFIX, true) || StringsKt.contains(data.toString(), EmailPatterns.EMAIL_ST_TRACK_PREFIX, true) || StringsKt.startsWith(data.toString(), "https://portal.example/account/email-auth?fentetec_auth_param", true) || StringsKt.startsWith(data.toString(), "https://portal.example/account/email-auth?ref", true) || openExplicitly) {
                                String uripath = data.toString();
                                List<NavigationModel> list = viewModel.navigationItemProducer.push();
                                Integer enterAnim = R.anim.slide_left_in;
                                Integer exitAnim = R.anim.slide_left_out;
                                OneShot event = new OneShot<>(new NavigationDirections(list, enterAnim, exitAnim));
                                // setValue must run on the main thread and stores the directions
                                // at once, while the link further down is only queued by
                                // postValue.
                                viewModel.directionsLiveData.setValue(event);
                                Iterator<NavigationModel> it = list.iterator();
                                while (it.hasNext()) {
                                    NavigationModel item = it.next();
                                    viewModel.updateStackPosition(item);
                                }
                                LinkedHashMap stateMap = viewModel.itemActions;
                                // This id is read after push and the stack position updates, so it
                                // reflects the stack after this link was pushed.
                                String visibleItemId = viewModel.navigationItemProducer.getVisibleItemId().toString();
                                OneShot urlEvent = new OneShot<>(uripath);
                                NavigationViewModel.getOrCreate(visibleItemId, stateMap).postValue(urlEvent);
                            } else {
                                String host = data.getHost();
                                // hostMissing ends up true when the host is null or empty. Only a
                                // non-empty host is compared with the site host.
                                boolean hostMissing = true;
                                if (host != null) {
                                    hostMissing = host.length() == 0;
                                }
                                boolean isSiteHost = false;
                                if (!hostMissing) {
                                    String uriHost = data.getHost();
                                    Intrinsics.checkNotNull(uriHost);
                                    // checkNotNull holds here, because hostMissing is false only when
                                    // the host is non-null. The host comparison ignores case.
                                    isSiteHost = uriHost.equalsIgnoreCase(Uri.parse("https://portal.example").getHost());
                                }
                                // Example: a site link whose path is /news/1?a=b has the scheme
                                // and host prefix removed, so navigateForward receives
                                // {"action":"PUSH","pathname":"/news/1?a=b"}.
                                if (isSiteHost) {
                                    String deeplink = data.toString();
                                    JSONObject json = new JSONObject();
                                    json.put("action", "PUSH");
                                    json.put("pathname", StringsKt.removePrefix(StringsKt.removePrefix(deeplink, "https://staging.portal.example"), "https://portal.example"));
                                    String bridgeParams = json.toString();
                                    viewModel.navigateForward(bridgeParams);
                                    // The early return skips the assignment at the end of the
                                    // method, so lastIntentUri is set here as well.
                                    lastIntentUri = intent != null ? intent.getData() : null;
                                    return;
                                }
                                String dialogUrl = data.toString();
                                // Data with no host also ends up here, because isSiteHost stays
                                // false when hostMissing is true.
                                MutableLiveData dialogLive = viewModel.statusEventLiveData;
                                OneShot dialogEvent = new OneShot<>(new Pair<>(Boolean.FALSE, dialogUrl));
                                dialogLive.postValue(dialogEvent);
                            }
                        }
                    }
                }
            }
            // Every path except the site-host return reaches this line, ignored intents included,
            // so repeating the same link does nothing until onStop clears the field.
            lastIntentUri = intent != null ? intent.getData() : null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Writes the stored playback speed into the options panel label and the player control label.
     * At exactly 1.0 the panel shows the normal string and the control label is emptied; a speed
     * of 1.5 shows 1.5x in the panel and (1.5x) on the controls. Each label is skipped when its
     * binding is null.
     */
    public final void updateSpeedLabels() {
        // This is an exact float comparison, so only a stored value of exactly 1.0 counts as
        // normal speed.
        boolean normalSpeed = AppPreferences.getPlayerSpeed() == 1.0f;
        TextView speedText = null;
        if (normalSpeed) {
            ActivityMainBinding binding = playerBinding;
            TextView textSpeed = null;
            if (binding != null) {
                PlayerOptionsBinding speedContainer = binding.svPlayerOptions;
                if (speedContainer != null) {
                    textSpeed = speedContainer.tvAudioSpeedValue;
                }
            }
            if (textSpeed != null) {
                textSpeed.setText(getString(R.string.normal));
            }
            // Getting this value runs PlayerBindingFactory, which throws if any player control
            // view is missing from the layout.
            PlayerControlViewBinding playerBinding = (PlayerControlViewBinding) this.playerTitleBindingLazy.getValue();
            if (playerBinding != null) {
                speedText = playerBinding.tvAudioSpeed;
            }
            if (speedText != null) {
                speedText.setText("");
            }
        } else {
            ActivityMainBinding binding = playerBinding;
            TextView textSpeed = null;
            if (binding != null) {
                PlayerOptionsBinding speedContainer = binding.svPlayerOptions;
                if (speedContainer != null) {
                    textSpeed = speedContainer.tvAudioSpeedValue;
                }
            }
            if (textSpeed != null) {
                String speed = AppPreferences.getPlayerSpeed() + "x";
                textSpeed.setText(speed);
            }
            PlayerControlViewBinding playerBinding = (PlayerControlViewBinding) this.playerTitleBindingLazy.getValue();
            if (playerBinding != null) {
                speedText = playerBinding.tvAudioSpeed;
            }
            if (speedText != null) {
                String title = "(" + AppPreferences.getPlayerSpeed() + "x)";
                speedText.setText(title);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, so the splash screen is in place before the activity
        // itself is created.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        String nightMode = AppPreferences.darkModeEnabled;
        // String switch on the stored theme: the system's, night or day mode. Any other value
        // leaves the default night mode unchanged.
        switch (nightMode.hashCode()) {
            case -491939496:
                // The equals check stops a different string that shares a case's hash from
                // changing the mode.
                if (nightMode.equals("themeSystem")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                break;
            case 16895199:
                if (nightMode.equals("themeDark")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
            case 531367117:
                if (nightMode.equals("themeLight")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
        }
        this.billingManager = BillingManager.Companion.getInstance();
        // The billing manager is a lifecycle observer, so from here on it receives this activity's
        // lifecycle events.
        this.getLifecycle().addObserver(this.billingManager);
        boolean hasWebView = false;
        // A WebView counts as present only when a current provider package is found; an exception
        // is reported and treated as absent.
        try {
            if (WebViewCompat.getCurrentWebViewPackage(this) != null) {
                hasWebView = true;
            }
        } catch (Exception e) {
            FileLogging.reportException(e, false);
        }
        if (!hasWebView) {
            FileLogging.logMessage("WebView is not available");

            View errorView = getLayoutInflater().inflate(R.layout.activity_main_error, null, false);
            // btnInstall is required: a layout without it throws a NullPointerException that names
            // the id.
            Button button = (Button) ViewFinder.findChildViewById(errorView, R.id.btnInstall);
            if (button == null) {
                String resourceName = errorView.getResources().getResourceName(R.id.btnInstall);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            this.setContentView(errorView);

            // This is an ACTION_VIEW intent for the WebView store page, which the button's
            // listener receives.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
            if (AndroidUtilsKt.canResolveIntent(this, intent)) {
                button.setOnClickListener(new NotificationClickListener(2, this, intent));
            } else {
                // The button is hidden when nothing on the device can open the store link.
                button.setVisibility(View.GONE);
            }

            // Even on this screen the launch link is routed to the navigation model and recorded
            // in lastIntentUri.
            this.handleDeepLink(this.getIntent(), true);
            return;
        }

        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // missingId always holds the id currently being looked up. When a required view is absent,
        // control falls out of the nested ifs and the final throw names it; for example, a layout
        // without ivPlayerMenu throws with that id's resource name.
        int missingId = R.id.fragmentContainer;
        FrameLayout fragmentContainer = (FrameLayout) ViewFinder.findChildViewById(rootView, R.id.fragmentContainer);
        if (fragmentContainer != null) {
            missingId = R.id.ivPlayerMenu;
            ImageView ivPlayerMenu = (ImageView) ViewFinder.findChildViewById(rootView, R.id.ivPlayerMenu);
            if (ivPlayerMenu != null) {
                missingId = R.id.navHostFragment;
                if (ViewFinder.findChildViewById(rootView, R.id.navHostFragment) != null) {
                    missingId = R.id.playerContainer;
                    LinearLayout playerContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, R.id.playerContainer);
                    if (playerContainer != null) {
                        missingId = R.id.spcvPlayer;
                        PlayerControlView spcvPlayer = (PlayerControlView) ViewFinder.findChildViewById(rootView, R.id.spcvPlayer);
                        if (spcvPlayer != null) {
                            missingId = R.id.svPlayerOptions;
                            View optionsView = ViewFinder.findChildViewById(rootView, R.id.svPlayerOptions);
                            if (optionsView != null) {
                                // Children of the options panel are searched inside optionsView
                                // and tracked in optionsMissingId, so a missing one is reported
                                // through the panel's own resources.
                                int optionsMissingId = R.id.llPlayerMenu;
                                if (ViewFinder.findChildViewById(optionsView, R.id.llPlayerMenu) != null) {
                                    // The cast comes only after llPlayerMenu is found; it throws
                                    // ClassCastException if the options root is not a ScrollView.
                                    ScrollView optionsRoot = (ScrollView) optionsView;
                                    optionsMissingId = R.id.tvAudioSpeedMinus;
                                    TextView tvAudioSpeedMinus = (TextView) ViewFinder.findChildViewById(optionsView, R.id.tvAudioSpeedMinus);
                                    if (tvAudioSpeedMinus != null) {
                                        optionsMissingId = R.id.tvAudioSpeedPlus;
                                        TextView tvAudioSpeedPlus = (TextView) ViewFinder.findChildViewById(optionsView, R.id.tvAudioSpeedPlus);
                                        if (tvAudioSpeedPlus != null) {
                                            optionsMissingId = R.id.tvAudioSpeedValue;
                                            TextView tvAudioSpeedValue = (TextView) ViewFinder.findChildViewById(optionsView, R.id.tvAudioSpeedValue);
                                            if (tvAudioSpeedValue != null) {
                                                optionsMissingId = R.id.tvClosePlayer;
                                                TextView tvClosePlayer = (TextView) ViewFinder.findChildViewById(optionsView, R.id.tvClosePlayer);
                                                if (tvClosePlayer != null) {
                                                    optionsMissingId = R.id.tvClosePlayerSettings;
                                                    TextView tvClosePlayerSettings = (TextView) ViewFinder.findChildViewById(optionsView, R.id.tvClosePlayerSettings);
                                                    if (tvClosePlayerSettings != null) {
                                                        optionsMissingId = R.id.tvDownloadMedia;
                                                        TextView tvDownloadMedia = (TextView) ViewFinder.findChildViewById(optionsView, R.id.tvDownloadMedia);
                                                        if (tvDownloadMedia != null) {
                                                            PlayerOptionsBinding playerOptions = new PlayerOptionsBinding(optionsRoot, tvAudioSpeedMinus, tvAudioSpeedPlus, tvAudioSpeedValue, tvClosePlayer, tvClosePlayerSettings, tvDownloadMedia);
                                                            this.playerBinding = new ActivityMainBinding((LinearLayout) rootView, fragmentContainer, ivPlayerMenu, playerContainer, spcvPlayer, playerOptions);
                                                            // The callback starts disabled and is enabled below
                                                            // only when the current stack holds more than one
                                                            // entry, so a back press on a single page falls
                                                            // through to other handlers or the default handling.
                                                            BackPressedCallback backCallback = new BackPressedCallback(getNavigationViewModel());
                                                            OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
                                                            onBackPressedDispatcher.addCallback(backCallback);

                                                            ActivityMainBinding binding = this.playerBinding;
                                                            if (binding != null) {
                                                                setContentView(binding.rootView);
                                                                // Getting these values builds the transitions and
                                                                // their animators, and the animator factories read
                                                                // playerBinding, so it must already be assigned at
                                                                // this point.
                                                                binding.rootView.setLayoutTransition((LayoutTransition) this.controlsTransitionLazy.getValue());
                                                                binding.fragmentContainer.setLayoutTransition((LayoutTransition) this.menuTransitionLazy.getValue());
                                                                // Runs after playerBinding is assigned, so
                                                                // PlayerBindingFactory finds the binding instead of
                                                                // returning null.
                                                                this.updateSpeedLabels();

                                                                ActivityMainBinding menuBinding = this.playerBinding;
                                                                if (menuBinding != null) {
                                                                    PlayerOptionsBinding options = menuBinding.svPlayerOptions;
                                                                    if (options != null) {
                                                                        View menuClose = options.tvClosePlayer;
                                                                        if (menuClose != null) {
                                                                            menuClose.setOnClickListener(new ButtonClickListener(this, 7));
                                                                        }
                                                                    }
                                                                }

                                                                menuBinding = this.playerBinding;
                                                                if (menuBinding != null) {
                                                                    PlayerOptionsBinding options = menuBinding.svPlayerOptions;
                                                                    if (options != null) {
                                                                        View menuClose = options.tvClosePlayerSettings;
                                                                        if (menuClose != null) {
                                                                            menuClose.setOnClickListener(new MainClickListener(this, 0));
                                                                        }
                                                                    }
                                                                }

                                                                // Both observers are tied to this activity's
                                                                // lifecycle: LiveData delivers to them only while
                                                                // the activity is started and drops them when it is
                                                                // destroyed.
                                                                VisibilityObserver progressObserver = new VisibilityObserver(this, binding);
                                                                getPlayerViewModel().progressVisibility.observe(this, new ObserverAdapter(progressObserver));
                                                                TitleObserver titleObserver = new TitleObserver(this);
                                                                getPlayerViewModel().titleText.observe(this, new ObserverAdapter(titleObserver));

                                                                binding.ivPlayerMenu.setOnClickListener(new MenuClickListener(this, 10));

                                                                menuBinding = this.playerBinding;
                                                                if (menuBinding != null) {
                                                                    PlayerOptionsBinding options = menuBinding.svPlayerOptions;
                                                                    if (options != null) {
                                                                        View menuPlus = options.tvAudioSpeedPlus;
                                                                        if (menuPlus != null) {
                                                                            menuPlus.setOnClickListener(new NotificationClickListener(3, this, binding));
                                                                        }
                                                                    }
                                                                }

                                                                menuBinding = this.playerBinding;
                                                                if (menuBinding != null) {
                                                                    PlayerOptionsBinding options = menuBinding.svPlayerOptions;
                                                                    if (options != null) {
                                                                        View menuMinus = options.tvAudioSpeedMinus;
                                                                        if (menuMinus != null) {
                                                                            menuMinus.setOnClickListener(new MainActivityClickListener(2, this, binding));
                                                                        }
                                                                    }
                                                                }

                                                                menuBinding = this.playerBinding;
                                                                if (menuBinding != null) {
                                                                    PlayerOptionsBinding options = menuBinding.svPlayerOptions;
                                                                    if (options != null) {
                                                                        View menuDownload = options.tvDownloadMedia;
                                                                        if (menuDownload != null) {
                                                                            menuDownload.setOnClickListener(new MainClickListener(this, 1));
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            BackPressObserver backObserver = new BackPressObserver(this);
                                                            getNavigationViewModel().exitEvent.observe(this, new ObserverAdapter(backObserver));
                                                            LinkOpener dialogObserver = new LinkOpener(this);
                                                            getNavigationViewModel().statusEvent.observe(this, new ObserverAdapter(dialogObserver));
                                                            NavigationStack stackInfo = getNavigationViewModel().navigationItemProducer;
                                                            List<UUID> currentStack = stackInfo.multiStack.get(stackInfo.currentStackId);
                                                            // Example: a current stack of two UUIDs enables back
                                                            // handling, while a stack of one, or no stack for
                                                            // currentStackId, leaves it disabled.
                                                            backCallback.setEnabled(currentStack != null && currentStack.size() > 1);
                                                            FragmentNavigator stackObserver = new FragmentNavigator(backCallback, this);
                                                            // This observer is registered before handleDeepLink
                                                            // runs, so directions set by the launch link reach
                                                            // it once the activity starts.
                                                            getNavigationViewModel().directions.observe(this, new ObserverAdapter(stackObserver));
                                                            this.handleDeepLink(this.getIntent(), true);
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                String optionsResourceName = optionsView.getResources().getResourceName(optionsMissingId);
                                throw new NullPointerException("Missing required view with ID: ".concat(optionsResourceName));
                            }
                        }
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With false, a new intent is pushed only when it is a tracking or auth link; otherwise
        // the host decides the case.
        this.handleDeepLink(intent, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onRestartApplicationEvent(HostnameChangedEvent event) {
        // Runs on the main thread, and only while the activity is registered between onStart and
        // onStop. Finishing and starting a new MainActivity rebuilds the activity with fresh
        // lazies and view models.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so hostname events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this);
        // The result is kept so onStop unbinds only after a successful bind, since unbindService
        // throws for an unbound connection.
        serviceBound = this.bindService((Intent) this.serviceIntentLazy.getValue(), (PlayerServiceConnection) this.serviceConnectionLazy.getValue(), Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (velocityTracker != null) {
            // Recycled because VelocityTracker instances come from a shared pool; nulling the
            // field makes the next ACTION_DOWN obtain a new one.
            velocityTracker.recycle();
        }
        velocityTracker = null;
        if (serviceBound) {
            serviceBound = false;
            // onStart and onStop both take the connection from serviceConnectionLazy, so the
            // unbind uses the same connection that was bound.
            unbindService((PlayerServiceConnection) serviceConnectionLazy.getValue());
        }
        // Cleared so that coming back with the same link handles it again.
        lastIntentUri = null;
        super.onStop();
    }

    @Override
    public final Function4<String, String, String, String, Unit> provideSettings() {
        // Returns the menuHelperLazy value, a ShowFileDialog for this activity, cast to the
        // four-string Function4 type that provideSettings declares.
        return (Function4) this.menuHelperLazy.getValue();
    }

    /** Speed buttons: the player view model (and its media connection) exists before the change. */
    public final void onSpeedButtonClicked() {
        getPlayerViewModel();
    }

    public final NavigationViewModel getNavigationViewModel() {
        return (NavigationViewModel) this.navigationViewModelLazy.getValue();
    }

    public final PlayerViewModel getPlayerViewModel() {
        return (PlayerViewModel) this.playerViewModelLazy.getValue();
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Created disabled. Once onCreate enables it, back presses go to navigateBack on the
     * navigation model instead of the default handling.
     */
    public static final class BackPressedCallback extends OnBackPressedCallback {
        public final NavigationViewModel viewModel;

        public BackPressedCallback(NavigationViewModel vm) {
            super(false);
            this.viewModel = vm;
        }

        @Override
        public final void handleOnBackPressed() {
            this.viewModel.navigateBack();
        }
    }

    @Override
    @SuppressLint("Recycle")
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return super.dispatchTouchEvent(ev);
        }

        // pointerCount includes every pointer in this event, so the four-finger check below needs
        // all four fingers down during the move.
        int pointerCount = ev.getPointerCount();
        int action = ev.getActionMasked();

        switch (action) {
            // Resets the trigger flag and reuses or obtains a tracker.
            case MotionEvent.ACTION_DOWN: {
                VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    // clear discards the previous gesture's movements, so velocity is computed
                    // from this gesture only.
                    velocityTracker.clear();
                }
                swipeTriggered = false;

                VelocityTracker velocityTracker2 = this.velocityTracker;
                VelocityTracker tracker;
                if (velocityTracker2 == null) {
                    tracker = VelocityTracker.obtain();
                } else {
                    tracker = velocityTracker2;
                }
                this.velocityTracker = tracker;

                if (tracker != null) {
                    tracker.addMovement(ev);
                }

                return super.dispatchTouchEvent(ev);
            }

            // Showing a DialogFragment after state is saved throws IllegalStateException. In that
            // case the flag stays set, so a later release shows the dialog.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (swipeTriggered) {
                    if (getSupportFragmentManager().isStateSaved()) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // Cleared before the dialog is shown, so a further release does not open a
                    // second dialog.
                    swipeTriggered = false;


                    new UrlSettingsDialog().show(
                        getSupportFragmentManager(),
                        UrlSettingsDialog.class.getSimpleName()
                    );
                }
                return super.dispatchTouchEvent(ev);
            }

            // Once triggered, every further move is consumed until release.
            case MotionEvent.ACTION_MOVE: {
                if (swipeTriggered) {
                    return true;
                }

                // A four-finger move opens the URL settings dialog once the pointer is released.
                if (pointerCount == 4) {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                        // Units of 4000 give velocity in pixels per 4000 ms, four times the
                        // per-second value. A y velocity above -80000 in these units, that is
                        // above -20000 pixels per second, sets the flag.
                        velocityTracker.computeCurrentVelocity(4000);

                        // For a move event getActionIndex is 0, so this reads the velocity of the
                        // pointer at index 0.
                        int pointerId = ev.getPointerId(ev.getActionIndex());
                        float yVelocity = velocityTracker.getYVelocity(pointerId);

                        if (Float.compare(yVelocity, -80000) > 0) {
                            swipeTriggered = true;
                        }
                    }
                    // Four-finger moves are consumed whether or not the flag was set, so they
                    // never reach the child views.
                    return true;
                }

                return super.dispatchTouchEvent(ev);
            }

            default: {
                return super.dispatchTouchEvent(ev);
            }
        }
    }

    /**
     * Builds the binding for the audio speed and media title labels inside the player controls.
     * Every exo_* control must also be present, although only the two labels are kept. The id
     * being checked is tracked so the first missing one is named in the NullPointerException, and
     * the factory returns null when playerBinding is not yet set.
     */
    public final class PlayerBindingFactory extends Lambda implements Function0 {
        public PlayerBindingFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ActivityMainBinding binding = MainActivity.this.playerBinding;
            if (binding != null) {
                View rootView = binding.rootView;
                int id = R.id.exo_duration;
                if (ViewFinder.findChildViewById(rootView, R.id.exo_duration) != null) {
                    id = R.id.exo_next;
                    if (ViewFinder.findChildViewById(rootView, R.id.exo_next) != null) {
                        id = R.id.exo_pause;
                        if (ViewFinder.findChildViewById(rootView, R.id.exo_pause) != null) {
                            id = R.id.exo_play;
                            if (ViewFinder.findChildViewById(rootView, R.id.exo_play) != null) {
                                id = R.id.exo_position;
                                if (ViewFinder.findChildViewById(rootView, R.id.exo_position) != null) {
                                    id = R.id.exo_prev;
                                    if (ViewFinder.findChildViewById(rootView, R.id.exo_prev) != null) {
                                        id = R.id.exo_progress;
                                        if (ViewFinder.findChildViewById(rootView, R.id.exo_progress) != null) {
                                            id = R.id.exo_repeat_toggle;
                                            if (ViewFinder.findChildViewById(rootView, R.id.exo_repeat_toggle) != null) {
                                                id = R.id.exo_rew;
                                                if (ViewFinder.findChildViewById(rootView, R.id.exo_rew) != null) {
                                                    id = R.id.exo_shuffle;
                                                    if (ViewFinder.findChildViewById(rootView, R.id.exo_shuffle) != null) {
                                                        id = R.id.exo_vr;
                                                        if (ViewFinder.findChildViewById(rootView, R.id.exo_vr) != null) {
                                                            id = R.id.tvAudioSpeed;
                                                            TextView audioSpeed = (TextView) ViewFinder.findChildViewById(rootView, R.id.tvAudioSpeed);
                                                            if (audioSpeed != null) {
                                                                id = R.id.tvMediaTitle;
                                                                TextView mediaTitle = (TextView) ViewFinder.findChildViewById(rootView, R.id.tvMediaTitle);
                                                                if (mediaTitle != null) {
                                                                    return new PlayerControlViewBinding(audioSpeed, mediaTitle);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                String resourceName = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }

            return null;
        }
    }

    /**
     * Supplies PlayerViewModel.Factory and creates the process-wide MediaSessionConnection once,
     * using double-checked locking on MediaSessionConnection.LOCK.
     */
    public final class PlaybackServiceConnectionFactory extends Lambda implements Function0 {
        public PlaybackServiceConnectionFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Context context = MainActivity.this;
            MainActivity activity = MainActivity.this;
            ComponentName componentName = new ComponentName(
                activity,
                MediaPlaybackService.class
            );
            MediaSessionConnection connection = MediaSessionConnection.instance;
            if (connection == null) {
                synchronized (MediaSessionConnection.LOCK) {
                    connection = MediaSessionConnection.instance;
                    if (connection == null) {
                        // The application context keeps the shared connection from holding on to
                        // this activity.
                        Context appContext = context.getApplicationContext();
                        connection = new MediaSessionConnection(appContext, componentName);
                        MediaSessionConnection.instance = connection;
                    }
                }
            }
            // A new Factory is created on each call, but all of them share the one connection.
            return new PlayerViewModel.Factory(connection);
        }
    }

    /**
     * Builds the MediaPlaybackService intent that onStart passes to bindService.
     */
    public final class PlaybackServiceIntentFactory extends Lambda implements Function0 {
        public PlaybackServiceIntentFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new Intent(
                MainActivity.this,
                MediaPlaybackService.class
            );
        }
    }

    /**
     * Builds the PlayerServiceConnection that onStart binds and onStop unbinds.
     */
    public final class BillingServiceConnectionFactory extends Lambda implements Function0 {
        public BillingServiceConnectionFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new PlayerServiceConnection(
                MainActivity.this
            );
        }
    }

    public final class ActivityHelperFactory extends Lambda implements Function0 {
        public ActivityHelperFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new ShowFileDialog(MainActivity.this);
        }
    }

    /**
     * Moves the options panel's translationY from its current value to 2000 over 300 ms, speeding
     * up. It is stored as hideMenuAnimatorLazy and used for DISAPPEARING, and its target is null
     * when playerBinding is not set.
     */
    public final class ShowMenuAnimatorFactory extends Lambda implements Function0 {
        public ShowMenuAnimatorFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ActivityMainBinding binding = MainActivity.this.playerBinding;
            ScrollView view = null;
            if (binding != null) {
                PlayerOptionsBinding speedBinding = binding.svPlayerOptions;
                if (speedBinding != null) {
                    view = speedBinding.rootView;
                }
            }
            float[] values = new float[]{2000.0f};
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", values);
            animator.setDuration(300L);
            animator.setInterpolator(new AccelerateInterpolator());
            return animator;
        }
    }

    /**
     * Brings the options panel back to translationY 0 over 300 ms, slowing down. It is stored as
     * showMenuAnimatorLazy and used for APPEARING.
     */
    public final class HideMenuAnimatorFactory extends Lambda implements Function0 {
        public HideMenuAnimatorFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ActivityMainBinding binding = MainActivity.this.playerBinding;
            ScrollView view = null;
            if (binding != null) {
                PlayerOptionsBinding speedBinding = binding.svPlayerOptions;
                if (speedBinding != null) {
                    view = speedBinding.rootView;
                }
            }
            float[] values = new float[]{0.0f};
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", values);
            animator.setDuration(300L);
            animator.setInterpolator(new DecelerateInterpolator());
            return animator;
        }
    }

    public final class MenuTransitionFactory extends Lambda implements Function0 {
        public MenuTransitionFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // Reads both menu animators, whose factories read playerBinding, so the binding must
            // be set before the first getValue.
            LayoutTransition layoutTransition = new LayoutTransition();
            MainActivity activity = MainActivity.this;
            ObjectAnimator animator = (ObjectAnimator) activity.showMenuAnimatorLazy.getValue();
            // An appearing panel slides back to 0; a disappearing one slides to 2000.
            layoutTransition.setAnimator(LayoutTransition.APPEARING, animator);
            animator = (ObjectAnimator) activity.hideMenuAnimatorLazy.getValue();
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animator);
            return layoutTransition;
        }
    }

    /**
     * Moves the player container's translationY to 1000 over 300 ms, speeding up. It is stored as
     * hideControlsAnimatorLazy and used for DISAPPEARING.
     */
    public final class ShowControlsAnimatorFactory extends Lambda implements Function0 {
        public ShowControlsAnimatorFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ActivityMainBinding binding = MainActivity.this.playerBinding;
            View view = null;
            if (binding != null) {
                view = binding.playerContainer;
            }
            float[] values = new float[]{1000.0f};
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", values);
            animator.setDuration(300L);
            animator.setInterpolator(new AccelerateInterpolator());
            return animator;
        }
    }

    /**
     * Returns the player container to translationY 0 over 300 ms, slowing down. It is stored as
     * showControlsAnimatorLazy and used for APPEARING.
     */
    public final class HideControlsAnimatorFactory extends Lambda implements Function0 {
        public HideControlsAnimatorFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ActivityMainBinding binding = MainActivity.this.playerBinding;
            View view = null;
            if (binding != null) {
                view = binding.playerContainer;
            }
            float[] values = new float[]{0.0f};
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", values);
            animator.setDuration(300L);
            animator.setInterpolator(new DecelerateInterpolator());
            return animator;
        }
    }

    public final class ControlsTransitionFactory extends Lambda implements Function0 {
        public ControlsTransitionFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // Like the menu transition, this reads animators that depend on playerBinding, which
            // onCreate sets before applying the transition to the root view.
            LayoutTransition layoutTransition = new LayoutTransition();
            MainActivity activity = MainActivity.this;
            ObjectAnimator animator = (ObjectAnimator) activity.showControlsAnimatorLazy.getValue();
            // Appearing controls return to 0, disappearing ones slide to 1000.
            layoutTransition.setAnimator(LayoutTransition.APPEARING, animator);
            animator = (ObjectAnimator) activity.hideControlsAnimatorLazy.getValue();
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animator);
            return layoutTransition;
        }
    }
}
