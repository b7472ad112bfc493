/*
 * Shows the user's notifications as a paged list with pull-to-refresh, load-more on scroll and a
 * clear-all button. attemptList reloads from offset 0, attemptMore fetches the next page from
 * mLastIndex, and attemptClear deletes everything on the server; all three share one mTask slot
 * and do nothing while it is set. Each page request asks for one extra item so the reply shows
 * whether another page exists; addResponseList trims that item, sets mHasMore, drops any
 * overlapping tail and appends the page to the adapter's list. The server callbacks, not
 * onPostExecute, normally call resetTask, which frees the slot and stops the refresh spinner.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.Notification;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

/**
 * Handles notification list for the social network
 */
public class NotificationTableFragment extends Fragment {

    /**
     * Load-more starts once the unseen items below the screen are at most this many. Example: 20
     * items, 8 visible and first visible 10 gives 12 <= 12, so the next page is requested.
     */
    private static final int LOAD_THRESHOLD = 2;
    /**
     * Page size; while mShowMore is set each request asks for one more than this.
     */
    private static final int LOAD_STEP_MORE = 20;

    /**
     * Obtained once when the fragment is constructed and used for list requests; the clear task
     * fetches the instance itself.
     */
    private final Restful mRestfulInstance = Restful.getInstance();

    private OnFragmentInteractionListener mListener;
    private NotificationRecyclerViewAdapter mAdapter;

    /**
     * Only one list or clear task runs at a time; any new attempt is dropped while this is
     * non-null.
     */
    private AsyncTask mTask = null;

    /**
     * Page size used both for the request limit and for trimming and overlap checks in
     * addResponseList.
     */
    protected int mLoadStep = LOAD_STEP_MORE;
    /**
     * Server offset of the next page; 0 means the next reply replaces the list instead of
     * extending it.
     */
    protected int mLastIndex = 0;

    //true - request one extra item to detect whether a next page exists
    private boolean mShowMore = true;

    //true - another page can be loaded on scroll
    protected boolean mHasMore = false;


    /* UI Nested Resources */
    private SwipeRefreshLayout uiSwipeRefreshLayout;
    private RecyclerView uiRecyclerView;
    private LinearLayoutManager uiLinearLayoutManager;
    private Button uiButtonClear;

    public NotificationTableFragment() {
    }

    @Override
    public View onCreateView( LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {

        MainActivity.sMainActivity.setCurrentOrientationPortrait();
        MainActivity.sMainActivity.setTopBarUpperCase(R.string.title_notification);

        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        Context context = view.getContext();

        /* Assign references */
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.notification_swipe_refresh);
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.notification_recyclerview_list);
        uiLinearLayoutManager = new LinearLayoutManager(context);
        uiRecyclerView.setLayoutManager(uiLinearLayoutManager);

        // The adapter receives the listener set in onAttach, which runs before onCreateView.
        mAdapter = new NotificationRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        // The first load starts here, before the refresh and scroll listeners are attached.
        attemptList();

        uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                attemptList();
            }
        });

        /** Add scroll listener to support 'load-more' */
        uiRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolling can trigger load-more.
                if( dy < 0 )
                    return;

                if( ! mHasMore )
                    return;

                if( isTaskBusy() )
                    return;

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = uiLinearLayoutManager.getItemCount();
                int firstVisibleItem = uiLinearLayoutManager.findFirstVisibleItemPosition();

                // Compares the items past the screen with the first visible position plus
                // LOAD_THRESHOLD; with mHasMore set and no task busy, attemptMore is called.
                if( ( totalItemCount - visibleItemCount ) <= ( firstVisibleItem + LOAD_THRESHOLD ) ) {

                    attemptMore();
                }
            }
        });

        // ADD CLICK EVENT HANDLERS
        uiButtonClear = (Button) view.findViewById(R.id.notification_button_remove_all);
        uiButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptClear();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        inflater.inflate(R.menu.top_menu_1a, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Cancels a running request with interrupt allowed and frees the slot, so no later attempt
        // is blocked.
        if( mTask != null ) {
            mTask.cancel(true);
            mTask = null;
        }

        // Assumes onCreateView has run, since uiSwipeRefreshLayout is used without a null check.
        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    public boolean isTaskBusy() {
        return (mTask != null);
    }

    public void executeTask(AsyncTask task) {
        mTask = task;
        mTask.execute((Void) null);
    }

    public void resetTask() {
        mTask = null;
        // Also stops the spinner, so it needs the view to exist.
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Synchronized so the busy check and executeTask happen together for callers on this fragment.
     */
    private synchronized void attemptList() {

        if( isTaskBusy() )
            return;

        // Resetting the offset makes addResponseList clear the list and makes updateData redraw it
        // fully.
        mLastIndex = 0;

        executeTask( new NotificationListTask() {

            @Override
            protected void onPostExecute(final Boolean success) {
                super.onPostExecute(success);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                uiSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private synchronized void attemptMore() {

        if( isTaskBusy() )
            return;

        executeTask( new NotificationListTask() );
    }

    private synchronized void attemptClear() {

        if( isTaskBusy() )
            return;

        executeTask( new NotificationClearTask() );
    }

    private class NotificationClearTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {

            // Returning true means onPostExecute keeps the slot busy; it is freed in
            // onServerInteraction.
            Restful.getInstance().ApiNotificationDeleteAll(this);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if( !success )
                resetTask();
        }

        @Override
        protected void onCancelled() {

            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {

            switch (actionName) {

                case "SERVER_RESPONSE_STATUS": {

                    int statusCode = (Integer) arguments[0];

                    if (statusCode >= 0) {

                        // On success the adapter's list is emptied in place and fully redrawn, and
                        // UiSingleton.removeNotificationAll is called.
                        mAdapter.getList().clear();
                        mAdapter.updateData(0);
                        UiSingleton.getInstance().removeNotificationAll();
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

            // Runs after every callback, including action names the switch does not handle.
            resetTask();
        }
    }

    private class NotificationListTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        NotificationListTask() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // mLastIndex is read when the background work runs, not when the task was created.
            loadNotificationList( mLastIndex, mLoadStep );
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if( !success )
                resetTask();
        }

        @Override
        protected void onCancelled() {

            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {

            switch( actionName ) {

                case "SERVER_NOTIFICATION_LIST": {

                    int notifications = (Integer) arguments[0];
                    ArrayList<Notification> list = (ArrayList<Notification>) arguments[1];

                    UiSingleton.getInstance().setNotificationCount(notifications);
                    addResponseList( list );

                    // Only this case and the error case free the slot; any other action name
                    // leaves the task busy.
                    resetTask();
                }
                break;

                case "SERVER_RESPONSE_ERROR": {

                    int errorCode = (Integer) arguments[0];

                    MainActivity.sMainActivity.mayPromptServerError(errorCode);
                    resetTask();
                }
                break;
            }
        }

        private void loadNotificationList( int startIndex, int limit ) {

            // Asks for one extra item, e.g. 21 for a page of 20, so a full reply shows that more
            // exist.
            if( mShowMore )
                limit++;

            mRestfulInstance.ApiNotificationList(startIndex, limit, this );
        }

        private void addResponseList( ArrayList<Notification> responseList ) {

            // A null list changes nothing here, though the caller still frees the slot.
            if( responseList != null ) {

                int startIndex = mLastIndex;
                ArrayList<Notification> listNotification = mAdapter.getList();

                // Offset 0 means a fresh load, so the old items are dropped before the page is
                // merged.
                if( startIndex == 0 )
                    listNotification.clear();

                int count = listNotification.size();

                // Getting more than mLoadStep items means another page exists; the extra one is
                // removed so it is fetched again with the next page.
                if( responseList.size() > mLoadStep ) {

                    responseList.remove(mLoadStep);
                    mHasMore = true;
                }
                else
                    mHasMore = false;

                if( responseList.size() > 0 && count > 0 ) {

                    int firstIndex = count;
                    Notification firstNotification = responseList.get(0);

                    // Scans only the last mLoadStep entries, from the end downward, and keeps the
                    // lowest position whose id equals the first new item's id. Example: 40 items
                    // and step 20 checks positions 39 down to 20.
                    for( int cnt = (count - 1); cnt >= 0; cnt-- ) {

                        if( cnt < (count - mLoadStep) )
                            break;

                        if( listNotification.get(cnt).mNotificationId == firstNotification.mNotificationId )
                            firstIndex = cnt;
                    }

                    // Drops everything from the matched position onward so the same items are not
                    // listed twice; with no match firstIndex stays at count and nothing is
                    // removed.
                    for( int cnt = (count - 1); cnt >= firstIndex; cnt-- )
                        listNotification.remove(cnt);
                }

                listNotification.addAll(responseList);

                // Advances by the page size received rather than the list size. Example: offset 20
                // with 20 new items gives 40.
                mLastIndex = startIndex + responseList.size();

                // Redraws only from the old offset onward, or the whole list when it was a fresh
                // load.
                mAdapter.updateData(startIndex);
            }
        }
    }
}
