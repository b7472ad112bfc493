/*
 * Searches the forum for a shared video, filters the results by kind, and checks that the query is
 * recalled as a suggestion. Submitting the search view both fills the results and starts a search
 * intent. The test hands that intent back to the activity so that typing "dr" later offers
 * "drift".
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;
import com.syvira.gamepademulator.social.PostSearchFragment;
import com.syvira.gamepademulator.social.SearchSuggestionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchFilterByKindAndRecallTheQuery() {
        RestServer.start().addAccount("noa@example.com", "pw-noa", "Noa", "Park");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "noa@example.com", "pw-noa");
        Drive.shareVideo(activity, "Drift lap", "abcdefghijk");

        Drive.menu(activity, R.id.tb_forum_search);
        assertTrue(Drive.screen(activity) instanceof PostSearchFragment);
        SearchView search = activity.findViewById(R.id.search_post_searchview);
        // true submits the query. The later call with false only changes the text, which brings up
        // suggestions without searching.
        search.setQuery("drift", true);
        Drive.idle(1);
        RecyclerView results = activity.findViewById(R.id.search_post_recyclerview_list);
        assertEquals(1, results.getAdapter().getItemCount());
        // The search view hands the query to the app's searchable activity, which keeps it.
        Intent searchIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, searchIntent.getAction());
        // Robolectric records the started activity rather than delivering it, so the intent is
        // delivered to the same activity by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, searchIntent);

        Drive.menu(activity, R.id.tb_one_first);                     // the filter menu
        // The profile filter gives 0 results, because only a video was shared. The video filter
        // brings the one result back.
        Drive.tap(activity, R.id.search_post_button_profile);
        assertEquals(0, results.getAdapter().getItemCount());
        Drive.tap(activity, R.id.search_post_button_video);
        assertEquals(1, results.getAdapter().getItemCount());

        search.setQuery("dr", false);
        Drive.idle(1);
        SearchSuggestionAdapter suggestions = (SearchSuggestionAdapter) search.getSuggestionsAdapter();
        assertEquals(1, suggestions.getCount());
        // The single suggestion is the full stored query "drift", matched by the prefix "dr".
        assertEquals("drift", suggestions.getSuggestionText(0));
    }
}
