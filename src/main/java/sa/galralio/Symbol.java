/*
 * Represents a ticker symbol with a display name, a slug, an optional portfolio id, last and close
 * prices, and a status used for UI state. Change and percent change are derived from the two
 * prices, and NaN marks an unknown price. addToPortfolio picks one of three paths based on how
 * many portfolios the store holds: it creates one, adds directly, or shows a chooser dialog.
 */
package sa.galralio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.IDataResponseEventListener;
import sa.obtedex.ISymbolToPortfolioListener;
import sa.welrolor.TrackingManager;

public class Symbol {
    private String mName;
    private String mSlug;
    private Long mPortfolioID;
    /**
     * NaN means no price has been set yet.
     */
    private float mLast = Float.NaN;
    private float mClose = Float.NaN;
    private StatusType mType = StatusType.Readable;

    public static enum StatusType {
        Readable,
        Editable,
        Erasable
    }

    /**
     * The constructors treat case differently: this one upper-cases only the name and keeps the
     * slug as given. The two-argument form keeps both as given, and the three-argument form
     * upper-cases the name and lower-cases the slug with the ROOT locale.
     */
    public Symbol(String name) {
        mName = name.toUpperCase();
        mSlug = name;
    }

    public Symbol(String name, String slug) {
        mName = name;
        mSlug = slug;
    }

    public Symbol(String name, String slug, Long portfolioID) {
        mName = name.toUpperCase();
        mSlug = slug.toLowerCase(Locale.ROOT);
        mPortfolioID = portfolioID;
    }

    public String getName() {
        return mName;
    }

    public String getSlug() {
        return mSlug;
    }

    public String getXigniteSlug() {
        // Strips one trailing ".ob" or ".pk", so "abc.ob" becomes "abc"; any other slug is
        // returned unchanged.
        return mSlug.endsWith(".ob") ? StringUtils.removeEnd(mSlug, ".ob") :
                mSlug.endsWith(".pk") ? StringUtils.removeEnd(mSlug, ".pk") :
                        mSlug;
    }

    public void setLast(float last) {
        mLast = last;
    }

    public void setClosePrice(float close) {
        mClose = close;
    }

    public void setPortfolioID(Long portfolioID) {
        mPortfolioID = portfolioID;
    }

    public void setStatusType(StatusType type) {
        mType = type;
    }

    public Long getPortfolioID() {
        return mPortfolioID;
    }

    public float getPrice() {
        return mLast;
    }

    public float getClosePrice() {
        return mClose;
    }

    public float getChange() {
        // Gives NaN unless both prices are known; last 105 and close 100 give 5.
        return !Float.isNaN(mLast) && !Float.isNaN(mClose) ?
                mLast - mClose : Float.NaN;
    }

    public float getPercents() {
        // A close of exactly 0 returns 0 and avoids a division. Otherwise the result is change /
        // close * 100, so 105 against 100 gives 5. An unknown price carries NaN through the
        // arithmetic.
        return mClose != 0 ?
                (getChange() != Float.NaN && mClose != Float.NaN) ?
                        getChange() / mClose * 100 : Float.NaN
                : 0;
    }

    public StatusType getStatusType() {
        return mType;
    }


    public void addToPortfolio(final Context context, final ISymbolToPortfolioListener iSymbolToPortfolioListener, final String source) {
        // This is a snapshot of the summaries taken before any branch; the dialog branch indexes
        // into it later by the chosen position.
        final ArrayList<PortfolioSummery> portfolios = PortfoliosDataObject.getInstance().getPortfoliosSummery();
        final int size = portfolios.size();
        if (size == 0) {
            TrackingManager.trackEvent(source, "clicked_button_new_portfolio_created", "slug", mSlug.toLowerCase());
            iSymbolToPortfolioListener.startAddSymbol();
            // Creates a portfolio named "Portfolio". On success it takes the store's first
            // summary, which is assumed to be the new one, adds a fresh Symbol built from the
            // slug, and reports it. On error it reports nulls.
            PortfoliosDataObject.getInstance().createPortfolio("Portfolio", new IDataResponseEventListener() {
                @Override
                public void onResponse(ArrayList<?> values) {
                    PortfolioSummery ps = PortfoliosDataObject.getInstance().getPortfoliosSummery().get(0);
                    Symbol symbol = new Symbol(mSlug);
                    PortfoliosDataObject.getInstance().addSlug(ps.getID(), symbol);
                    iSymbolToPortfolioListener.finishedAddSymbol(symbol, ps);
                }

                @Override
                public void onError() {
                    iSymbolToPortfolioListener.finishedAddSymbol(null, null);
                }
            });
        } else if (size == 1) {
            TrackingManager.trackEvent(source, "clicked_button_with_one_portfolio", "slug", mSlug.toLowerCase());
            iSymbolToPortfolioListener.startAddSymbol();
            // With exactly one portfolio, the add runs at once, between startAddSymbol and
            // finishedAddSymbol.
            PortfolioSummery portfolioSummery = PortfoliosDataObject.getInstance().getPortfoliosSummery().get(0);
            Symbol symbol = new Symbol(mSlug);
            PortfoliosDataObject.getInstance().addSlug(portfolioSummery.getID(), symbol);
            iSymbolToPortfolioListener.finishedAddSymbol(symbol, portfolioSummery);
        } else {
            // The dialog lists the portfolio names in store order. A choice adds this same
            // instance, not a new Symbol, and the tracking event fires only after the add.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String[] titles = new String[portfolios.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = portfolios.get(i).mName;
            }
            builder.setTitle("Select portfolio").setItems(titles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    iSymbolToPortfolioListener.startAddSymbol();
                    PortfolioSummery ps = portfolios.get(which);
                    PortfoliosDataObject.getInstance().addSlug(ps.getID(), Symbol.this);
                    iSymbolToPortfolioListener.finishedAddSymbol(Symbol.this, ps);
                    TrackingManager.trackEvent(source, "clicked_button_with_select_portfolios_added", "slug", mSlug.toLowerCase());
                }
            });

            builder.create().show();
            // This event is sent when the dialog is shown, whether or not a portfolio is then
            // picked.
            TrackingManager.trackEvent(source, "clicked_button_with_select_portfolios_opened");
        }
    }
}
