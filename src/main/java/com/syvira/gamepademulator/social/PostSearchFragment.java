/*
 * Shows a searchable post list: a SearchView with recent-query suggestions read from the
 * suggestions content provider, a result-count label, a swipe-to-refresh list in one or more
 * columns, and a drop-down filter menu of four buttons. Submitting a query stores it in mKeywords
 * and starts a list task from index 0 through attemptListPost, while scrolling near the end calls
 * attemptMorePost for the next page. When data arrives, updateData stops the refresh spinner and
 * sets the count text. The first toolbar item slides the filter menu in and out, and each filter
 * button sets a list mode, moves the checkmark, closes the menu and reloads. Toggling the menu
 * relies on uiMenuItem, which is set in onCreateOptionsMenu.
 */
package com.syvira.gamepademulator.social;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;

/**
 * Fragment for searching posts.
 */
public class PostSearchFragment extends XPostTableFragment {

    /**
     * In a grid this is multiplied by mColumnCount, so with 3 columns loading starts within 6
     * items of the end.
     */
    private static final int LOAD_THRESHOLD = 2; // rows away from the end before more posts are loaded
    private View mView;
    private SearchView uiSearchView;
    private SearchSuggestionAdapter mSuggestionAdapter;
    private TextView uiSearchCount;
    private SwipeRefreshLayout uiSwipeRefreshLayout;
    private ViewGroup uiViewOuter;
    private ViewGroup uiViewInner;
    private MenuItem uiMenuItem;
    private Button uiButtonSearchAll;
    private Button uiButtonSearchProfile;
    private Button uiButtonSearchVideo;
    private Button uiButtonSearchNews;
    /**
     * Computed from the screen width in initializeControls; a value of 1 or less selects the
     * linear layout manager, and the scroll check uses the same test.
     */
    private int mColumnCount = 1;
    /**
     * True while the filter menu is open; it is flipped before the animator is built, so the
     * animation listeners read the new state.
     */
    private boolean mIsExpanded = false;
    private LinearLayoutManager uiLinearLayoutManager;
    private GridLayoutManager uiGridLayoutManager;
    /**
     * Loaded when the fragment is constructed from MainActivity.sMainActivity's resources, so that
     * activity must already exist; the same drawable instance is moved between the filter buttons.
     */
    private Drawable mDrawableCheck = ResourcesCompat.getDrawable(MainActivity.sMainActivity.getResources(),
            android.R.drawable.checkbox_on_background, null);

    /**
     * Constructor to initialize state.
     */
    public PostSearchFragment() {
        // Starting mode matches the "all" button's case in guiUpdateCheckboxes, so that button
        // shows the checkmark on first layout.
        mListMode = 12;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and uiMenuItem stays unset.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();
        mView = inflater.inflate(R.layout.fragment_search_post_list, container, false);
        initializeControls();
        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);

        // The first item is the expand toggle; guiUpdateTopToolbar swaps its icon.
        uiMenuItem = menu.getItem(0);
        uiMenuItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch( item.getItemId() ) {
            case R.id.tb_one_first:{            // expand search menu
                mIsExpanded = !mIsExpanded;
                // The inner panel slides between -height (fully above its slot) and 0; with a
                // height of 300 px, opening animates from -300 to 0 and closing goes from 0 to
                // -300.
                int height = uiViewInner.getMeasuredHeight();
                ObjectAnimator animator;
                if( mIsExpanded ) {
                    animator = ObjectAnimator.ofFloat(uiViewInner, "translationY", -height, 0);
                }
                else {
                    animator = ObjectAnimator.ofFloat(uiViewInner, "translationY", 0, -height);
                }

                // execute the animation
                animator.setDuration( 200 );
                animator.addListener( new Animator.AnimatorListener( ) {
                    @Override
                    public void onAnimationStart( Animator animation ) {
                        // On open the outer group is shown at the start so the slide-in is
                        // visible; on close it is hidden only at the end so the slide-out is
                        // visible.
                        if( mIsExpanded) {
                            guiUpdateTopToolbar();
                            uiViewOuter.setVisibility(View.VISIBLE);
                            // The fragment is registered with the main activity only while the
                            // menu is open and cleared again on close.
                            MainActivity.sMainActivity.setBackPressFragment(PostSearchFragment.this);
                        }
                    }

                    @Override
                    public void onAnimationEnd( Animator animation ) {
                        if(!mIsExpanded ) {
                            guiUpdateTopToolbar();
                            uiViewOuter.setVisibility(View.INVISIBLE);
                            MainActivity.sMainActivity.setBackPressFragment(null);
                        }
                    }

                    @Override
                    public void onAnimationCancel( Animator animation ) {
                    }

                    @Override
                    public void onAnimationRepeat( Animator animation ) {
                    }
                } );

                animator.start( );
                ret = true;
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the swipe layout's children and stops its spinner when the fragment leaves the
        // activity.
        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setupMode(int mode) {
        super.setupMode(mode);
        // Runs after the parent's setup, so every mode change through this fragment ends with
        // mIncludeOfficial set to 1.
        mIncludeOfficial = 1;
    }


    @Override
    void updateData(int startIndex) {
        super.updateData(startIndex);
        // Data has arrived, so the pull-to-refresh spinner is stopped before the count text is
        // updated.
        uiSwipeRefreshLayout.setRefreshing(false);
        // A negative count blanks the label, zero shows the empty-result string, and a positive
        // count is formatted into the result string; for example, 5 fills the number placeholder
        // with 5.
        if( mSearchCount < 0 ) {
            uiSearchCount.setText("");
        }
        else if( mSearchCount == 0 ) {
            uiSearchCount.setText(R.string.text_search_result_empty);
        }
        else {
            uiSearchCount.setText(String.format(MainActivity.sMainActivity.getString(R.string.text_search_result_number), mSearchCount));
        }
    }

    private void initializeControls() {
        final Context context = mView.getContext();

        uiSearchView = (SearchView) mView.findViewById(R.id.search_post_searchview);
        // Must run after uiSearchView is found, because it configures that view.
        setupSearch();

        uiSearchCount = (TextView) mView.findViewById(R.id.search_post_textview_count);
        uiSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.search_post_swipe_refresh);

        uiRecyclerView = (RecyclerView) mView.findViewById(R.id.search_post_recyclerview_list);
        // Each card needs 310 dp plus 40 px; at 2048 px wide with 2 px per dp this gives 2048 /
        // 660 = 3 columns, while 1080 px at 3 px per dp gives 1080 / 970 = 1 column.
        mColumnCount = (int)(AppDimen.sScreenWidth / (AppDimen.sCoeffDpToPixels * 310.0f + 40.0f));
        // Leftover width is split into mColumnCount + 1 equal gaps and applied as left padding;
        // with 3 columns at 2048 px and 2 px per dp, (2048 - 1860) / 4 = 47 px.
        int padding = (int)((AppDimen.sScreenWidth - AppDimen.sCoeffDpToPixels * 310.0f * mColumnCount) / (mColumnCount + 1));
        uiRecyclerView.setPadding(padding, 0, 0, 0);
        // Only one of the two layout manager fields is set, and the scroll listener reads the one
        // chosen by this same test.
        if( mColumnCount <= 1 ) {
            uiLinearLayoutManager = new LinearLayoutManager(context);
            uiRecyclerView.setLayoutManager(uiLinearLayoutManager);
        }
        else {
            uiGridLayoutManager = new GridLayoutManager(context, mColumnCount);
            uiRecyclerView.setLayoutManager(uiGridLayoutManager);
        }

        mAdapter = new XPostRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts the list from the first post.
                attemptListPost();
            }
        });

        uiRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(dy < 0 || !mHasMore || isTaskBusy()) {          // check for scroll down
                    return;
                }

                int itemCount;
                int itemIndex;
                // Counts the item views currently attached, which is roughly the number on screen.
                int visibleCount = recyclerView.getChildCount();

                if(mColumnCount <= 1 ) {
		            itemCount = uiLinearLayoutManager.getItemCount();
		            itemIndex = uiLinearLayoutManager.findFirstVisibleItemPosition();
                }
                else {
                    itemCount = uiGridLayoutManager.getItemCount();
                    itemIndex = uiGridLayoutManager.findFirstVisibleItemPosition();
                }
                // More posts load when the items not on screen are no more than the first visible
                // index plus columns times LOAD_THRESHOLD; with 40 items, 10 visible and 1 column,
                // index 27 gives 30 <= 29 (no) and index 28 gives 30 <= 30 (load).
                if ((itemCount - visibleCount)
                    <= (itemIndex + mColumnCount * LOAD_THRESHOLD))
                {
                    attemptMorePost();
                }
            }
        });

        uiViewOuter = (ViewGroup) mView.findViewById(R.id.search_post_viewgroup_outer);
        uiViewInner = (ViewGroup) mView.findViewById(R.id.search_post_viewgroup_inner);
        // The menu starts hidden and the back-press registration is cleared, matching mIsExpanded
        // = false.
        uiViewOuter.setVisibility(View.INVISIBLE);
        MainActivity.sMainActivity.setBackPressFragment(null);

        uiButtonSearchAll = (Button) mView.findViewById(R.id.search_post_button_all);
        uiButtonSearchProfile = (Button) mView.findViewById(R.id.search_post_button_profile);
        uiButtonSearchVideo = (Button) mView.findViewById(R.id.search_post_button_video);
        uiButtonSearchNews = (Button) mView.findViewById(R.id.search_post_button_news);

        // Each filter button follows the same sequence: it sets its mode (12, 2, 4 or 8, matching
        // the cases in guiUpdateCheckboxes), closes the menu, moves the checkmark and reloads from
        // the start.
        uiButtonSearchAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupMode(12);
                guiExitMenu();
                guiUpdateCheckboxes();
                attemptListPost();
            }
        });

        uiButtonSearchProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupMode(2);
                guiExitMenu();
                guiUpdateCheckboxes();
                attemptListPost();
            }
        });

        uiButtonSearchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupMode(4);
                guiExitMenu();
                guiUpdateCheckboxes();
                attemptListPost();
            }
        });

        uiButtonSearchNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupMode(8);
                guiExitMenu();
                guiUpdateCheckboxes();
                attemptListPost();
            }
        });

        // The menu is closed immediately through guiExitMenu, with no slide animation.
        uiViewOuter.setOnClickListener(new View.OnClickListener() { // touching outer viewgroup dismisses the filter menu
            @Override
            public void onClick(View v) {
                guiExitMenu();
            }
        });

        // The setCompoundDrawables branch uses the drawable's own bounds, so they are set to its
        // intrinsic size here before the first checkmark is applied.
        mDrawableCheck.setBounds(0, 0, mDrawableCheck.getIntrinsicWidth(), mDrawableCheck.getIntrinsicHeight());
        guiUpdateCheckboxes();
    }

    // update the top toolbar according the the expand state
    private void guiUpdateTopToolbar() {
        // The icon is swapped only when the activity has a support action bar.
        ActionBar actionbar = MainActivity.sMainActivity.getSupportActionBar();
        if( actionbar != null ) {
            if( mIsExpanded ) {
                uiMenuItem.setIcon(R.drawable.bar_expand_focus);
            }
            else {
                uiMenuItem.setIcon(R.drawable.bar_expand);
            }
        }
    }

    /**
     * Puts the checkmark at the start of the button that matches mListMode and clears it from the
     * other three; a mode with no case leaves all four buttons unchanged.
     */
    private void guiUpdateCheckboxes() {
        switch( mListMode ) {
            case 12: {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                    uiButtonSearchAll.setCompoundDrawablesWithIntrinsicBounds(mDrawableCheck, null, null, null);
                    uiButtonSearchProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchVideo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchNews.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                else {
                    uiButtonSearchAll.setCompoundDrawables(mDrawableCheck, null, null, null);
                    uiButtonSearchProfile.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchVideo.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchNews.setCompoundDrawables(null, null, null, null);
                }
                break;
            }

            case 2: {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                    uiButtonSearchAll.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchProfile.setCompoundDrawablesWithIntrinsicBounds(mDrawableCheck, null, null, null);
                    uiButtonSearchVideo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchNews.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                else {
                    uiButtonSearchAll.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchProfile.setCompoundDrawables(mDrawableCheck, null, null, null);
                    uiButtonSearchVideo.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchNews.setCompoundDrawables(null, null, null, null);
                }
                break;
            }

            case 4: {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                    uiButtonSearchAll.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchVideo.setCompoundDrawablesWithIntrinsicBounds(mDrawableCheck, null, null, null);
                    uiButtonSearchNews.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                else {
                    uiButtonSearchAll.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchProfile.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchVideo.setCompoundDrawables(mDrawableCheck, null, null, null);
                    uiButtonSearchNews.setCompoundDrawables(null, null, null, null);
                }
                break;
            }

            case 8: {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                    uiButtonSearchAll.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchVideo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    uiButtonSearchNews.setCompoundDrawablesWithIntrinsicBounds(mDrawableCheck, null, null, null);
                }
                else {
                    uiButtonSearchAll.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchProfile.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchVideo.setCompoundDrawables(null, null, null, null);
                    uiButtonSearchNews.setCompoundDrawables(mDrawableCheck, null, null, null);
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Closes the menu immediately without animating, clears the back-press registration and
     * restores the collapsed toolbar icon.
     */
    private void guiExitMenu() {
        mIsExpanded = false;
        uiViewOuter.setVisibility(View.INVISIBLE);
        MainActivity.sMainActivity.setBackPressFragment(null);
        guiUpdateTopToolbar();
    }

    /**
     * Shares the fragment's monitor with attemptMorePost; when no task is running, it resets
     * mLastIndex to 0 so the task loads from the first post, and a call made while a task is busy
     * is dropped.
     */
    private synchronized void attemptListPost() {
        if( !isTaskBusy() ) {
            mLastIndex = 0;
            executeTask(new PostListTask() {
                @Override
                protected void onPostExecute(final Boolean success) {
                    super.onPostExecute(success);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // A cancelled load still stops the pull-to-refresh spinner.
                    uiSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }


    /**
     * Leaves mLastIndex as it is, so the task continues after the posts already loaded; calls made
     * while a task is busy are dropped.
     */
    private synchronized void attemptMorePost() {
        if( !isTaskBusy() ) {
            executeTask(new PostListTask());
        }
    }



    /**
     * Links the SearchView to the activity's searchable configuration and the suggestions adapter,
     * and wires the submit, text-change and suggestion-click handlers.
     */
    private void setupSearch() {
        // Get the context
        Context theContext = getContext();

        // Retrieve the SearchManager
        SearchManager manager = (SearchManager) theContext.getSystemService(Context.SEARCH_SERVICE);

        // Set the maximum width
        uiSearchView.setMaxWidth(Integer.MAX_VALUE);

        // Associate searchable configuration
        uiSearchView.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));

        // set search text color
        EditText searchEt = (EditText) uiSearchView.findViewById(R.id.search_src_text);
        searchEt.setTextColor(Color.WHITE);

        // Suggestion Adapter
        mSuggestionAdapter = new SearchSuggestionAdapter(theContext, null, 0);
        // The adapter starts with no cursor; onQueryTextChange supplies one on every edit.
        uiSearchView.setSuggestionsAdapter(mSuggestionAdapter);

        uiSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Configure listeners
        uiSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Save the current query
                mKeywords = query;

                //update content
                attemptListPost();

                //clear focus and hide keyboard
                uiSearchView.clearFocus();
                MainActivity.sMainActivity.hideSoftKeyboard();


                // Return false to let the SearchView handle the default intent
                return false;
            }

            // On each edit, the provider is queried for matching recent searches and the count
            // label is cleared, because it no longer matches the text.
            @Override
            public boolean onQueryTextChange(String searchQuery) {
                // Return the recent suggestions
                Cursor recentSuggestions = getRecentSuggestions(searchQuery);

                // Swap in the new cursor; changeCursor closes the old one
                mSuggestionAdapter.changeCursor(recentSuggestions);

                //update result display
                uiSearchCount.setText("");

                // Returning false lets the SearchView carry on with its own suggestion handling.
                return false;
            }
        });

        uiSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {

             return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Passing true submits the query, so picking a suggestion runs onQueryTextSubmit
                // and a new search; returning true marks the click as handled.
                uiSearchView.setQuery(mSuggestionAdapter.getSuggestionText(position), true);
                return true;
            }
        });
    }

    /**
     * Queries the content URI built from the provider's authority and the standard
     * suggestion-query path, passing the typed text as the only selection argument, and returns
     * the resulting cursor, which the caller hands to the adapter.
     */
    private Cursor getRecentSuggestions(String query) {
        // Build the search URI
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(PostSuggestionsProvider.AUTHORITY);

        // Append the path configured in the XML
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);


        String whereClaus = " ?";
        String[] selectionArgs = {query};


        // Build the URI for the content provider
        Uri searchUri = uriBuilder.build();

        return getContext().getContentResolver().query(
                searchUri, null, whereClaus, selectionArgs, null);
    }


    /**
     * Returns true after closing the filter menu if it was open; otherwise it returns false and
     * changes nothing.
     */
    public boolean closeUiViewOuter() {
        boolean ret = false;
        if( mIsExpanded ) {
            guiExitMenu();
            ret = true;
        }
        return ret;
    }
}
