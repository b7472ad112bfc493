/*
 * Tests the aim sensitivity segment of the profile editor end to end: linked X and Y seek bars,
 * unlocking them, the deadzone shape and curve type pickers, saving, dragging a node in the curve
 * editor, and restoring defaults with confirmation. Values are checked on the in-use group's first
 * profile, which is fetched again after the restore before the final checks.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SensitivityTest {
    /**
     * Opens the picker behind the given view, selects a row in its first wheel and confirms it.
     */
    private static void pick(MainActivity activity, int id, int row) {
        Drive.tap(activity, id);
        CustomPickerView picker = Drive.popup();
        picker.uiPickerFirst.setCurrentItem(row);
        Drive.tap(picker.uiButtonDone);
    }

    /** Drags the last visible node of the curve editor down by 40 pixels. */
    private static void dragNode(MainActivity activity) {
        ViewGroup container = activity.findViewById(R.id.aimcurve_container_curve);
        View curve = container.getChildAt(0);
        ViewGroup nodes = curve.findViewById(R.id.ballistics_viewgroup_nodes);
        for (int i = nodes.getChildCount() - 1; i >= 0; i--) {
            BallisticsFragment.BallisticsNodeView node = (BallisticsFragment.BallisticsNodeView) nodes.getChildAt(i);
            if (node.getVisibility() == View.VISIBLE) {
                int[] inCurve = new int[2];
                int[] inNodes = new int[2];
                curve.getLocationInWindow(inCurve);
                nodes.getLocationInWindow(inNodes);
                // The events go to the curve view, so the node's centre is moved from the nodes
                // group into the curve view's coordinates: with the nodes group at window (20,
                // 100), the curve at (0, 60) and a 10-pixel node at left 30, top 10, the down
                // event lands at (55, 55) and the move and up events 40 pixels lower.
                float x = inNodes[0] - inCurve[0] + node.getLeft() + node.getWidth() / 2f;
                float y = inNodes[1] - inCurve[1] + node.getTop() + node.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                curve.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 40, 0));
                curve.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 40, 0));
                return;
            }
        }
        // Reached only when no child of the nodes group is visible.
        throw new AssertionError("no node to drag");
    }

    @Test
    public void sensitivityDeadzoneCurvesSaveAndRestore() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        Drive.tap(Drive.centreBox(activity).uiLayoutInner);
        Drive.tap(activity, R.id.button_segment_sensitivity);
        Profile saved = Manager.getInstance().GetInUseGroup().mProfiles[0];

        ((SeekBar) activity.findViewById(R.id.aim_seekbar_sensitivity_x)).setProgress(149);   // locked: Y follows
        assertEquals(149, ((SeekBar) activity.findViewById(R.id.aim_seekbar_sensitivity_y)).getProgress());
        // Unlocking lets Y be set apart from X; the saved unlock flag is checked below.
        Drive.tap(activity, R.id.aim_imageview_lock);
        ((SeekBar) activity.findViewById(R.id.aim_seekbar_sensitivity_y)).setProgress(79);
        pick(activity, R.id.aim_button_deadzone_shape, 2);       // square
        pick(activity, R.id.aim_imageview_curve_type, 2);
        Drive.tap(activity, R.id.sensitivity_button_save);
        // Saved values sit one above the seek bar progress: 149 is stored as 150, and 79 as 80.
        assertEquals(150, saved.mHipSensitivityX);
        assertEquals(80, saved.mHipSensitivityY);
        assertTrue(saved.mHipFlagUnlock);
        // Picking row 2 is expected to store deadzone shape 4 and ballistics shape 3.
        assertEquals(4, saved.mHipFlagDeadzoneShape);
        assertEquals(3, saved.mHipBallisticsShape);

        // Cloning keeps a snapshot; comparing against the profile's own array would always match
        // if the editor changed it in place.
        byte[] before = saved.mHipBallisticsPoints.clone();
        Drive.tap(activity, R.id.aim_button_curve_edit);
        assertTrue(Drive.screen(activity) instanceof CurveEditorFragment);
        dragNode(activity);
        // After this toolbar action the stored points must differ from the snapshot, showing the
        // drag was saved.
        Drive.menu(activity, R.id.tb_one_first);
        assertFalse(Arrays.equals(before, Manager.getInstance().GetInUseGroup().mProfiles[0].mHipBallisticsPoints));

        Drive.tap(activity, R.id.sensitivity_button_restor);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        saved = Manager.getInstance().GetInUseGroup().mProfiles[0];
        // After the restore, X equals Y again and the deadzone shape is back to 0.
        assertEquals(saved.mHipSensitivityY, saved.mHipSensitivityX);
        assertEquals(0, saved.mHipFlagDeadzoneShape);
    }
}
