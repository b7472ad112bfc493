/*
 * Shows the list of profile groups in a vertical RecyclerView, with a top bar holding find,
 * view-mode and expand items, all backed by the shared Manager singleton. Adding or deleting a
 * group goes through the Manager, then refreshes the adapter and calls updateTopToolbar. That
 * method sets the add button, the cloud panel and the icons from the group count and the two
 * toggle flags. Toolbar state uses both the views bound in onCreateView and the menu items bound
 * in onCreateOptionsMenu, so it works only after both have run. The host activity must implement
 * OnFragmentInteractionListener, which is handed to the group adapter.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;

public class GroupTableFragment extends Fragment
{
	/**
	 * Created only when the layout's group list view is a RecyclerView; updateData skips the
	 * refresh while it is null.
	 */
	private GroupRecyclerViewAdapter mAdapter;
	private final Manager mManager = Manager.getInstance();
	private OnFragmentInteractionListener mListener;
	private View mView;
	// controls
	private View uiLayoutAdd;
	private ImageButton uiButtonAdd;
	private View uiLayoutCloud;
	private Button uiButtonCloudUp;
	private Button uiButtonCloudDown;
	private MenuItem uiMenuItemGroupFind;
	private MenuItem uiMenuItemGroupView;
	private MenuItem uiMenuItemGroupExpend;
	private RecyclerView uiRecyclerView;
	// data
	private final int mColumnCount = 1;
	/**
	 * True while the cloud panel is shown; the option menu item toggles it, and guiExitMenu and
	 * closeUiViewOuter clear it.
	 */
	private boolean mIsExpend = false;
	/**
	 * Picks the view-mode icon and the adapter's layout in updateTopToolbar; the view menu item
	 * toggles it.
	 */
	private boolean mIsGuidView = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MainActivity.sMainActivity.setCurrentOrientationPortrait();

		// bind view
		mView = inflater.inflate(R.layout.fragment_group_list, container, false);
		View view = mView.findViewById(R.id.groups_list_group);
		// toolbar  controls
		uiLayoutAdd = mView.findViewById(R.id.group_item_layout_add);
		uiButtonAdd = (ImageButton) mView.findViewById(R.id.group_item_button_add);
		uiButtonAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// CreateGroup returns a positive id on success; zero or less is treated as failure
				// and sent to the trial check.
				int newGroupId = mManager.CreateGroup();
				if (newGroupId > 0)
				{
					updateData();
					// The new group is taken to sit at position id minus one, so id 3 scrolls to
					// row 2. updateTopToolbar follows so the add button hides once the limit is
					// reached.
					uiRecyclerView.scrollToPosition(newGroupId-1);
					updateTopToolbar();
				}
				else
				{
					checkShowWarning();
				}
			}
		});
		uiLayoutCloud = mView.findViewById(R.id.group_item_layout_cloud);
		uiButtonCloudUp = (Button) mView.findViewById(R.id.group_item_button_cloud_up);
		uiButtonCloudUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both cloud buttons only collapse the panel here; updateTopToolbar then redraws
				// the expand icon from the cleared flag.
				guiExitMenu();
				updateTopToolbar();
			}
		});
		uiButtonCloudDown = (Button) mView.findViewById(R.id.group_item_button_cloud_down);
		uiButtonCloudDown.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				guiExitMenu();
				updateTopToolbar();
			}
		});
		// get recycler view
		if (view instanceof RecyclerView)
		{
			Context context = mView.getContext();
			RecyclerView recyclerView = (RecyclerView) view;
			recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
					false));
			// mListener is already set here because onAttach runs before onCreateView, so the
			// adapter receives the host listener.
			mAdapter = new GroupRecyclerViewAdapter(false, mListener);
			recyclerView.setAdapter(mAdapter);
			uiRecyclerView = recyclerView;
		}
		// setup top-bar
		MainActivity.sMainActivity.setTopBarUpperCase(R.string.tab_all_profile);
		return mView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener)
		{
			mListener = (OnFragmentInteractionListener) context;
		}
		else
		{
			// Failing on attach means later listener calls never reach a host that cannot receive
			// events.
			throw new RuntimeException(context.toString() + " must implement OnGroupsFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so the fragment keeps no reference to the activity after detaching.
		mListener = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.topbar_menu, menu);
		uiMenuItemGroupFind = menu.findItem(R.id.tb_menu_group_find);
		uiMenuItemGroupView = menu.findItem(R.id.tb_menu_group_view);
		// The expand state's icon is shown on the generic option item, looked up by that id.
		uiMenuItemGroupExpend = menu.findItem(R.id.tb_menu_option);
		uiMenuItemGroupFind.setVisible(true);
		uiMenuItemGroupView.setVisible(true);
		uiMenuItemGroupExpend.setVisible(true);
		uiMenuItemGroupExpend.setVisible(false);
		// This is the first point where the menu items exist, so toolbar state is applied here as
		// well as after each change.
		updateTopToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.tb_menu_group_find:
				// Collapses the cloud panel first so it is not left open when the search screen is
				// stacked on top.
				closeUiViewOuter();
				ProfileSearchTableFragment searchTableFragment = new ProfileSearchTableFragment();
				searchTableFragment.setupMode(this, 5);
				MainActivity.sMainActivity.stackToFragment(searchTableFragment);
				return true;
			case R.id.tb_menu_group_view:
				mIsGuidView = !mIsGuidView;
				updateTopToolbar();
				return true;
			case R.id.tb_menu_option:
				mIsExpend = !mIsExpend;
				updateTopToolbar();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Redraws every row from the Manager's current data; does nothing before the adapter exists.
	 */
	public void updateData()
	{
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Hides the panel directly but leaves the icon to the caller's following updateTopToolbar
	 * call.
	 */
	private void guiExitMenu()
	{
		mIsExpend = false;
		uiLayoutCloud.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns true only if the panel was open and has now been collapsed, so a caller can tell
	 * whether the call had any effect.
	 */
	public boolean closeUiViewOuter()
	{
		boolean result = false;
		if (mIsExpend)
		{
			mIsExpend = !mIsExpend;
			updateTopToolbar();
			result = true;
		}
		return result;
	}

	private void updateTopToolbar()
	{
		// One is subtracted from the list size before the limit test, so the add button hides once
		// mListGroup holds 32 or more entries; for example, size 32 gives 31.
		int groupCount = mManager.mListGroup.size() - 1;
		ActionBar actionBar = MainActivity.sMainActivity.getSupportActionBar();
		// Without an action bar nothing is updated, including the add button and the cloud panel.
		if (actionBar != null)
		{
			if (groupCount >= 31)
			{
				uiLayoutAdd.setVisibility(View.INVISIBLE);
			}
			else
			{
				uiLayoutAdd.setVisibility(View.VISIBLE);
			}
			if (mIsExpend)
			{
				uiMenuItemGroupExpend.setIcon(R.drawable.bar_expand_focus);
				uiLayoutCloud.setVisibility(View.VISIBLE);
			}
			else
			{
				uiMenuItemGroupExpend.setIcon(R.drawable.bar_expand);
				uiLayoutCloud.setVisibility(View.INVISIBLE);
			}
			if (mIsGuidView)
			{
				uiMenuItemGroupView.setIcon(R.drawable.bar_keymander_gridview);
				mAdapter.setGridLayout(false);
			}
			else
			{
				uiMenuItemGroupView.setIcon(R.drawable.bar_keymander_bigview);
				mAdapter.setGridLayout(true);
			}
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * Asks for confirmation first. Only the OK button deletes the group at indexGroup, then
	 * refreshes the toolbar, where the add button may reappear, and then the list.
	 */
	public void deleteGroup(final int indexGroup)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity,
				R.style.DialogThemeRed);
		alertDialogBuilder.setTitle(R.string.dialog_warning);
		alertDialogBuilder.setMessage(R.string.message_delete_group);
		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mManager.DeleteGroup(indexGroup);
				updateTopToolbar();
				mAdapter.notifyDataSetChanged();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		// shows alert
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Static so other screens can reuse it. Shows an information dialog only when
	 * Manager.isNotTrial returns false; otherwise a failed group creation produces no message.
	 */
	public static void checkShowWarning()
	{
		// check and show alert
		if (!Manager.getInstance().isNotTrial())
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity,
					R.style.DialogThemeGreen);
			alertDialogBuilder.setTitle(R.string.dialog_information);
			alertDialogBuilder.setMessage(R.string.message_trial_group);
			alertDialogBuilder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			// shows alert
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
}
