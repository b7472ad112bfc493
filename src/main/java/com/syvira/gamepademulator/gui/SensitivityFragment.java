/*
 * Shows the editing profile's hip and Ads sensitivity settings as progress bars, on/off text and,
 * for each mode, a deadzone drawing and a curve drawing. onCreateView inflates the layout,
 * initializeControls finds the widgets and adds the two kinds of drawing views to their
 * containers, and initializeValues then copies values from the shared Manager's editing profile
 * into them. Nothing here writes back to the profile. The drawing views need a measured size, so
 * when they are not yet laid out their setup is posted to run later. Taps on the hip and Ads
 * panels are passed to the host, which must implement OnFragmentInteractionListener, as action
 * strings.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Ballistics;
import com.syvira.gamepademulator.core.ControllerButton;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

import java.util.ArrayList;

public class SensitivityFragment extends Fragment {

    /**
     * Display indices for DeadzoneDisplayView, chosen in setupDeadzoneValues from the profile's
     * shape flag; they are also the case labels in its onDraw switches, so they must stay distinct
     * compile-time constants.
     */
    final static int INDEX_DEADZONE_AUTO = 0;
    final static int INDEX_DEADZONE_CIRCULAR = 1;
    final static int INDEX_DEADZONE_SQUARE = 2;

    /**
     * Holds the same array object as CustomPickerView.TitlesDeadzone, so a change to an element
     * through either name is seen through both.
     */
    static String[] DEADZONE_SHAPE_NAMES = CustomPickerView.TitlesDeadzone;
    /**
     * Button indexes whose names fill the Ads launch picker titles in updateUILaunchButton, in
     * this order.
     */
    static byte[] LAUNCH_BUTTONS_INDEX = { 4, 5, 6, 7, 15, 20 };


    private final Manager mManager = Manager.getInstance();
    /**
     * Read once, when the fragment is constructed; if the Manager later sets mEditingProfile to
     * another Profile, this field keeps the old one until a new fragment is made.
     */
    private Profile mEditingProfile = mManager.mEditingProfile;

    private OnFragmentInteractionListener mListener;

    private View mView;
    private ViewGroup uiViewGroupHipDeadzone;
    private ViewGroup uiViewGroupHipCurve;
    private ViewGroup uiViewGroupAdsDeadzone;
    private ViewGroup uiViewGroupAdsCurve;

    private View uiViewHipOuter;
    private View uiViewAdsMask;
    private View uiViewAdsOuter;

    private DeadzoneDisplayView uiViewHipDeadzone;
    private BallisticsDisplayView uiViewHipCurve;

    private DeadzoneDisplayView uiViewAdsDeadzone;
    private BallisticsDisplayView uiViewAdsCurve;

    private TextView uiTextViewInvert;

    private ProgressBar uiProgressHipX;
    private ProgressBar uiProgressHipY;
    private ProgressBar uiProgressHipAccExponent;
    private ProgressBar uiProgressHipDiagonalAccel;

    private TextView uiTextViewAdsSame;
    private TextView uiTextViewDelay;
    private TextView uiTextViewLaunch;
    private ProgressBar uiProgressAdsX;
    private ProgressBar uiProgressAdsY;
    private ProgressBar uiProgressAdsAccExponent;
    private ProgressBar uiProgressAdsDiagonalAccel;

    public SensitivityFragment() { /* Required empty public constructor */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_sensitivity, container, false);

        // initializeControls must run first, since initializeValues reads every widget field it
        // sets; in the other order the first setText would throw NullPointerException.
        initializeControls();
        initializeValues();

        return mView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the framework restores saved widget state, so the profile's values overwrite
        // whatever progress or text was restored.
        initializeValues();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; otherwise attaching fails at once with a
        // RuntimeException instead of later on a click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Cleared so the click handlers, which check for null, send nothing once the fragment is
        // detached.
        mListener = null;


    }

    private void initializeControls() {

        this.uiTextViewInvert = (TextView)mView.findViewById(R.id.sensitivity_textview_hip_invert_mouse);
        this.uiProgressHipX = (ProgressBar)mView.findViewById(R.id.sensitivity_progressbar_hip_sensitivity_x);
        this.uiProgressHipY = (ProgressBar)mView.findViewById(R.id.sensitivity_progressbar_hip_sensitivity_y);
        this.uiProgressHipAccExponent = (ProgressBar)mView.findViewById(R.id.sensitivity_progressbar_hip_ingame_accel);
        this.uiProgressHipDiagonalAccel = (ProgressBar)mView.findViewById(R.id.sensitivity_progressbar_hip_diagonal_accel);
        // Bars show profile value minus one, so a max of 199 covers values 1 to 200 and a max of
        // 99 covers 1 to 100; a sensitivity of 200 gives progress 199, a full bar.
        this.uiProgressHipX.setMax(199);
        this.uiProgressHipY.setMax(199);
        this.uiProgressHipAccExponent.setMax(99);
        this.uiProgressHipDiagonalAccel.setMax(99);

        this.uiViewGroupHipDeadzone = (ViewGroup)mView.findViewById(R.id.sensitivity_viewgroup_hip_deadzone);
        this.uiViewGroupHipCurve = (ViewGroup)mView.findViewById(R.id.sensitivity_viewgroup_hip_curve);
        // Drawing views are created in code and sized MATCH_PARENT in their layout containers;
        // their measured width stays zero until the first layout pass, which updateUISensitivity
        // checks for.
        this.uiViewHipDeadzone = new DeadzoneDisplayView(getContext());
        this.uiViewGroupHipDeadzone.addView(uiViewHipDeadzone, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.uiViewHipCurve = new BallisticsDisplayView(getContext());
        this.uiViewGroupHipCurve.addView(uiViewHipCurve, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.uiTextViewAdsSame = (TextView)mView.findViewById(R.id.sensitivity_textview_ads_same);
        this.uiTextViewLaunch = (TextView)mView.findViewById(R.id.sensitivity_textview_ads_launch);
        this.uiTextViewDelay = (TextView)mView.findViewById(R.id.sensitivity_textview_ads_delay);
        this.uiProgressAdsX = (ProgressBar)mView.findViewById(R.id.sensitivity_progressbar_ads_sensitivity_x);
        this.uiProgressAdsY = (ProgressBar)mView.findViewById(R.id.sensitivity_progressbar_ads_sensitivity_y);
        this.uiProgressAdsAccExponent = (ProgressBar)mView.findViewById(R.id.sensitivity_progressbar_ads_ingame_accel);
        this.uiProgressAdsDiagonalAccel = (ProgressBar)mView.findViewById(R.id.sensitivity_progressbar_ads_diagonal_accel);
        this.uiProgressAdsX.setMax(199);
        this.uiProgressAdsY.setMax(199);
        this.uiProgressAdsAccExponent.setMax(99);
        this.uiProgressAdsDiagonalAccel.setMax(99);
        this.uiViewGroupAdsDeadzone = (ViewGroup)mView.findViewById(R.id.sensitivity_viewgroup_ads_deadzone);
        this.uiViewGroupAdsCurve = (ViewGroup)mView.findViewById(R.id.sensitivity_viewgroup_ads_curve);
        this.uiViewAdsDeadzone = new DeadzoneDisplayView(getContext());
        this.uiViewGroupAdsDeadzone.addView(uiViewAdsDeadzone, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.uiViewAdsCurve = new BallisticsDisplayView(getContext());
        this.uiViewGroupAdsCurve.addView(uiViewAdsCurve, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Overlay made visible over the Ads section when Ads is disabled in the profile.
        this.uiViewAdsMask = mView.findViewById(R.id.sensitivity_view_ads_mask);




        // Tapping the hip panel reports "ACTION_AIMMODE_SELECTED" to the host; the Ads panel below
        // reports "ACTION_ADSMODE_SELECTED".
        uiViewHipOuter = mView.findViewById(R.id.sensitivity_viewgroup_hip_outer);
        uiViewHipOuter.setClickable(true);
        uiViewHipOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null) mListener.onFragmentInteraction("ACTION_AIMMODE_SELECTED");
            }
        });


        uiViewAdsOuter = mView.findViewById(R.id.sensitivity_viewgroup_ads_outer);
        uiViewAdsOuter.setClickable(true);
        uiViewAdsOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null) mListener.onFragmentInteraction("ACTION_ADSMODE_SELECTED");
            }
        });

    }

    /**
     * Copies every sensitivity value to its widget. For each drawing view, a measured width above
     * zero means geometry can be computed now; otherwise the setup is posted to the view's queue
     * and runs later on the UI thread, reading mEditingProfile when it runs rather than when
     * posted. If the view still has no usable size then, setupDeadzoneValues and setupPositions
     * change nothing.
     */
    private void updateUISensitivity() {

        // The profile field is named mIsMouseInvent; true shows "on", false shows "off".
        if (mEditingProfile.mIsMouseInvent)  uiTextViewInvert.setText(R.string.text_on);
        else uiTextViewInvert.setText(R.string.text_off);
        // Profile values start at 1, so subtracting one maps value 1 to progress 0, an empty bar.
        uiProgressHipX.setProgress(mEditingProfile.mHipSensitivityX-1);
        uiProgressHipY.setProgress(mEditingProfile.mHipSensitivityY-1);
        uiProgressHipAccExponent.setProgress(mEditingProfile.mHipAccelExponent-1);
        uiProgressHipDiagonalAccel.setProgress(mEditingProfile.mHipDiagonalAcceleration-1);

        // hip deadzone

        if (uiViewHipDeadzone.getMeasuredWidth()>0) {
            uiViewHipDeadzone.setupDeadzoneValues(mEditingProfile.mHipFlagDeadzoneShape, mEditingProfile.mHipDeadzoneX, mEditingProfile.mHipDeadzoneY, mEditingProfile.mHipDeadzone45);
        } else {
            uiViewHipDeadzone.post(new Runnable() {
                @Override
                public void run() {
                    uiViewHipDeadzone.setupDeadzoneValues(mEditingProfile.mHipFlagDeadzoneShape, mEditingProfile.mHipDeadzoneX, mEditingProfile.mHipDeadzoneY, mEditingProfile.mHipDeadzone45);
                }
            });
        }

        // hip curve

        if (uiViewHipCurve.getMeasuredWidth()>0) {
            // With ballistics disabled the curve shows Ballistics.DEFAULT_POINTS instead of the
            // profile's points; setupPositions reads 24 entries, so whichever array is passed
            // needs at least that many.
            if (mEditingProfile.mHipBallisticsEnable) uiViewHipCurve.setupPositions(mEditingProfile.mHipBallisticsPoints);
            else uiViewHipCurve.setupPositions(Ballistics.DEFAULT_POINTS);
        } else {
            uiViewHipCurve.post(new Runnable() {
                @Override
                public void run() {
                    if(mEditingProfile.mHipBallisticsEnable) uiViewHipCurve.setupPositions(mEditingProfile.mHipBallisticsPoints);
                    else uiViewHipCurve.setupPositions(Ballistics.DEFAULT_POINTS);
                }
            });
        }

        // ads mode

        if (!mEditingProfile.mAdsEnable) {
            uiTextViewAdsSame.setText(R.string.text_on);
            uiViewAdsMask.setVisibility(View.VISIBLE);
        } else {
            uiTextViewAdsSame.setText(R.string.text_off);
            uiViewAdsMask.setVisibility(View.INVISIBLE);
        }

        // Delay shown as the number followed by "ms", for example 150 gives "150 ms";
        // String.format uses the default locale for the digits.
        uiTextViewDelay.setText(String.format("%d %s", mEditingProfile.mAdsDelay, "ms"));
        uiProgressAdsX.setProgress(mEditingProfile.mAdsSensitivityX-1);
        uiProgressAdsY.setProgress(mEditingProfile.mAdsSensitivityY-1);
        uiProgressAdsAccExponent.setProgress(mEditingProfile.mAdsAccelExponent-1);
        uiProgressAdsDiagonalAccel.setProgress(mEditingProfile.mAdsDiagonalAcceleration-1);

        // ads deadzone

        if (uiViewAdsDeadzone.getMeasuredWidth()>0) {
            uiViewAdsDeadzone.setupDeadzoneValues(mEditingProfile.mAdsFlagDeadzoneShape, mEditingProfile.mAdsDeadzoneX, mEditingProfile.mAdsDeadzoneY, mEditingProfile.mAdsDeadzone45);
        } else {
            uiViewAdsDeadzone.post(new Runnable() {
                @Override
                public void run() {
                    uiViewAdsDeadzone.setupDeadzoneValues(mEditingProfile.mAdsFlagDeadzoneShape, mEditingProfile.mAdsDeadzoneX, mEditingProfile.mAdsDeadzoneY, mEditingProfile.mAdsDeadzone45);
                }
            });
        }

        // ads curve

        if (uiViewAdsCurve.getMeasuredWidth() > 0) {
            if (mEditingProfile.mAdsBallisticsEnable) uiViewAdsCurve.setupPositions(mEditingProfile.mAdsBallisticsPoints);
            else uiViewAdsCurve.setupPositions(Ballistics.DEFAULT_POINTS);
        } else{
            uiViewAdsCurve.post(new Runnable() {
                @Override
                public void run() {
                    if (mEditingProfile.mAdsBallisticsEnable) uiViewAdsCurve.setupPositions(mEditingProfile.mAdsBallisticsPoints);
                    else uiViewAdsCurve.setupPositions(Ballistics.DEFAULT_POINTS);
                }
            });
        }


    }


    /**
     * Rebuilds the shared picker title list from LAUNCH_BUTTONS_INDEX on every call, clearing it
     * first so repeated calls do not add duplicates; names depend on the profile's console type.
     * mAdslaunchButton is one-based, so a stored value of 5 displays the name for index 4.
     */
    public void updateUILaunchButton() {
        int index;
        CustomPickerView.sTitlesAdsLaunch.clear();
        for (byte buttIndex : LAUNCH_BUTTONS_INDEX) {
            CustomPickerView.sTitlesAdsLaunch.add(ControllerButton.BUTTONS.GetName(buttIndex, mEditingProfile.mConsoleType));
        }
        index = mEditingProfile.mAdslaunchButton-1;
        uiTextViewLaunch.setText(ControllerButton.BUTTONS.GetName(index, mEditingProfile.mConsoleType));
    }


    /**
     * Public so the host can refresh the display after the profile changes; only valid after
     * onCreateView, since both updates use the widget fields.
     */
    public void initializeValues() {

        updateUISensitivity();
        updateUILaunchButton();
    }




    /**
     * Draws a cross of axes, the deadzone outline and marker dots. All geometry comes from
     * setupDeadzoneValues, which depends on the measured size; until it runs, onDraw draws
     * nothing.
     */
    public class DeadzoneDisplayView extends View {

        /**
         * -1 means not yet set up; onDraw skips all drawing while it stays negative.
         */
        private int mIndexDeadzoneShape = -1;

        private float mCenterX = 0;
        private float mCenterY = 0;
        private float mAxisLeft = 0;
        private float mAxisRight = 0;
        private float mAxisTop = 0;
        private float mAxisBottom = 0;
        private float mZoneLeft = 0;
        private float mZoneRight = 0;
        private float mZoneTop = 0;
        private float mZoneBottom = 0;
        /**
         * Point on the up-right diagonal at value45 percent of the radius from the center, marked
         * only in auto mode.
         */
        private float mDiagX = 0;
        private float mDiagY = 0;
        private RectF mRect = new RectF();

        public DeadzoneDisplayView(Context context) { super(context); }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Paint paint;
            float RADIUS;

            if (mIndexDeadzoneShape>=0) {

                paint = new Paint();
                paint.setStrokeWidth(2);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);

                // draw axis
                canvas.drawLine(mAxisLeft, mCenterY, mAxisRight, mCenterY, paint);
                canvas.drawLine(mCenterX, mAxisTop, mCenterX, mAxisBottom, paint);

                switch (mIndexDeadzoneShape) {
                    case INDEX_DEADZONE_AUTO:
                        // Auto mode draws a dashed square and the oval inscribed in the same
                        // rectangle, plus a dashed line from the center to the top-right axis
                        // corner; dashes are 10 px on, 10 px off. The path effect is cleared
                        // afterwards so the marker dots are drawn solid.
                        paint.setPathEffect(new DashPathEffect(new float[]{10,10},0));
                        canvas.drawRect(mRect, paint);
                        canvas.drawOval(mRect, paint);
                        canvas.drawLine(mCenterX, mCenterY, mAxisRight, mAxisTop, paint);

                        paint.setPathEffect(null);
                        break;
                    case INDEX_DEADZONE_CIRCULAR:
                        canvas.drawOval(mRect, paint);
                        break;
                    case INDEX_DEADZONE_SQUARE:
                        canvas.drawRect(mRect, paint);
                        break;
                }

                // draw points

                RADIUS = 3 * AppDimen.sCoeffDpToPixels;

                paint.setColor(getResources().getColor(R.color.appPrimary));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Auto marks three points (X edge, Y edge, diagonal); circular and square mark
                // only the X and Y edges.
                switch (mIndexDeadzoneShape) {
                    case INDEX_DEADZONE_AUTO:
                        canvas.drawCircle(mZoneRight, mCenterY, RADIUS, paint);
                        canvas.drawCircle(mCenterX, mZoneTop, RADIUS, paint);
                        canvas.drawCircle(mDiagX, mDiagY, RADIUS, paint);
                        break;
                    case INDEX_DEADZONE_CIRCULAR:
                    case INDEX_DEADZONE_SQUARE:
                        canvas.drawCircle(mZoneRight, mCenterY, RADIUS, paint);
                        canvas.drawCircle(mCenterX, mZoneTop, RADIUS, paint);
                        break;
                }

            }
        }

        /**
         * Axes span a centered square whose side is the smaller of width and height minus 20 px;
         * deadzone values are percentages of half that side. Example: a 220 x 300 view gives
         * AXES_SIZE 200, RADIUS 100 and center (110, 150), so valueX 25 puts the zone edges at x
         * 85 and 135. If the smaller side is 20 px or less, nothing changes and no redraw is
         * requested.
         */
        void setupDeadzoneValues(byte shape, byte valueX, byte valueY, byte value45) {

            float RADIUS, width, height, AXES_SIZE;

            width = (float)getMeasuredWidth();
            height = (float)getMeasuredHeight();
            if (width < height) AXES_SIZE = width - 20;
            else AXES_SIZE = height - 20;
            if (AXES_SIZE>0) {
                // map the profile's shape flag to a display index
                switch (shape) {
                    // Only flags 0, 2 and 4 are recognized; any other value is drawn as auto.
                    case 0:
                        this.mIndexDeadzoneShape = INDEX_DEADZONE_AUTO;
                        break;
                    case 2:
                        this.mIndexDeadzoneShape = INDEX_DEADZONE_CIRCULAR;
                        break;
                    case 4:
                        this.mIndexDeadzoneShape = INDEX_DEADZONE_SQUARE;
                        break;
                    default:
                        this.mIndexDeadzoneShape = INDEX_DEADZONE_AUTO;
                        break;
                }

                this.mCenterX = width / 2;
                this.mCenterY = height / 2;
                RADIUS = AXES_SIZE / 2;

                this.mAxisLeft = mCenterX - RADIUS;
                this.mAxisRight = mCenterX + RADIUS;
                this.mAxisTop = mCenterY - RADIUS;
                this.mAxisBottom = mCenterY + RADIUS;

                // Values above 100 place the zone edges outside the drawn axes.
                this.mZoneLeft = this.mCenterX - (float) valueX / 100f * RADIUS;
                this.mZoneRight = this.mCenterX + (float) valueX / 100f * RADIUS;
                this.mZoneTop = this.mCenterY - (float) valueY / 100f * RADIUS;
                this.mZoneBottom = this.mCenterY + (float) valueY / 100f * RADIUS;
                this.mDiagX = this.mCenterX + (float) value45 / 100f * RADIUS;
                this.mDiagY = this.mCenterY - (float) value45 / 100f * RADIUS;

                // A new rectangle replaces the one onDraw uses for the square and oval outlines.
                this.mRect = new RectF(mZoneLeft, mZoneTop, mZoneRight, mZoneBottom);

                // Requests a redraw so onDraw uses the new geometry.
                invalidate();
            }

        }

    }

    /**
     * Plots a 24-point curve inside an L-shaped pair of axes. setupPositions fills both point
     * lists from the measured size, and onDraw draws nothing until the curve points exist.
     */
    public class BallisticsDisplayView extends View {

        /**
         * mPointsNode holds the 24 curve points in pixels; mPointsAxis holds three corners:
         * top-left, bottom-left and bottom-right of the plot square.
         */
        private ArrayList<PointF> mPointsNode = new ArrayList<>();
        private ArrayList<PointF> mPointsAxis = new ArrayList<>();

        public BallisticsDisplayView(Context context) { super(context); }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Paint paint;
            Path path;
            float RADIUS;

            // Only the node list is checked; setupPositions fills the axis list in the same call,
            // so both are empty or filled together.
            if (this.mPointsNode.size()>0) {

                // draw axes

                paint = new Paint();
                paint.setStrokeWidth(2);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                path = new Path();

                // The three axis points form a vertical line down the left edge and a horizontal
                // line along the bottom.
                path.moveTo(mPointsAxis.get(0).x, mPointsAxis.get(0).y);
                for (int cnt=1; cnt < mPointsAxis.size(); ++cnt) {
                    path.lineTo(mPointsAxis.get(cnt).x, mPointsAxis.get(cnt).y);
                }
                canvas.drawPath(path, paint);

                // draw curve

                path.reset();
                path.moveTo(mPointsNode.get(0).x, mPointsNode.get(0).y);
                for(int cnt=1; cnt < mPointsNode.size(); ++cnt) {
                    path.lineTo(mPointsNode.get(cnt).x, mPointsNode.get(cnt).y);
                }
                canvas.drawPath(path, paint);

                // draw points

                RADIUS = 3 * AppDimen.sCoeffDpToPixels;

                paint.setColor(getResources().getColor(R.color.appPrimary));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Dots mark only the first and last points of the curve.
                canvas.drawCircle(mPointsNode.get(0).x, mPointsNode.get(0).y, RADIUS, paint);
                canvas.drawCircle(mPointsNode.get(mPointsNode.size()-1).x, mPointsNode.get(mPointsNode.size()-1).y, RADIUS, paint);

            }
        }

        /**
         * x values are spaced AXES_SIZE / 24 apart from the left axis, so the last point sits at
         * 23/24 of the width, short of the right end; y maps position 127 to the top and 0 to the
         * bottom. Example: AXES_SIZE 254 and y0 10 give stepY 2, so position 63 lands at (127 -
         * 63) * 2 + 10 = 138. Fewer than 24 entries throws ArrayIndexOutOfBoundsException.
         */
        void setupPositions(byte[] positions) {

            float[] xValues = new float[24];
            float[] yValues = new float[24];
            float width, height, AXES_SIZE;
            float centerX, centerY;
            float x, y, x0, y0;
            float stepX, stepY;

            width = (float)getMeasuredWidth();
            height = (float)getMeasuredHeight();
            if (width < height) AXES_SIZE = width - 20;
            else AXES_SIZE = height - 20;

            if (AXES_SIZE > 0) {
                centerX = width / 2;
                centerY = height / 2;

                x0 = centerX - AXES_SIZE / 2;
                y0 = centerY - AXES_SIZE / 2;

                stepX = AXES_SIZE / 24;
                stepY = AXES_SIZE / 127;

                for (int cnt = 0; cnt < 24; ++cnt) {
                    xValues[cnt] = cnt * stepX + x0;
                    yValues[cnt] = (127 - positions[cnt]) * stepY + y0;

                }

                // When the list already holds 24 points, the existing PointF objects are updated
                // in place instead of allocating new ones on every refresh.
                if (this.mPointsNode.size() == 24) {
                    for (int cnt = 0; cnt < 24; ++cnt) {
                        mPointsNode.get(cnt).x = xValues[cnt];
                        mPointsNode.get(cnt).y = yValues[cnt];
                    }
                } else {
                    mPointsNode.clear();
                    for (int cnt = 0; cnt < 24; ++cnt) {
                        x = xValues[cnt];
                        y = yValues[cnt];
                        PointF point = new PointF(x, y);
                        mPointsNode.add(point);
                    }
                }

                // Same reuse for the three axis corners: rebuilt only when the list does not hold
                // exactly three points.
                if (this.mPointsAxis.size() != 3) {
                    this.mPointsAxis.clear();
                    this.mPointsAxis.add(new PointF(x0, y0));
                    this.mPointsAxis.add(new PointF(x0, y0 + AXES_SIZE));
                    this.mPointsAxis.add(new PointF(x0 + AXES_SIZE, y0 + AXES_SIZE));
                } else {
                    this.mPointsAxis.get(0).x = x0;
                    this.mPointsAxis.get(0).y = y0;
                    this.mPointsAxis.get(1).x = x0;
                    this.mPointsAxis.get(1).y = y0 + AXES_SIZE;
                    this.mPointsAxis.get(2).x = x0 + AXES_SIZE;
                    this.mPointsAxis.get(2).y = y0 + AXES_SIZE;
                }

                // Requests a redraw so onDraw picks up the recomputed points.
                invalidate();
            }
        }
    }
}
