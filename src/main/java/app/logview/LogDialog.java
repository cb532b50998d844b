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
import androidx.lifecycle.LiveData;
import androidx.lifecycle.h_2;
import androidx.lifecycle.l0_2;
import androidx.lifecycle.n0_2;
import androidx.lifecycle.p0_2;
import androidx.lifecycle.r0_2;
import androidx.lifecycle.s0_2;
import androidx.lifecycle.w_2;
import androidx.lifecycle.x_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.DialogLogger;

import databinding.LogViewBinding;

import java.io.File;
import java.util.List;

import kd.f;

import xd.g_2;
import xd.l_2;
import xd.m_2;
import xd.v_2;

/**
 * Bottom-sheet dialog that lists lines read from a log file and offers send and close buttons.
 */
public final class LogDialog extends com.google.android.material.bottomsheet.c_2 {

    public static final int DEFAULT_TYPE = 0x00;
    public LogViewBinding binding;
    public final n0_2 viewModel;

    /**
     * The fragment itself is the owner; the store, extras and factory getters all read that one
     * owner.
     */
    public LogDialog() {
        FragmentProvider provider = new FragmentProvider(this);
        f owner = k7.a_2.P(3, new OwnerProvider(provider));
        viewModel = ac.b_2.J(this, v_2.a(LogViewModel.class), new ViewModelStoreGetter(owner),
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
        l_2.f(inflater, "inflater");

        getLifecycle().a(new DialogLogger(LogDialog.class));
        View view = inflater.inflate(R.layout.dialog_log_view, container, false);
        // Tracks the view that is looked up, for the error message below.
        int missingId = R.id.btnClose;
        Button btnClose = (Button) k7.a_2.D(view, R.id.btnClose);
        if (btnClose != null) {
            // missingId is updated before each lookup, so the exception names the first view not
            // found.
            missingId = R.id.btnSendLog;
            Button btnSendLog = (Button) k7.a_2.D(view, R.id.btnSendLog);
            if (btnSendLog != null) {
                missingId = R.id.rvLogs;
                RecyclerView rvLogs = (RecyclerView) k7.a_2.D(view, R.id.rvLogs);
                if (rvLogs != null) {
                    // The layout root must be a RelativeLayout, or this cast throws.
                    RelativeLayout root = (RelativeLayout) view;
                    binding = new LogViewBinding(root, btnClose, btnSendLog, rvLogs);
                    return root;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        // Reached only when a required child is absent; the message carries the resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super so the destroyed view hierarchy is not held; later code checks
        // binding for null.
        binding = null;
        super.onDestroyView();
    }

    /**
     * @see Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        l_2.f(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // Deferred to the first global layout so the sheet container exists; the listener removes
        // itself and runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public final void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Dialog dialog = getDialog();
                    l_2.c(dialog);
                    Object findViewById = dialog.findViewById(R.id.design_bottom_sheet);

                    final BottomSheetBehavior behavior = BottomSheetBehavior.x(
                            (ViewGroup) findViewById);
                    l_2.e(behavior, "from(dialogView)");

                    // Keep the sheet expanded when the user starts dragging it.
                    behavior.s(new BottomSheetBehavior.c_2() {
                        @Override public void c(
                            View bottomSheet,
                            int newState
                        ) {
                            // 1: dragging
                            if (newState == 1) {
                                // 3: expanded
                                behavior.D(3);
                            }
                        }

                        // Slide offsets are ignored; only state changes matter.
                        @Override public void b(View bottomSheet) {
                        }
                    });
                } // onGlobalLayout
            }
        );

        final LogAdapter adapter = new LogAdapter();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        if (binding != null) {
            final RecyclerView recyclerView = binding.rvLogs;
            if (recyclerView != null) {
                // Log content changes never resize the list itself.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
        }

        LogViewModel vm = (LogViewModel) viewModel.getValue();

        // Index 0 is the first returned directory; an empty array throws here.
        File[] outFiles = d0.a_2.b_2.b(requireContext(), null);
        File outLog = new File(outFiles[DEFAULT_TYPE], "exampleapp/logs/app_log_0.txt");
        // File reading runs on a new thread, off the main thread, each time the view is created.
        new Thread(new g.q(13, outLog, vm)).start();

        LiveData<List<String>> logs = vm.logs;
        // Each emission replaces the adapter's whole contents.
        logs.observe(this, new ObserverWrapper(new LogsUpdater(adapter)));

        if (binding != null) {
            Button btnSendLog = binding.btnSendLog;
            if (btnSendLog != null) {
                // Sends the same file that was read above.
                btnSendLog.setOnClickListener(new xb.c_2(1, outLog, this));
            }
        }
        if (binding != null) {
            Button btnClose = binding.btnClose;
            if (btnClose != null) {
                btnClose.setOnClickListener(new xb.d_2(this, 8));
            }
        }
    }

    /**
     * Holds no value until lines are posted, so the list starts empty.
     */
    public static final class LogViewModel extends l0_2 {
        public final w_2<List<String>> logs;

        public LogViewModel() {
            this.logs = new w_2<>();
        }
    }

    private static final class LogsUpdater extends m_2 implements wd.l_2 {
        private final LogAdapter adapter;

        LogsUpdater(LogAdapter adapter) {
            super(1);
            this.adapter = adapter;
        }

        @Override public final Object invoke(final Object o) {
            List lines = (List) o;

            LogAdapter logAdapter = adapter;
            l_2.e(lines, "it");
            // Clear, add, then notify; the full redraw is needed because no item ranges are
            // reported.
            logAdapter.items.clear();
            logAdapter.items.addAll(lines);
            logAdapter.notifyDataSetChanged();

            return kd.n_2.a;
        }
    }

    /**
     * Equality and hash delegate to the wrapped updater, so two wrappers of one updater count as
     * the same observer.
     */
    private static final class ObserverWrapper implements x_2, g_2 {

        private final wd.l_2 updater;

        ObserverWrapper(LogsUpdater updater) {
            this.updater = updater;
        }

        public final kd.c_2<?> getFunctionDelegate() {
            return updater;
        }

        public final boolean equals(Object other) {
            // Matches only objects that are both x_2 and g_2 and wrap an equal delegate.
            return !(other instanceof x_2) || !(other instanceof g_2) ? false :
                    l_2.a(updater, ((g_2) other).getFunctionDelegate());
        }

        public final int hashCode() {
            return updater.hashCode();
        }

        public final void onChanged(Object value) {
            updater.invoke(value);
        }
    }

    private static final class FragmentProvider extends m_2 implements wd.a_2 {
        final Fragment f;

        FragmentProvider(Fragment fragment) {
            super(0);
            f = fragment;
        }

        public final Object invoke() {
            return f;
        }
    }

    private static final class OwnerProvider extends m_2 implements wd.a_2 {

        private final wd.a_2 provider;

        OwnerProvider(FragmentProvider provider) {
            super(0);
            this.provider = provider;
        }

        public final Object invoke() {
            // The fragment must implement s0_2, or this cast throws.
            return (s0_2) provider.invoke();
        }
    }

    private static final class ViewModelStoreGetter extends m_2 implements wd.a_2 {
        private final f owner;

        public final Object invoke() {
            r0_2 viewModelStore = ((s0_2) owner.getValue()).getViewModelStore();
            l_2.e(viewModelStore, "owner.viewModelStore");
            return viewModelStore;
        }

        ViewModelStoreGetter(f owner) {
            super(0);
            this.owner = owner;
        }
    }

    private static final class CreationExtrasGetter extends m_2 implements wd.a_2 {
        private final f owner;

        public final Object invoke() {
            s0_2 value = (s0_2) owner.getValue();

            h_2 hasDefaults = value instanceof h_2 ? (h_2) value : null;
            e1.a_2 extras = hasDefaults != null ? hasDefaults.getDefaultViewModelCreationExtras() : null;
            // Uses e1.a_2.a_3.b when the owner supplies no default extras.
            return extras == null ? e1.a_2.a_3.b : extras;
        }

        CreationExtrasGetter(final f owner) {
            super(0);
            this.owner = owner;
        }
    }

    private static final class FactoryGetter extends m_2 implements wd.a_2 {
        private final Fragment fragment;
        private final f owner;

        public final Object invoke() {
            s0_2 value = (s0_2) owner.getValue();

            h_2 hasDefaults = value instanceof h_2 ? (h_2) value : null;
            p0_2.b_2 factory = hasDefaults != null ? hasDefaults.getDefaultViewModelProviderFactory() : null;
            if (factory == null) {
                // Falls back to the fragment's own default factory when the owner has none.
                factory = fragment.getDefaultViewModelProviderFactory();
            }

            l_2.e(factory, "(owner as? HasDefaultVie\u2026tViewModelProviderFactory");
            return factory;
        }

        FactoryGetter(final Fragment fragment, final f owner) {
            super(0);
            this.fragment = fragment;
            this.owner = owner;
        }
    }
}
