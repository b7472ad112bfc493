/*
 * Fills a RecyclerView with one row per profile group from the Manager singleton's shared group
 * list, optionally leaving out group 0, the current group. Each row is either a grid cell with
 * eight fixed profile boxes (F1 to F8) or a linear row holding a nested horizontal list;
 * setGridLayout switches every row at once. Binding builds a GroupItem that carries the group
 * index, title and slot-to-profile map. Button and box clicks pass that index to the listener as
 * action strings, and box clicks first make the Manager select the group and slot.
 */
package com.syvira.gamepademulator.gui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;

import java.util.ArrayList;

public class GroupRecyclerViewAdapter extends RecyclerView.Adapter<GroupRecyclerViewAdapter.ViewHolder> {

	private final Manager mManager;
	private final ArrayList<Group> mListGroup;
	private final OnFragmentInteractionListener mListener;
	private final int mOffset;
	private boolean mIsGrid;

	public GroupRecyclerViewAdapter(boolean includeCurrent, OnFragmentInteractionListener listener) {

		mManager = Manager.getInstance();
		// Holds a reference to the Manager's list rather than a copy, so changes to the groups
		// show up on the next bind or notify.
		mListGroup = mManager.mListGroup;

		// The offset turns an adapter position into a group index. With includeCurrent false,
		// position 0 is group 1 and group 0 is never shown.
		if (includeCurrent) {
			mOffset = 0;
		} else {
			mOffset = 1;
		}
		mListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		ViewHolder holder;

		// Type 0 is the grid cell, given the fixed height AppDimen.sGroupCellHeight; type 1 is the
		// linear row.
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_group_item, parent, false);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = AppDimen.sGroupCellHeight;
			view.setLayoutParams(params);
			holder = new ViewHolderGrid(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_group_linear, parent, false);
			holder = new ViewHolderLinear(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// Listeners below read holder.mGroupItem when clicked, not when bound, so they act on
		// whatever group the recycled holder last displayed.
		holder.mGroupItem = createGroupItem(mOffset, position);
		holder.uiTextViewName.setText(holder.mGroupItem.mName);

		holder.uiButtonUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onFragmentInteraction("ACTION_GROUP_UPLOAD", holder.mGroupItem.mIndexGroup);
				}
			}
		});

		Group currentGroup = mListGroup.get(holder.mGroupItem.mIndexGroup);
		int[] indexes = holder.mGroupItem.mIndexesFn;
		if (holder instanceof ViewHolderLinear) {
			// The linear row hands the whole GroupItem to a nested horizontal adapter instead of
			// filling uiBoxes, which stay null in this holder type.
			LocalProfileRecyclerViewAdapter adapter = new LocalProfileRecyclerViewAdapter(holder.mGroupItem, mListener, 0);
			RecyclerView recyclerView = (((ViewHolderLinear) holder).uiRecyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
			((ViewHolderLinear) holder).uiRecyclerView.setAdapter(adapter);
		} else {
			int cnt;
			// The slot map needs at least eight entries. A negative entry marks an empty slot,
			// which is cleared with a null profile and -1 indexes.
			for (cnt = 0; cnt < 8; cnt++) {
				if (indexes[cnt] >= 0) {
					holder.uiBoxes[cnt].setProfile(currentGroup.mProfiles[indexes[cnt]], holder.mGroupItem.mIndexGroup, indexes[cnt], holder.mGroupItem.mName);
				} else {
					holder.uiBoxes[cnt].setProfile(null, -1, -1, "");
				}
			}
			for (cnt = 0; cnt < 8; cnt++) {
				final int count = cnt;
				// Clicking a box sets that group and slot as current in the Manager before telling
				// the listener, so the listener sees the new selection.
				holder.uiBoxes[count].uiLayoutInner.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mManager.setCurrent(holder.mGroupItem.mIndexGroup, count);
						if (null != mListener) {
							mListener.onFragmentInteraction("ACTION_GROUP_SELECTED");
						}
					}
				});
			}
		}

		holder.uiButtonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onFragmentInteraction("ACTION_GROUP_DELETE", holder.mGroupItem.mIndexGroup);
				}
			}
		});
		holder.uiButtonCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onFragmentInteraction("ACTION_COPY_GROUP_X", holder.mGroupItem.mIndexGroup);
				}
			}
		});

		holder.uiButtonUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onFragmentInteraction("ACTION_GROUP_UPLOAD", holder.mGroupItem.mIndexGroup);
				}
			}
		});

		holder.uiView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != mListener) { // do nothing
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// With group 0 excluded, three groups give two rows.
		return mListGroup.size() - mOffset;      // skip the current profile in 'ListGroup' unless included
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on mIsGrid, so every row has the same type at any one time.
		if (mIsGrid) {
			return 0;
		} else {
			return 1;
		}
	}

	private GroupItem createGroupItem(int offset, int position) {

		// Group 0 gets the fixed "current" title. Other groups use a format string filled with the
		// index, so position 2 with offset 1 gives group 3.
		int indexGroup = offset + position;
		String title;
		if (indexGroup == 0) {
			title = MainActivity.sMainActivity.getString(R.string.title_profiles_current);
		} else {
			title = String.format(MainActivity.sMainActivity.getString(R.string.title_profiles_group), indexGroup);
		}
		Group group = mListGroup.get(indexGroup);
		int[] indexesFn = group.getProfilesMapArray();

		return new GroupItem(indexGroup, title, indexesFn);
	}

	static class GroupItem {

		final int mIndexGroup;
		final String mName;
		int[] mIndexesFn;

		GroupItem(int index, String name, int[] indexesFn) {

			mIndexGroup = index;
			mName = name;
			mIndexesFn = indexesFn;
		}
	}

	/**
	 * Common holder whose fields the two subclasses fill from their own layout IDs; uiBoxes is
	 * only filled in grid holders.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		public GroupItem mGroupItem;

		final View uiView;
		TextView uiTextViewName;
		ImageButton uiButtonUpload;
		ImageButton uiButtonDelete;
		ImageButton uiButtonCopy;
		final ProfileBoxView[] uiBoxes = new ProfileBoxView[8];

		public ViewHolder(View view) {

			super(view);
			uiView = view;
		}
	}

	private class ViewHolderGrid extends ViewHolder {

		ViewHolderGrid(View view) {

			super(view);

			uiTextViewName = view.findViewById(R.id.group_item_textview_name);
			uiButtonUpload = view.findViewById(R.id.group_item_button_upload);
			uiButtonDelete = view.findViewById(R.id.group_item_button_delete);
			uiButtonCopy = view.findViewById(R.id.button_group_copy);

			uiBoxes[0] = view.findViewById(R.id.group_item_profile_box_0);
			uiBoxes[1] = view.findViewById(R.id.group_item_profile_box_1);
			uiBoxes[2] = view.findViewById(R.id.group_item_profile_box_2);
			uiBoxes[3] = view.findViewById(R.id.group_item_profile_box_3);
			uiBoxes[4] = view.findViewById(R.id.group_item_profile_box_4);
			uiBoxes[5] = view.findViewById(R.id.group_item_profile_box_5);
			uiBoxes[6] = view.findViewById(R.id.group_item_profile_box_6);
			uiBoxes[7] = view.findViewById(R.id.group_item_profile_box_7);

			// Hotkey labels run F1 to F8, matching box indexes 0 to 7.
			for (int cnt = 0; cnt < 8; cnt++) {
				uiBoxes[cnt].setHotkey(String.format("F%d", cnt + 1));
			}
		}
	}

	private class ViewHolderLinear extends ViewHolder {

		RecyclerView uiRecyclerView;

		ViewHolderLinear(View view) {

			super(view);

			uiTextViewName = view.findViewById(R.id.group_linear_textview_name);
			uiButtonUpload = view.findViewById(R.id.group_linear_button_upload);
			uiButtonDelete = view.findViewById(R.id.group_linear_button_delete);
			uiButtonCopy = view.findViewById(R.id.group_linear_button_copy);

			uiRecyclerView = view.findViewById(R.id.group_linear_recyclerView);
		}
	}

	public void setGridLayout(boolean isGrid) {

		// Rebinds all rows only when the mode actually changes, because every row's view type
		// depends on it.
		if (mIsGrid != isGrid) {
			mIsGrid = isGrid;
			notifyDataSetChanged();
		}
	}
}
