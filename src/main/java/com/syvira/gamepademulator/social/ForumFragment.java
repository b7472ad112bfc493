/*
 * Forum screen with a ViewPager of three tabbed post lists, a top bar holding search and a
 * notification bell, and a create button that opens a bottom sheet of publish choices. The content
 * view is built at once but kept invisible until an account request confirms a signed-in user. On
 * any other result code the host is asked to sign in instead. The pager adapter records the
 * visible tab in mPosition, which the search item reads to choose a search mode. Creating the
 * options menu also captures the bell badge views that updateNotification fills later.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

public class ForumFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private MyFragmentPagerAdapter mAdapter;
    private ViewPager uiViewPager;
    private TabLayout uiTabLayout;
    private ImageButton uiButtonCreate;
    private View mView;
    /**
     * Index of the tab currently shown, written by the adapter's setPrimaryItem; starts at 0.
     */
    private int mPosition;
    private TextView uiTextViewNotification;
    /**
     * Badge views from the bell's action view; both stay null until onCreateOptionsMenu runs.
     */
    private ViewGroup uiViewGroupNotification;
    /**
     * Single request slot, used here only by the account check and cleared from its server
     * callback rather than from onPostExecute.
     */
    private AsyncTask mTask = null;

    public ForumFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setups the orientation.
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        // Setups the top bar text.
        MainActivity.sMainActivity.setTopBarUpperCase(R.string.tab_forum);

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_forum, container, false);

        initializeControls();
        initializeValues();
        // Different from the rest base on whether we have an account!
        mView.setVisibility(View.INVISIBLE);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The account check starts only once the view exists, because its reply changes mView's
        // visibility.
        super.onViewCreated(view, savedInstanceState);

        // Test whether we have account.
        attemptGetAccount();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept so a failed account check can ask the host to sign in.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_forum, menu);

        // Search
        MenuItem menuItemSearch = menu.findItem(R.id.tb_forum_search);
        menuItemSearch.setVisible(true);

        // Notification
        MenuItem menuItemNotification = menu.findItem(R.id.tb_forum_notification);
        menuItemNotification.setVisible(true);
        View notificaitons = menuItemNotification.getActionView();
        uiViewGroupNotification = notificaitons.findViewById(R.id.bell_vg_count);
        uiTextViewNotification = notificaitons.findViewById(R.id.bell_textview_count);
        // The bell image gets its own click listener, which opens the same notification list as
        // the tb_forum_notification item.
        ImageView imageView = notificaitons.findViewById(R.id.bell_imageview);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.sMainActivity.stackToFragment(new NotificationTableFragment());

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.tb_forum_search:
                PostSearchFragment psf = new PostSearchFragment();
                // Maps the visible tab to a search mode: tab 0 to 12, tab 1 to 2, tab 2 to 4, and
                // any other position to 12, the same as tab 0.
                switch (mPosition) {
                    case 0:
                        psf.setupMode(12);
                        break;
                    case 1:
                        psf.setupMode(2);
                        break;
                    case 2:
                        psf.setupMode(4);
                        break;
                    default:
                        psf.setupMode(12);
                        break;
                }
                MainActivity.sMainActivity.stackToFragment(psf);
                return true;
            case R.id.tb_forum_notification:
                MainActivity.sMainActivity.stackToFragment(new NotificationTableFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initializeControls() {
        uiViewPager = (ViewPager) mView.findViewById(R.id.forum_viewpager);
        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        uiViewPager.setAdapter(mAdapter);
        uiTabLayout = (TabLayout) mView.findViewById(R.id.forum_tab_layout);
        // Builds one tab per adapter page, each titled from getPageTitle.
        uiTabLayout.setupWithViewPager(uiViewPager);

        uiButtonCreate = (ImageButton) mView.findViewById(R.id.forum_imagebutton_create);
        uiButtonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overriding onDetachedFromWindow brings the create button back however the sheet
                // closes. This covers the publish choices, which dismiss without restoring the
                // button themselves.
                BottomSheetDialog dialog = new BottomSheetDialog(ForumFragment.this.getContext()) {
                    @Override
                    public void onDetachedFromWindow() {
                        super.onDetachedFromWindow();
                        uiButtonCreate.setVisibility(View.VISIBLE);
                    }
                };
                View dialogView = LayoutInflater.from(ForumFragment.this.getContext()).inflate(R.layout.view_post_create, null);
                dialog.setContentView(dialogView);
                ((View) dialogView.getParent()).setBackgroundResource(android.R.color.transparent);
                Button buttonCancel = dialogView.findViewById(R.id.post_create_button_cancel);
                Button buttonRequest = dialogView.findViewById(R.id.post_create_button_request_profile);
                Button buttonProfile = dialogView.findViewById(R.id.post_create_button_share_profile);
                Button buttonVideo = dialogView.findViewById(R.id.post_create_button_share_video);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        uiButtonCreate.setVisibility(View.VISIBLE);
                    }
                });
                buttonRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        MainActivity.sMainActivity.stackToFragment(new PublishRequestFragment());
                    }
                });
                buttonProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Both upload indices are reset to -1 before the profile publish screen
                        // opens.
                        Manager.getInstance().mUploadGroupIndex = -1;
                        Manager.getInstance().mUploadProfileIndex = -1;
                        MainActivity.sMainActivity.stackToFragment(new PublishProfileFragment());
                    }
                });
                buttonVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        MainActivity.sMainActivity.stackToFragment(new PublishVideoFragment());
                    }
                });
                // The create button is hidden while the sheet is open and shown again when the
                // sheet leaves the window.
                uiButtonCreate.setVisibility(View.INVISIBLE);
                dialog.show();
            }
        });
    }

    private void initializeValues() {

    }

    /**
     * Does nothing until onCreateOptionsMenu has found the badge views. A null or empty count
     * hides the badge; any other string is shown as it is, so "3" makes the badge visible with the
     * text 3.
     */
    public void updateNotification() {
        if (uiViewGroupNotification != null) {
            String strTotal = UiSingleton.getInstance().getNotificationCount();
            if (TextUtils.isEmpty(strTotal)) {
                if (uiViewGroupNotification.getVisibility() != View.INVISIBLE) {
                    uiViewGroupNotification.setVisibility(View.INVISIBLE);
                }
            } else {
                uiViewGroupNotification.setVisibility(View.VISIBLE);
                uiTextViewNotification.setText(strTotal);
            }
        }
    }

    // Wait for the response from the server.
    public boolean isTaskBusy() {
        return (mTask != null);
    }

    /**
     * Stores the task before executing it, so isTaskBusy reports true as soon as the request
     * starts.
     */
    public void executeTask(AsyncTask asyncTask) {
        this.mTask = asyncTask;
        mTask.execute((Void) null);
    }

    public void resetTask() {
        this.mTask = null;
    }

    private void attemptGetAccount() {
        if (!isTaskBusy()) {
            executeTask(new AccountGetTask());
        }
    }

    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles are read from resources when the adapter is constructed in onCreateView, while
         * the fragment is attached. Their count of three sets getCount.
         */
        private final String[] TabTitles = {getResources().getString(R.string.text_tab_newest),
                getResources().getString(R.string.text_tab_profile_post),
                getResources().getString(R.string.text_tab_video_post)};

        private MyFragmentPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A new page fragment is built on each call. Positions past 2 fall back to the newest
            // list.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new NewestFragment();
                    break;
                case 1:
                    fragment = new PostProfileTableFragment();
                    break;
                case 2:
                    fragment = new PostVideoTableFragment();
                    break;
                default:
                    fragment = new NewestFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the title array directly, so position must be 0 to 2.
            return TabTitles[position];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called for the page the pager is showing, so mPosition follows swipes and tab taps
            // before search reads it.
            mPosition = position;
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Unlike FollowFragment's task of the same name, this one fetches the signed-in user's own
     * account and passes no member id.
     */
    private class AccountGetTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        public AccountGetTask() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // This can be another thread.
            Restful.getInstance().ApiUserGetAccount(this);
            // Returns true at once; the task slot is freed from onServerInteraction or
            // onCancelled.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String intent, Object... values) {
            // Without a valid account the user is asked to sign in.
            switch (intent) {
                case "SERVER_USER_GET":
                    int code = (int) values[0];
                    boolean requestLogin = false;
                    switch (code) {
                        case 0:
                            // Code 0 means an account was found, so the forum content hidden since
                            // onCreateView becomes visible.
                            mView.setVisibility(View.VISIBLE);
                            resetTask();
                            break;
                        default:
                            requestLogin = true;
                            break;
                    }
                    if (requestLogin) {
                        // mListener is null after onDetach, so the sign-in request is skipped if
                        // the reply arrives after detaching; the slot is freed either way.
                        if (mListener != null) {
                            mListener.onFragmentInteraction("ACTION_SIGN_IN");
                        }
                        resetTask();
                    }
                    break;
                case "SERVER_RESPONSE_ERROR":
                    // There is no break here: after the error prompt, control falls through to
                    // default, which frees the task slot.
                    MainActivity.sMainActivity.mayPromptServerError((int) values[0]);
                default:
                    resetTask();
                    break;
            }
        }
    }
}
