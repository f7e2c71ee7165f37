/*
 * Starts MainActivity through setup (create, start, resume, visible), takes the most recent
 * dialog, and prints whether it is showing, its title and the labels of its two buttons.
 */
package com.mivadex.host;

import android.app.Dialog;
import android.widget.Button;

import com.fenrotec.view.PrivaceDialogLayout;
import com.mivadex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as its host starts it: GameApplication, then MainActivity. Prints what the first
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is null when no dialog was shown, and then the lookups below throw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button agree = dialog.findViewById(PrivaceDialogLayout.right_btn);
        Button decline = dialog.findViewById(PrivaceDialogLayout.left_btn);
        // The buttons sit two levels below the PrivaceDialogLayout, so the grandparent cast is
        // what reaches titleTextView. Any other nesting throws ClassCastException.
        PrivaceDialogLayout layout = (PrivaceDialogLayout) agree.getParent().getParent();
        System.out.println("Activity:  " + activity.getClass().getName()
                + (dialog.isShowing() ? ", consent dialog showing" : ", no dialog"));
        System.out.println("Title:     " + layout.titleTextView.getText());
        System.out.println("Buttons:   [" + decline.getText() + "]  [" + agree.getText() + "]");
    }
}
