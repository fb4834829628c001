/*
 * Opens PurchaseActivity with no store connection and follows its failure path. After the main
 * looper idles, a lost-connection toast appears and the loader image spins while the buy button
 * stays disabled. After the timeout the loader hides and the button shows its error text. The app
 * is still unpaid, the mail button starts a chooser around a send intent with one recipient, and
 * back finishes the activity before the controller tears it down.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.app;
import static com.welrazo.lilly.surface.TestSupport.idle;
import static com.welrazo.lilly.surface.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Test
    public void withoutAStoreTheLoaderTurnsUntilTheTimeoutAndTheAppStaysUnpaid() throws Exception {
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class).setup();
        PurchaseActivity purchase = controller.get();
        idle();
        assertEquals(app().getString(R.string.purchase_internet_lost), ShadowToast.getTextOfLatestToast());
        ImageView loader = purchase.findViewById(R.id.purchase_image_load);
        Button buy = purchase.findViewById(R.id.purchase_button_buy);
        // A negative rotation shows the loader animation has begun; until polls because it
        // advances with time.
        until("the loader to turn", () -> loader.getRotation() < 0);
        assertFalse(buy.isEnabled());
        // Waits out the timeout the activity uses before it gives up loading.
        until("the ten seconds' timeout", () -> loader.getVisibility() == View.GONE);
        assertEquals(app().getString(R.string.purchase_button_error), buy.getText().toString());
        assertFalse(buy.isEnabled());
        assertFalse(Util.checkIfUserIsPro(purchase, TestSupport.prefs(), null));

        purchase.findViewById(R.id.purchase_button_mail).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        purchase.findViewById(R.id.purchase_button_back).performClick();
        assertTrue(purchase.isFinishing());
        controller.pause().stop().destroy();
    }
}
