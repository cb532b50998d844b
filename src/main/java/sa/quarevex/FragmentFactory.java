/*
 * Returns TabletPortfolioFragment when ApplicationState reports a tablet, otherwise
 * PortfolioFragment, both for the given portfolio id.
 */
package sa.quarevex;

import sa.ApplicationState;

public class FragmentFactory {
	public static PortfolioFragment getPortfolioFragment(long selectedPortfolioId){
		return ApplicationState.isTablet() ? TabletPortfolioFragment.newInstance(selectedPortfolioId) : 
									PortfolioFragment.newInstance(selectedPortfolioId);
	}
}
