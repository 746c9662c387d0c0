/*
 * Robolectric tests of the text input overlay. One covers prefill from a level variable, input
 * type, Enter storing the edited text and Cancel storing nothing. The other covers hiding and
 * showing overlay views by code and looking them up.
 */
package com.ZalnoRex.UltimateFun;

import static com.ZalnoRex.UltimateFun.ScreenTest.idle;
import static org.junit.Assert.*;

import android.text.InputType;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

    @Test
    public void enterStoresTheTypedTextAndCancelStoresNothing() {
        Robolectric.buildActivity(UltimateFun.class).setup();
        // Variable 7 prefills the field, so "42" is expected there.
        CLevel.setVariable(7, "42");
        UltimateFun.requestInput(7, InputType.TYPE_CLASS_NUMBER, 0);
        idle();
        assertSame(UltimateFun.rootLayout, UltimateFun.inputBackground.getParent());
        assertSame(UltimateFun.rootLayout, UltimateFun.titleButton.getParent());
        assertSame(UltimateFun.rootLayout, UltimateFun.cancelButton.getParent());
        assertSame(UltimateFun.rootLayout, UltimateFun.inputField.getParent());
        assertEquals("42", UltimateFun.inputField.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, UltimateFun.inputField.getInputType());
        // The caret is put at the end, so KEYCODE_5 turns "42" into "425".
        UltimateFun.inputField.setSelection(2);
        UltimateFun.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        UltimateFun.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The variable is already set before idle(); only the removal of the overlay waits for
        // posted UI work.
        assertEquals("425", CLevel.readVariable(7));
        idle();
        assertNull(UltimateFun.inputField.getParent());
        assertNull(UltimateFun.inputBackground.getParent());

        UltimateFun.requestInput(7, InputType.TYPE_CLASS_TEXT, 0);
        idle();
        UltimateFun.inputField.setText("other");
        // Cancel must leave the stored "425" untouched even though the field now holds "other".
        UltimateFun.cancelButton.performClick();
        idle();
        assertEquals("425", CLevel.readVariable(7));
        assertNull(UltimateFun.inputField.getParent());
    }

    @Test
    public void overlayViewsAreShownAndHiddenByCode() {
        Robolectric.buildActivity(UltimateFun.class).setup();
        UltimateFun.requestInput(8, InputType.TYPE_CLASS_TEXT, 0);
        idle();
        // Code 6 refers to titleButton.
        UltimateFun.hideView(6);
        idle();
        assertNull(UltimateFun.titleButton.getParent());
        UltimateFun.showView(6);
        idle();
        // showView puts the view back as the last child, above the others.
        assertSame(UltimateFun.titleButton, UltimateFun.rootLayout.getChildAt(UltimateFun.rootLayout.getChildCount() - 1));
        assertSame(UltimateFun.inputField, UltimateFun.getView(1));
        // Code 1 gives inputField, while code 3 gives null here.
        assertNull(UltimateFun.getView(3));
    }
}
