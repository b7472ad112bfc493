package com.syvira.gamepademulator.social;

import android.content.SearchRecentSuggestionsProvider;

// provides recent search queries as suggestions for the post search

public class PostSuggestionsProvider extends SearchRecentSuggestionsProvider {

    /**
     * Must match the authority this provider is registered under. PostSearchFragment builds its
     * suggestion URI from it.
     */
    public final static String AUTHORITY = "com.syvira.gamepademulator.PostSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public PostSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }


}
