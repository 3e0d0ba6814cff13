/*
 * Tests JNIInterface.showTextField, which shows an AlertDialog with the given title, message and
 * an input field. OK closes the dialog and sends the typed text to native through
 * nativeCallTextField; cancel closes it and sends nothing. Each test launches AppActivity first,
 * and the show helper opens the dialog and types into R.id.input.
 */
package jp.elbeza.sweetdays.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.util.Arrays;

import jp.elbeza.sweetdays.R;
import jp.elbeza.sweetdays.host.NativeSide;
import jp.elbeza.sweetdays.ui.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TextFieldTest {
    @Before
    public void launch() {
        // The activity is built but not kept; the dialog is found through ShadowAlertDialog
        // instead.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static AlertDialog show(String text) {
        JNIInterface.showTextField("Name", "Enter your name");
        // Takes the newest alert dialog, which assumes showTextField shows it before returning.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        return dialog;
    }

    @Test
    public void okSendsTheEnteredTextToNative() {
        AlertDialog dialog = show("Sweet days");
        assertTrue(dialog.isShowing());
        assertEquals("Name", shadowOf(dialog).getTitle().toString());
        assertEquals("Enter your name", shadowOf(dialog).getMessage().toString());

        dialog.findViewById(R.id.ok_btn).performClick();
        // Idling lets posted work finish before NativeSide is read.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Sweet days"), NativeSide.calls("nativeCallTextField"));
    }

    @Test
    public void cancelSendsNothing() {
        AlertDialog dialog = show("unsent");
        dialog.findViewById(R.id.cancel_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The typed text must not reach native when the user cancels.
        assertTrue(NativeSide.calls("nativeCallTextField").isEmpty());
    }
}
