package com.project.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the launcher in Robolectric against a stand-in that is already running and
 * prints what it shows (see README). Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class WelRun {

    @Test
    public void run() throws Exception {
        Wel wel = Robolectric.buildActivity(Wel.class).setup().get();
        ServiceTest.waitFor(() -> wel.isFinishing() || ShadowDialog.getLatestDialog() != null);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Wel toasted: " + ShadowToast.getTextOfLatestToast());
        }
        if (wel.isFinishing()) {
            System.out.println("Wel opened " + shadowOf(wel).getNextStartedActivity().getComponent());
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Wel shows: " + ((TextView) dialog.findViewById(R.id.text_tips)).getText()
                    + ": " + ((TextView) dialog.findViewById(R.id.tv_tips)).getText());
        }
    }
}
