/*
 * Feeds a list with a mixed run of portfolio rows: content entries, stock symbols, action buttons,
 * error messages and a loading row. getView picks a layout and a view holder by the item's class,
 * stores the holder as the row's tag and lets it fill the views. The click listeners read that tag
 * back to find the item under the tap. Content taps gather every Content item into an array and
 * hand it, with the tapped index and the two titles, to the hosting CoreActivity. Symbol taps
 * either open one symbol or delete it from its portfolio.
 */
package sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Collection;

import sa.ApplicationState;
import sa.alrevo.CoreActivity;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.ErrorMsg;
import sa.galralio.Article;
import sa.galralio.Content;
import sa.galralio.ListBtn;
import sa.galralio.ListLoader;
import sa.galralio.Symbol;
import sa.welrolor.TrackingManager;
import sa.ixtero.SAImageLoader;
import sa.calnovan.AppUtils;

public class PortfolioListAdapter extends ArrayAdapter<Object> {

    private static final String TAG = PortfolioListAdapter.class.getSimpleName();

    /**
     * Both titles are handed to CoreActivity.showContent; contentTitle is overwritten by
     * onContentClicked on each content tap.
     */
    private String tableTitle = "";
    private String contentTitle = "";
    /**
     * Given to each ContentViewHolder when it is built, so a change here reaches only rows
     * inflated afterwards.
     */
    protected boolean putSymbolsAtBegining  = true;

    /**
     * One listener instance of each kind is shared by all rows; each finds its row's item through
     * the clicked view's tag.
     */
    private SymbolClickListener symbolClickListener = new SymbolClickListener();
    private DeleteSymbolClickListener deleteSymbolClickListener = new DeleteSymbolClickListener();
    private ContentClickListener contentClickListener = new ContentClickListener();
    private ListButtonClickListener listButtonClickListener = new ListButtonClickListener();

    /**
     * Kept so the listeners can reach the hosting CoreActivity; the symbol listener casts it
     * without checking.
     */
    private Context mContext;

	/**
	 * Five recyclable row kinds, numbered 0 to 4 by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
        return 5;
    }

	@Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Any other class gets -1, which ListView treats as a type to ignore, so such rows are
        // never recycled; getView builds an empty View for them.
        return item instanceof Content 				?
                0 : (item instanceof Symbol 		?
                1 : (item instanceof ListBtn 		?
                2 : (item instanceof ErrorMsg 		?
	            3 : (item instanceof ListLoader 	?
                4 : -1))));
    }

    public void setTableTitle(String title){
        this.tableTitle = title;
    }

    public void setContentTitle(String title){
        this.contentTitle = title;
    }

    public PortfolioListAdapter(Context context) {
        super(context, R.layout.list_item);
        mContext = context;
    }
    
    @SuppressLint("NewApi")
	@Override
    public void addAll(Collection<? extends Object> collection) {
    	// ArrayAdapter.addAll exists only from API 11, so older devices add items one at a time
    	// with notifications off and notify once at the end; ArrayAdapter's notifyDataSetChanged
    	// switches notify-on-change back on.
    	if(android.os.Build.VERSION.SDK_INT < 11) {
    		setNotifyOnChange(false);
    		for (Object object:collection) {
				add(object);
			}
    		notifyDataSetChanged();
    	}
    	else {
    		super.addAll(collection);
    	}
	}
    
    @SuppressLint("NewApi")
	@Override
    public void addAll(Object... items) {
    	// Same API 11 fallback as the collection overload, for varargs.
    	if(android.os.Build.VERSION.SDK_INT < 11) {
    		setNotifyOnChange(false);
    		for (Object object : items) {
    			add(object);
    		}		
    		notifyDataSetChanged();
    	}
    	else {
    		super.addAll(items);
    	}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in the tag; a row without a holder is rebuilt as if it
        // were new.
        ViewHolderBase holder = (convertView != null ? (ViewHolderBase) convertView.getTag() : null);
        Object item = getItem(position);

        // ListView passes back only a view of the same type number, so a recycled view already has
        // the right layout for this item.
        if (convertView == null || holder == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (item instanceof Content) {
                convertView = inflater.inflate(R.layout.content_item, null);
                holder = new ContentViewHolder(item, convertView, putSymbolsAtBegining);
                convertView.setOnClickListener(contentClickListener);
            } else if (item instanceof Symbol) {
                convertView = inflater.inflate(R.layout.symbol_item, parent, false);
                holder = new SymbolViewHolder(item, convertView);
                ImageView removeIcon = (ImageView)convertView.findViewById(R.id.remove_icon);
                convertView.setOnClickListener(symbolClickListener);
                removeIcon.setOnClickListener(deleteSymbolClickListener);
                // The remove icon carries the same holder as its tag, so
                // DeleteSymbolClickListener, which reads the tag of the tapped view, finds the
                // symbol from the icon itself.
                removeIcon.setTag(holder);
            } else if (item instanceof ListBtn) {
                convertView = inflater.inflate(R.layout.button_item, null);
                holder = new ButtonViewHolder(item, convertView);
                convertView.setClickable(true);
                convertView.setOnClickListener(listButtonClickListener);
            } else if (item instanceof ErrorMsg) {
	            convertView = inflater.inflate(R.layout.error_msg_item, null);
	            holder = new ErrorMsgViewHolder(convertView);
            } else if (item instanceof ListLoader) {
	            convertView = inflater.inflate(R.layout.list_loader_item, null);
                holder = new LoaderViewHolder(convertView);
            }
            else {
                // Unknown item classes get an empty placeholder with no holder and no listener.
                View view = new View(mContext);
                return view;
            }
        }

        // Rebinding the holder to the current item means listeners that read it later see this
        // position's item, not the one the view was first built for.
        if (holder != null) {
            holder.refreshViews(item);
            convertView.setTag(holder);
        }

        return convertView;
    }

	/**
	 * Indexes the tapped item among Content items only: for items [Symbol, Content A, ListBtn,
	 * Content B], tapping B sends index 1 with a two-element array. An item not in the adapter
	 * gives index -1. Nothing is shown unless the context is a CoreActivity; the elapsed time is
	 * only logged.
	 */
	public void showContent(Object clickItem) {
		Log.i(TAG, "showContent(Object obj)");

		long startTime = System.currentTimeMillis();

		ArrayList<Content> list = new ArrayList<Content>(getCount());
		for(int i = 0; i < getCount(); i++){
			Object listItem = getItem(i);
			if(listItem instanceof Content){
				Content item = (Content)listItem;
				if(item != null)
					list.add(item);
			}
		}
		int selectedPosition = list.indexOf(clickItem);
		Content[] contentList = list.toArray(new Content[list.size()]);
		if (mContext instanceof CoreActivity)
			((CoreActivity)mContext).showContent(contentList, selectedPosition, tableTitle, contentTitle);

		Log.i(TAG, "showContent - endTime : " + AppUtils.getInstance().getTotalTime(startTime));

	}

	/**
	 * Opens the symbol only when its status is Readable; in Erasable mode a row tap does nothing
	 * and removal goes through the icon.
	 */
	private class SymbolClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ViewHolderBase holderBase = (ViewHolderBase) v.getTag();
            if (holderBase instanceof SymbolViewHolder) {
                Symbol symbol = (Symbol)((SymbolViewHolder) holderBase).getDataItem();

                if (symbol.getStatusType() == Symbol.StatusType.Readable)
                    ((CoreActivity)mContext).showSymbol(symbol.getSlug());
            }
        }
    }
	

    /**
     * Removes the symbol from its portfolio in the shared PortfoliosDataObject, records a tracking
     * event with its slug, then drops it from this adapter and redraws the list.
     */
    private class DeleteSymbolClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ViewHolderBase holderBase = (ViewHolderBase) v.getTag();
            if (holderBase instanceof SymbolViewHolder) {
                Symbol symbol = (Symbol)((SymbolViewHolder) holderBase).getDataItem();

                String slug = symbol.getSlug();
                PortfoliosDataObject.getInstance().removeSymbol(symbol.getPortfolioID(), symbol);

                TrackingManager.trackEvent("portfolio/prices", "stock_deleted", "slug", slug);

                if (symbol != null){
                    remove(symbol);
                    PortfolioListAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets contentTitle from the item's type before showContent reads it: transcripts and other
     * articles get their own strings, MC items a default title, and any other type keeps the
     * previous title.
     */
    protected void onContentClicked(Content item) {
        Log.i(TAG, "onClick() obj type =  " + item.getClass());
        if (item.getContentType() == Content.ContentType.Article) {
            Article actItem = (Article) item;

            if (actItem.isTranscript())
                setContentTitle(mContext.getResources().getString(R.string.transcript_title));
            else
                setContentTitle(mContext.getResources().getString(R.string.article_title));

            Log.i(TAG, "onClick() - Article");
        }  else if (item.getContentType() == Content.ContentType.MC) {
            setContentTitle(mContext.getResources().getString(R.string.mc_defualt_title));
        }

        showContent(item);
    }

    /**
     * Routes row taps through onContentClicked, which subclasses can override.
     */
    private class ContentClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ViewHolderBase holderBase = (ViewHolderBase) v.getTag();
            if (holderBase instanceof ContentViewHolder) {
                Content item = (Content)((ContentViewHolder) holderBase).getDataItem();

                onContentClicked(item);
            }

        }
    }

    /**
     * Hands the tap to the ListBtn item, which reacts to it itself.
     */
    private class ListButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ViewHolderBase holderBase = (ViewHolderBase) v.getTag();
            if (holderBase instanceof ButtonViewHolder) {
                ListBtn item = (ListBtn)((ButtonViewHolder) holderBase).getDataItem();

                item.onClick(v);
            }

        }
    }

    /**
     * Base of every row holder: keeps the item bound to the row, replaced on each refreshViews
     * call; subclasses call super first and then cast dataItem to their own type.
     */
    public static abstract class ViewHolderBase {
        protected Object dataItem;

        public ViewHolderBase(Object dataItem) {
            this.dataItem = dataItem;
        }

        public Object getDataItem() {
            return dataItem;
        }

        public void refreshViews(Object dataItem) {
            this.dataItem = dataItem;
        }
    }

    public static class SymbolViewHolder extends ViewHolderBase {
        final TextView name;
        final TextView price;
        final TextView change;
        final TextView percents;
        final ImageView removeIcon;

        /**
         * Colors are resolved once per holder from resources, not on each refresh.
         */
        final int negativeChangeColor;
        final int positiveChangeColor;
        final int noChangeColor;

        final int priceNormalColor;
        final int priceErrorColor;

        final int changeErrorColor;

        final int percentNormalColor;
        final int percentErrorColor;

        /**
         * Leading zeros in the precision are ignored, so these mean 0, 1 and 2 decimal places.
         */
        static final String NO_NUMBER_AFTER_POINT = "%.00f";
        static final String ONE_NUMBERS_AFTER_POINT = "%.01f";
        static final String TWO_NUMBERS_AFTER_POINT = "%.02f";


        public SymbolViewHolder(Object dataItem, View parent) {
            super(dataItem);
            this.name = (TextView)parent.findViewById(R.id.name);

            this.price = (TextView)parent.findViewById(R.id.price);
            this.change = (TextView)parent.findViewById(R.id.change);
            this.percents = (TextView)parent.findViewById(R.id.percents);

            removeIcon = (ImageView)parent.findViewById(R.id.remove_icon);

            Resources resources = parent.getContext().getResources();

            negativeChangeColor = resources.getColor(R.color.red);
            positiveChangeColor = resources.getColor(R.color.green);
            noChangeColor = resources.getColor(R.color.black);

            priceNormalColor = resources.getColor(R.color.white);
            priceErrorColor = resources.getColor(R.color.black);

            changeErrorColor = resources.getColor(R.color.black);

            percentNormalColor = resources.getColor(R.color.light_gray);
            percentErrorColor = resources.getColor(R.color.black);

        }

        public void refreshViews(Object dataItem) {
            super.refreshViews(dataItem);

            Symbol symbol = (Symbol)this.dataItem;

            name.setText(symbol.getName());

            // Readable symbols show price, change and percent and hide the remove icon; each value
            // shows a dash placeholder in its error color when it is NaN.
            if (symbol.getStatusType() == Symbol.StatusType.Readable){

            	price.setVisibility(View.VISIBLE);
            	change.setVisibility(View.VISIBLE);
            	percents.setVisibility(View.VISIBLE);
                removeIcon.setVisibility(View.GONE);

                if(!Float.isNaN(symbol.getPrice())){
                    price.setTextColor(priceNormalColor);
                    // Magnitudes above 1000 drop the cents: 1234.56 shows as $1235, 12.3 as
                    // $12.30.
                    if(Math.abs(symbol.getPrice()) > 1000){
                        price.setText("$" +String.format(NO_NUMBER_AFTER_POINT,symbol.getPrice()));
                    }else{
                        price.setText("$" +String.format(TWO_NUMBERS_AFTER_POINT,symbol.getPrice()));

                    }
                }else{
                    price.setTextColor(priceErrorColor);
                    price.setText("-- --");
                }
                if(!Float.isNaN(symbol.getChange())){
                    // The color follows the sign: the negative color below zero, the no-change
                    // color at exactly zero, the positive color above.
                    if(symbol.getChange() < 0f)
                        change.setTextColor(negativeChangeColor);
                    else if (symbol.getChange() == 0)
                        change.setTextColor(noChangeColor);
                    else
                        change.setTextColor(positiveChangeColor);

                    // Same 1000 cutoff as the price, with no dollar sign.
                    if(Math.abs(symbol.getChange()) > 1000)
                        change.setText(String.format(NO_NUMBER_AFTER_POINT,symbol.getChange()));
                    else
                        change.setText(String.format(TWO_NUMBERS_AFTER_POINT,symbol.getChange()));

                }else{
                    change.setTextColor(changeErrorColor);
                    change.setText("-- --");
                }

                if(!Float.isNaN(symbol.getPercents())){
                    percents.setTextColor(percentNormalColor);
                    // One decimal place plus a percent sign: 2.36 shows as 2.4%.
                    percents.setText(String.format(ONE_NUMBERS_AFTER_POINT,symbol.getPercents())+"%");
                }else{
                    percents.setTextColor(percentErrorColor);
                    percents.setText("-- --");
                }
            }
            else if (symbol.getStatusType() == Symbol.StatusType.Erasable){
            	
            	// In Erasable mode only the name and the remove icon stay visible.
            	price.setVisibility(View.GONE);
            	change.setVisibility(View.GONE);
            	percents.setVisibility(View.GONE);
                removeIcon.setVisibility(View.VISIBLE);
            }

        }
    }

    public static class ButtonViewHolder extends ViewHolderBase {
        final TextView btn;

        public ButtonViewHolder(Object dataItem, View parent) {
            super(dataItem);
            this.btn = (TextView) parent.findViewById(R.id.btn_title);
        }

        public void refreshViews(Object dataItem) {
            super.refreshViews(dataItem);

            ListBtn textBtn = (ListBtn)this.dataItem;

            switch (textBtn.getButtonAlignment()) {
                // The padding of 20 is in pixels. CENTER clears the side padding, so a recycled
                // view does not keep it.
                case LEFT: { btn.setGravity(Gravity.LEFT); btn.setPadding(20,0,0,0); break; }
                case CENTER: { btn.setGravity(Gravity.CENTER); btn.setPadding(0,0,0,0); break; }
                case RIGHT: { btn.setGravity(Gravity.RIGHT); btn.setPadding(0,0,20,0); break; }
            }
            btn.setText(textBtn.getTitle());
            // Bold is set again on each refresh.
            btn.setTypeface(null, Typeface.BOLD);
        }
    }

    public static class LoaderViewHolder extends ViewHolderBase {
        final ProgressBar progressBar;
        final int colorFilter;

        public LoaderViewHolder(View parent) {
            // Loader rows take no item at construction; refreshViews binds whatever item the row
            // shows.
            super(null);
            this.progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
            this.colorFilter = parent.getContext().getResources().getColor(R.color.tab_indicator);
        }

        public void refreshViews(Object dataItem) {
            super.refreshViews(dataItem);

            // Multiplying the spinner drawable by the tab indicator color tints it; the filter is
            // reapplied on every refresh.
            progressBar.getIndeterminateDrawable().setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        }
    }

	public static class ErrorMsgViewHolder extends ViewHolderBase {
		
		final TextView title;
		
		public ErrorMsgViewHolder(View parent) {
			// Like the loader holder, built with no item and bound on the first refreshViews.
			super(null);
			this.title = (TextView) parent.findViewById(R.id.title);
		}
		
		public void refreshViews(Object dataItem) {
			super.refreshViews(dataItem);
			
			ErrorMsg error = (ErrorMsg)this.dataItem;
			title.setText(error.getTitle());
		}
	}

    public static class ContentViewHolder extends ViewHolderBase {
        final TextView title;
        final TextView subtitle;
        final View container;
        final ImageView image;
        /**
         * Copied from the adapter when the holder is built and fixed for this holder's life.
         */
        boolean putSymbolsAtBegining = true;

        public ContentViewHolder(Object dataItem, View parent,boolean putSymbolsAtBegining) {
            super(dataItem);

            this.title = (TextView)parent.findViewById(R.id.title);
            this.subtitle = (TextView)parent.findViewById(R.id.subtitle);

            this.container = parent;
            this.image = (ImageView) parent.findViewById(R.id.imageUrl);
            this.putSymbolsAtBegining = putSymbolsAtBegining;
        }

        public void refreshViews(Object dataItem) {
            super.refreshViews(dataItem);

            Content item = (Content)this.dataItem;

            // Deleted items skip all rebinding, so the row keeps what it showed before. Images
            // load from cache only on tablets; on phones the image view is left as it is.
            if (!item.isDeleted()) {
                // Set Image first
                if(ApplicationState.isTablet())
                    SAImageLoader.loadImageFromCache(image, item.imageURL, item);

                title.setText(item.previewTitle(putSymbolsAtBegining));

                String st = item.previewSubtitle();
                // An empty subtitle hides its view so the row collapses; a non-empty one is made
                // visible again, since a recycled row may have had it hidden.
                if (st.length() == 0)
                    subtitle.setVisibility(View.GONE);
                else {
                    subtitle.setText(st);
                    subtitle.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
