/*
 * Drives AnalyticsUtils' logging methods with fixed invitation and template data, then checks the
 * event names and bundle values left in FirebaseAnalytics.loggedEvents. That list is static and is
 * emptied by setUp before each test. names() flattens it to event names in logging order.
 * invitation(category) builds the single InvitationItem that every purchase, checkout and cart
 * call uses, changing only its category. The purchase test also sets the application's static
 * separatePurchases flag, so an event's name depends on that flag as well as on the category.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.AnalyticsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** AnalyticsUtils' event names and values, as logged to FirebaseAnalytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        // Because the list is shared across tests, skipping this would let earlier tests' events
        // shift the indexes and names asserted below.
        FirebaseAnalytics.loggedEvents.clear();
    }

    @Test
    public void currencyAndCategoryEvents() {
        AnalyticsUtils.logCurrency("inr");
        AnalyticsUtils.logCurrency("EUR");
        AnalyticsUtils.logCurrency(null);
        AnalyticsUtils.logCategorySelected(9, "Baby Shower");
        AnalyticsUtils.logCategorySelected(0, "Wedding");
        AnalyticsUtils.logCategorySelected(1, null);
        // Six calls give only three events. Two of the three currency calls log, and of the three
        // category calls only category 9 does, expected as category_baby_shower.
        assertEquals("[currency_inr, currency_usd, category_baby_shower]", names().toString());
    }

    @Test
    public void purchaseEventsByCategory() {
        PrideRenApplication.separatePurchases = true;
        // With the flag on, categories 3, 4, 5 and 8 to 11 get their own purchase_ names, while 1,
        // 2 and 6 fall back to plain purchase. The last call turns the flag off, so category 3 is
        // then logged as plain purchase.
        for (int category : new int[]{1, 2, 3, 4, 5, 6, 8, 9, 10, 11}) {
            AnalyticsUtils.logPurchase(invitation(category));
        }
        PrideRenApplication.separatePurchases = false;
        AnalyticsUtils.logPurchase(invitation(3));
        assertEquals("[purchase, purchase, purchase_birthday, purchase_other_events, purchase_anniversary, purchase,"
                + " purchase_housewarming, purchase_baby_shower, purchase_naming_ceremony, purchase_thread_ceremony, purchase]",
                names().toString());
        Bundle purchase = FirebaseAnalytics.loggedEvents.get(0).second;
        assertEquals("inv-1", purchase.getString(FirebaseAnalytics.Param.ITEM_ID));
        // The invitation's total price of 236 is expected to be logged as a value of 2.0, not 236.
        assertEquals(2.0, purchase.getDouble(FirebaseAnalytics.Param.VALUE), 1e-6);
        assertEquals("INR", purchase.getString(FirebaseAnalytics.Param.CURRENCY));
        Bundle item = (Bundle) purchase.getParcelableArray(FirebaseAnalytics.Param.ITEMS)[0];
        assertEquals(42, item.getInt(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("p99", item.getString("pricing_id"));
    }

    @Test
    public void checkoutCartSelectAndSignUpEvents() {
        AnalyticsUtils.logBeginCheckout(invitation(1));
        AnalyticsUtils.logAddToCart(invitation(1));
        TemplateItem template = new TemplateItem();
        template.id = 42;
        AnalyticsUtils.logSelectItem(template);
        AnalyticsUtils.logSignUp();
        assertEquals("[begin_checkout, add_to_cart, select_item, sign_up]", names().toString());
        assertEquals(2.0, FirebaseAnalytics.loggedEvents.get(0).second.getDouble(FirebaseAnalytics.Param.PRICE), 1e-6);
        Parcelable[] items = FirebaseAnalytics.loggedEvents.get(1).second.getParcelableArray(FirebaseAnalytics.Param.ITEMS);
        assertEquals("Royal", ((Bundle) items[0]).getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals(42, FirebaseAnalytics.loggedEvents.get(2).second.getInt(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("Google", FirebaseAnalytics.loggedEvents.get(3).second.getString("method"));
    }

    private static InvitationItem invitation(int category) {
        InvitationItem item = new InvitationItem();
        item.invitationId = "inv-1";
        item.templateId = 42;
        item.templateName = "Royal";
        item.pricingId = "p99";
        item.categoryId = category;
        item.currency = "INR";
        item.totalInvitationPrice = 236f;
        return item;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.loggedEvents) {
            names.add(event.first);
        }
        return names;
    }
}
