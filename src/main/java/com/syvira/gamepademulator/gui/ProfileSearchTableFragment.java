/*
 * Shows a searchable, paged list of profiles in a RecyclerView, with the list's source picked by a
 * mode that setupMode stores before the view is built. onCreateView wires the search box, the
 * layout manager and a scroll listener, then loads the first page through localListProfile. Each
 * query change or submit stores mKeywords and reloads, while scrolling near the end asks for more
 * only while mHasMore is true and no task is held. mTask is a single slot that executeTask fills
 * and resetTask clears, so callers must reset it when their task ends or scroll loading stops.
 */
package com.syvira.gamepademulator.gui;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnSuggestionListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.social.SearchSuggestionAdapter;

public class ProfileSearchTableFragment extends Fragment
{
    /**
     * One of these values is stored by setupMode; with MODE_NULL no title is set and
     * localListProfile makes no call while the keywords are empty.
     */
    public static final int MODE_NULL = 0;
    public static final int MODE_UPLOAD_PROFILE = 1;
    public static final int MODE_DOWNLOAD_PROFILE = 2;
    public static final int MODE_CLOUD_PROFILE = 3;
    public static final int MODE_COPY_PROFILE = 4;
    public static final int MODE_GROUP_PROFILE = 5;
	
	private SearchView  uiSearchView;
	private SearchSuggestionAdapter mSuggestionAdapter;
	
    private SwipeRefreshLayout uiSwipeRefreshLayout;
    private RecyclerView uiRecyclerView;
    private LinearLayoutManager uiLinearLayoutManager;
    private GridLayoutManager uiGridLayoutManager;
	
	private ProfileSearchRecyclerViewAdapter mAdapter;
	/**
	 * Non-null means a load is running; isTaskBusy reports this, and the scroll listener requests
	 * nothing more until resetTask clears it.
	 */
	private AsyncTask mTask = null;
	private OnFragmentInteractionListener mListener;
    /**
     * A value of 1 or less selects a linear list; larger values select a grid with that many
     * columns.
     */
    private int mColumnCount = 1;

    protected Fragment mFragmentUplevel;
    protected int mListMode = MODE_NULL;
	protected String mKeywords = "";
	protected int mLastIndex = 0;
    /**
     * Must be true for the scroll listener to request another page.
     */
    protected boolean mHasMore = false;
    /**
     * Rows of slack before the end at which the next page is requested, scaled by the column
     * count.
     */
    private static final int LOAD_THRESHOLD = 2;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // Without this the host never calls onCreateOptionsMenu, so the menu would not appear.
        setHasOptionsMenu( true );
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, 
    						   ViewGroup container, 
                               Bundle savedInstanceState )
    {
    	MainActivity.sMainActivity.setCurrentOrientationPortrait();
    	
        View view = inflater.inflate(R.layout.fragment_search_profile_list, container, false);
        Context context = view.getContext();
        
		uiSearchView = (SearchView) view.findViewById(R.id.search_profile_searchview);
		setupSearch();
		
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.search_profile_swipe_refresh);
        
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.search_profile_recyclerview_list);
        // The scroll listener repeats this same test to pick its manager, so mColumnCount must not
        // change once the view exists, or it would read a null manager.
        if ( mColumnCount <= 1 ) {
        	uiLinearLayoutManager = new LinearLayoutManager(context);
    		uiRecyclerView.setLayoutManager(uiLinearLayoutManager);
		} else {
			uiGridLayoutManager = new GridLayoutManager(context, mColumnCount);
            uiRecyclerView.setLayoutManager(uiGridLayoutManager);
        }
    	
		// mListener is set in onAttach, which runs before onCreateView, so the adapter receives
		// the host listener.
		mAdapter = new ProfileSearchRecyclerViewAdapter(this, mListener);
		uiRecyclerView.setAdapter(mAdapter);
		
		if (mListMode==MODE_DOWNLOAD_PROFILE)
		    MainActivity.sMainActivity.setTopBarTitle( R.string.text_download_save_to );
        else if (mListMode==MODE_UPLOAD_PROFILE)
            MainActivity.sMainActivity.setTopBarTitle( R.string.text_select_profile );
        else if (mListMode==MODE_CLOUD_PROFILE)
            MainActivity.sMainActivity.setTopBarTitle( R.string.text_select_profile );
        else if (mListMode==MODE_COPY_PROFILE)
            MainActivity.sMainActivity.setTopBarTitle( R.string.title_copy_profile );
        else if (mListMode==MODE_GROUP_PROFILE)
            MainActivity.sMainActivity.setTopBarTitle( R.string.text_select_profile );
        
		uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{
            @Override
            public void onRefresh() {
                localListProfile();
            }
        });
		// Pull-to-refresh stays off, so its listener only fires if the layout is enabled later.
		uiSwipeRefreshLayout.setEnabled(false);
		
        uiRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
			@Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                // Upward scrolls never trigger loading.
                if (dy < 0)
                	return;
                
                
                if ( ! mHasMore )
					return;
                
                if ( isTaskBusy() )
                	return;
				
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = 0;
                int pastVisiblesItems = 0;
                
                if ( mColumnCount <= 1 ) {
                	totalItemCount = uiLinearLayoutManager.getItemCount();
                	pastVisiblesItems  = uiLinearLayoutManager.findFirstVisibleItemPosition();
					
				} else {
					totalItemCount = uiGridLayoutManager.getItemCount();
	                pastVisiblesItems = uiGridLayoutManager.findFirstVisibleItemPosition();
                }
				
				// Example with one column: 20 items, 5 visible, first visible at 13 gives 15 <= 2
				// + 13, so a load starts; with first visible at 12, 15 <= 14 fails and nothing
				// loads.
				if ( ( totalItemCount - visibleItemCount )  <= ( mColumnCount*LOAD_THRESHOLD + pastVisiblesItems) ) 
				{
					localListProfile();
				}
            }
        });

        // Loads the first page as soon as the view is built.
        localListProfile();
        return view;
    }
    
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		// The host must implement the listener, otherwise attaching fails with an exception
		// carrying the context's string.
		if (context instanceof OnFragmentInteractionListener) 
		{
			mListener = (OnFragmentInteractionListener) context;
		} 
		else
		{
			throw new RuntimeException(context.toString());
		}
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		// Dropping the reference keeps the detached fragment from holding the activity.
		mListener = null;
	}

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        inflater.inflate( R.menu.top_menu_1a, menu );
    }

    public boolean isTaskBusy()
    {
    	return (mTask!=null);
    }
    
    /**
     * Replaces mTask without checking isTaskBusy and runs it with a single null Void argument.
     */
    public void executeTask(AsyncTask task)
    {
    	mTask = task;
    	mTask.execute((Void) null);
    }
    
    public void resetTask()
    {
    	mTask = null;
    }
    
    /**
     * Call before the view is created, since onCreateView reads the mode for the title and the
     * first load.
     */
    public void setupMode( Fragment fragmentUp, int listMode)
    {
    	mFragmentUplevel=fragmentUp;
        mListMode=listMode;
    }
    
	/**
	 * Reloads the profile list, filtered by the keywords if any were entered.
	 */
	private void localListProfile() 
	{
		// Null or empty keywords load the mode's list, with true for upload and cloud modes and
		// false for download, copy and group; any other text runs a keyword query instead.
		if (TextUtils.isEmpty(mKeywords))
		{
			if (mListMode==MODE_DOWNLOAD_PROFILE)
				mAdapter.updateListProfile(false);
            else if (mListMode==MODE_UPLOAD_PROFILE)
                mAdapter.updateListProfile(true);
            else if (mListMode==MODE_CLOUD_PROFILE)
                mAdapter.updateListProfile(true);
            else if (mListMode==MODE_COPY_PROFILE)
                mAdapter.updateListProfile(false);
            else if (mListMode==MODE_GROUP_PROFILE)
                mAdapter.updateListProfile(false);
		}
		else
		{
			mAdapter.updateListProfile(mKeywords);
		}
	}

	private void setupSearch()
	{
		final Context context = getContext();
		SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
		// Lets the search view expand to the full width the layout allows.
		uiSearchView.setMaxWidth(Integer.MAX_VALUE);
		// Takes the searchable configuration declared for the host activity.
		uiSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

		// The support library's inner text field, recoloured white.
		final EditText uiSearchViewText = (EditText) uiSearchView.findViewById(R.id.search_src_text);
		uiSearchViewText.setTextColor(Color.WHITE);
		
		// Starts with no cursor; onQueryTextChange supplies one per keystroke.
		mSuggestionAdapter = new SearchSuggestionAdapter(context, null,0);
		uiSearchView.setSuggestionsAdapter(mSuggestionAdapter);
		
        uiSearchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
            }
        });
        
        uiSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit( String query )
            {
				// Submit stores the query, reloads the list, then drops focus and hides the
				// keyboard.
				mKeywords = query;
				localListProfile();
				
            	uiSearchView.clearFocus();
				MainActivity.sMainActivity.hideSoftKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange( String searchQuery )
            {
				// Every text change refreshes the suggestions and also reloads the list, so typing
				// issues one load per change.
				Cursor cursor = getRecentSuggestions(searchQuery);
				mSuggestionAdapter.changeCursor(cursor);
				
				mKeywords = searchQuery;
				localListProfile();
				
                return true;
            }
        });
        
        uiSearchView.setOnSuggestionListener(new OnSuggestionListener()
        {
			@Override
			public boolean onSuggestionSelect(int position) 
			{
				// Returning false keeps the default behaviour for highlighted suggestions.
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int position) 
			{
				// Passing true submits the query, so onQueryTextSubmit runs and a click reloads
				// the list just like a typed submit.
				uiSearchView.setQuery(mSuggestionAdapter.getSuggestionText(position), true);
				return true;
			}
		});
	}
	
	private Cursor getRecentSuggestions( String query ) 
	{
	    Uri.Builder uriBuilder = new Uri.Builder();
	    String authority = "com.syvira.gamepademulator.PostSuggestionsProvider";
	    
	    uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
	    uriBuilder.authority(authority);
	    uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
	    
	    String selection = " ?";
	    String[] selArgs = { query };
	    Uri uri = uriBuilder.build();
	    
	    Context context = getContext();
	    ContentResolver cr = context.getContentResolver();
	    return cr.query(uri, null, selection, selArgs, null);
	}

}
