/*
 * Binds the list hooks of PortfolioFragment to a ListView and a PortfolioListAdapter taken from
 * the inherited layout. Content is added and cleared through the adapter, and the pagination
 * loader goes into and out of the same adapter as one more item. Scrolling is reported to the
 * inherited mixed scroll listener.
 */
package sa.quarevex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellazo.webwrapper.R;

import java.util.List;

import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Content;
import sa.fragmentlisteners.INetworkIsBackListener;
import sa.ui.adapter.PortfolioListAdapter;

public class TabletPortfolioFragment extends PortfolioFragment 
	implements IDataResponseEventListener, INetworkIsBackListener {

	public static final String TAG = "TabletPortfolioFragment";

	protected ListView contentList;
	protected PortfolioListAdapter contentAdapter;
	boolean mMixedEventSent = false;
	
    /**
     * The id is stored in the arguments under "portfolio_id", so it survives re-creation of the
     * fragment.
     */
    public static TabletPortfolioFragment newInstance(long id) {
    	TabletPortfolioFragment portfolioFragment = new TabletPortfolioFragment();
        Bundle args = new Bundle();
        args.putLong("portfolio_id", id);
        portfolioFragment.setArguments(args);
        return portfolioFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(TAG, "onCreateView invoked");
    	// The parent inflates the layout, which must contain uitable_listview_content; a new
    	// adapter is made for each view, so earlier items are not carried over.
    	View rootView = super.onCreateView(inflater, container, savedInstanceState);
    	contentList = (ListView) rootView.findViewById(R.id.uitable_listview_content);
    	contentAdapter = new PortfolioListAdapter(mActivity);
        contentList.setAdapter(contentAdapter);
        return rootView;
    }

    @Override
    protected void addContent(List<Content> content) {
    	contentAdapter.addAll(content);
    }

    @Override
    protected void clearContent() {
    	contentAdapter.clear();
    }
    
    @Override
    protected void addLoaderToList() {
    	// The loader is the same mPaginationLoader object that removeLoaderFromList later removes.
    	contentAdapter.add(mPaginationLoader);
    }
    
    @Override
    protected void removeLoaderFromList() {
    	contentAdapter.remove(mPaginationLoader);
    }

    @Override
    protected void setContentListListener() {
    	contentList.setOnScrollListener(mMixedScrollListener);
    }
}
