/*
 * Supplies a single pager page. In mode 2 that page is a new HelpAboutFragment; in any other mode
 * getItem returns null. Every page title is an empty string.
 */
package cg.dev4ci.app.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cg.dev4ci.app.music.ui.fragments.HelpAboutFragment;

@SuppressWarnings("deprecation")
public class TabPagerAdapter extends FragmentPagerAdapter {

	private int mode = 0;

	public TabPagerAdapter(FragmentManager pFragmentManager, int pMode) {
		super(pFragmentManager);
		this.mode = pMode;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Fragment getItem(int pPosition) {
		// The mode is fixed in the constructor, so every call builds the same kind of page.
		if (mode == 2) {
			return HelpAboutFragment.newInstance();
		}
		return null;
	}

	@Override
	public CharSequence getPageTitle(int pPosition) {
		String title = "";
		if (mode == 2) {
			title = "";
		}
		return title;
	}
}
