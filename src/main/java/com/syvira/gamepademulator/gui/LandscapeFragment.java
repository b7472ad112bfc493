package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvira.gamepademulator.R;

/**
 * The landscape overview of the current profile: its button mappings (LsMappingFragment) and its
 * sensitivity (SensitivityFragment), one page each. Turning the screen back to portrait asks the
 * host for the carousel again, the mirror of ProfilesCarouselFragment.guiMayLandscapePresent.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class LandscapeFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public LandscapeFragment() { /* Required empty public constructor */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_landscape, container, false);
        ViewPager viewPager = (ViewPager) mView.findViewById(R.id.landscape_viewpager);
        viewPager.setAdapter(new OverviewPagerAdapter(getChildFragmentManager()));
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        guiMayPortraitPresent(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    public void guiMayPortraitPresent(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT && null != mListener) {
            mListener.onFragmentInteraction("ACTION_PORTRAIT");
        }
    }

    private static class OverviewPagerAdapter extends FragmentStatePagerAdapter {
        private OverviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new LsMappingFragment() : new SensitivityFragment();
        }
    }
}
