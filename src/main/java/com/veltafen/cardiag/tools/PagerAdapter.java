/*
 * Supplies fragments to a pager whose page count is fixed by the constructor. Position 0 yields a
 * new HistoryFaultFragment and any other position yields null.
 */
package com.veltafen.cardiag.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.veltafen.cardiag.fragment.HistoryFaultFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
        case 0:
            return new HistoryFaultFragment();
        default:
            return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
