/*
 * Sends Firebase Analytics events for checkout, purchase, add-to-cart, item selection, category
 * choice, currency and sign-up. Each static method builds a Bundle and logs it on the
 * FirebaseAnalytics instance of the application context. The three invitation events share
 * createItemBundle, so the invitation id sits at the top level while the template id sits in a
 * one-entry items array. Each method catches any exception thrown while building or logging,
 * prints it and does not rethrow it. No state is kept between calls, and the methods may be called
 * in any order.
 */
package com.prideren.app.utilities;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;

/**
 * Declared abstract and given only static members, so it is used without an instance.
 */
public abstract class AnalyticsUtils {

    /**
     * Logs begin_checkout for an invitation. Value and price are both the invitation total divided
     * by 118; for example, a total of 590 gives 5.0. The currency string is passed through
     * unchanged. A null invitationDetails fails inside the try block and is only printed.
     */
    public static void logBeginCheckout(InvitationItem invitationDetails) {

        try {
            Bundle itemBundle = createItemBundle(invitationDetails);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, invitationDetails.invitationId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, invitationDetails.templateName);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, invitationDetails.totalInvitationPrice / 118.0F);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, invitationDetails.totalInvitationPrice / 118.0F);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, invitationDetails.currency);

            // Items holds exactly one bundle, the template described by createItemBundle.
            bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{itemBundle});

            // Log event
            FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the item bundle shared by begin_checkout, purchase and add_to_cart. It holds the
     * template id as an int, the template name, the category, the subcategory as the variant, and
     * a custom pricing_id key that is not one of the standard Firebase parameters.
     */
    private static Bundle createItemBundle(InvitationItem invitationDetails) {
        Bundle itemBundle = new Bundle();
        itemBundle.putInt(FirebaseAnalytics.Param.ITEM_ID, invitationDetails.templateId);
        itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, invitationDetails.templateName);
        itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, invitationDetails.categoryName);
        itemBundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, invitationDetails.subCategoryName);
        // Add pricing id as custom item param
        itemBundle.putString("pricing_id", invitationDetails.pricingId);
        return itemBundle;
    }

    /**
     * Logs a purchase with the same parameters as logBeginCheckout. When
     * PrideRenApplication.separatePurchases is false, the standard purchase event is always used.
     * When it is true, the invitation's categoryId picks exactly one event name.
     */
    public static void logPurchase(InvitationItem invitationDetails) {

        try {
            Bundle itemBundle = createItemBundle(invitationDetails);

            // Add purchase event
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, invitationDetails.invitationId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, invitationDetails.templateName);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, invitationDetails.totalInvitationPrice / 118.0F);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, invitationDetails.totalInvitationPrice / 118.0F);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, invitationDetails.currency);

            bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{itemBundle});

            if (PrideRenApplication.separatePurchases) {
                // Ids 1, 2 and 6 keep the standard purchase event, and 3, 5, 8, 9, 10 and 11 each
                // get their own custom name. Every other id, including 4 and 7, falls to
                // purchase_other_events. For example, categoryId 9 logs purchase_baby_shower.
                switch (invitationDetails.categoryId) {
                    case 1:
                    case 2:
                    case 6:
                        // Log regular event
                        FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                        break;

                    case 3:
                        // Log birthday event
                        FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent("purchase_birthday", bundle);
                        break;

                    case 5:
                        // Log anniversary event
                        FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent("purchase_anniversary", bundle);
                        break;

                    case 8:
                        // Log house warming event
                        FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent("purchase_housewarming", bundle);
                        break;

                    case 9:
                        // Log baby shower event
                        FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent("purchase_baby_shower", bundle);
                        break;

                    case 10:
                        // Log naming ceremony event
                        FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent("purchase_naming_ceremony", bundle);
                        break;

                    case 11:
                        // Log thread ceremony event
                        FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent("purchase_thread_ceremony", bundle);
                        break;

                    default:
                        // Log other events event
                        FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent("purchase_other_events", bundle);
                        break;
                }

            } else {
                // Log purchase as is
                FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs add_to_cart with only the invitation id, the template name and the item bundle. Unlike
     * checkout and purchase, it carries no value, price or currency.
     */
    public static void logAddToCart(InvitationItem invitationDetails) {

        try {
            Bundle itemBundle = createItemBundle(invitationDetails);

            // Add to cart event
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, invitationDetails.invitationId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, invitationDetails.templateName);
            bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{itemBundle});

            // Log regular event
            FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs a parameterless event named after the category. For example, id 2 with the name "Baby
     * Shower" logs category_baby_shower. A null name or an id below 1 returns before anything is
     * logged.
     */
    public static void logCategorySelected(int categoryId, String categoryName) {

        if (categoryName == null) {
            return;
        }
        if (categoryId < 1) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            // Lower-casing uses the default locale, and each single space becomes an underscore,
            // so two spaces in a row give two underscores.
            String eventName = "category_" + categoryName.toLowerCase().replaceAll(" ", "_");
            // Log regular event
            FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent(eventName, bundle);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs a parameterless currency_<code> event with the code lower-cased. A code found in
     * PaymentUtils.CURRENCY_CODES, compared ignoring case, is kept as given. Any other code is
     * logged as currency_usd, and a null code logs nothing.
     */
    public static void logCurrency(String currencyCode) {
        if (currencyCode == null) {
            return;
        }

        try {
            // Fall back to USD for currencies that are not supported
            boolean validCurrency = false;
            for (String code : PaymentUtils.CURRENCY_CODES) {
                if (code.equalsIgnoreCase(currencyCode)) {
                    validCurrency = true;
                    break;
                }
            }
            if (!validCurrency) {
                currencyCode = "USD";
            }

            // Add custom event depending on currency
            Bundle bundle = new Bundle();
            String eventName = "currency_" + currencyCode.toLowerCase();

            // Log regular event
            FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent(eventName, bundle);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs select_item with the template's fields at the top level rather than inside an items
     * array. It carries the same custom pricing_id key that createItemBundle adds.
     */
    public static void logSelectItem(TemplateItem templateItem) {

        try {
            Bundle bundle = new Bundle();
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, templateItem.id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, templateItem.title);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, templateItem.category);
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, templateItem.subCategory);
            bundle.putString("pricing_id", templateItem.pricingId);

            // Log regular event
            FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs sign_up with the method parameter fixed to Google, whatever path led to the call.
     */
    public static void logSignUp() {
        try {
            // Add sign_up event
            Bundle bundle = new Bundle();
            bundle.putString("method", "Google");

            // Log regular event
            FirebaseAnalytics.getInstance(PrideRenApplication.getInstance()).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
