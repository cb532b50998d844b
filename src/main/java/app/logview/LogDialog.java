/*
 * Shows the app's log file in a bottom sheet. onCreateView inflates the layout and builds the
 * binding. onViewCreated wires a RecyclerView, starts a reader thread on the log file and observes
 * the view model's line list, and onDestroyView drops the binding. The view model is resolved
 * lazily through small function objects that all read one lazily computed owner, which is this
 * fragment, so it lives in the fragment's own ViewModelStore. Each new line list reaches the
 * adapter through ObserverWrapper and LogsUpdater, and the sheet is forced back to expanded
 * whenever the user starts dragging it.
 */
package app.logview;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.DialogLogger;

import app.ui.click.ActionClickListener;
import app.ui.click.FragmentActionClickListener;
import databinding.LogViewBinding;

import java.io.File;
import java.util.List;

import kotlin.Function;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import tasks.LogFileReader;
import views.ViewFinder;

public final class LogDialog extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime;
     * onViewCreated checks it before each use.
     */
    public LogViewBinding binding;
    /**
     * The value is created on the first getValue, in onViewCreated; later calls return the same
     * LogViewModel from the fragment's store.
     */
    public final Lazy viewModel;

    public LogDialog() {
        FragmentProvider provider = new FragmentProvider(this);
        // NONE adds no locking, so this lazy must only be read from one thread; the fragment
        // callbacks that read it run on the main thread.
        Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OwnerProvider(provider));
        // Store, creation extras and factory all come from the same owner, so the model is scoped
        // to this fragment and not to its activity.
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LogViewModel.class), new ViewModelStoreGetter(owner),
                new CreationExtrasGetter(owner), new FactoryGetter(this, owner));
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle).
     */
    @Override
    public final View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        getLifecycle().addObserver(new DialogLogger(LogDialog.class));
        View view = inflater.inflate(R.layout.dialog_log_view, container, false);
        // Tracks the view that is looked up, for the error message below.
        int missingId = R.id.btnClose;
        // Before each lookup missingId is moved to the id being sought, so if btnClose is found
        // but btnSendLog is not, the thrown message names btnSendLog.
        Button btnClose = (Button) ViewFinder.findChildViewById(view, R.id.btnClose);
        if (btnClose != null) {
            missingId = R.id.btnSendLog;
            Button btnSendLog = (Button) ViewFinder.findChildViewById(view, R.id.btnSendLog);
            if (btnSendLog != null) {
                missingId = R.id.rvLogs;
                RecyclerView rvLogs = (RecyclerView) ViewFinder.findChildViewById(view, R.id.rvLogs);
                if (rvLogs != null) {
                    // The layout's root must be a RelativeLayout, or this cast throws
                    // ClassCastException.
                    RelativeLayout root = (RelativeLayout) view;
                    binding = new LogViewBinding(root, btnClose, btnSendLog, rvLogs);
                    return root;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        // Any missing child aborts view creation, so a binding is only built when all three views
        // exist.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        // Clearing the binding before super means the fragment no longer refers to widgets of a
        // destroyed view.
        binding = null;
        super.onDestroyView();
    }

    /**
     * @see Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // The setup waits for a layout pass, and the listener removes itself first so it runs once
        // even though global layout fires repeatedly.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public final void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Dialog dialog = getDialog();
                    // Throws NullPointerException if no dialog is attached to the fragment.
                    Intrinsics.checkNotNull(dialog);
                    // design_bottom_sheet is the Material container view that carries the
                    // BottomSheetBehavior.
                    Object findViewById = dialog.findViewById(R.id.design_bottom_sheet);

                    // from throws IllegalArgumentException if the view's layout params do not hold
                    // a BottomSheetBehavior.
                    final BottomSheetBehavior behavior = BottomSheetBehavior.from(
                            (ViewGroup) findViewById);
                    Intrinsics.checkNotNullExpressionValue(behavior, "from(dialogView)");

                    // Keep the sheet expanded when the user starts dragging it.
                    behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override public void onStateChanged(
                            View bottomSheet,
                            int newState
                        ) {
                            // A drag is turned straight into the expanded state, so the sheet
                            // cannot be pulled down by hand; the other states pass through
                            // unchanged.
                            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                        // Slide progress is not used.
                        @Override public void onSlide(View bottomSheet, float slideOffset) {
                        }
                    });
                } // onGlobalLayout
            }
        );

        // A new adapter is made on each view creation and stays empty until the LiveData delivers
        // a list.
        final LogAdapter adapter = new LogAdapter();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        if (binding != null) {
            final RecyclerView recyclerView = binding.rvLogs;
            if (recyclerView != null) {
                // Marks the list's own size as independent of its contents, so content changes
                // don't make RecyclerView relayout itself.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
        }

        LogViewModel vm = (LogViewModel) viewModel.getValue();

        // The first entry is the primary external storage location for app-specific files.
        File[] outFiles = ContextCompat.getExternalFilesDirs(requireContext(), null);
        File outLog = new File(outFiles[0], "exampleapp/logs/ea_log_0.txt");
        // A new reader thread starts on every onViewCreated and is given both the log file and the
        // view model.
        new Thread(new LogFileReader(outLog, vm)).start();

        LiveData<List<String>> logs = vm.logs;
        // Tied to the view's lifecycle owner, so the observer is removed when the view is
        // destroyed; LiveData calls it on the main thread.
        logs.observe(getViewLifecycleOwner(), new ObserverWrapper(new LogsUpdater(adapter)));

        if (binding != null) {
            Button btnSendLog = binding.btnSendLog;
            if (btnSendLog != null) {
                // The send action receives the same file that the reader thread reads.
                btnSendLog.setOnClickListener(new ActionClickListener(1, outLog, this));
            }
        }
        if (binding != null) {
            Button btnClose = binding.btnClose;
            if (btnClose != null) {
                btnClose.setOnClickListener(new FragmentActionClickListener(this, 8));
            }
        }
    }

    /**
     * Kept in the fragment's store across configuration changes; logs starts with no value, so the
     * observer first fires once something sets it.
     */
    public static final class LogViewModel extends ViewModel {
        public final MutableLiveData<List<String>> logs;

        public LogViewModel() {
            this.logs = new MutableLiveData<>();
        }
    }

    private static final class LogsUpdater extends Lambda implements Function1 {
        private final LogAdapter adapter;

        LogsUpdater(LogAdapter adapter) {
            super(1);
            this.adapter = adapter;
        }

        /**
         * Replaces every row with the delivered list: a list of 3 lines arriving after 10 leaves
         * exactly 3 rows; the null check throws if a null list is posted.
         */
        @Override public final Object invoke(final Object o) {
            List lines = (List) o;

            LogAdapter logAdapter = adapter;
            Intrinsics.checkNotNullExpressionValue(lines, "it");
            logAdapter.items.clear();
            logAdapter.items.addAll(lines);
            // The change is not diffed, so every row is rebound.
            logAdapter.notifyDataSetChanged();

            return Unit.INSTANCE;
        }
    }

    /**
     * Adapts LogsUpdater to LiveData's Observer; equality and hash follow the wrapped delegate, so
     * two wrappers around the same updater compare equal.
     */
    private static final class ObserverWrapper implements Observer, FunctionAdapter {

        private final Function1 updater;

        ObserverWrapper(LogsUpdater updater) {
            this.updater = updater;
        }

        public final Function<?> getFunctionDelegate() {
            return updater;
        }

        public final boolean equals(Object other) {
            // Matches only objects that are both an Observer and a FunctionAdapter and wrap an equal delegate.
            return !(other instanceof Observer) || !(other instanceof FunctionAdapter) ? false :
                    Intrinsics.areEqual(updater, ((FunctionAdapter) other).getFunctionDelegate());
        }

        public final int hashCode() {
            return updater.hashCode();
        }

        public final void onChanged(Object value) {
            updater.invoke(value);
        }
    }

    /**
     * The first link of the owner chain: it returns the fragment passed in, here the LogDialog
     * itself.
     */
    private static final class FragmentProvider extends Lambda implements Function0 {
        final Fragment f;

        FragmentProvider(Fragment fragment) {
            super(0);
            f = fragment;
        }

        public final Object invoke() {
            return f;
        }
    }

    private static final class OwnerProvider extends Lambda implements Function0 {

        private final Function0 provider;

        OwnerProvider(FragmentProvider provider) {
            super(0);
            this.provider = provider;
        }

        public final Object invoke() {
            // The fragment must implement ViewModelStoreOwner, or this cast throws.
            return (ViewModelStoreOwner) provider.invoke();
        }
    }

    /**
     * Invoking it forces the owner lazy and reads that owner's ViewModelStore.
     */
    private static final class ViewModelStoreGetter extends Lambda implements Function0 {
        private final Lazy owner;

        public final Object invoke() {
            ViewModelStore viewModelStore = ((ViewModelStoreOwner) owner.getValue()).getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "owner.viewModelStore");
            return viewModelStore;
        }

        ViewModelStoreGetter(Lazy owner) {
            super(0);
            this.owner = owner;
        }
    }

    private static final class CreationExtrasGetter extends Lambda implements Function0 {
        private final Lazy owner;

        public final Object invoke() {
            ViewModelStoreOwner value = (ViewModelStoreOwner) owner.getValue();

            // An owner without default-factory support yields no extras.
            HasDefaultViewModelProviderFactory hasDefaults = value instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) value : null;
            CreationExtras extras = hasDefaults != null ? hasDefaults.getDefaultViewModelCreationExtras() : null;
            // Uses CreationExtras.Empty when the owner supplies no default extras.
            return extras == null ? CreationExtras.Empty.INSTANCE : extras;
        }

        CreationExtrasGetter(final Lazy owner) {
            super(0);
            this.owner = owner;
        }
    }

    private static final class FactoryGetter extends Lambda implements Function0 {
        private final Fragment fragment;
        private final Lazy owner;

        public final Object invoke() {
            ViewModelStoreOwner value = (ViewModelStoreOwner) owner.getValue();

            HasDefaultViewModelProviderFactory hasDefaults = value instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) value : null;
            ViewModelProvider.Factory factory = hasDefaults != null ? hasDefaults.getDefaultViewModelProviderFactory() : null;
            // Falls back to the fragment's own default factory when the owner offers none; since
            // the owner here is the fragment, both paths call the same method.
            if (factory == null) {
                factory = fragment.getDefaultViewModelProviderFactory();
            }

            // Throws if neither source supplied a factory.
            Intrinsics.checkNotNullExpressionValue(factory, "(owner as? HasDefaultVie\u2026tViewModelProviderFactory");
            return factory;
        }

        FactoryGetter(final Fragment fragment, final Lazy owner) {
            super(0);
            this.fragment = fragment;
            this.owner = owner;
        }
    }
}
