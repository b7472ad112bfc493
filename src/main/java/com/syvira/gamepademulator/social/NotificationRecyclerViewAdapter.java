/*
 * Shows notifications in a RecyclerView, binding each item's message text and two click targets.
 * The backing list is owned here but filled and cleared by NotificationTableFragment through
 * getList, which must call updateData after changing it. The detail button forwards the bound
 * Notification to the listener as "ACTION_THREAD_POST". The delete area starts a
 * NotificationDeleteTask, which sends a delete request by notification id; on a non-negative
 * status the server callback finds the same object in the list, removes it, notifies the
 * RecyclerView and calls UiSingleton.removeNotificationItem, while negative statuses and errors go
 * to MainActivity.mayPromptServerError.
 */
package com.syvira.gamepademulator.social;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.Notification;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

/**
 * Adapter listing notification items, with per-item delete requests
 */
class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.ViewHolder> {

    /**
     * The list reference never changes; callers mutate its contents in place and then call
     * updateData or a notify method.
     */
    private final ArrayList<Notification> mList = new ArrayList<>();

    private final NotificationTableFragment mParentFragment;
    /**
     * Captured once at construction, so clearing the fragment's own listener later does not affect
     * it; it may still be null, which is why the detail click checks it.
     */
    private final OnFragmentInteractionListener mListener;

    public NotificationRecyclerViewAdapter(NotificationTableFragment parent, OnFragmentInteractionListener listener) {

        mParentFragment = parent;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Captured as final so both click handlers act on the item bound now, even if its position
        // shifts before the click.
        final Notification notification = mList.get(position);

        holder.uiTextViewMessage.setText(notification.mMessage);

        holder.uiViewGroupDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new NotificationDeleteTask(notification).execute((Void)null);
            }
        });

        holder.uiButtonDetail.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if( mListener != null )
                    mListener.onFragmentInteraction("ACTION_THREAD_POST", notification );
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public ArrayList<Notification> getList() {
        return mList;
    }

    /**
     * At 0 the whole list is redrawn; otherwise only the tail from startIndex is rebound. Example:
     * 25 items and startIndex 20 notify positions 20 to 24, a count of 5.
     */
    void updateData(int startIndex) {

        if( startIndex == 0 )
            notifyDataSetChanged();
        else
            notifyItemRangeChanged(startIndex, (getItemCount() - startIndex));
    }

    /**
     * Matches by object identity, not by mNotificationId, and returns -1 when the object is not in
     * the list.
     */
    private int getPosition( Notification notification ) {

        for( int cnt = 0; cnt < mList.size(); cnt++)
            if( mList.get(cnt) == notification )
                return cnt;

        return -1;
    }

    private class NotificationDeleteTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        private Notification mNotification;

        private NotificationDeleteTask( Notification notification ) {

            mNotification = notification;
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // Only issues the request; the outcome arrives through onServerInteraction, and the
            // true returned here does not reflect it.
            Restful.getInstance().ApiNotificationDeleteItem(mNotification.mNotificationId, this);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if( success ) {
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {

            switch (actionName) {

                case "SERVER_RESPONSE_STATUS": {

                    int statusCode = (Integer) arguments[0];

                    // A non-negative status counts as success; a negative one is passed to
                    // mayPromptServerError and the list is left unchanged.
                    if (statusCode >= 0) {

                        int position = getPosition(mNotification);
                        // If the list no longer holds this exact object, for example after it was
                        // cleared, nothing is removed and the count is not changed.
                        if( position >= 0 ) {

                            // The item leaves the list before notifyItemRemoved, so the adapter
                            // size already matches what the RecyclerView is told.
                            mList.remove(position);

                            notifyItemRemoved(position);

                            // Rebinds the rows that moved up. Example: removing position 3 from 10
                            // items leaves 9, so positions 3 to 8 (count 6) are refreshed;
                            // removing position 0 redraws everything.
                            updateData(position);

                            UiSingleton.getInstance().removeNotificationItem();
                        }
                    }
                    else
                        MainActivity.sMainActivity.mayPromptServerError(statusCode);
                }
                break;

                case "SERVER_RESPONSE_ERROR": {

                    int errorCode = (Integer) arguments[0];

                    MainActivity.sMainActivity.mayPromptServerError(errorCode);
                }
                break;
            }
        }
    }

    /**
     * Looks up each row view once per holder so binding only sets text and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final View uiView;

        final TextView uiTextViewMessage;
        final ImageView uiImageViewType;

        final ViewGroup uiViewGroupDelete;
        final ImageButton uiButtonDetail;

        ViewHolder( View view ) {

            super(view);

            uiView = view;
            uiTextViewMessage = (TextView) view.findViewById(R.id.notification_textview_message);
            uiImageViewType = (ImageView) view.findViewById(R.id.notification_imageview_type);
            uiViewGroupDelete = (ViewGroup) view.findViewById(R.id.notification_viewgroup_delete);
            uiButtonDetail = (ImageButton) view.findViewById(R.id.notification_button_detail);
        }
    }
}
