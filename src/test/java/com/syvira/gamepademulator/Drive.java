package com.syvira.gamepademulator;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.roughike.bottombar.BottomBar;
import com.syvira.gamepademulator.network.Restful;
import com.syvira.gamepademulator.gui.ProfileBoxView;
import com.syvira.gamepademulator.host.AndroidHost;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a person would: taps, tabs, menu items and dialog buttons. */
public final class Drive {
    private Drive() {
    }

    /** Plugs the adapter in, starts the app and waits until it has connected. */
    public static MainActivity connect(UsbAdapter adapter) {
        adapter.plugIn();
        MainActivity activity = AndroidHost.startApp().get();
        idle(5);
        return activity;
    }

    private static final Set<Request<?>> sPending = Collections.synchronizedSet(new HashSet<Request<?>>());
    private static RequestQueue sQueue;

    /** Signs in from the sign-in screen with e-mail, password and the captcha a person reads. */
    public static void signIn(MainActivity activity, String email, String password) {
        tap(activity, R.id.sign_in_button_aten);
        logIn(activity, email, password, com.syvira.gamepademulator.host.RestServer.start().lastCaptcha());
        idle(2);
    }

    /** Taps the forum's create button, then the kind of post in its dialog. */
    public static void create(MainActivity activity, int kind) {
        tap(activity, R.id.forum_imagebutton_create);
        tap(ShadowDialog.getLatestDialog().findViewById(kind));
    }

    /** Shares a video (an id or a YouTube address) from the forum's create button. */
    public static void shareVideo(MainActivity activity, String game, String youtube) {
        create(activity, R.id.post_create_button_share_video);
        ((android.widget.EditText) activity.findViewById(R.id.publish_video_edit_gamename)).setText(game);
        ((android.widget.EditText) activity.findViewById(R.id.publish_video_edit_youtube)).setText(youtube);
        tap(activity, R.id.publish_video_button_ps4);
        tap(activity, R.id.publish_video_button_submit);
    }

    /** Asks for a profile from the forum's create button. */
    public static void requestProfile(MainActivity activity, String game) {
        create(activity, R.id.post_create_button_request_profile);
        ((android.widget.EditText) activity.findViewById(R.id.publish_request_edit_gamename)).setText(game);
        tap(activity, R.id.publish_request_button_ps4);
        tap(activity, R.id.publish_request_button_submit);
    }

    /** Shares the profile of the first box from the forum's create button. */
    public static void shareProfile(MainActivity activity, String game) {
        create(activity, R.id.post_create_button_share_profile);
        tap(activity, R.id.publish_profile_button_select);
        tap(row((RecyclerView) activity.findViewById(R.id.search_profile_recyclerview_list), 0)
                .findViewById(R.id.local_profile_button_download));
        ((android.widget.EditText) activity.findViewById(R.id.publish_profile_edit_gamename)).setText(game);
        tap(activity, R.id.publish_profile_button_submit);
    }

    /** From the Newest page, opens the page of the member who made the newest video post. */
    public static void openPoster(MainActivity activity) {
        tap(row((RecyclerView) activity.findViewById(R.id.newest_container_video_posts)
                .findViewById(R.id.post_snap_recyclerView), 0).findViewById(R.id.xpost_button_detail));
        tap(row((RecyclerView) activity.findViewById(R.id.thread_recyclerview_list), 0)
                .findViewById(R.id.thread_video_vg_user));
    }

    /** Logs out from the account page's menu. */
    public static void logOut(MainActivity activity) {
        tab(activity, 3);
        menu(activity, R.id.tb_one_first);
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks a red picture from the gallery with the centre box's cover button, on the profiles tab. */
    public static void pickCover(MainActivity activity) {
        tap(centreBox(activity).findViewById(R.id.profile_box_buttn_change_cover));
        answerGalleryPick(activity);
    }

    /** Answers the gallery the app has just opened with a red picture, as a person picking one. */
    public static void answerGalleryPick(MainActivity activity) {
        android.content.Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(48, 60,
                android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(uri));
        idle(1);
    }

    /** Fills the log-in screen and taps its button. */
    public static void logIn(MainActivity activity, String email, String password, String captcha) {
        ((android.widget.EditText) activity.findViewById(R.id.login_edit_id)).setText(email);
        ((android.widget.EditText) activity.findViewById(R.id.login_edit_password)).setText(password);
        ((android.widget.EditText) activity.findViewById(R.id.login_edit_captcha)).setText(captcha);
        tap(activity, R.id.login_button_login);
    }

    /**
     * Lets time pass on the main looper, and waits for the app's requests to the server stand-in
     * to be answered and delivered.
     */
    public static void idle(int seconds) {
        watchRequests();
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        watchRequests();
        long end = System.currentTimeMillis() + 15000;
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            boolean busy = !sPending.isEmpty() || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            sleep(10);
            ShadowLooper.idleMainLooper();
            watchRequests();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void watchRequests() {
        RequestQueue queue = ReflectionHelpers.getField(Restful.getInstance(), "mRequestQueue");
        if (queue != null && queue != sQueue) {
            sQueue = queue;
            queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
                @Override
                public void onRequestEvent(Request<?> request, int event) {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        sPending.add(request);
                    } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        sPending.remove(request);
                    }
                }
            });
        }
    }

    public static Fragment screen(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void tap(View view) {
        view.performClick();
        idle(1);
    }

    public static void tap(MainActivity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the bottom bar's tab at position. */
    public static void tab(MainActivity activity, int position) {
        BottomBar bar = find(activity.getWindow().getDecorView(), BottomBar.class);
        tap(bar.getChildAt(position));
    }

    public static void menu(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle(1);
    }

    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog on screen: DialogInterface.BUTTON_POSITIVE / NEGATIVE. */
    public static void answer(int which) {
        tap(dialog().getButton(which));
    }

    /** The row at position of a list, laid out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Swipes a view from right to left (toward the next page), as a finger would. */
    public static void swipeLeft(View view) {
        long time = android.os.SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        int from = view.getWidth() * 4 / 5;
        int to = view.getWidth() / 5;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 40, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 800, MotionEvent.ACTION_UP, to, y, 0));
        // The frames that let the page settle
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
        idle(1);
    }

    /** The profile box in the middle of the carousel. */
    public static ProfileBoxView centreBox(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager_profile);
        String hotkey = "F" + (pager.getCurrentItem() + 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ProfileBoxView box = find(pager.getChildAt(i), ProfileBoxView.class);
            TextView label = box.findViewById(R.id.profile_box_textview_hotkey);
            if (hotkey.contentEquals(label.getText())) {
                return box;
            }
        }
        return null;
    }

    /** The content of the popup window on screen, such as a picker. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T popup() {
        return (T) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
