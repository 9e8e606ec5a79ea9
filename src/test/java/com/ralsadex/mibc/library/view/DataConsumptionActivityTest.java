package com.ralsadex.mibc.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DataConsumptionActivityTest {

    /**
     * Kept so recreatingKeepsOneDialog can recreate the same activity that open built.
     */
    private ActivityController<DataConsumptionActivity> controller;

    private DataConsumptionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataConsumptionActivity.class).putExtra("url", "a.com");
        controller = Robolectric.buildActivity(DataConsumptionActivity.class, intent).setup();
        DataConsumptionActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void openAnywayOpensTheUrlAndCancelFinishes() {
        DataConsumptionActivity activity = open();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a.com", view.getDataString());
        assertTrue(activity.isFinishing());

        activity = open();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeKeyFinishes() {
        DataConsumptionActivity activity = open();
        // The reason extra homekey marks a home-key press in the ACTION_CLOSE_SYSTEM_DIALOGS
        // broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A configuration change keeps one warning dialog: the restored one. */
    @Test
    public void recreatingKeepsOneDialog() {
        open();
        DataConsumptionActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts every fragment in the support fragment manager, so a second dialog fragment added
        // on recreation would make this 2.
        assertEquals("dialog fragments", 1, activity.getSupportFragmentManager().getFragments().size());
    }
}
