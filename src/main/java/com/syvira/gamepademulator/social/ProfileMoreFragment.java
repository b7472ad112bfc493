/*
 * Shows a paged list of profiles whose title and data depend on mListMode. The first page loads
 * when the view is created and again on swipe-to-refresh, and later pages load as the user scrolls
 * down near the end. Each request starts only when the inherited isTaskBusy reports no running
 * task, so triggers that arrive while busy are dropped. In mode 4 an upload menu item opens a
 * profile search fragment, and attemptUploadCloud sends a chosen profile with CloudTask; a
 * non-negative server status then reloads the list from the start.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.FileHandle;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.gui.ProfileSearchTableFragment;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For show more profiles including profiles shared by others, owner profiles in the server and
 * official profiles. Loading more data need to reach the threshold. That is to call command to
 * fetch more data from server before arriving the end of item list.
 */
public class ProfileMoreFragment extends XProfileTableFragment
{
    // Number of rows left before the end of the list at which more data is requested.
    private static final int LOAD_THRESHOLD = 2;

    private SwipeRefreshLayout uiSwipeRefreshLayout;
    /**
     * Recomputed from the screen width in onCreateView; 2 is only the value before that runs. It
     * picks the layout manager and also scales the load-ahead threshold in the scroll listener.
     */
    private int mColumnCount = 2;
    /**
     * Only one of these two managers is created, chosen by mColumnCount, and the scroll listener
     * reads the same one by the same test, so both tests must stay in step.
     */
    private LinearLayoutManager uiLinearLayoutManager;
    private GridLayoutManager uiGridLayoutManager;

    // Upload menu item
    private MenuItem uiMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        View view = inflater.inflate(R.layout.fragment_more_profile_list, container, false);

        // The layout's root view is the SwipeRefreshLayout itself, so the inflated view is cast
        // directly.
        uiSwipeRefreshLayout = (SwipeRefreshLayout)view;

        // Ui setups
        final Context context = view.getContext();
        uiRecyclerView = (RecyclerView)view.findViewById(R.id.more_profile_recyclerview_list);

        // Card width is 128dp, with a 40px gap
        mColumnCount = (int)(AppDimen.sScreenWidth / (128.0F * AppDimen.sCoeffDpToPixels + 40.0F));
        // With a 1080 px screen and 3 px per dp, a card is 384 px and 1080 / 424 = 2.54 gives 2
        // columns above. The gap here is (1080 - 2 * 384) / 3 = 104 px, the leftover width split
        // over the three spaces around two cards.
        int mColumnGap = (int)((AppDimen.sScreenWidth - 128.0F * AppDimen.sCoeffDpToPixels * mColumnCount) / (mColumnCount + 1));
        // Only the left edge gets the gap; top, right and bottom padding are set to 0.
        uiRecyclerView.setPadding(mColumnGap, 0, 0, 0);

        // A width that fits one card or none falls back to a vertical linear list.
        if (mColumnCount <= 1) {
            uiLinearLayoutManager = new LinearLayoutManager(context);
            uiRecyclerView.setLayoutManager(uiLinearLayoutManager);
        } else {
            uiGridLayoutManager = new GridLayoutManager(context, mColumnCount);
            uiRecyclerView.setLayoutManager(uiGridLayoutManager);
        }

        mAdapter = new XProfileRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        // Mode works
        if (mListMode == 2) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_more_profiles_shared);
        }
        else if(mListMode == 8) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_more_profiles_official);
        }
        else if(mListMode == 4) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.text_owner_cloud);
        }
        else if(mListMode == 6) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.text_owner_downloaded);
        }

        // Loads the first page right away; attemptListPost resets mLastIndex to 0 before starting.
        attemptListPost();

        // Set up the swipe-to-refresh
        uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptListPost();
            }
        });

        // Set up the recycler view
        uiRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Upward scrolls, a list with no more data (mHasMore false) and a running task
                // never trigger a load, so repeated scroll events cannot start duplicate page
                // requests.
                if (dy < 0 || !mHasMore || isTaskBusy()) {
                    return;
                }

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = 0;
                int firstVisibleItemPosition = 0;

                if (mColumnCount <= 1) {
                    totalItemCount = uiLinearLayoutManager.getItemCount();
                    firstVisibleItemPosition = uiLinearLayoutManager.findFirstVisibleItemPosition();
                }
                else {
                    totalItemCount = uiGridLayoutManager.getItemCount();
                    firstVisibleItemPosition = uiGridLayoutManager.findFirstVisibleItemPosition();
                }

                // Loads more once the unseen items past the viewport fit within LOAD_THRESHOLD
                // rows. Example with 2 columns: 20 items, 6 children on screen and first visible
                // position 10 give 20 - 6 = 14 <= 10 + 2 * 2 = 14, so the next page is requested.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + mColumnCount * LOAD_THRESHOLD)) {
                    attemptMorePost();
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);

        // Only mode 4 keeps a reference to the first menu item and gives it the upload icon; in
        // other modes uiMenuItem stays null.
        if (mListMode == 4) {
            uiMenuItem = menu.getItem(0);
            uiMenuItem.setIcon(R.drawable.bar_keymander_upload_focus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;

        switch (item.getItemId()) {
            case R.id.tb_one_first:
                // Load the fragment container and push this to stack.
                if (mListMode == 4 && !isTaskBusy()) {
                    ProfileSearchTableFragment profileSearchTableFragment = new ProfileSearchTableFragment();
                    profileSearchTableFragment.setupMode(this, 3);
                    MainActivity.sMainActivity.stackToFragment(profileSearchTableFragment);
                }
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }

        return handle;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the swipe layout's child views and its spinner when the fragment leaves its
        // activity.
        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    void updateData(int index) {
        super.updateData(index);

        // Stops the spinner started by swipe-to-refresh once the base class has taken the new
        // data.
        uiSwipeRefreshLayout.setRefreshing(false);

        // In mode 4 the upload item stays visible while the list holds fewer than 32 items, e.g.
        // 31 shows it and 32 hides it; uiMenuItem is the item captured in onCreateOptionsMenu.
        if (mListMode == 4) {
            // We got additional information, update ui accordingly

            // If the cloud profile count reaches 32, hide the upload menu item
            if (mAdapter.getItemCount() < 32) {
                uiMenuItem.setVisible(true);
            }
            else {
                uiMenuItem.setVisible(false);
            }
        }
    }

    /**
     * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
     */
    private synchronized void attemptListPost() {
        // A busy task drops the request; a swipe started at that moment keeps spinning until
        // updateData stops it.
        if (isTaskBusy()) {
            return;
        }

        // Starting from index 0 restarts the list, while attemptMorePost leaves mLastIndex as it
        // is so the next page follows the current one.
        mLastIndex = 0;

        executeTask(new PostListTask() {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Both completion and cancellation stop the spinner, so a failed or cancelled
                // reload does not leave it running.
                uiSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                uiSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Loads the next page when scrolling near the end of the list.
     */
    private synchronized void attemptMorePost() {
        if (isTaskBusy()) {
            return;
        }

        // Unlike attemptListPost, no spinner callbacks are attached and mLastIndex is kept.
        executeTask(new PostListTask());
    }

    public void attemptUploadCloud(Profile profile) {
        if (isTaskBusy()) {
            return;
        }

        // A null profile makes the call a no-op, with nothing shown to the user.
        boolean cancelUpload = false;

        // Check if a profile is given
        if (profile == null) {
            cancelUpload = true;
        }

        if (!cancelUpload) {
            // The profile's console type is mapped to the server's game type before the background
            // task starts.
            int gameType = Manager.getInstance().GetGameType(profile.mConsoleType);

            // Do POST process
            executeTask(new CloudTask(gameType, profile));
        }
    }

    /**
     * Uploads a profile to the user's cloud storage.
     */
    private class CloudTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        private int mGameType;
        private Profile mProfile;

        CloudTask(int gameType, Profile profile) {
            mGameType = gameType;
            mProfile = profile;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Arguments sent with the upload; a JSONException is swallowed, leaving any key not
            // yet added out of the request.
            JSONObject jsonObjectArgument = new JSONObject();

            try {
                jsonObjectArgument.put("gameType", mGameType);
                jsonObjectArgument.put("profileName", mProfile.mName);
            } catch (JSONException e) { }

            Bitmap bitmap = Manager.getInstance().ProfileImageSource(mProfile);

            byte[] photo = null;

            // Without a profile image no PNG is made, and null is passed as the photo to both the
            // export and the upload.
            if (bitmap != null) {
                photo = Manager.CreatePngFromBitmapSource(bitmap);
            }

            byte[] export = FileHandle.getInstance().ExportProfileStream(mProfile, photo);

            // This task is the listener, so the server reply arrives in onServerInteraction.
            Restful.getInstance().ApiUserProfileUpload(jsonObjectArgument, mProfile.mName, export, photo, this);

            // Always returns true, so onPostExecute never releases the lock; it stays held until
            // onServerInteraction or onCancelled calls resetTask.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String eventName, Object... aObject) {
            // The lock must be released first, because attemptListPost below returns at once while
            // a task is still registered.
            resetTask();

            switch (eventName) {
                case "SERVER_RESPONSE_STATUS": {
                    // aObject[0] must be an Integer for this cast; any other event name only
                    // resets the lock.
                    int status = (int)aObject[0];

                    // Status < 0 means Failed
                    if (status < 0) {
                        MainActivity.sMainActivity.mayPromptServerError(status);
                    }
                    else {
                        // Refresh the page after uploading the file has done
                        attemptListPost();
                    }
                }
                break;

                case "SERVER_RESPONSE_ERROR": {
                    int status = (int)aObject[0];
                    MainActivity.sMainActivity.mayPromptServerError(status);
                }
                break;
            }
        }
    }
}
