/*
 * Binds a list of Member records to rows showing the user name, an optional picture loaded through
 * Restful's cookie image loader, and a detail button that opens a FollowFragment for that member.
 * The adapter owns the list, but MemberTableFragment fills it through getList and must then call
 * updateData so the rows refresh.
 */
package com.syvira.gamepademulator.social;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.Member;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

class MemberRecyclerViewAdapter extends RecyclerView.Adapter<MemberRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<Member> mList;
    private final ImageLoader mImageLoaderCookie;
    private final MemberTableFragment mParentFragment;
    private final OnFragmentInteractionListener mListener;

    public MemberRecyclerViewAdapter(MemberTableFragment parent, OnFragmentInteractionListener listener) {
        mList = new ArrayList<>();
        mImageLoaderCookie = Restful.getInstance().getCookieImageLoader();
        mParentFragment = parent;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Member member = mList.get(position);
        holder.uiTextViewUser.setText(member.mUsername);

        // A picture id of 0 or less hides the image and clears its URL, so a recycled row does not
        // keep the previous member's picture.
        if (member.mPictureId > 0) {
            holder.uiImageViewUser.setImageUrl(member.mUserImageUrl, mImageLoaderCookie);
            holder.uiImageViewUser.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewUser.setVisibility(View.INVISIBLE);
            holder.uiImageViewUser.setImageUrl(null, null);
        }

        holder.uiButtonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member is captured at bind time, so each row's button opens that row's
                // member even after the holder is recycled.
                FollowFragment fragment = new FollowFragment();
                fragment.setMemberId(member.mMemberId);
                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the live list itself; changes made through it reach the screen only after
     * updateData.
     */
    public ArrayList<Member> getList() {
        return mList;
    }

    /**
     * Start 0 means the list was rebuilt, so everything is redrawn; otherwise the rows from
     * startIndex to the end are new: with 20 old rows and 40 now, rows 20 to 39 are announced as
     * inserted.
     */
    void updateData(int startIndex) {
        if (startIndex == 0)
            notifyDataSetChanged();
        else
            notifyItemRangeInserted(startIndex, getItemCount() - startIndex);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View uiView;
        final TextView uiTextViewUser;
        final NetworkImageView uiImageViewUser;
        final ImageButton uiButtonDetail;

        ViewHolder(View view) {
            super(view);
            uiView = view;
            uiTextViewUser = (TextView) view.findViewById(R.id.member_textview_user);
            uiImageViewUser = (NetworkImageView) view.findViewById(R.id.member_imageview_user);
            uiButtonDetail = (ImageButton) view.findViewById(R.id.member_button_detail);
        }
    }
}
