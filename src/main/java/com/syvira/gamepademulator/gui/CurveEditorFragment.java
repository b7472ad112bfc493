/*
 * Edits the hip and ads ballistic curves of the Manager's editing profile. Each curve has its own
 * child BallisticsFragment plus a curve-shape image that opens a bottom popup picker. onCreateView
 * builds both sections, then initializeValues loads the profile's stored shapes and points into
 * them. mIsAimMode, set through setupEditingMode before the view is created, decides which section
 * is visible and which curve the save menu item writes back. Saving copies that curve's points and
 * shape into the profile, asks the Manager to save it and pops this fragment. One static
 * PopupWindow is shared by both pickers and by closePopupwindow.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Ballistics;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

public class CurveEditorFragment
        extends Fragment
{
    private View mView;
    private BallisticsFragment mBallisticsFragment;
    private BallisticsFragment mBallisticsFragment_ads;
    /**
     * Taken from the Manager when this fragment object is constructed; every load and save step
     * below reads and writes this same Profile object.
     */
    private Profile mEditingProfile = Manager.getInstance().mEditingProfile;

    /**
     * True shows the hip section and saves the hip curve; false shows and saves the ads curve. It
     * is read only when the view is built and when saving, so changing it after onCreateView
     * changes what is saved but not what is visible.
     */
    private boolean mIsAimMode = true;

    /**
     * These are picker positions 0..5 for the displayed curve image, not ballistics shape numbers;
     * setupSensitivity and the Done handlers convert between the two.
     */
    private int mIndexCurveShape = 0;
    private int mIndexCurveShape_ads = 0;
    private ImageView uiImageViewCurveType;
    private ImageView uiImageViewCurveType_ads;

    private OnFragmentInteractionListener mListener;

    /**
     * Static, so either picker and closePopupwindow reach the same open popup. Each popup's
     * dismiss listener sets it back to null.
     */
    public static PopupWindow sPopupWindow;

    /**
     * Does nothing when no popup is open. Dismissing also fires the popup's dismiss listener,
     * which sets the field to null as well.
     */
    public static void closePopupwindow() {
        if (sPopupWindow != null) {
            sPopupWindow.dismiss();
            sPopupWindow = null;
        }
    }

    public CurveEditorFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Indicate that this fragment would like to participate in populating the options menu by
        // receiving a call to onCreateOptionsMenu(Menu, MenuInflater) and related methods.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_curve_editor, container, false);

        // Order matters: both sections create their BallisticsFragment and image view before
        // initializeValues loads the profile into them.
        initializeControls();
        initializeControls_ads();
        initializeValues();

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so a wrong host fails at attach
        // time instead of at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnConnectFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);

        // The first item of the inflated menu is reused as a text-only save action: its icon is
        // cleared, its title set and it is forced visible.
        MenuItem item = menu.getItem(0);
        item.setIcon(null);
        item.setTitle(R.string.text_settings_save);
        item.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.tb_one_first:
                // Only the curve for the current mode is written back. Edits to the hidden section
                // are not copied into the profile.
                if (mIsAimMode) {
                    saveSensitivityValue();
                } else {
                    saveSensitivityValue_ads();
                }

                // The profile is saved only after the points have been copied into it; the
                // fragment is then popped immediately.
                Manager.getInstance().saveEditingProfile();

                MainActivity.sMainActivity.popFragmentBackImmediate();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    // ------------------------------------------------------------------------------------

    private void initializeControls() {
        uiImageViewCurveType = (ImageView) mView.findViewById(R.id.aimcurve_imageview_curve_type);

        // The curve editor is a child fragment placed into the container through this fragment's
        // child fragment manager. It is committed before setupSensitivity runs.
        Fragment fragment = mBallisticsFragment = new BallisticsFragment();
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.aimcurve_container_curve, fragment);
        transaction.commit();

        // Each tap builds a fresh picker and popup and stores it in the shared static field, after
        // hiding the soft keyboard.
        uiImageViewCurveType.setClickable(true);
        uiImageViewCurveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sMainActivity.hideSoftKeyboard();

                final CustomPickerView pickerView = new CustomPickerView(getContext());
                sPopupWindow = new PopupWindow(pickerView, LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, true);

                sPopupWindow.setOutsideTouchable(true);
                sPopupWindow.setFocusable(true);
                sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sPopupWindow = null;
                    }
                });
                // An empty background drawable is set so that touches outside close the popup,
                // which older platform versions need alongside setOutsideTouchable.
                sPopupWindow.setBackgroundDrawable(new BitmapDrawable());

                pickerView.setType(CustomPickerView.CustomPickerType.CURVE);

                pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel resets the shared curve images' color filter and closes the popup
                        // without changing mIndexCurveShape.
                        CustomPickerView.resetImagesCurveColorFilter();
                        closePopupwindow();
                    }
                });

                pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIndexCurveShape = pickerView.uiPickerFirst.getCurrentItem();
                        uiImageViewCurveType.setImageDrawable(CustomPickerView.ImagesCurve[mIndexCurveShape]);

                        // Picker position to ballistics curve shape; the last entry wraps to 0
                        int indexCurve = mIndexCurveShape + 1;
                        // Example: picker position 2 gives shape 3, while position 5 gives 6,
                        // which wraps to 0.
                        if (indexCurve >= 6) {
                            indexCurve = 0;
                        }
                        // Only the child editor's shape changes here; the profile is left
                        // untouched until save.
                        mBallisticsFragment.changeCurveShape(indexCurve);

                        CustomPickerView.resetImagesCurveColorFilter();
                        closePopupwindow();
                    }
                });

                // The picker opens on the currently shown shape, so Done without scrolling keeps
                // that shape.
                pickerView.uiPickerFirst.setCurrentItem(mIndexCurveShape);

                sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
            }
        });

        // This visibility is fixed from mIsAimMode once, when the view is built.
        ViewGroup viewgroup = (ViewGroup) mView.findViewById(R.id.aimcurve_vg_visible);
        if (mIsAimMode) {
            viewgroup.setVisibility(View.VISIBLE);
        } else {
            viewgroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the top bar title, then loads both curves from the profile into their editors and
     * images.
     */
    public void initializeValues() {
        MainActivity.sMainActivity.setTopBarTitle(R.string.text_curve_edit);

        setupSensitivity();
        setupSensitivity_ads();
    }


    /**
     * Sets both profile curves to disabled, shape 1 and the first 24 values of
     * Ballistics.DEFAULT_POINTS. It changes only the profile and the hip picker index, not the
     * child editors or images; setupSensitivity redraws them from the profile.
     */
    void resetSensitivity()
    {
        mIndexCurveShape = 0;
        mEditingProfile.mHipBallisticsEnable = false;
        mEditingProfile.mHipBallisticsShape = 1;
        // Copies exactly 24 values, so DEFAULT_POINTS and both points arrays need at least 24
        // entries.
        System.arraycopy(Ballistics.DEFAULT_POINTS, 0,
                mEditingProfile.mHipBallisticsPoints, 0, 24);

        mEditingProfile.mAdsBallisticsEnable = false;
        mEditingProfile.mAdsBallisticsShape = 1;
        System.arraycopy(Ballistics.DEFAULT_POINTS, 0,
                mEditingProfile.mAdsBallisticsPoints, 0, 24);
    }

    /**
     * Loads the hip curve. When it is enabled, its stored shape and points go to the editor and
     * the picker index becomes shape-1. When it is disabled, the editor is reset and position 0 is
     * shown.
     */
    void setupSensitivity()
    {
        CustomPickerView.resetImagesCurveColorFilter();
        if (mEditingProfile.mHipBallisticsEnable == true) {
            int curveType = mEditingProfile.mHipBallisticsShape;
            // This reverses the picker mapping: shape 3 gives position 2, and shape 0 gives -1,
            // which becomes 5.
            mIndexCurveShape = curveType - 1;
            if (mIndexCurveShape < 0) {
                mIndexCurveShape = 5;
            }

            if (mBallisticsFragment != null) {
                mBallisticsFragment.setupCurveValues(curveType,
                                mEditingProfile.mHipBallisticsPoints);
            }
        } else {
            mIndexCurveShape = 0;
            if (mBallisticsFragment != null) {
                mBallisticsFragment.resetCurveValues();
            }
        }

        // Runs in both branches, so the image matches mIndexCurveShape after loading.
        uiImageViewCurveType.setImageDrawable(
                CustomPickerView.ImagesCurve[mIndexCurveShape]);
    }

    /**
     * saveCurveValues fills mHipBallisticsPoints in place and returns a shape. A negative shape
     * disables the hip curve with shape 1, the state resetSensitivity sets; any other value
     * enables the curve and is stored as a byte.
     */
    void saveSensitivityValue()
    {
        if (mBallisticsFragment != null) {
            int hipShape = mBallisticsFragment.saveCurveValues(
                                mEditingProfile.mHipBallisticsPoints);

            if (hipShape < 0) {
                mEditingProfile.mHipBallisticsEnable = false;
                mEditingProfile.mHipBallisticsShape = 1;
            } else {
                mEditingProfile.mHipBallisticsEnable = true;
                mEditingProfile.mHipBallisticsShape = (byte)hipShape;
            }
        }
    }

    /**
     * Mirrors initializeControls for the ads curve, with its own container, image, picker index
     * and child fragment, but it uses the same static popup.
     */
    private void initializeControls_ads()
    {
        uiImageViewCurveType_ads = (ImageView) mView.findViewById(R.id.adscurve_imageview_curve_type);

        Fragment fragment = mBallisticsFragment_ads = new BallisticsFragment();
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.adscurve_container_curve, fragment);
        transaction.commit();

        uiImageViewCurveType_ads.setClickable(true);
        uiImageViewCurveType_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sMainActivity.hideSoftKeyboard();

                final CustomPickerView pickerView = new CustomPickerView(getContext());
                sPopupWindow = new PopupWindow(pickerView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);

                sPopupWindow.setOutsideTouchable(true);
                sPopupWindow.setFocusable(true);
                sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sPopupWindow = null;
                    }
                });
                sPopupWindow.setBackgroundDrawable(new BitmapDrawable());

                pickerView.setType(CustomPickerView.CustomPickerType.CURVE);

                pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomPickerView.resetImagesCurveColorFilter();
                        closePopupwindow();
                    }
                });

                pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIndexCurveShape_ads = pickerView.uiPickerFirst.getCurrentItem();
                        uiImageViewCurveType_ads.setImageDrawable(CustomPickerView.ImagesCurve[mIndexCurveShape_ads]);

                        // Picker position to ballistics curve shape; the last entry wraps to 0
                        int indexCurve = mIndexCurveShape_ads + 1;
                        // The same mapping applies: position 0 gives shape 1, and position 5 gives
                        // 6, which wraps to 0.
                        if (indexCurve >= 6) {
                            indexCurve = 0;
                        }
                        mBallisticsFragment_ads.changeCurveShape(indexCurve);

                        CustomPickerView.resetImagesCurveColorFilter();
                        closePopupwindow();
                    }
                });

                pickerView.uiPickerFirst.setCurrentItem(mIndexCurveShape_ads);

                sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
            }
        });

        ViewGroup viewgroup = (ViewGroup) mView.findViewById(R.id.adscurve_vg_visible);
        // The inverse of the hip section: this one is visible only when not in aim mode.
        if (!mIsAimMode) {
            viewgroup.setVisibility(View.VISIBLE);
        } else {
            viewgroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The same loading as setupSensitivity, applied to the ads fields, picker index and editor.
     */
    void setupSensitivity_ads()
    {
        CustomPickerView.resetImagesCurveColorFilter();
        if (mEditingProfile.mAdsBallisticsEnable == true) {
            int curveType = mEditingProfile.mAdsBallisticsShape;
            mIndexCurveShape_ads = curveType - 1;
            if (mIndexCurveShape_ads < 0) {
                mIndexCurveShape_ads = 5;
            }

            if (mBallisticsFragment_ads != null) {
                mBallisticsFragment_ads.setupCurveValues(curveType,
                        mEditingProfile.mAdsBallisticsPoints);
            }
        } else {
            mIndexCurveShape_ads = 0;
            if (mBallisticsFragment_ads != null) {
                mBallisticsFragment_ads.resetCurveValues();
            }
        }

        uiImageViewCurveType_ads.setImageDrawable(
                CustomPickerView.ImagesCurve[mIndexCurveShape_ads]);
    }

    /**
     * The same rule as saveSensitivityValue, applied to the ads points, enable flag and shape.
     */
    void saveSensitivityValue_ads()
    {
        if (mBallisticsFragment_ads != null) {
            int adsShape = mBallisticsFragment_ads.saveCurveValues(
                    mEditingProfile.mAdsBallisticsPoints);

            if (adsShape < 0) {
                mEditingProfile.mAdsBallisticsEnable = false;
                mEditingProfile.mAdsBallisticsShape = 1;
            } else {
                mEditingProfile.mAdsBallisticsEnable = true;
                mEditingProfile.mAdsBallisticsShape = (byte)adsShape;
            }
        }
    }

    /**
     * Must be called before onCreateView for the visible section to match. Calling it later only
     * changes which curve the save item writes.
     */
    public void setupEditingMode(boolean isAimMode) {
        mIsAimMode = isAimMode;
    }
}
