/*
 * Walks a macro through the profile editor's macro segment. It creates a macro with a mouse
 * trigger, three steps and a delay, deletes one step, saves by pressing back, and then clears the
 * macro with confirmation. Each check reads the first profile of the in-use group from the Manager
 * only after a back press, so edits are expected to be stored once the editor is left.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.MacroInfo;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MacroTest {
    /**
     * Opens the step picker behind the given slot, selects a row in its first wheel and confirms;
     * that row indexes MacroTableContent.MACRO_BUTTONS_CURRENT, which the assertions use to
     * predict the stored button id.
     */
    private static void pickStep(MainActivity activity, int slotId, int row) {
        Drive.tap(activity, slotId);
        CustomPickerView picker = Drive.popup();
        picker.uiPickerFirst.setCurrentItem(row);
        Drive.tap(picker.uiButtonDone);
    }

    @Test
    public void createEditAndClearAMacro() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        Drive.tap(Drive.centreBox(activity).uiLayoutInner);
        Drive.tap(activity, R.id.button_segment_macro);
        RecyclerView list = activity.findViewById(R.id.list_macro);
        assertEquals(8, list.getAdapter().getItemCount());

        Drive.tap(Drive.row(list, 0));
        assertTrue(Drive.screen(activity) instanceof MacroEditorFragment);
        Drive.tap(activity, R.id.macro_editor_textview_add);      // trigger key
        CustomPickerView picker = Drive.popup();
        // After this tab and row 2 are chosen for the trigger, the assertions expect key/mouse
        // type 1 to be stored.
        Drive.tap(picker.findViewById(R.id.mappingpicker_button_1));      // mouse
        picker.uiPickerFirst.setCurrentItem(2);
        Drive.tap(picker.uiButtonDone);
        pickStep(activity, R.id.macro_editor_image_bttn1, 1);
        pickStep(activity, R.id.macro_editor_image_bttn2, 3);
        pickStep(activity, R.id.macro_editor_image_bttn3, 5);
        EditText delay = activity.findViewById(R.id.macro_editor_edittext_delay1);
        delay.setText("300");
        // Sending the done action is what commits the typed delay, which must be stored as 300 in
        // the first delay.
        delay.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Deleting step 2 shifts step 3 up: picking rows 1, 3 and 5 leaves the ids for rows 1 and
        // 5 in slots 0 and 1, and -1 in slot 2.
        Drive.tap(activity, R.id.macro_editor_image_delete2);
        // Leaving the editor saves the macro; the idle pass lets the back navigation finish before
        // the Manager is read.
        activity.onBackPressed();
        Drive.idle(1);

        MacroInfo macro = Manager.getInstance().GetInUseGroup().mProfiles[0].mMacros[0];
        assertEquals(1, macro.mKmType);
        assertEquals(MacroTableContent.MACRO_BUTTONS_CURRENT[1], macro.mButtIds[0]);
        assertEquals(MacroTableContent.MACRO_BUTTONS_CURRENT[5], macro.mButtIds[1]);
        assertEquals(-1, macro.mButtIds[2]);
        assertEquals(300, macro.mDelays[0]);

        // Reopens the same macro so the clear button acts on it; the clear only takes effect after
        // the dialog is confirmed.
        Drive.tap(Drive.row((RecyclerView) activity.findViewById(R.id.list_macro), 0));
        Drive.tap(activity, R.id.macro_button_clear);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        activity.onBackPressed();
        Drive.idle(1);
        macro = Manager.getInstance().GetInUseGroup().mProfiles[0].mMacros[0];
        assertEquals(-1, macro.mKmType);        // a cleared macro is stored as 20 bytes of -1
        assertEquals(-1, macro.mButtIds[0]);
    }
}
