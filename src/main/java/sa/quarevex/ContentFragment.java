/*
 * Shows one content item as a list, with comments loaded by a Loader as the rows. Three headers
 * sit above the rows: the content web view, an end-of-content ad and a comment count title that
 * stays hidden until there are comments. The content and a layer-type flag travel in the fragment
 * arguments. onActivityCreated builds the views and starts the loader. onLoadFinished passes the
 * comments to showComment, and RefreshContent asks the same loader to reload.
 */
package sa.quarevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import sa.alrevo.ContentActivity;
import sa.alrevo.CoreActivity;
import sa.galralio.Comment;
import sa.galralio.Content;
import sa.galralio.ContentAd;
import sa.velrelor.CommentLoader;
import sa.ui.adapter.ContentItem;
import sa.ui.adapter.ContentListAdapter;
import sa.ui.widget.SAAdView;
import sa.ui.widget.SAWebView;
import sa.calnovan.AppUtils;
import sa.calnovan.Settings;

public class ContentFragment extends ListFragment implements  AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<ArrayList<Comment>> {

    /**
     * Used both by initLoader and by RefreshContent to reach the same loader.
     */
    private static final int COMMENT_LOADER_ID = 1;

    public Content		 	 		 content;
    SAWebView                   mWebView;
    private boolean 					isCommentsVisible ;
    Animation                   mActionBarMovement ;
    ContentListAdapter          adapter;
    FrameLayout                 mRootView;
    FrameLayout                 mCommentsHeader;
    TextView                    mCommentsTitle;
    private SAAdView                   mAdView;
    private boolean mSetLayerTypeNoneOnviewcreation;
    Activity                    mActivity;

    public static ContentFragment newInstance(Content content,boolean setLayerTypeNoneOnviewcreation){
        Log.i(ContentFragment.class.getName(), "ContentFragment()");
        long startTime = System.currentTimeMillis();
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();

        args.putParcelable("content", content);
        args.putBoolean("layerType", setLayerTypeNoneOnviewcreation);
        fragment.setArguments(args);
        Log.i(ContentFragment.class.getName(), "ContentFragment() - end Time : " + AppUtils.getInstance().getTotalTime(startTime));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a CoreActivity here, and onScroll later casts it to
        // ContentActivity. Any other host throws ClassCastException.
        mActivity = (CoreActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @SuppressLint({ "NewApi", "InlinedApi" })
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.i(ContentFragment.class.getName(), "ContentFragment - OnCreateView()");
        long startTime = System.currentTimeMillis();

        content = (Content)getArguments().getParcelable("content");
        mSetLayerTypeNoneOnviewcreation = getArguments().getBoolean("layerType");

        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Headers are added before setListAdapter. Before API 19, ListView.addHeaderView throws if
        // an adapter is already set. Headers appear in the order added: content, then the ad, then
        // the comments title.
        mRootView               = (FrameLayout) inflater.inflate(R.layout.content_fragment_layout, null);
        mWebView                = (SAWebView)mRootView.findViewById(R.id.contentWebview);
        getListView().addHeaderView(mRootView);
        mCommentsHeader = (FrameLayout) inflater.inflate(R.layout.comment_title_layout, null);
        mCommentsTitle  = (TextView) mCommentsHeader.findViewById(R.id.comment_title);
        mAdView = new SAAdView(mActivity,SAAdView.AdType.END_CONTENT_BANNER);
        getListView().addHeaderView(mAdView);
        getListView().addHeaderView(mCommentsHeader);
        // Stays hidden until showCommentsTitle receives a non-zero count.
        mCommentsHeader.setVisibility(View.GONE);

        getListView().setDivider(null);
        getListView().setOnScrollListener(this);
        adapter = new ContentListAdapter(mActivity);
        setListAdapter(adapter);

        // ContentItem supplies the web view client, the scroll listeners and the JavaScript
        // interface for this content. The HTML is loaded only when canShowContent() allows it.
        contentItem = ContentItem.getContentItem(mActivity, mWebView, content);
        contentItem.addJavascriptInterface(mWebView);
        mWebView.setWebViewClient(contentItem.getWebViewClient());
        mWebView.setOnScrollChangedListener(contentItem.getOnScrollChangedListener());
        mWebView.setOnScrollEndListener(contentItem.getOnScrollEndListener());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if(Build.VERSION.SDK_INT >= 11){
        }
        mWebView.getSettings().setBuiltInZoomControls(true);
        if(Build.VERSION.SDK_INT >= 11){
            // Pinch zoom stays enabled while the on-screen zoom buttons are hidden. This setter
            // exists only from API 11.
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        if(contentItem.canShowContent()){
            mWebView.loadHtmlContent(contentItem.getContent());
        }
        mActionBarMovement = AnimationUtils.loadAnimation(mActivity, R.anim.headline_image_animation);
        mActionBarMovement.reset();
        Log.i(ContentFragment.class.getName(), "ContentFragment - OnCreateView() - end Time : " + AppUtils.getInstance().getTotalTime(startTime));
        // Reuses an existing loader with this id if one exists, and otherwise creates one through
        // onCreateLoader. Results arrive in onLoadFinished.
        getLoaderManager().initLoader(COMMENT_LOADER_ID, null, this);

        if(mSetLayerTypeNoneOnviewcreation){
            setLayerType(View.LAYER_TYPE_NONE);
        }
        Log.i(ContentFragment.class.getName(), "ContentFragment - OnCreateView() - end Time : " + AppUtils.getInstance().getTotalTime(startTime));
    }

    @SuppressLint("NewApi")
    public void setLayerType(int layerType){
        if(Build.VERSION.SDK_INT >= 11){
            if(mWebView.getLayerType() != layerType){
                mWebView.setLayerType(layerType,null);
            }
            if(mRootView.getLayerType() != layerType){
                mRootView.setLayerType(layerType,null);
            }
        }
    }

    public void onResume() {
        Log.i(ContentFragment.class.getName(), "ContentFragment - onResume()");
        super.onResume();
        final Settings settings = new Settings();

        // The banner loads only when the user is not ad-free and the content itself is not an ad.
        if(!settings.getAdFree()){
            if(!(content instanceof ContentAd)){
                mAdView.load(SAAdView.AnimType.FADE_IN);
            }
        }
    }
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The adapter is dropped before the view is torn down. onActivityCreated creates a new one
        // when the view is rebuilt.
        setListAdapter(null);
        super.onDestroyView();
    }

    public String getContentId(){
        return content.getId();
    }
    public Content getContentItem(){
        return content;
    }
    public ContentItem contentItem;

    public void showCommentsTitle(int commentsNumber){
        // A count of 0 leaves the header as it is, hidden at first. For "Comments (5)" the space
        // is at index 8, so chars 0–8 ("Comments") get the title colour and 8–11 (" (5") get
        // black. The closing ")" keeps the default colour.
        if(commentsNumber != 0) {
            mCommentsHeader.setVisibility(View.VISIBLE);
            SpannableString commentTitle = new SpannableString("Comments (" + commentsNumber + ")");
            commentTitle.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.comment_title_bg)), 0, StringUtils.indexOf(commentTitle, " "), 0);
            commentTitle.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.black)), StringUtils.indexOf(commentTitle, " "), commentTitle.length() - 1, 0);
            mCommentsTitle.setText(commentTitle, TextView.BufferType.SPANNABLE);
        }
    }

    public void showComment(ArrayList<Comment> comments){
        showCommentsTitle(comments.size());
        // The rows are replaced as a whole, so a reload does not duplicate comments.
        adapter.clear();
        adapter.addAll(comments);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Only while the activity reports that the comment layout is not focused does this check
        // run. Once more than one list item is visible, isCommentsVisible becomes true; nothing
        // shown sets it back to false.
        if(!((ContentActivity)mActivity).isCommentLayoutIsFocused()) {
            if(visibleItemCount > 1 && !isCommentsVisible) {
                isCommentsVisible = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public Loader<ArrayList<Comment>> onCreateLoader(int id, Bundle args) {
        // The loader fetches the comments for this content's type and id.
        return new CommentLoader(content.getContentType(), content.getId(), mActivity);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Comment>> loader, ArrayList<Comment> data) {
        showComment(data);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Comment>> loader) {

    }

    //Will notify for first loader(id=1)
    public void RefreshContent() {
        // Requires initLoader to have run in onActivityCreated, otherwise getLoader returns null.
        // onContentChanged reloads at once if the loader is started, and otherwise marks it to
        // reload on its next start.
        getLoaderManager().getLoader(COMMENT_LOADER_ID).onContentChanged();
    }
}
