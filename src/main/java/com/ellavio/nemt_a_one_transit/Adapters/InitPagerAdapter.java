/*
 * Serves a fixed list of Fragments to a pager by position. The page count is the list size, and
 * each entry is cast to Fragment, so the list must hold only Fragments.
 */
package com.ellavio.nemt_a_one_transit.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class InitPagerAdapter extends FragmentPagerAdapter {
	private final List fragments;

	public InitPagerAdapter(FragmentManager manager, List fragments) {
		super(manager);
		this.fragments = fragments;
	}
	@NonNull
	@Override
	public Fragment getItem(int position) {
		return (Fragment) this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
}
