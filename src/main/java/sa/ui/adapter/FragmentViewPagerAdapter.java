/*
 * Supplies a ViewPager with a fixed list of fragments and their tab titles. TITLES holds string
 * resource ids matched by index to the fragments, so it needs at least as many entries as there
 * are fragments. The page count comes from the fragment list alone.
 */
package sa.ui.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import sa.quarevex.CoreFragment;

public class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
	
	private List<CoreFragment> fragments;
	private ArrayList<Integer> TITLES;
	private Context mContext;
	
	public FragmentViewPagerAdapter(Context context, FragmentManager fm, List<CoreFragment> fragments,ArrayList<Integer> tabTitles) {
		super(fm);
		this.mContext = context;
		this.fragments = fragments;
		this.TITLES = tabTitles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getText(TITLES.get(position));
	}
	

	@Override
	public Fragment getItem(int position) {
        return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
