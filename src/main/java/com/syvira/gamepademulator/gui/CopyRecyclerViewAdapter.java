/*
 * Lists the groups held by the Manager singleton as destinations for copying the profile being
 * edited, one row per group, optionally skipping group 0 and optionally adding one trailing cell.
 * Each row is bound either as a grid of eight hotkey slots (F1 to F8) or as a linear row holding a
 * nested horizontal list. setGridLayout chooses between the two for every row at once. Tapping a
 * grid slot runs profileCopy. It writes the edited profile into that group slot directly when the
 * slot is empty, or after a confirmation dialog when it is occupied. Slot copies and taps on a
 * row's group button are reported back through the listener as action strings.
 */
package com.syvira.gamepademulator.gui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

import java.util.ArrayList;

public class CopyRecyclerViewAdapter
    extends RecyclerView.Adapter<CopyRecyclerViewAdapter.ViewHolder>
{
    /**
     * Receives "ACTION_GROUP_COPY" with an absolute group index, and "ACTION_COPY_BACK" after each
     * copy attempt, whether it copied, was cancelled or did nothing.
     */
    private final OnFragmentInteractionListener mListener;
    private final boolean mIsGroup;
    /**
     * Added to every adapter position to get a group index. It is 0 when group 0 is listed and 1
     * when group 0 is skipped, so position 0 then shows group 1.
     */
    private final int mOffset;
    /**
     * Starts false, so rows use the linear view type until setGridLayout(true) is called.
     */
    private boolean mIsGrid;

    private final Manager mManager = Manager.getInstance();
    /**
     * Holds the Manager's own list, not a copy, so changes to the groups there change what this
     * adapter binds on its next refresh.
     */
    private final ArrayList<Group> mListGroup = mManager.mListGroup;

    public CopyRecyclerViewAdapter(boolean includeFirst, boolean isGroup,
                                    OnFragmentInteractionListener listener) {
        if (includeFirst == true) {
            mOffset = 0;
        } else {
            mOffset = 1;
        }
        mIsGroup = isGroup;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View view;

        // viewType comes from getItemViewType. Type 0 is the grid layout, whose height is forced
        // to AppDimen.sGroupCellHeight; any other value is the linear layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_copy_item, parent, false);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = AppDimen.sGroupCellHeight;
            view.setLayoutParams(params);

            viewHolder = new ViewHolderGrid(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.holder_copyto_linear, parent, false);

            viewHolder = new ViewHolderLinear(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int indexDestGroup = position;

        holder.uiButtonGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the absolute group index; for the trailing extra cell this equals
                // mListGroup.size(), one past the last group.
                mListener.onFragmentInteraction("ACTION_GROUP_COPY", mOffset + indexDestGroup);
            }
        });

        // In group mode the selection overlay is transparent on real groups. The position past the
        // last group, added by getItemCount, shows it opaque and returns early because there is no
        // Group to read. Example: 5 groups, offset 1: positions 0..3 are groups 1..4, and position
        // 4 gives index 5, equal to size, so it is the extra cell.
        if (mIsGroup == true) {
            holder.uiViewGroupSelect.setVisibility(View.VISIBLE);
            if (mOffset + indexDestGroup < mListGroup.size()) {
                holder.uiViewGroupSelect.setAlpha(0f);
            } else {
                holder.uiViewGroupSelect.setAlpha(1f);
                return;
            }
        } else {
            holder.uiViewGroupSelect.setVisibility(View.INVISIBLE);
        }

        holder.mGroupItem = createGroupItem(mOffset, indexDestGroup);
        holder.uiTextViewName.setText(holder.mGroupItem.mName);
        final Group currentGroup = mListGroup.get(mOffset + indexDestGroup);
        // Each entry maps a slot 0..7 to an index into currentGroup.mProfiles, or is negative when
        // that slot is empty.
        int[] indexes = holder.mGroupItem.mIndexesFn;

        // Linear rows hide the overlay again even in group mode and hand the whole group to a
        // nested horizontal list. Their uiBoxes are never set, so the slot loops below apply only
        // to grid rows.
        if (holder instanceof ViewHolderLinear) {
            holder.uiViewGroupSelect.setVisibility(View.INVISIBLE);

            LocalProfileRecyclerViewAdapter localAdapter =
                    new LocalProfileRecyclerViewAdapter(holder.mGroupItem, mListener,
                                                        1);

            RecyclerView recyclerView = ((ViewHolderLinear)holder).uiRecyclerView;
            recyclerView.setLayoutManager(
                    new LinearLayoutManager(recyclerView.getContext(),
                                            LinearLayoutManager.HORIZONTAL, false));
            ((ViewHolderLinear)holder).uiRecyclerView.setAdapter(localAdapter);
        } else {
            int cnt;
            // Empty slots are still bound with null and -1 indices, so a recycled holder does not
            // keep showing the previous group's profile.
            for (cnt = 0; cnt < 8; cnt++) {
                if (indexes[cnt] >= 0) {
                    holder.uiBoxes[cnt].setProfile(
                            currentGroup.mProfiles[indexes[cnt]],
                            mOffset + indexDestGroup, indexes[cnt],
                            holder.mGroupItem.mName);
                } else {
                    holder.uiBoxes[cnt].setProfile(null, -1, -1, "");
                }
            }

            // Each slot's listener copies into its own index of this row's group; the final locals
            // fix the values for each listener.
            for (cnt = 0; cnt < 8; cnt++) {
                final int indexProfileBox = cnt;
                holder.uiBoxes[indexProfileBox].uiLayoutInner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        profileCopy(mOffset + indexDestGroup, indexProfileBox);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Rows are the groups after the offset, plus one trailing cell in group mode, capped at
        // 32. Example: 40 groups, offset 0, group mode gives 41, which becomes 32.
        int total = mListGroup.size() - mOffset;

        if (mIsGroup == true) {
            total++;
        }

        if (total >= 32) {
            total = 32;
        }

        return total;
    }

    /**
     * Builds the title and slot map for absolute group index offset+position. Group 0 uses the
     * current-profiles string; any other group formats the group string with its index.
     */
    private GroupRecyclerViewAdapter.GroupItem createGroupItem(int offset, int position) {
        int indexGroup = offset + position;
        String title;
        if (indexGroup == 0) {
            title = MainActivity.sMainActivity.getString(R.string.title_profiles_current);
        } else {
            title = String.format(MainActivity.sMainActivity.getString(R.string.title_profiles_group),
                    indexGroup);
        }

        Group group = mListGroup.get(indexGroup);
        int[] indexesFn = group.getProfilesMapArray();

        return new GroupRecyclerViewAdapter.GroupItem(indexGroup, title, indexesFn);
    }

    /**
     * indexDestGroup is an absolute group index and indexProfileBox is a slot 0..7. Copying onto
     * the slot currently being edited in the current group only reports back.
     */
    private void profileCopy(int indexDestGroup, int indexProfileBox) {
        if ((indexDestGroup == mManager.mCurrentGroupIndex) &&
            (indexProfileBox == mManager.mCurrentProfileBoxIndex)) {
            mListener.onFragmentInteraction("ACTION_COPY_BACK");
            return;
        }

        // If existing, ask overwrite or not
        final Group destGroup = mManager.mListGroup.get(indexDestGroup);
        int[] indexProfiles = destGroup.getProfilesMapArray();
        int indexProfile = indexProfiles[indexProfileBox];

        // For an empty slot, a new Profile is filled from the edited profile's updated structure
        // and added with hotkey byte slot+1, so slot 0 gets hotkey 1 (F1). No confirmation is
        // asked.
        if (indexProfiles[indexProfileBox] < 0) {
            Profile newProfile = new Profile();
            newProfile.ParseStructure(mManager.mEditingProfile.GetUpdatedStructure());
            destGroup.AddProfile(newProfile, (byte)(indexProfileBox + 1));

            mListener.onFragmentInteraction("ACTION_COPY_BACK");
            return;
        }

        // Ask overwrite or not
        final Profile mDestProfile = destGroup.mProfiles[indexProfile];
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
        alertDialogBuilder.setTitle(R.string.dialog_overwrite_profile);
        alertDialogBuilder.setMessage(R.string.message_overwrite_profile);

        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // ParseStructure overwrites the whole destination profile, so its hotkey is saved
                // first and restored afterwards, keeping it tied to its slot.
                byte hotkeyNum = mDestProfile.mHotkey;
                mDestProfile.ParseStructure(mManager.mEditingProfile.GetUpdatedStructure());
                mDestProfile.mHotkey = hotkeyNum;
                dialog.cancel();

                mListener.onFragmentInteraction("ACTION_COPY_BACK");
            }
        });

        // Cancel leaves the destination untouched but still sends ACTION_COPY_BACK, so the caller
        // gets the same signal either way.
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                mListener.onFragmentInteraction("ACTION_COPY_BACK");
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only a real change calls notifyDataSetChanged, which rebinds every row with holders of the
     * new view type.
     */
    public void setGridLayout(boolean isGrid) {
        if (mIsGrid != isGrid) {
            mIsGrid = isGrid;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int index) {
        // Every position returns the same type and index is ignored, because the grid or linear
        // choice applies to the whole list.
        return (mIsGrid ? 0 : 1);
    }

    /**
     * Fields shared by both holder kinds. Grid holders fill uiBoxes; linear holders leave them
     * null and add a nested RecyclerView.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder {
        public GroupRecyclerViewAdapter.GroupItem mGroupItem;
        public final View uiView;
        public TextView uiTextViewName;
        public final ProfileBoxView[] uiBoxes = new ProfileBoxView[8];
        public View uiViewGroupSelect;
        public Button uiButtonGroup;

        public ViewHolder(View view) {
            super(view);
            uiView = view;
        }
    }

    private class ViewHolderGrid
            extends ViewHolder {

        ViewHolderGrid(View view) {
            super(view);
            uiTextViewName = ((TextView) view.findViewById(R.id.copy_item_textview_name));

            uiBoxes[0] = (ProfileBoxView) view.findViewById(R.id.copy_item_profile_box_0);
            uiBoxes[1] = (ProfileBoxView) view.findViewById(R.id.copy_item_profile_box_1);
            uiBoxes[2] = (ProfileBoxView) view.findViewById(R.id.copy_item_profile_box_2);
            uiBoxes[3] = (ProfileBoxView) view.findViewById(R.id.copy_item_profile_box_3);
            uiBoxes[4] = (ProfileBoxView) view.findViewById(R.id.copy_item_profile_box_4);
            uiBoxes[5] = (ProfileBoxView) view.findViewById(R.id.copy_item_profile_box_5);
            uiBoxes[6] = (ProfileBoxView) view.findViewById(R.id.copy_item_profile_box_6);
            uiBoxes[7] = (ProfileBoxView) view.findViewById(R.id.copy_item_profile_box_7);

            // The F1..F8 labels match the hotkey byte slot+1 used when copying into an empty slot.
            for (int cnt = 0; cnt < 8; cnt++) {
                uiBoxes[cnt].setHotkey(String.format("F%d", cnt+1));
            }

            uiViewGroupSelect = view.findViewById(R.id.copy_item_viewgroup_select);
            uiButtonGroup = (Button) view.findViewById(R.id.copy_item_button_group);
        }
    }

    private class ViewHolderLinear
            extends ViewHolder {

        RecyclerView uiRecyclerView;

        ViewHolderLinear(View view) {
            super(view);
            uiTextViewName = ((TextView) view.findViewById(R.id.copyto_linear_textview_name));

            uiViewGroupSelect = view.findViewById(R.id.copyto_liner_viewgroup_select);
            uiButtonGroup = (Button) view.findViewById(R.id.copyto_liner_button_group);

            uiRecyclerView = (RecyclerView) view.findViewById(R.id.copyto_linear_recyclerView);
        }
    }
}
