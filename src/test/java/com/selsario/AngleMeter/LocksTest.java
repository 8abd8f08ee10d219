/*
 * Opens the options screen from the main screen and works the lock on the option at index 3, the
 * line thickness, through its AdDialog with a watch button and a buy button. Each outcome is read
 * from the latest toast, the dialog's visibility, the option's control and the static
 * lineSizeEnabled flag. A PurchaseFlowListener is also fed answers directly, and the message shown
 * for each is checked.
 */
package com.selsario.AngleMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.camera.AdDialog;
import app.camera.AdManager;
import app.camera.PurchaseFlowListener;

import c.b.a.a.d_2;
import c.b.a.a.g;
import c.b.a.a.j;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** A locked option is unlocked by a watched ad for the run, or by owning its item. */
@RunWith(RobolectricTestRunner.class)
public class LocksTest {
    /**
     * Product id of the thickness item, passed to d_2.own and put into the answers built in the
     * purchase flow test.
     */
    private static final String THICKNESS = "com.example.anglemeter.line_thickness";

    /**
     * Runs before each test so static state left by an earlier test, including a loaded ad
     * manager, does not carry over.
     */
    @Before
    public void nothingBoughtNoAd() {
        d_2.reset();
        c.c.b.b.a.f0.a_2.supply(null);
        AdManager.instance = null;
    }

    private ColorButtonSellectorActivity options;

    /** The options screen as the main screen opens it, and the dialog of the thickness lock. */
    private AdDialog openLock() {
        MainActivity main = Screen.start();
        Screen.click(main, "addPin");
        // options keeps a reference to the screen so tests can check its controls after the dialog
        // acts.
        options = OptionsTest.startOptions(OptionsTest.openOptions(main).intent);
        // Index 3 is the thickness option, and clicking its lock view opens the dialog.
        options.options[3].lock.performClick();
        Screen.settle();
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void press(AdDialog dialog, int button) {
        dialog.findViewById(button).performClick();
        Screen.settle();
    }

    /**
     * With no ad supplied, pressing watch shows a toast and leaves no manager. Once an ad is
     * supplied, one press loads the rewarded ad and the next unlocks the control. lineSizeEnabled
     * is false only until the next start sets it back to true, so the unlock lasts for this run
     * only.
     */
    @Test
    public void aWatchedAdUnlocksTheOptionForThisRunOnly() {
        AdDialog dialog = openLock();
        press(dialog, R.id.btn_watch);
        assertEquals("Реклама недоступна", ShadowToast.getTextOfLatestToast());
        assertNull(AdManager.instance);

        c.c.b.b.a.f0.a_2.supply(new c.c.b.b.a.f0.a_2());
        press(dialog, R.id.btn_watch);
        assertNotNull(AdManager.getInstance().rewardedAd);
        assertFalse(options.options[3].control.isEnabled());

        press(dialog, R.id.btn_watch);
        assertFalse(dialog.isShowing());
        assertTrue(options.options[3].control.isEnabled());
        // The lock view is taken off its parent, not just hidden.
        assertNull(options.options[3].lock.getParent());
        assertFalse(ColorButtonSellectorActivity.lineSizeEnabled);
        assertNull("a new ad was asked for and none came", AdManager.instance);

        Screen.start();
        assertTrue(ColorButtonSellectorActivity.lineSizeEnabled);
    }

    /**
     * Pressing buy for an item nobody owns gives the BILLING_UNAVAILABLE toast and leaves the
     * dialog, the control and the flag as they were.
     */
    @Test
    public void buyingAnItemNobodyOwnsTellsTheUserAndKeepsTheLock() {
        AdDialog dialog = openLock();
        press(dialog, R.id.btn_buy);
        assertEquals("BILLING_UNAVAILABLE", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(options.options[3].control.isEnabled());
        assertTrue(ColorButtonSellectorActivity.lineSizeEnabled);
    }

    /**
     * Once the thickness id has been passed to d_2.own, pressing buy closes the dialog and unlocks
     * the control, the same way a watched ad does.
     */
    @Test
    public void buyingAnOwnedItemUnlocksIt() {
        AdDialog dialog = openLock();
        d_2.own(THICKNESS);
        press(dialog, R.id.btn_buy);
        assertFalse(dialog.isShowing());
        assertTrue(options.options[3].control.isEnabled());
        assertFalse(ColorButtonSellectorActivity.lineSizeEnabled);
    }

    /**
     * The listener is fed five answers in turn, and the latest toast is checked after each one.
     */
    @Test
    public void thePurchaseFlowTellsEachAnswer() throws Exception {
        AdDialog dialog = openLock();
        PurchaseFlowListener flow = new PurchaseFlowListener(options, dialog, R.id.btn_buy);
        g ok = new g();
        g failed = new g();
        // failed differs from ok only in field a, set to 2, and the toast shows that number.
        failed.a = 2;
        j inapp = new j(new JSONObject().put("productId", THICKNESS).put("type", "inapp").toString());
        j subscription = new j(new JSONObject().put("productId", THICKNESS).put("type", "subs").toString());
        // Same item and type as inapp, but naming another package.
        j foreign = new j(new JSONObject().put("productId", THICKNESS).put("type", "inapp").put("packageName", "other.app").toString());

        flow.a(failed, null);
        assertEquals("Ошибка 2", ShadowToast.getTextOfLatestToast());
        flow.a(ok, Collections.singletonList(subscription));
        assertEquals("FEATURE_NOT_SUPPORTED", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts keeps an earlier FEATURE_NOT_SUPPORTED from being read as the
        // answer to the next call.
        ShadowToast.reset();
        flow.a(ok, Collections.singletonList(foreign));
        assertEquals("FEATURE_NOT_SUPPORTED", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An empty list shows no toast at all.
        flow.a(ok, Collections.emptyList());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Puts a new d_2 in the screen's billingClient field before the inapp answer, which then
        // ends in SERVICE_DISCONNECTED with the dialog still open.
        options.billingClient = new d_2(options, options);
        flow.a(ok, Collections.singletonList(inapp));
        assertEquals("SERVICE_DISCONNECTED", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
