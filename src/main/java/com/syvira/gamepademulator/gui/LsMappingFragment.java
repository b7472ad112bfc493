/*
 * Shows the button mapping overview for the profile being edited: a controller picture, title,
 * cover and one mapping box per button code laid over it, popped into view with a bouncing scale
 * animation. onCreateView inflates the layout, initializeControls looks up the fixed views, and
 * initializeValues fills in the picture, icon list, box references and visibility for the console
 * family, scales the inner group to fit a 1920x1080 design, then animates the boxes in. mBoxes and
 * sImagesMappingButt are parallel, 27-slot collections, so setupButtImages must run before
 * setupBoxes, and setupVisibility must hide every box before displayMappingBoxes shows them.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

import java.util.ArrayList;

/**
 * The host context must implement OnFragmentInteractionListener, or attaching throws; console
 * types 0 and 3 use the PS views and 1 and 2 use the Xbox views.
 */
public class LsMappingFragment extends Fragment {
    /**
     * Button codes that get a mapping box, in box order: position i here pairs with mBoxes[i] and
     * sImagesMappingButt[i]. There are 26 entries because code 25 is left out, so code 26 sits at
     * position 25.
     */
    static final byte MAPPING_BUTTONS_LIST[] = {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15,
            16,
            17,
            18,
            19,
            20,
            21,
            22,
            23,
            24,
            26,
    };

    /**
     * Read once when the fragment is built; every method after that uses this same instance.
     */
    private final Manager mManager = Manager.getInstance();
    /**
     * Captured when the fragment is constructed, so if the manager later swaps its editing
     * profile, this field still refers to the earlier object while setupConsoleImage and
     * setupBoxes read the manager's current one.
     */
    private final Profile mEditingProfile = mManager.mEditingProfile;
    private View mView;
    private OnFragmentInteractionListener mListener;

    // UI fields
    private ViewGroup uiViewGroupInner;
    private ImageView uiImageConsole;
    private ViewGroup uiViewGroupMappingPS;
    private ViewGroup uiViewGroupMappingXbox;
    private ViewGroup uiViewLeftAnalogMappingPS;
    private ViewGroup uiViewRightAnalogMappingPS;
    private ViewGroup uiViewLeftAnalogMappingXbox;
    private ViewGroup uiViewRightAnalogMappingXbox;
    private TextView uiViewConsoleType;
    private TextView uiViewProfileName;
    private ProfileBoxView uiViewProfileCover;

    /**
     * Rebuilt by setupButtImages with 27 icons, one per mapping code plus a final turn assist icon
     * at index 26, read by index in setupBoxes.
     */
    public ArrayList<Drawable> sImagesMappingButt = new ArrayList<Drawable>();

    // One box per mapped button plus the turn assist box
    private BttnMappingBoxView[] mBoxes = new BttnMappingBoxView[MAPPING_BUTTONS_LIST.length + 1];

    /**
     * Damped cosine curve for the pop-in animation: the scale passes the final size, swings back
     * and settles at 1 as the oscillation decays.
     */
    public class BounceInterpolator implements Interpolator {
        double mAmplitude = 1;
        double mFrequency = 10;

        public BounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        /**
         * Returns 1 - e^(-t/amplitude) * cos(frequency * t). At t = 0 this is 0, the start of the
         * animation. With amplitude 0.15 and frequency 10, t = 0.3 gives 1 - e^-2 * cos(3), about
         * 1 + 0.135 * 0.99 = 1.134, a 13% overshoot. By t = 1 the factor e^-6.7 is near 0.001, so
         * the value is within a thousandth of 1.
         */
        public float getInterpolation(float time) {
            if (mAmplitude == 0) {
            }

            return (float)(-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_ls_mapping, container, false);

        // Views must be looked up before initializeValues, which reads every ui field and mView.
        initializeControls();
        initializeValues();

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach if the host cannot receive callbacks, so mListener is never a wrong
        // type; it is cleared in onDetach so a detached fragment holds no reference to the host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnConnectFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    void initializeControls() {
        uiViewGroupInner = (ViewGroup) mView.findViewById(R.id.lsmapping_viewgroup_inner);
        uiImageConsole = (ImageView) mView.findViewById(R.id.lsmapping_imageview_console);
        uiViewGroupMappingPS = (ViewGroup) mView.findViewById(R.id.lsmapping_viewgroup_mappings_ps);
        uiViewGroupMappingXbox = (ViewGroup) mView.findViewById(R.id.lsmapping_viewgroup_mappings_xbox);
        uiViewLeftAnalogMappingPS = (ViewGroup) mView.findViewById(R.id.lsmapping_leftanalog_mappings_ps);
        uiViewRightAnalogMappingPS = (ViewGroup) mView.findViewById(R.id.lsmapping_rightanalog_mappings_ps);
        uiViewLeftAnalogMappingXbox = (ViewGroup) mView.findViewById(R.id.lsmapping_leftanalog_mappings_xbox);
        uiViewRightAnalogMappingXbox = (ViewGroup) mView.findViewById(R.id.lsmapping_rightanalog_mappings_xbox);
        uiViewConsoleType = (TextView) mView.findViewById(R.id.lsmapping_title_type);
        uiViewProfileName = (TextView) mView.findViewById(R.id.lsmapping_title_name);
        uiViewProfileCover = (ProfileBoxView) mView.findViewById(R.id.profilebox_pager_ls);
    }

    void initializeValues() {
        setupMapping();
        setupTrasform();
        // With no current profile (index below 0), the boxes were never set up by setupMapping, so
        // they are not animated either; only the scaling is applied.
        if (mManager.mCurrentProfileIndex >= 0) {
            displayMappingBoxes();
        }
    }

    void setupMapping() {
        if (mManager.mCurrentProfileIndex >= 0) {
            // Order matters: the icon list must exist before setupBoxes reads it by index, and the
            // boxes must be found before setupVisibility hides them.
            setupConsoleImage();
            setupButtImages();
            setupBoxes();
            setupVisibility();
        }
    }

    /**
     * Scales the inner group uniformly so a layout designed at 1920x1080 fits the screen in
     * landscape terms.
     */
    void setupTrasform() {
        // 16:9 Default
        float width;
        float height;
        // Takes the longer side as width whatever the current orientation, so a 720x1280 portrait
        // screen is measured as 1280x720.
        if (AppDimen.sScreenHeight > AppDimen.sScreenWidth) {
            width = AppDimen.sScreenHeight;
            height = AppDimen.sScreenWidth;
        } else {
            width = AppDimen.sScreenWidth;
            height = AppDimen.sScreenHeight;
        }
        final float width_ratio = width / 1920.0f;
        final float height_ratio = height / 1080.0f;

        final float scale_ratio;
        // Uses the smaller ratio so neither side overflows. A 1280x720 screen gives 0.667 for
        // both; a 2340x1080 screen gives 1.219 and 1.0, so the scale is 1.0 and the extra width is
        // left over.
        if (width_ratio < height_ratio) {
            scale_ratio = width_ratio;
        } else {
            scale_ratio = height_ratio;
        }

        uiViewGroupInner.setScaleX(scale_ratio);
        uiViewGroupInner.setScaleY(scale_ratio);
    }

    void setupConsoleImage() {
        // Console types other than 0 to 3 leave the picture unchanged but still set the title text
        // and cover.
        final byte conosleType = mManager.mEditingProfile.mConsoleType;
        switch (conosleType) {
            case 0:
                uiImageConsole.setImageResource(R.drawable.keymappingoverview_ps3);
                break;
            case 1:
                uiImageConsole.setImageResource(R.drawable.keymappingoverview_xbox360);
                break;
            case 2:
                uiImageConsole.setImageResource(R.drawable.keymappingoverview_xboxone);
                break;
            case 3:
                uiImageConsole.setImageResource(R.drawable.keymappingoverview_ps4);
                break;
        }
        uiViewConsoleType.setText(Profile.GetConsoleName(conosleType));
        uiViewProfileName.setText(mManager.mEditingProfile.mName);
        uiViewProfileCover.updateProfileCover(mManager.mEditingProfile);
    }

    void setupButtImages() {
        // Cleared first because the view, and this method with it, can be created again for the
        // same fragment instance; appending without clearing would shift the fixed indexes
        // setupBoxes reads.
        sImagesMappingButt.clear();

        final byte conosleType = mEditingProfile.mConsoleType;
        Drawable[] imageArray = null;

        // Buttons
        ProfileSegmentFragment.resetColorFilter();
        switch (conosleType) {
            case 0:
                imageArray = ProfileSegmentFragment.ImagesPadButtPS3;
                break;
            case 1:
                imageArray = ProfileSegmentFragment.ImagesPadButtXBox360;
                break;
            case 2:
                imageArray = ProfileSegmentFragment.ImagesPadButtXBoxOne;
                break;
            case 3:
                imageArray = ProfileSegmentFragment.ImagesPadButtPS4;
                break;
        }

        // Buttons
        for (int cnt1 = 0; cnt1 < MAPPING_BUTTONS_LIST.length; cnt1++) {
            int actual_index = -1;
            for (int cnt2 = 0; cnt2 < ProfileSegmentFragment.IMAGE_BUTTONS_LIST.length; cnt2++) {
                if (MAPPING_BUTTONS_LIST[cnt1] == ProfileSegmentFragment.IMAGE_BUTTONS_LIST[cnt2]) {
                    actual_index = cnt2;
                    break;
                }
            }

            // The bound check covers both a code missing from IMAGE_BUTTONS_LIST and a console
            // image array shorter than the match position.
            if (actual_index < 0 || actual_index >= imageArray.length) {
                // Not in this console's image set: fall back to the PS4 image
                sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtPS4[25]);
            } else {
                sImagesMappingButt.add(imageArray[actual_index]);
            }
        }

        // Turn assist
        sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtPS4[26]);
    }

    void setupBoxes() {
        final byte conosleType = mManager.mEditingProfile.mConsoleType;
        // Only the layout IDs differ per family; slot i still receives code
        // MAPPING_BUTTONS_LIST[i] and icon i below, so the ID placed in each slot decides where
        // that code's box is drawn.
        switch (conosleType) {
            case 1:
            case 2:
                mBoxes[0] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb00_B);
                mBoxes[1] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb01_A);
                mBoxes[2] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb02_X);
                mBoxes[3] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb03_Y);
                mBoxes[4] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb04_LT);
                mBoxes[5] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb05_LB);
                mBoxes[6] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb06_RT);
                mBoxes[7] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb07_RB);
                mBoxes[8] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb08_BACK);
                mBoxes[9] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb09_START);
                mBoxes[10] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb10_GUIDE);
                mBoxes[11] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb11_DIR_DOWN);
                mBoxes[12] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb12_DIR_UP);
                mBoxes[13] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb13_DIR_LEFT);
                mBoxes[14] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb14_DIR_RIGHT);
                mBoxes[15] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb15_LC);

                mBoxes[16] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb16_LEFT_STICK_UP);
                mBoxes[17] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb17_LEFT_STICK_LEFT);
                mBoxes[18] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb18_LEFT_STICK_DOWN);
                mBoxes[19] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb19_LEFT_STICK_RIGHT);
                mBoxes[20] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb20_RC);

                mBoxes[21] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb21_RIGHT_STICK_DOWN);
                mBoxes[22] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb22_RIGHT_STICK_LEFT);
                mBoxes[23] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb23_RIGHT_STICK_RIGHT);
                mBoxes[24] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb24_RIGHT_STICK_UP);

                mBoxes[25] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb26_TOUCHCLICK);
                mBoxes[26] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_xb_TURNASSIS);
                break;
            case 0:
            case 3:
                mBoxes[0] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb00_O);
                mBoxes[1] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb01_X);
                mBoxes[2] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb02_SQUARE);
                mBoxes[3] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb03_TRIANGLE);
                mBoxes[4] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb04_L1);
                mBoxes[5] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb05_L2);
                mBoxes[6] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb06_R1);
                mBoxes[7] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb07_R2);
                mBoxes[8] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb08_SELECT);
                mBoxes[9] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb09_START);
                mBoxes[10] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb10_PS);
                mBoxes[11] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb11_DIR_UP);
                mBoxes[12] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb12_DIR_LEFT);
                mBoxes[13] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb13_DIR_DOWN);
                mBoxes[14] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb14_DIR_RIGHT);
                mBoxes[15] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb15_LEFT_STICK_BUTTON);

                mBoxes[16] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb16_LEFT_STICK_UP);
                mBoxes[17] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb17_LEFT_STICK_LEFT);
                mBoxes[18] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb18_LEFT_STICK_DOWN);
                mBoxes[19] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb19_LEFT_STICK_RIGHT);
                mBoxes[20] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb20_RIGHT_STICK_BUTTON);

                mBoxes[21] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb21_RIGHT_STICK_DOWN);
                mBoxes[22] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb22_RIGHT_STICK_LEFT);
                mBoxes[23] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb23_RIGHT_STICK_RIGHT);
                mBoxes[24] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb24_RIGHT_STICK_UP);
                mBoxes[25] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb26_TOUCHCLICK);

                mBoxes[26] = (BttnMappingBoxView) mView.findViewById(R.id.lsmapping_box_pb_TURNASSIS);
                break;
        }

        // Runs over the 26 button codes only; slot 26 is handled separately because its code, 113,
        // is not in MAPPING_BUTTONS_LIST.
        for (int cnt1 = 0; cnt1 < MAPPING_BUTTONS_LIST.length; cnt1++) {
            mBoxes[cnt1].setupMappingValue(MAPPING_BUTTONS_LIST[cnt1], sImagesMappingButt.get(cnt1));
        }

        // Turn assist
        mBoxes[26].setupMappingValue((byte) 113, sImagesMappingButt.get(26));
    }

    /**
     * Shows the group and the analog stick groups for the profile's console family and hides the
     * other family's groups.
     */
    void setupVisibility() {
        final byte conosleType = mManager.mEditingProfile.mConsoleType;
        switch (conosleType) {
            case 1:
                uiViewGroupMappingPS.setVisibility(View.INVISIBLE);
                uiViewGroupMappingXbox.setVisibility(View.VISIBLE);
                uiViewLeftAnalogMappingPS.setVisibility(View.INVISIBLE);
                uiViewRightAnalogMappingPS.setVisibility(View.INVISIBLE);
                uiViewLeftAnalogMappingXbox.setVisibility(View.VISIBLE);
                uiViewRightAnalogMappingXbox.setVisibility(View.VISIBLE);
                break;
            case 2:
                uiViewGroupMappingPS.setVisibility(View.INVISIBLE);
                uiViewGroupMappingXbox.setVisibility(View.VISIBLE);
                uiViewLeftAnalogMappingPS.setVisibility(View.INVISIBLE);
                uiViewRightAnalogMappingPS.setVisibility(View.INVISIBLE);
                uiViewLeftAnalogMappingXbox.setVisibility(View.VISIBLE);
                uiViewRightAnalogMappingXbox.setVisibility(View.VISIBLE);
                break;
            case 0:
                uiViewGroupMappingPS.setVisibility(View.VISIBLE);
                uiViewGroupMappingXbox.setVisibility(View.INVISIBLE);
                uiViewLeftAnalogMappingPS.setVisibility(View.VISIBLE);
                uiViewRightAnalogMappingPS.setVisibility(View.VISIBLE);
                uiViewLeftAnalogMappingXbox.setVisibility(View.INVISIBLE);
                uiViewRightAnalogMappingXbox.setVisibility(View.INVISIBLE);
                break;
            case 3:
                uiViewGroupMappingPS.setVisibility(View.VISIBLE);
                uiViewGroupMappingXbox.setVisibility(View.INVISIBLE);
                uiViewLeftAnalogMappingPS.setVisibility(View.VISIBLE);
                uiViewRightAnalogMappingPS.setVisibility(View.VISIBLE);
                uiViewLeftAnalogMappingXbox.setVisibility(View.INVISIBLE);
                uiViewRightAnalogMappingXbox.setVisibility(View.INVISIBLE);
                break;
        }

        // Every box starts hidden so displayMappingBoxes can reveal them with an animation; boxes
        // it never shows, such as slot 25 on consoles other than PS4, stay hidden.
        for (BttnMappingBoxView box : mBoxes) {
            box.setVisibility(View.INVISIBLE);
        }
    }

    void popMappings(View box) {
        // Grows the view from 10% to full size about its own center; with the interpolator the
        // size briefly goes past full, for example about 1.12 times when the curve reaches 1.134.
        ScaleAnimation myAnim = new ScaleAnimation(
                0.1f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        // Duration in milliseconds.
        myAnim.setDuration(800);

        // Use bounce interpolator with amplitude 0.15 and frequency 10
        BounceInterpolator interpolator = new BounceInterpolator(0.15, 10);
        myAnim.setInterpolator(interpolator);

        box.startAnimation(myAnim);
    }

    /**
     * Shows the button boxes and the turn assist box first, then the right stick and left stick
     * groups; each call starts its animations right away, so all boxes pop at nearly the same
     * moment.
     */
    void displayMappingBoxes() {
        showMappingBoxes(
                mBoxes[0],
                mBoxes[1],
                mBoxes[2],
                mBoxes[3],
                mBoxes[4],
                mBoxes[5],
                mBoxes[6],
                mBoxes[7],
                mBoxes[8],
                mBoxes[9],
                mBoxes[10],
                mBoxes[11],
                mBoxes[12],
                mBoxes[13],
                mBoxes[14],
                mBoxes[15],
                mBoxes[20],
                mBoxes[26]
        );

        // Slot 25 holds code 26 and is shown only when the profile's console is
        // Profile.CONSOLE_PS4.
        if (mEditingProfile.mConsoleType == Profile.CONSOLE_PS4) {
            showMappingBoxes(
                    mBoxes[25]
            );
        }

        // Right Stick
        showMappingBoxes(
                mBoxes[21],
                mBoxes[22],
                mBoxes[23],
                mBoxes[24]
        );

        // Left Stick
        showMappingBoxes(
                mBoxes[16],
                mBoxes[17],
                mBoxes[18],
                mBoxes[19]
        );
    }

    /**
     * Starts the animation and then makes each box visible, so it appears already at the
     * animation's small starting scale.
     */
    void showMappingBoxes(View... boxes) {
        for (View box : boxes) {
            popMappings(box);
            box.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every box in mBoxes first, so after this call only the boxes passed in are visible,
     * each popped in with the same animation.
     */
    void popupMappingBoxes(View... boxes) {
        for (BttnMappingBoxView box : mBoxes) {
            box.setVisibility(View.INVISIBLE);
        }
        for (View box : boxes) {
            popMappings(box);
            box.setVisibility(View.VISIBLE);
        }
    }
}
