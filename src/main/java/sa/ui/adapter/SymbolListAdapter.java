/*
 * Binds a mixed list of Content items, ErrorMsg rows and ListLoader rows to three row layouts, and
 * reuses recycled rows through view holders stored in each row's tag. getView inflates a layout
 * chosen by the item's class only when no recycled row with a holder is given; then the holder's
 * refreshViews binds the current item. A tap on a content row reads the holder back from the tag
 * and sets the content title from the content type. showContent then passes every Content in the
 * list, the tapped item's index and both titles to the hosting CoreActivity.
 */
package sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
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
import sa.obtedex.ErrorMsg;
import sa.galralio.Article;
import sa.galralio.Content;
import sa.galralio.ListLoader;
import sa.ixtero.SAImageLoader;
import sa.calnovan.AppUtils;

public class SymbolListAdapter extends ArrayAdapter<Object> {

    /**
     * Log tag for the click and showContent messages.
     */
    private static final String TAG = "SymbolListAdapter";
    private Context mContext;
    /**
     * Both titles are adapter-wide state read by showContent; the click listener overwrites
     * contentTitle just before calling it.
     */
    private String tableTitle = "";
    private String contentTitle = "";
    /**
     * One listener serves every content row because it finds the row's item through the view's
     * tag, not through its own fields.
     */
    private ContentClickListener contentClickListener = new ContentClickListener();

    public SymbolListAdapter(Context context) {
        super(context, R.layout.list_item);
        mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the indices 0 to 2 that getItemViewType returns.
        return 3;

    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // For example, an ErrorMsg at any position gives 1; any other class gives -1, which
        // ListView treats as ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
        return ((obj instanceof Content) ? 0 :
                (obj instanceof ErrorMsg) ? 1 :
                        (obj instanceof ListLoader) ? 2 : -1);
    }

    public void setTableTitle(String title) {
        tableTitle = title;
    }

    public void setContentTitle(String title) {
        contentTitle = title;
    }

    @Override
    @SuppressLint("NewApi")
    public void addAll(Collection<? extends Object> collection) {
        // ArrayAdapter.addAll exists only from API 11, so older devices add items one at a time
        // with automatic notification off and notify once at the end; notifyDataSetChanged also
        // turns automatic notification back on.
        if (Build.VERSION.SDK_INT < 11) {
            setNotifyOnChange(false);
            for (Object item : collection) {
                add(item);
            }
            notifyDataSetChanged();
        } else {
            super.addAll(collection);
        }
    }
    @Override
    @SuppressLint("NewApi")
    public void addAll(Object... items) {
        // Same split as the collection overload, for items passed as varargs.
        if (Build.VERSION.SDK_INT < 11) {
            setNotifyOnChange(false);
            for (Object item : items) {
                add(item);
            }
            notifyDataSetChanged();
        } else {
            super.addAll(items);
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = null;
        ViewHolderBase vh = null;

        // A recycled row carries its holder in the tag set below; a row without one is inflated
        // anew.
        if (convertView != null) {
            vh = (ViewHolderBase) convertView.getTag();
        }

        Object obj = getItem(position);

        if (convertView != null && vh != null) {
            view = convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (obj instanceof Content) {
                view = inflater.inflate(R.layout.content_item, null);
                // The holder gets the item here and again through refreshViews below, so both
                // paths end up bound the same way.
                vh = new ContentViewHolder(obj, view);
                // The listener is attached only on inflation; recycled content rows keep it.
                view.setOnClickListener(contentClickListener);
            } else if (obj instanceof ErrorMsg) {
                view = inflater.inflate(R.layout.error_msg_item, null);
                vh = new ErrorMsgViewHolder(view);
            } else if (obj instanceof ListLoader) {
                view = inflater.inflate(R.layout.list_loader_item, null);
                vh = new LoaderViewHolder(view);
            } else {
                // Items of unknown class get a bare View with no holder or tag, so it is never
                // reused as a typed row.
                return new View(mContext);
            }
        }

        if (vh != null) {
            // Rebinding on every call makes a recycled row show this position's item rather than
            // the one it last held.
            vh.refreshViews(obj);
            // The tag is what the next getView call and ContentClickListener read to find the
            // holder.
            view.setTag(vh);
        }

        return view;
    }

    private class ContentClickListener implements View.OnClickListener{

        @Override
        public void onClick(final View v) {
            // The tag holds the holder that getView set, so its data item is the Content shown in
            // the tapped row.
            ViewHolderBase vh = (ViewHolderBase)v.getTag();
            if(vh instanceof ContentViewHolder) {
                Content content = (Content)vh.getDataItem();
                Log.i(TAG, "onClick() obj type =  " + content.getClass());
                // Articles get the transcript or article title; MC content gets its default title;
                // any other type keeps whatever contentTitle was set before.
                if(content.getContentType() == Content.ContentType.Article) {
                    if(((Article)content).isTranscript())
                        setContentTitle(mContext.getResources().getString(R.string.transcript_title));
                    else
                        setContentTitle(mContext.getResources().getString(R.string.article_title));

                    Log.i(TAG, "onClick() - Article");
                } else if(content.getContentType() == Content.ContentType.MC)
                    setContentTitle(mContext.getResources().getString(R.string.mc_defualt_title));

                // The Content itself is passed so that showContent can find its index among the
                // list's Content items.
                showContent(content);
            }
        }
    }

//////////////////////// ViewHolders ///////////////////////////////
    public static abstract class ViewHolderBase {

        /**
         * The item the row currently shows; it is replaced on each refreshViews call.
         */
        protected Object dataItem;

        public ViewHolderBase(Object dataItem) {
            this.dataItem = dataItem;
        }

        public Object getDataItem() {
            return dataItem;
        }

        /**
         * Subclasses call this first so that dataItem holds the new item before they cast and read
         * it.
         */
        public void refreshViews(Object dataItem) {
            this.dataItem = dataItem;
        }
    }

    public static class ContentViewHolder extends ViewHolderBase {
        final TextView title;
        final TextView subtitle;
        final View container;
        final ImageView image;
        /**
         * Passed to previewTitle on each refresh; nothing here changes it.
         */
        boolean putSymbolsAtBegining = true;

        public ContentViewHolder(Object dataItem, View v) {
            super(dataItem);
            title = (TextView) v.findViewById(R.id.title);
            subtitle = (TextView) v.findViewById(R.id.subtitle);
            container = v;
            image = (ImageView) v.findViewById(R.id.imageUrl);
        }


        public void refreshViews(Object dataItem) {
            super.refreshViews(dataItem);
            // The cast assumes getView only gives Content items to this holder.
            Content content = (Content) this.dataItem;
            if (!content.isDeleted()) {
                // The image is loaded from the cache only on tablets; on other devices the image
                // view is left as it is.
                if(ApplicationState.isTablet()) {
                    SAImageLoader.loadImageFromCache(image, content.imageURL,
                            content);
                }
                title.setText(content.previewTitle(putSymbolsAtBegining));
                String subtitleText = content.previewSubtitle();
                // An empty subtitle hides the view instead of leaving a blank line, and a
                // non-empty one makes it visible again on a recycled row.
                if (subtitleText.length() == 0) {
                    subtitle.setVisibility(View.GONE);
                } else {
                    subtitle.setText(subtitleText);
                    subtitle.setVisibility(View.VISIBLE);
                }
            } else {
                // A recycled view may still show the previous row's text and image.
                title.setText("");
                subtitle.setVisibility(View.GONE);
                if(ApplicationState.isTablet()) {
                    // Only tablets load images here, so only tablets need the image cleared.
                    image.setImageDrawable(null);
                }
            }
        }
    }

    public static class ErrorMsgViewHolder extends ViewHolderBase {
        final TextView title;

        public ErrorMsgViewHolder(View v) {
            // The item is set by the first refreshViews call, which casts it to ErrorMsg.
            super(null);
            title = (TextView) v.findViewById(R.id.title);
        }

        @Override
        public void refreshViews(Object dataItem) {
            super.refreshViews(dataItem);
            ErrorMsg item = (ErrorMsg) this.dataItem;
            title.setText(item.getTitle());
        }
    }

    public static class  LoaderViewHolder extends ViewHolderBase {
        final ProgressBar progressBar;
        final int colorFilter;

        public LoaderViewHolder(View v) {
            super(null);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            // The color is read once per holder and applied again on every refresh.
            colorFilter = v.getContext().getResources().getColor(R.color.tab_indicator);
        }

        public void refreshViews(Object dataItem) {
            super.refreshViews(dataItem);
            // The filter is set on the progress bar's indeterminate drawable so the spinner takes
            // the tab indicator color, multiplied over its own colors.
            progressBar.getIndeterminateDrawable().setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void showContent(Object obj) {
        Log.i(TAG, "showContent(Object obj)");
        ArrayList<Content> contentList = null;
        long startTime = System.currentTimeMillis();
        // getCount is an upper bound, since error and loader rows are skipped.
        contentList = new ArrayList<Content>(getCount());

        for (int i = 0; i < getCount(); i++) {
            Object content = getItem(i);
             // Only Content items go into the list, so indices refer to the filtered array; for
             // items [ListLoader, A, B], tapping B gives selectedPos 1.
             if (content instanceof Content){
                 Content temp = (Content) content;
                 if (temp != null) {
                     contentList.add(temp);
                 }
             }
        }

        // indexOf compares with equals and gives -1 when obj is not a Content in the list.
        int selectedPos = contentList.indexOf(obj);
        Content[] contentArr = contentList.toArray(new Content[contentList.size()]);
        // When the context is not a CoreActivity, no content is shown.
        if (mContext instanceof CoreActivity) {
            ((CoreActivity) mContext).showContent(contentArr, selectedPos, tableTitle, contentTitle);
        }
        // Logs the time taken since startTime.
        Log.i(TAG, "showContent - endTime : " + AppUtils.getInstance().getTotalTime(startTime));
    }
}
