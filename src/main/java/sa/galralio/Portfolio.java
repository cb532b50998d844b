/*
 * A named portfolio that holds a list of symbols and fetches their data and prices through
 * SymbolDataManager. Both requests pass the de-duplicated slug list. The data request uses a fixed
 * TTL unless forced, and enables retries for paged requests. The price request cancels anything
 * pending on the instance's handler and passes results to an optional listener.
 */
package sa.galralio;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;

import sa.obtedex.IDataResponseEventListener;
import sa.welrolor.SymbolDataManager;

public class Portfolio extends PortfolioSummery {
    private ArrayList<Symbol> mSymbols;
    /**
     * Passed to the data manager as the TTL argument; a forced request passes 0 instead.
     */
    private static int TTL = 300;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so a Portfolio must be
     * created on a thread that has one.
     */
    private final Handler mPricesTimer;

    public Portfolio(String name, int id, ArrayList<Symbol> list) {
        super(name, id);
        mSymbols = list;
        mPricesTimer = new Handler();
    }

    public ArrayList<Symbol> getSymbols() {
        // Returns a copy, so callers cannot change the list held here.
        return new ArrayList<>(mSymbols);
    }

    public int getSymbolsCount() {
        return mSymbols.size();
    }

    public String[] getSlugs() {
        // Keeps the first-seen order and drops repeats: slugs aapl, msft, aapl give [aapl, msft].
        ArrayList<String> slugs = new ArrayList<>();
        for (Symbol symbol : mSymbols) {
            if (!slugs.contains(symbol.getSlug())) {
                slugs.add(symbol.getSlug());
            }
        }
        return slugs.toArray(new String[slugs.size()]);
    }

    public boolean isEmpty() {
        return mSymbols.isEmpty();
    }

    public boolean hasSymbol(String symbol) {
        for (Symbol sym : mSymbols) {
            // Matches the slug exactly and is case-sensitive.
            if (sym.getSlug().equals(symbol)) {
                return true;
            }
        }
        return false;
    }

    public void getData(Activity activity, IDataResponseEventListener eventListener, boolean force, int quantity, long maxTimestamp) {
        SymbolDataManager sm = new SymbolDataManager(activity, eventListener, quantity);
        // A positive maxTimestamp switches on the data manager's retry configuration with the
        // flags true and false.
        if (maxTimestamp > 0) sm.configRetries(true, false);
        sm.getValueWithKeysInArray(getSlugs(), force ? 0 : TTL, maxTimestamp);
    }

    public void getPrices(Activity activity, final IDataResponseEventListener eventListener) {
        // With no symbols the method returns without any request, so the listener receives neither
        // a response nor an error.
        if (mSymbols.isEmpty()) {
            return;
        }
        mPricesTimer.removeCallbacksAndMessages(null);
        // The wrapper passes results on only when a listener was given, so a null listener is
        // allowed.
        SymbolDataManager symbolDataManager = new SymbolDataManager(activity, new IDataResponseEventListener() {
            @Override
            public void onResponse(ArrayList<?> values) {
                if (eventListener != null) {
                    eventListener.onResponse(values);
                }
            }

            @Override
            public void onError() {
                if (eventListener != null) {
                    eventListener.onError();
                }
            }
        }, 0);
        symbolDataManager.getPrices(getSlugs());
    }

    public interface IPricesListener {
        void onReceive(String[] slugs);
        void onError();
    }
}
