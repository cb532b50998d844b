/*
 * Hands a list of prebuilt Views to a ViewPager, adding a page's view to the container when it is
 * instantiated and removing it when it is destroyed. The page object is the view itself, so
 * isViewFromObject compares by identity, and getItemPosition maps a view back to its index, or to
 * POSITION_NONE once it has left the list, so the pager drops it after notifyDataSetChanged. Each
 * mutator notifies the pager straight away.
 */
package sa.ui.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ViewPagerAdapter extends PagerAdapter {

    private final ArrayList<View> mViews;

    public ViewPagerAdapter(View[] views) {
        this(Arrays.asList(views));
    }

    public ViewPagerAdapter(Collection<View> views) {
        // The views are copied into a new list, so later changes to the caller's collection do not
        // affect the pages.
        mViews = new ArrayList<View>(views);
    }

    public ViewPagerAdapter() {
        mViews = new ArrayList<View>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = mViews.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (object == view);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mViews.indexOf(object);
        return (index == -1) ? POSITION_NONE : index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void add(View v) {
        mViews.add(v);
        notifyDataSetChanged();
    }

    public void addAll(Collection<View> list) {
        mViews.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(View v) {
        mViews.remove(v);
        notifyDataSetChanged();
    }
    public void clear() {
    	mViews.clear();
    	notifyDataSetChanged();
    }
}
