package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;

/**
 * The copy-to screen: every group slot, and a new one, to copy the current group (or profile)
 * into. The rows and the copy itself are CopyRecyclerViewAdapter's; as in the group table, the
 * toolbar switches between grid and list.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class CopyTableFragment extends Fragment {
    private CopyRecyclerViewAdapter mAdapter;
    private OnFragmentInteractionListener mListener;
    private MenuItem uiMenuItemGroupView;
    private boolean mIsCopyGroup = true;
    private boolean mIsGridView = true;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CopyTableFragment() {
    }

    /**
     * Must be called before the fragment is shown: true copies the current group, false the
     * current profile.
     */
    public void setupType(boolean isCopyGroup) {
        mIsCopyGroup = isCopyGroup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        View mView = inflater.inflate(R.layout.fragment_copy_list, container, false);
        View list = mView.findViewById(R.id.copy_list_group);
        if (list instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) list;
            recyclerView.setLayoutManager(new LinearLayoutManager(list.getContext()));
            // Offset 0: the adapter hands MainActivity.groupCopy absolute group indexes.
            mAdapter = new CopyRecyclerViewAdapter(true, mIsCopyGroup, mListener);
            mAdapter.setGridLayout(mIsGridView);
            recyclerView.setAdapter(mAdapter);
        }
        MainActivity.sMainActivity.setTopBarTitle(mIsCopyGroup ? R.string.title_copy_group
                : R.string.title_copy_profile);
        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.topbar_menu, menu);
        uiMenuItemGroupView = menu.findItem(R.id.tb_menu_group_view);
        uiMenuItemGroupView.setVisible(true);
        updateTopToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_menu_group_view) {
            mIsGridView = !mIsGridView;
            updateTopToolbar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateTopToolbar() {
        uiMenuItemGroupView.setIcon(mIsGridView ? R.drawable.bar_keymander_bigview
                : R.drawable.bar_keymander_gridview);
        if (mAdapter != null) {
            mAdapter.setGridLayout(mIsGridView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
