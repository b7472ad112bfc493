/*
 * Displays one bundled HTML page, either the privacy policy or the terms of service, in a WebView
 * chosen by mMode. setupMode must be called before the view is created. The mode is saved under
 * "mode" and restored in onCreate, so the same page returns after the fragment is recreated. The
 * main activity's bottom bar is disabled while this fragment is attached and re-enabled on detach.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;

public class WebPageFragment extends Fragment {
    protected static final int MODE_NULL = 0;
    protected static final int MODE_PRIVACY_POLICY = 1;
    protected static final int MODE_TERM_OF_SERVICE = 2;

    private WebView uiWebViewMain;

    protected int mMode = MODE_NULL;

    public WebPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the saved mode, keeping the current one if the key is absent.
            mMode = savedInstanceState.getInt("mode", mMode);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_page, container, false);

        uiWebViewMain = (WebView) view.findViewById(R.id.webpage_webview_main);
        initializeControls();
        initializeValues();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity.sMainActivity.setBottomBarEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.sMainActivity.setBottomBarEnabled(true);
    }

    public void setupMode(int mode) {
        mMode = mode;
    }

    private void initializeControls() {
    }

    private void initializeValues() {
        String address = null;
        switch (mMode) {
            case MODE_PRIVACY_POLICY:
                MainActivity.sMainActivity.setTopBarTitle(R.string.text_owner_policy);
                address = String.format("file:///android_asset/%s", getResources().getString(R.string.text_owner_path_policy));
                break;
            case MODE_TERM_OF_SERVICE:
                MainActivity.sMainActivity.setTopBarTitle(R.string.text_owner_terms);
                address = String.format("file:///android_asset/%s", getResources().getString(R.string.text_owner_path_terms));
                break;
            // MODE_NULL and any unknown value leave the address null, so nothing is loaded and the
            // title is not changed.
            default:
                break;
        }
        if (!TextUtils.isEmpty(address)) {
            uiWebViewMain.loadUrl(address);
        }
    }
}
