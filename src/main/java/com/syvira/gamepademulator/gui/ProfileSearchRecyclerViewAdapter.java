/*
 * Shows the profile boxes of every group held by the shared Manager as one flat list, eight boxes
 * per group, and carries out an action on whichever box the user taps. The two updateListProfile
 * methods rebuild the row list from each group's profile map, attach a group header only to the
 * first row listed for a group, and then refresh the whole view. onBindViewHolder fills a row with
 * name, console and cover, or with an empty placeholder. It wires the row button to one of five
 * actions, chosen by the parent fragment's mListMode when the button is clicked. Each action reads
 * or writes Manager state and then pops this screen or tells the listener.
 */
package com.syvira.gamepademulator.gui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Cover;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.social.ProfileMoreFragment;

import java.util.ArrayList;

class ProfileSearchRecyclerViewAdapter extends RecyclerView.Adapter<ProfileSearchRecyclerViewAdapter.ViewHolder> {

    /**
     * Read at click time for mListMode and, in cloudProfile, for mFragmentUplevel.
     */
    private final ProfileSearchTableFragment mParentFragment;
    /**
     * Receives action strings such as "ACTION_COPY_BACK"; only groupProfile checks it for null
     * before use.
     */
    private final OnFragmentInteractionListener mListener;

    private final Manager mManager = Manager.getInstance();
    /**
     * The Manager's own list object, not a copy, so group changes show up on the next rebuild; a
     * position in this list is the group index used by every row.
     */
    private final ArrayList<Group> mListGroup = mManager.mListGroup;
    /**
     * Flattened rows, replaced by each updateListProfile call; adapter positions index straight
     * into it.
     */
    private final ArrayList<ProfileItem> mListProfileItem = new ArrayList<>();

    public ProfileSearchRecyclerViewAdapter(ProfileSearchTableFragment parent, OnFragmentInteractionListener listener) {
        mParentFragment = parent;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_local_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A final copy of the position for the click listener; the listener is replaced on every
        // bind, so it always acts on the row's latest position.
        final int pos = position;
        holder.mProfileItem = mListProfileItem.get(position);
        final Profile profile = holder.mProfileItem.mProfile;

        // Only the first row listed for a group carries a GroupItem, so the header appears once
        // per group.
        if (holder.mProfileItem.mGroupItem == null) {
            holder.uiViewGroupGroup.setVisibility(View.GONE);
        } else {
            holder.uiViewGroupGroup.setVisibility(View.VISIBLE);
            holder.uiTextViewGroup.setText(holder.mProfileItem.mGroupItem.mName);
        }
        // An empty box clears both texts and the bitmap so a recycled holder does not keep the
        // previous profile's data.
        if (profile == null) {
            holder.uiTextViewGameName.setText("");
            holder.uiTextViewGameType.setText("");
            holder.uiImageViewProfile.setImageBitmap(null);

            holder.uiImageViewEmpty.setVisibility(View.VISIBLE);
            holder.uiImageViewDefault.setVisibility(View.INVISIBLE);
            holder.uiImageViewProfile.setVisibility(View.INVISIBLE);
        } else {
            holder.uiTextViewGameName.setText(profile.mName);
            holder.uiTextViewGameType.setText(profile.GetConsole());

            // With no cover found, the custom image view gets no bitmap, while the default image
            // view is still made visible below.
            Cover cover = mManager.GetCover(profile.mPictureId, profile.mCoverGuid);
            if (cover == null) {
                holder.uiImageViewProfile.setImageBitmap(null);
            } else {
                holder.uiImageViewProfile.setImageBitmap(cover.getImage());
            }

            holder.uiImageViewEmpty.setVisibility(View.INVISIBLE);
            holder.uiImageViewDefault.setVisibility(View.VISIBLE);
            holder.uiImageViewProfile.setVisibility(View.VISIBLE);
        }

        holder.uiButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read when the button is clicked, not at bind time; a value outside 1
                // to 5 makes the button do nothing.
                switch (mParentFragment.mListMode) {
                    case 1:
                        uploadProfile(pos);
                        break;
                    case 2:
                        saveDownloaded(pos);
                        break;
                    case 3:
                        cloudProfile(pos);
                        break;
                    case 4:
                        copyProfile(pos);
                        break;
                    case 5:
                        groupProfile(pos);
                        break;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mListProfileItem.size();
    }

    ArrayList<ProfileItem> getItemList() {
        return mListProfileItem;
    }

    /**
     * Index 0 refreshes everything; otherwise the rows from index to the end are redrawn, e.g. 10
     * items and index 4 give notifyItemRangeChanged(4, 6).
     */
    void updateData(int index) {
        if (index == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(index, getItemCount() - index);
        }
    }

    /**
     * The group index is id plus indexGroup, and callers pass id 0. Group 0 takes the "current"
     * title, and any other index is formatted into the group title, e.g. 3. The map array holds
     * one profile index per box, or a negative value when the box is empty.
     */
    @SuppressWarnings("SameParameterValue")
    private GroupRecyclerViewAdapter.GroupItem createGroupItem(int id, int indexGroup) {
        String name;
        int groupIndex = id + indexGroup;
        if (groupIndex == 0) {
            name = MainActivity.sMainActivity.getString(R.string.title_profiles_current);
        } else {
            name = String.format(MainActivity.sMainActivity.getString(R.string.title_profiles_group), groupIndex);
        }

        Group gb = mListGroup.get(groupIndex);
        int indexesFn[] = gb.getProfilesMapArray();

        return new GroupRecyclerViewAdapter.GroupItem(groupIndex, name, indexesFn);
    }

    /**
     * With excludeEmpty true only occupied boxes become rows; with false all eight boxes of every
     * group do, so 3 groups give 24 rows.
     */
    public void updateListProfile(boolean excludeEmpty) {
        if (excludeEmpty) {
            mListProfileItem.clear();
            for (int g = 0; g < mListGroup.size(); g++) {

                GroupRecyclerViewAdapter.GroupItem groupItem = createGroupItem(0, g);
                int indexesFn[] = groupItem.mIndexesFn;
                // Eight boxes per group, so indexesFn must have at least eight entries or the loop
                // throws.
                ProfileItem profileItems[] = new ProfileItem[8];

                // Find the custom profiles
                for (int p = 0; p < 8; p++) {
                    if (indexesFn[p] >= 0) {
                        // The hotkey is the box number plus one, so box 0 gets hotkey 1. Any
                        // negative map value becomes -1, which makes ProfileItem leave mProfile
                        // null.
                        profileItems[p] = new ProfileItem(g, p + 1, indexesFn[p], groupItem);
                    } else {
                        profileItems[p] = new ProfileItem(g, p + 1, -1, groupItem);
                    }
                }
                // Add the existing profiles
                for (int p = 0; p < 8; p++) {
                    if (profileItems[p].mProfile != null) {
                        profileItems[p].mGroupItem = groupItem;
                        mListProfileItem.add(profileItems[p]);
                        // Clearing groupItem after the first added row keeps the header to that
                        // row; a group with no profiles adds no rows and no header.
                        groupItem = null; // only the first one gets a group
                    }
                }
            }
        } else {
            mListProfileItem.clear();
            for (int g = 0; g < mListGroup.size(); g++) {

                GroupRecyclerViewAdapter.GroupItem groupItem = createGroupItem(0, g);
                int indexesFn[] = groupItem.mIndexesFn;
                ProfileItem profileItems[] = new ProfileItem[8];

                // Find the custom profiles
                for (int p = 0; p < 8; p++) {
                    if (indexesFn[p] >= 0) {
                        profileItems[p] = new ProfileItem(g, p + 1, indexesFn[p], groupItem);
                    } else {
                        profileItems[p] = new ProfileItem(g, p + 1, -1, groupItem);
                    }
                }
                // Add all profile boxes, empty ones included
                for (int p = 0; p < 8; p++) {
                    // Every box is added, so the first box of each group always holds the header.
                    profileItems[p].mGroupItem = groupItem;
                    mListProfileItem.add(profileItems[p]);
                    groupItem = null; // only the first one gets a group
                }
            }
        }
        updateData(0);
    }

    /**
     * Keeps occupied boxes whose name contains the criteria, ignoring case, so "Race" matches
     * "Racing Pro". Null or empty criteria skips the rebuild and leaves the current rows, which
     * are still refreshed.
     */
    public void updateListProfile(String criteria) {
        if (!TextUtils.isEmpty(criteria)) {
            criteria = criteria.toLowerCase();
            mListProfileItem.clear();
            for (int g = 0; g < mListGroup.size(); g++) {

                GroupRecyclerViewAdapter.GroupItem groupItem = createGroupItem(0, g);
                int indexesFn[] = groupItem.mIndexesFn;
                ProfileItem profileItems[] = new ProfileItem[8];

                // Find the custom profiles
                for (int p = 0; p < 8; p++) {
                    if (indexesFn[p] >= 0) {
                        profileItems[p] = new ProfileItem(g, p + 1, indexesFn[p], groupItem);
                    } else {
                        profileItems[p] = new ProfileItem(g, p + 1, -1, groupItem);
                    }
                }
                // Add the matching profiles
                for (int p = 0; p < 8; p++) {
                    if (profileItems[p].mProfile != null) {
                        String name = profileItems[p].mProfile.mName.toLowerCase();
                        if (name.contains(criteria)) {
                            profileItems[p].mGroupItem = groupItem;
                            mListProfileItem.add(profileItems[p]);
                            groupItem = null; // only the first one gets a group
                        }
                    }
                }
            }
        }
        updateData(0);
    }

    /**
     * Puts the Manager's downloaded profile into the tapped box and does nothing if there is none.
     * An empty box gets a new Profile parsed from the downloaded structure and added under the
     * box's hotkey. An occupied box asks for confirmation first.
     */
    private void saveDownloaded(int pos) {
        final Profile importedProfile = Manager.getInstance().mDownloadedProfile;
        if (importedProfile != null) {
            // get the selected target box
            final ProfileItem profileBox = mListProfileItem.get(pos);
            final Group group = mManager.GetGroup(profileBox.mGroupIndex);
            final Profile destProfile = profileBox.mProfile;
            if (destProfile == null) {
                Profile newProfile = new Profile();
                newProfile.ParseStructure(importedProfile.GetUpdatedStructure());
                group.AddProfile(newProfile, profileBox.mHotkey);
                MainActivity.sMainActivity.popFragmentBackImmediate();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
                alertDialogBuilder.setTitle(R.string.dialog_warning);
                alertDialogBuilder.setMessage(R.string.message_profile_overwrite);
                alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // overwrite, keeping the box's hotkey and config id
                        byte configId = destProfile.mConfigId;
                        destProfile.ParseStructure(importedProfile.GetUpdatedStructure());
                        destProfile.mHotkey = profileBox.mHotkey;
                        destProfile.mConfigId = configId;

                        dialog.cancel();
                        MainActivity.sMainActivity.popFragmentBackImmediate();
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the search list stays open.
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Stores the tapped box's group and profile index in the Manager, then pops this screen,
     * leaving the stored indices for later use.
     */
    private void uploadProfile(int pos) {
        final ProfileItem profileItem = mListProfileItem.get(pos);
        final Group group = mManager.GetGroup(profileItem.mGroupIndex);
        final Profile profile = profileItem.mProfile;
        // save the selected profile index
        mManager.mUploadGroupIndex = profileItem.mGroupIndex;
        // For an empty box this stores -1 as the profile index.
        mManager.mUploadProfileIndex = profileItem.mProfileIndex;
        // remove the search list since it is no longer needed
        MainActivity.sMainActivity.popFragmentBackImmediate();
    }

    /**
     * Like uploadProfile, but also hands the box's profile to the upper fragment for a cloud
     * upload before popping.
     */
    private void cloudProfile(int pos) {
        // get the selected local profile
        final ProfileItem profileItem = mListProfileItem.get(pos);
        final Group group = mManager.GetGroup(profileItem.mGroupIndex);
        final Profile profile = profileItem.mProfile;
        // save the selected profile index
        mManager.mUploadGroupIndex = profileItem.mGroupIndex;
        mManager.mUploadProfileIndex = profileItem.mProfileIndex;
        ((ProfileMoreFragment) mParentFragment.mFragmentUplevel).attemptUploadCloud(profile);
        // remove the search list since it is no longer needed
        MainActivity.sMainActivity.popFragmentBackImmediate();
    }

    /**
     * Copies the Manager's editing profile into the tapped box. Tapping the box currently being
     * edited only pops this screen.
     */
    private void copyProfile(int pos) {
        // Get the selected target box
        final ProfileItem profileItem = mListProfileItem.get(pos);
        int groupIndex = profileItem.mGroupIndex;
        // Hotkeys run 1 to 8, so hotkey 3 maps to box index 2.
        int boxIndex = profileItem.mHotkey - 1;

        if ((groupIndex == mManager.mCurrentGroupIndex) && (boxIndex == mManager.mCurrentProfileBoxIndex)) {
            MainActivity.sMainActivity.popFragmentBackImmediate();
            return;
        }

        // Prepare the target profile
        final Group destGroup = mManager.mListGroup.get(groupIndex);
        final int[] mapProfilesArray = destGroup.getProfilesMapArray();
        // Indexes destGroup.mProfiles when the box is occupied.
        final int profileIndex = mapProfilesArray[boxIndex];

        // See if overwrite warning is needed
        if (mapProfilesArray[boxIndex] < 0) {
            // copy to new location
            Profile newProfile = new Profile();
            // The new profile is parsed from the updated structure of the editing profile and
            // added with hotkey boxIndex + 1, the tapped box.
            newProfile.ParseStructure(mManager.mEditingProfile.GetUpdatedStructure());
            destGroup.AddProfile(newProfile, (byte) (boxIndex + 1));
            mListener.onFragmentInteraction("ACTION_COPY_BACK");

        } else {
            final Profile destProfile = destGroup.mProfiles[profileIndex];
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
            alertDialogBuilder.setTitle(R.string.dialog_overwrite_profile);
            alertDialogBuilder.setMessage(R.string.message_overwrite_profile);
            alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // overwrite the existing profile, keeping its hotkey
                    byte hotkey = destProfile.mHotkey;
                    destProfile.ParseStructure(mManager.mEditingProfile.GetUpdatedStructure());
                    destProfile.mHotkey = hotkey;

                    dialog.cancel();
                    mListener.onFragmentInteraction("ACTION_COPY_BACK");
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Cancel also sends "ACTION_COPY_BACK", so the listener hears it whether or
                    // not anything was copied.
                    mListener.onFragmentInteraction("ACTION_COPY_BACK");
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Makes the tapped box the Manager's current group and box, pops this screen, then notifies
     * the listener if one was given.
     */
    private void groupProfile(int pos) {

        // Get the selected profile box
        final ProfileItem profileItem = mListProfileItem.get(pos);
        int groupIndex = profileItem.mGroupIndex;
        int boxIndex = profileItem.mHotkey - 1;

        mManager.setCurrent(groupIndex, boxIndex);
        MainActivity.sMainActivity.popFragmentBackImmediate();
        if (mListener != null) {
            mListener.onFragmentInteraction("ACTION_GROUP_SELECTED");
        }
    }

    /**
     * One row: group index, index into that group's profiles or -1 when empty, hotkey 1 to 8, the
     * resolved profile and an optional group header.
     */
    private class ProfileItem {
        final int mGroupIndex;
        final int mProfileIndex;
        final byte mHotkey;
        final Profile mProfile;
        GroupRecyclerViewAdapter.GroupItem mGroupItem;

        ProfileItem(int group, int fn, int profile, GroupRecyclerViewAdapter.GroupItem groupItem) {
            mGroupIndex = group;
            mProfileIndex = profile;
            mHotkey = (byte) fn;
            if (mProfileIndex >= 0) {
                // The profile is resolved once at construction, so later changes to the group need
                // a rebuild to show.
                mProfile = mManager.GetGroup(group).GetProfile(profile);
            } else {
                mProfile = null;
            }
            mGroupItem = groupItem;
        }
    }

    /**
     * Looks up the row's views once; mProfileItem is reassigned on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View uiView;
        final ViewGroup uiViewGroupGroup;
        final TextView uiTextViewGroup;
        final TextView uiTextViewGameName;
        final TextView uiTextViewGameType;
        final ImageButton uiButtonDownload;
        final ImageView uiImageViewEmpty;
        final ImageView uiImageViewDefault;
        final ImageView uiImageViewProfile;
        ProfileItem mProfileItem;

        ViewHolder(View view) {
            super(view);
            uiView = view;
            uiViewGroupGroup = (ViewGroup) view.findViewById(R.id.local_profile_viewgroup_group);
            uiTextViewGroup = (TextView) view.findViewById(R.id.local_profile_textview_group);
            uiTextViewGameName = (TextView) view.findViewById(R.id.local_profile_textview_game_name);
            uiTextViewGameType = (TextView) view.findViewById(R.id.local_profile_textview_game_type);
            uiButtonDownload = (ImageButton) view.findViewById(R.id.local_profile_button_download);
            uiImageViewEmpty = (ImageView) view.findViewById(R.id.local_profile_imageview_empty);
            uiImageViewDefault = (ImageView) view.findViewById(R.id.local_profile_imageview_default);
            uiImageViewProfile = (ImageView) view.findViewById(R.id.local_profile_imageview_custom);

        }

    }

}
