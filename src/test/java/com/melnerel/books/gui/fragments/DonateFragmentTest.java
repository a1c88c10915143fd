/*
 * Opens the donate screen from the side menu with a billing service registered in the shadow
 * package manager. Checks that the meal list shows one row per product with its description and
 * price. Then checks that neither tapping a product nor delivering a purchase result that was
 * never asked for marks a row purchased or records a donation in UserSettings.
 */
package com.melnerel.books.gui.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnerel.books.App;
import com.melnerel.books.AppDriver;
import com.melnerel.books.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DonateFragmentTest {
    @Test
    public void theDonateScreenListsTheProductsAndAPurchaseIsRefusedAsUnpaid() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // This is registered before the launch, so the billing BIND intent already resolves when
        // the donate screen loads its products.
        playStoreBillingIsInstalled(app);
        FragmentActivity main = (FragmentActivity) AppDriver.launch();

        // Opens the donate entry of the side menu and waits, with 1000 passed to clickSideMenu,
        // for its screen.
        AppDriver.clickSideMenu(main, R.string.menu_item_donate, 1000);

        RecyclerView meals = main.findViewById(R.id.rvMeal);
        List<String> shown = new ArrayList<>();
        // Each row's text is the image's content description, a space, then the price text. So the
        // trailing dash in each expected string is the price text of that product.
        for (int i = 0; i < meals.getChildCount(); i++) {
            View item = meals.getChildAt(i);
            shown.add(item.findViewById(R.id.imgDonate).getContentDescription() + " "
                    + ((TextView) item.findViewById(R.id.tvPrice)).getText());
        }
        // The prices come from the billing stand-in, so the list was refreshed through the service.
        assertEquals(Arrays.asList("Buy us a cup of coffee —", "Buy us a lunch —", "Buy us a dinner —"), shown);

        meals.getChildAt(0).performClick();
        AppDriver.settle(500);
        // No IntentSender request was made, so tapping the coffee row started no purchase flow.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertEquals(View.GONE, meals.getChildAt(0).findViewById(R.id.tvPurchasedTitle).getVisibility());
        // A purchase result that the started flow did not ask for is refused as well.
        main.getSupportFragmentManager().findFragmentById(R.id.viewContents).onActivityResult(10, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"donate_coffee\",\"developerPayload\":\"x\"}"));
        AppDriver.settle(100);
        assertEquals(View.GONE, meals.getChildAt(0).findViewById(R.id.tvPurchasedTitle).getVisibility());
        // The refused result must also leave the donation flag in user settings unset.
        assertFalse(app.getUserSettings().loadHasDonated());
    }

    /**
     * Registers a service that resolves the billing BIND intent restricted to the
     * com.android.vending package, so a bind to that intent finds a target.
     */
    private static void playStoreBillingIsInstalled(Application app) {
        ResolveInfo billing = new ResolveInfo();
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                billing);
    }
}
