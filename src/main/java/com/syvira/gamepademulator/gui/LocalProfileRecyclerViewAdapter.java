/*
 * Binds a fixed list of eight profile slots for one group. Each slot is mapped through the group
 * item's index table to a profile in the Manager's group. Each row shows the profile's name,
 * console and cover, or an empty marker, plus an F-key label highlighted for the group's startup
 * profile. Tapping a row either makes that slot current or asks the listener to copy the group,
 * depending on the mode passed in.
 */
package com.syvira.gamepademulator.gui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.AppConstants;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Cover;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

class LocalProfileRecyclerViewAdapter extends RecyclerView.Adapter<LocalProfileRecyclerViewAdapter.ViewHolder>
{
	private final GroupRecyclerViewAdapter.GroupItem mGroupItem;
	private final OnFragmentInteractionListener mListener;
	/**
	 * Zero means selection mode; any other value makes taps request a copy.
	 */
	private final int mMode;
	private final Manager mManager = Manager.getInstance();

	LocalProfileRecyclerViewAdapter(GroupRecyclerViewAdapter.GroupItem groupItem,
									OnFragmentInteractionListener listener,
									int mode)
	{
		mGroupItem = groupItem;
		mListener = listener;
		mMode = mode;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.holder_profile_linear, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position)
	{
		final int profileBoxIndex = position;
		final Group currentGroup = mManager.GetGroup(mGroupItem.mIndexGroup);
		// mIndexesFn maps a slot position to a profile index in the group; a negative entry marks
		// the slot as empty.
		int profileIndex = mGroupItem.mIndexesFn[profileBoxIndex];
		if (profileIndex >= 0)
		{
			final Profile profile = currentGroup.mProfiles[profileIndex];
			holder.uiTextViewGameName.setText(profile.mName);
			holder.uiTextViewGameType.setText(profile.GetConsole());
			holder.uiImageViewEmpty.setVisibility(View.INVISIBLE);
			// cover
			Cover cover = mManager.GetCover(profile.mPictureId, profile.mCoverGuid);
			if (cover != null)
			{
				holder.uiImageViewCustom.setImageBitmap(cover.getImage());
			}
			else
			{
				// Cleared when no cover is found so a recycled row does not keep another profile's
				// image.
				holder.uiImageViewCustom.setImageBitmap(null);
			}
			holder.uiImageViewDefault.setVisibility(View.VISIBLE);
			holder.uiImageViewCustom.setVisibility(View.VISIBLE);
		}
		else
		{
			// Text and images are reset for empty slots for the same reason, since holders are
			// reused.
			holder.uiTextViewGameName.setText("");
			holder.uiTextViewGameType.setText("");
			holder.uiImageViewEmpty.setVisibility(View.VISIBLE);
			holder.uiImageViewDefault.setVisibility(View.INVISIBLE);
			holder.uiImageViewCustom.setVisibility(View.INVISIBLE);
		}
		// The label follows the slot, so position 0 shows F1 and position 7 shows F8.
		holder.uiTextViewHotkey.setText(String.format("F%d", position + 1));
		// An empty slot with index -1 compares as -1 here, so it is highlighted when mStartupID is
		// -1.
		if (currentGroup.mStartupID == (byte)profileIndex)
		{
			holder.uiTextViewHotkey.setBackgroundResource(R.color.appPrimary);
			holder.uiTextViewHotkey.setTextColor(AppConstants.GuiColor.sMainBackground);
		}
		else
		{
			holder.uiTextViewHotkey.setBackgroundResource(R.drawable.green_border_rectangle);
			holder.uiTextViewHotkey.setTextColor(AppConstants.GuiColor.sPrimary);
		}
		holder.uiButtonSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mMode == 0)
				{
					// Passes the slot position, not the mapped profile index, as the current
					// profile.
					mManager.setCurrent(mGroupItem.mIndexGroup, profileBoxIndex);
					if (mListener != null)
					{
						mListener.onFragmentInteraction("ACTION_GROUP_SELECTED");
					}
				}
				else
				{
					if (mListener != null)
					{
						mListener.onFragmentInteraction("ACTION_GROUP_COPY", mGroupItem.mIndexGroup);
					}
				}
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// profiles list
		final int profileBoxCount = 8;
		// The count is fixed no matter how many profiles exist, so mIndexesFn needs at least eight
		// entries.
		return profileBoxCount;
	}

	class ViewHolder extends RecyclerView.ViewHolder
	{
		final View uiView;
		final TextView uiTextViewGameName;
		final TextView uiTextViewGameType;
		final ImageView uiImageViewEmpty;
		final ImageView uiImageViewDefault;
		final ImageView uiImageViewCustom;
		final ImageButton uiButtonSelect;
		private TextView uiTextViewHotkey;

		ViewHolder(View view)
		{
			super(view);
			uiView = view;
			uiTextViewGameName = (TextView) view.findViewById(R.id.profile_linear_textview_game_name);
			uiTextViewGameType = (TextView) view.findViewById(R.id.profile_linear_textview_game_type);
			uiImageViewEmpty = (ImageView) view.findViewById(R.id.profile_linear_imageview_empty);
			uiImageViewDefault = (ImageView) view.findViewById(R.id.profile_linear_imageview_default);
			uiImageViewCustom = (ImageView) view.findViewById(R.id.profile_linear_imageview_custom);
			uiButtonSelect = (ImageButton) view.findViewById(R.id.profile_linear_button_select);
			uiTextViewHotkey = (TextView) view.findViewById(R.id.profile_linear_textview_hotkey);
		}
	}
}
