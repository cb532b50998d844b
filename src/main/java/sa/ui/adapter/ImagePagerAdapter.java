/*
 * Feeds a ViewPager one ImageView page per image URL, each sized to the given width and filled
 * from SAImageLoader's cache, with the titles list naming pages by the same positions. The pager
 * creates pages through instantiateItem, matches them through isViewFromObject and removes them
 * through destroyItem.
 */
package sa.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import sa.ixtero.SAImageLoader;

/**
 * Chart images, one page each, titled for the tab strip.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final FragmentActivity mActivity;
	private final ArrayList<String> mTitles;
	private final List<String> mImageUrls;
	private final int mWidth;

	public ImagePagerAdapter(FragmentActivity activity, Fragment owner, ArrayList<String> titles, List<String> imageUrls, int width) {
		mActivity = activity;
		mTitles = titles;
		mImageUrls = imageUrls;
		mWidth = width;
	}

	@Override
	public int getCount() {
		// The page count comes from the URLs alone, so titles must hold at least as many entries
		// as there are URLs for getPageTitle to answer every position.
		return mImageUrls.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mActivity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(image, new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		SAImageLoader.loadImageFromCache(image, mImageUrls.get(position));
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
