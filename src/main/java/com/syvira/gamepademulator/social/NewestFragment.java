/*
 * Builds a portrait screen of seven embedded preview lists for videos, profiles and posts, each
 * paired with a button that opens the full list. The preview fragments are created once, with a
 * numeric mode each, and placed into their containers through the child fragment manager in a
 * single transaction. Each button builds a new "more" fragment whose mode is one higher than its
 * preview's mode (shared videos: preview 1, more 2) and hands it to MainActivity.stackToFragment.
 * The pull-to-refresh gesture is disabled. A single AsyncTask slot, driven by executeTask,
 * isTaskBusy and resetTask, gates attemptListPost.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;

/**
 * Handles 'newest' snap lists of the social network
 */
public class NewestFragment extends Fragment {

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Non-null from executeTask until resetTask; isTaskBusy reports exactly this, and
     * attemptListPost returns early while it is set.
     */
    private AsyncTask mTask = null;

    /* Nested Fragments */
    private VideoSnapFragment mSubFragmentSharedVideos;
    /**
     * Like mSubFragmentSharedVideos, these are assigned only in setupSubFragments, where a null
     * mSubFragmentSharedVideos is the sole trigger for creating the whole set.
     */
    private VideoSnapFragment mSubFragmentOfficialVideos;
    private ProfileSnapFragment mSubFragmentSharedProfiles;
    private ProfileSnapFragment mSubFragmentOfficialProfiles;
    private PostSnapFragment mSubFragmentNewsPosts;
    private PostSnapFragment mSubFragmentProfilePosts;
    private PostSnapFragment mSubFragmentVideoPosts;

    /* UI Nested Resources */
    private SwipeRefreshLayout uiSwipeRefreshLayout;

    public NewestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the activity's options menu.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Orientation is forced before inflating, so the layout is built for portrait.
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        View view = inflater.inflate(R.layout.fragment_newest, container, false);

        // The root of fragment_newest is the SwipeRefreshLayout itself; the cast fails if the
        // layout gets a different root.
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view;
        uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
            }
        });
        // With the gesture disabled, the empty refresh listener above is not reached from a pull.
        uiSwipeRefreshLayout.setEnabled(false);

        /* Assign references */

        Button vMoreSharedVideos = (Button) view.findViewById(R.id.newest_button_more_shared_videos);
        // The mode passed to each "more" fragment is its preview's mode plus one, so a preview
        // mode change needs the matching change here.
        vMoreSharedVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMoreFragment nextFragment = new VideoMoreFragment();
                nextFragment.setupMode(2); //shared-videos
                MainActivity.sMainActivity.stackToFragment(nextFragment);
            }
        });

        Button vMoreOfficialVideos = (Button) view.findViewById(R.id.newest_button_more_official_videos);
        vMoreOfficialVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMoreFragment nextFragment = new VideoMoreFragment();
                nextFragment.setupMode(6); //official-videos
                MainActivity.sMainActivity.stackToFragment(nextFragment);
            }
        });

        Button vMoreSharedProfiles = (Button) view.findViewById(R.id.newest_button_more_shared_profiles);
        vMoreSharedProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileMoreFragment nextFragment = new ProfileMoreFragment();
                nextFragment.setupMode(2); //shared-profiles
                MainActivity.sMainActivity.stackToFragment(nextFragment);
            }
        });

        Button vMoreOfficialProfiles = (Button) view.findViewById(R.id.newest_button_more_official_profiles);
        vMoreOfficialProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileMoreFragment nextFragment = new ProfileMoreFragment();
                nextFragment.setupMode(8); //official-profiles
                MainActivity.sMainActivity.stackToFragment(nextFragment);
            }
        });

        Button vMoreNewsPosts = (Button) view.findViewById(R.id.newest_button_more_news_posts);
        vMoreNewsPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostMoreFragment nextFragment = new PostMoreFragment();
                // Mode 8 is also used for official profiles, but on ProfileMoreFragment; modes are
                // read per fragment class, so equal numbers on different classes do not collide.
                nextFragment.setupMode(8); //news-posts
                MainActivity.sMainActivity.stackToFragment(nextFragment);
            }
        });

        Button vMoreProfilePosts = (Button) view.findViewById(R.id.newest_button_more_profile_posts);
        vMoreProfilePosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostMoreFragment nextFragment = new PostMoreFragment();
                nextFragment.setupMode(2); //profile-posts
                MainActivity.sMainActivity.stackToFragment(nextFragment);
            }
        });

        Button vMoreVideoPosts = (Button) view.findViewById(R.id.newest_button_more_video_posts);
        vMoreVideoPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostMoreFragment nextFragment = new PostMoreFragment();
                nextFragment.setupMode(4); //video-posts
                MainActivity.sMainActivity.stackToFragment(nextFragment);
            }
        });

        // Runs after the buttons are wired; the child transaction only targets containers inside
        // the view returned below.
        setupSubFragments();

        attemptListPost();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the host activity must implement OnFragmentInteractionListener, otherwise
        // attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The exception message is only the context's toString, with no further text.
            throw new RuntimeException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public boolean isTaskBusy() {
        // A task counts as busy from executeTask until resetTask, whether or not it has finished
        // running.
        return (mTask != null);
    }

    public void executeTask(AsyncTask task) {
        // The task is stored before it starts, so isTaskBusy is already true during execute; the
        // single null argument matches the Void parameter callers use.
        mTask = task;
        mTask.execute((Void) null);
    }

    public void resetTask() {
        mTask = null;
    }

    /**
     * Performs only the busy check; while a task is set it returns immediately.
     */
    protected void attemptListPost() {
        if( isTaskBusy() )
            return;
    }

    private void setupSubFragments() {

        // Only the first call on this fragment instance builds the children; later onCreateView
        // calls keep the existing references and add no new transaction.
        if( mSubFragmentSharedVideos == null ) {

            FragmentManager childFragMan = getChildFragmentManager();
            // All seven placements share one transaction, so they are applied together when it is
            // committed below.
            FragmentTransaction childFragTrans = childFragMan.beginTransaction();

            mSubFragmentSharedVideos = new VideoSnapFragment();
            mSubFragmentSharedVideos.setupMode(1); //shared-videos
            childFragTrans.replace(R.id.newest_container_shared_videos, mSubFragmentSharedVideos);

            mSubFragmentOfficialVideos = new VideoSnapFragment();
            mSubFragmentOfficialVideos.setupMode(5); //official-videos
            childFragTrans.replace(R.id.newest_container_official_videos, mSubFragmentOfficialVideos);

            mSubFragmentOfficialProfiles = new ProfileSnapFragment();
            mSubFragmentOfficialProfiles.setupMode(7); //official-profiles
            childFragTrans.replace(R.id.newest_container_official_profiles, mSubFragmentOfficialProfiles);

            mSubFragmentSharedProfiles = new ProfileSnapFragment();
            mSubFragmentSharedProfiles.setupMode(1); //shared-profiles
            childFragTrans.replace(R.id.newest_container_shared_profiles, mSubFragmentSharedProfiles);

            mSubFragmentNewsPosts = new PostSnapFragment();
            mSubFragmentNewsPosts.setupMode(7); //news-posts
            childFragTrans.replace(R.id.newest_container_news_posts, mSubFragmentNewsPosts);

            mSubFragmentProfilePosts = new PostSnapFragment();
            mSubFragmentProfilePosts.setupMode(1); //profile-posts
            childFragTrans.replace(R.id.newest_container_profile_posts, mSubFragmentProfilePosts);

            mSubFragmentVideoPosts = new PostSnapFragment();
            mSubFragmentVideoPosts.setupMode(3); //video-posts
            childFragTrans.replace(R.id.newest_container_video_posts, mSubFragmentVideoPosts);

            // FragmentTransaction.commit schedules the change rather than applying it at once, so
            // the children are attached after this method and onCreateView return.
            childFragTrans.commit();
        }
    }
}
