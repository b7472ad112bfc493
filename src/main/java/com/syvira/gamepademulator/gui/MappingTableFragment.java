/*
 * Shows the mapping list in a RecyclerView above a picture of the editing profile's gamepad, with
 * left and right arrows that step MappingTableContent's division index between 0 and 3.
 * onCreateView fills the list for division 0, sizes the picture area, then sets the arrow states
 * and the picture. Each arrow click rebuilds the shared list, refreshes the arrows and picture,
 * and notifies the adapter. The host must implement OnFragmentInteractionListener, or onAttach
 * throws.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class MappingTableFragment extends Fragment {
    // The Adapter which will be used to populate the list with
    // Views.
    private MappingRecyclerViewAdapter mAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MappingTableFragment() {
        mColumnCount = 1;
    }

    private final int mColumnCount;
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_mapping_list, container, false);

        // Set the adapter
        View list = mView.findViewById(R.id.list_mapping);
        // The adapter is created only when the view is a RecyclerView; otherwise mAdapter stays
        // null and updateData does nothing.
        if (list instanceof RecyclerView) {
            Context context = list.getContext();
            RecyclerView recyclerView = (RecyclerView) list;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // Starts at division 0, the whole pad, so the shared list is already filled when the
            // adapter first reads it.
            MappingTableContent.prepareList(0);

            // mListener was set in onAttach, which the fragment lifecycle runs before
            // onCreateView.
            mAdapter = new MappingRecyclerViewAdapter(MappingTableContent.sListMapping, mListener);
            recyclerView.setAdapter(mAdapter);
        }

        int newDimen;

        PercentFrameLayout uiViewGroupOuter = (PercentFrameLayout) mView.findViewById(R.id.mapping_division_viewgroup_outer);
        uiImageViewBackgroud = (ImageView) mView.findViewById(R.id.mapping_division_imageview_background);
        uiImageViewBackgroud.setOnClickListener(null);

        uiButtonLeft = (ImageButton) mView.findViewById(R.id.mapping_division_button_left);
        uiButtonRight = (ImageButton) mView.findViewById(R.id.mapping_division_button_right);

        // Width is the screen width less 20 px, capped at 400 dp in pixels, and height keeps a
        // 63:34 ratio using integer division; e.g. 720 px at 2.0 px per dp gives a cap of 800,
        // width 700 and height 700 * 34 / 63 = 377.
        final int IDEAL_WIDTH = (int) (400 * AppDimen.sCoeffDpToPixels);
        int width = AppDimen.sScreenWidth - 20;
        if (width > IDEAL_WIDTH) {
            width = IDEAL_WIDTH;
        }
        int height = width * 34 / 63;
        newDimen = width;
        // The third argument is the gravity, and 1 is Gravity.CENTER_HORIZONTAL.
        PercentFrameLayout.LayoutParams params = new PercentFrameLayout.LayoutParams(newDimen, height, 1);

        uiViewGroupOuter.setLayoutParams(params);


        setCurrentDivision();
        setConsoleImage();

        uiButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = MappingTableContent.getDivisioinIndex();
                // changeDivision runs first so the arrows and picture read the new index, and the
                // adapter is notified last; 0 is the lower limit.
                if (index >= 1) {
                    MappingTableContent.changeDivision(index - 1);
                    setCurrentDivision();
                    setConsoleImage();
                    updateData();
                }
            }
        });

        uiButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = MappingTableContent.getDivisioinIndex();
                // 3 is the upper limit, where setCurrentDivision also disables this arrow.
                if (index < 3) {
                    MappingTableContent.changeDivision(index + 1);
                    setCurrentDivision();
                    setConsoleImage();
                    updateData();
                }
            }
        });

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Call after the shared list changes; the null check covers calls before onCreateView or when
     * no RecyclerView was found.
     */
    public void updateData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assigned in onCreateView; setCurrentDivision and setConsoleImage dereference them, so they
     * must not run before the view exists.
     */
    private ImageView uiImageViewBackgroud;
    private ImageButton uiButtonLeft;
    private ImageButton uiButtonRight;

    /**
     * Disables the arrow that would leave the range 0 to 3 and dims it to alpha 0.1; other index
     * values leave both arrows as they were.
     */
    public void setCurrentDivision() {
        int index = MappingTableContent.getDivisioinIndex();

        switch (index) {
            case 0: {
                uiButtonLeft.setEnabled(false);
                uiButtonLeft.setAlpha(0.1f);
                uiButtonRight.setEnabled(true);
                uiButtonRight.setAlpha(1.0f);
                break;
            }
            case 1:
            case 2: {
                uiButtonLeft.setEnabled(true);
                uiButtonLeft.setAlpha(1.0f);
                uiButtonRight.setEnabled(true);
                uiButtonRight.setAlpha(1.0f);
                break;
            }
            case 3: {
                uiButtonLeft.setEnabled(true);
                uiButtonLeft.setAlpha(1.0f);
                uiButtonRight.setEnabled(false);
                uiButtonRight.setAlpha(0.1f);
                break;
            }
        }
    }

    /**
     * Uses the _l, _m or _r drawable for division 1, 2 or 3 and the whole pad for any other index;
     * an unmatched console type keeps the current image.
     */
    public void setConsoleImage() {
        byte consoleType = Manager.getInstance().mEditingProfile.mConsoleType;
        int index = MappingTableContent.getDivisioinIndex();

        switch (consoleType) {
            case Profile.CONSOLE_PS3: {
                if (index == 1) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_ps3_l);
                } else if (index == 2) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_ps3_m);
                } else if (index == 3) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_ps3_r);
                } else {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_ps3);
                }
                break;
            }
            case Profile.CONSOLE_XBOX360: {
                if (index == 1) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_xbox360_l);
                } else if (index == 2) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_xbox360_m);
                } else if (index == 3) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_xbox360_r);
                } else {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_xbox360);
                }
                break;
            }
            case Profile.CONSOLE_XBOXONE: {
                if (index == 1) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_xboxone_l);
                } else if (index == 2) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_xboxone_m);
                } else if (index == 3) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_xboxone_r);
                } else {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_xboxone);
                }
                break;
            }
            case Profile.CONSOLE_PS4: {
                if (index == 1) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_ps4_l);
                } else if (index == 2) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_ps4_m);
                } else if (index == 3) {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_ps4_r);
                } else {
                    uiImageViewBackgroud.setImageResource(R.drawable.gamepad_ps4);
                }
                break;
            }
        }
    }
}
