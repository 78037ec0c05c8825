package com.prideren.app.utilities;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.activities.album.ViewVideoAlbumDetails;
import com.prideren.app.activities.create.CreateVideoInvitationActivity;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.sub_models.PricingItem;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Prices and currencies. The prices come from the pricing table bundled in assets/data/pricing.json:
 * per pricing id and currency, the resolutions (ids 720, 1080 and 2160, cheapest first) followed by
 * the add-ons, listed under the ids below.
 */
public abstract class PaymentUtils {

    /**
     * The currencies the app offers, in the order the Settings picker lists them.
     */
    public static final String[] CURRENCY_CODES = {"INR", "USD"};

    private static final int EXPRESS_DELIVERY_ID = 1;
    private static final int REMOVE_WATERMARK_ID = 2;
    private static final int BRIDE_FIRST_ID = 3;

    private static ArrayList<PricingItem> pricingTable;

    /**
     * The "currency_code" preference, or USD when none is stored yet.
     */
    public static String getSelectedCurrencyCode(Context context) {
        return context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("currency_code", "USD");
    }

    /**
     * The symbol of an offered currency; any other code stands for itself.
     */
    public static String getCurrencySymbol(String code) {
        if (code == null) {
            return "";
        }
        switch (code.toUpperCase(Locale.US)) {
            case "INR":
                return "\u20B9";
            case "USD":
                return "$";
            default:
                return code;
        }
    }

    /**
     * The price after its currency symbol, for example "₹99" or "$4.99".
     */
    public static String formatPrice(float price, String code) {
        return getCurrencySymbol(code) + formatAmount(price);
    }

    /**
     * The price after its currency code, for example "INR 99" or "USD 4.99"; a zero price is
     * "FREE", the text PaymentActivity's one-free-order check looks for in the user's orders.
     */
    public static String formatPriceWithCode(float price, String code) {
        if (price == 0) {
            return "FREE";
        }
        return (code == null ? "" : code.toUpperCase(Locale.US) + " ") + formatAmount(price);
    }

    private static String formatAmount(float price) {
        // Whole amounts are shown without decimals, others with two.
        if (price == Math.rint(price)) {
            return String.format(Locale.US, "%.0f", price);
        }
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * The prices of a pricing id in one currency, or null when the table has none.
     */
    public static PricingItem.CurrencyItem findCurrencyItem(String pricingId, String code) {
        if (pricingId == null || code == null) {
            return null;
        }
        ArrayList<PricingItem> table = getPricingTable();
        if (table == null) {
            return null;
        }
        for (PricingItem pricingItem : table) {
            if (pricingId.equalsIgnoreCase(pricingItem.pricingId) && pricingItem.currencies != null) {
                for (PricingItem.CurrencyItem currencyItem : pricingItem.currencies) {
                    if (code.equalsIgnoreCase(currencyItem.currencyCode)) {
                        return currencyItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The express-delivery price.
     */
    public static float getExpressDeliveryPrice(String pricingId, String code) {
        return getAddOnPrice(pricingId, code, EXPRESS_DELIVERY_ID);
    }

    /**
     * The watermark-removal price.
     */
    public static float getRemoveWatermarkPrice(String pricingId, String code) {
        return getAddOnPrice(pricingId, code, REMOVE_WATERMARK_ID);
    }

    /**
     * The bride-details-first price.
     */
    public static float getShowBrideFirstPrice(String pricingId, String code) {
        return getAddOnPrice(pricingId, code, BRIDE_FIRST_ID);
    }

    /**
     * An add-on missing from the table costs nothing.
     */
    private static float getAddOnPrice(String pricingId, String code, int addOnId) {
        PricingItem.CurrencyItem currencyItem = findCurrencyItem(pricingId, code);
        if (currencyItem != null && currencyItem.resolutionItems != null) {
            for (PricingItem.CurrencyItem.ResolutionItem item : currencyItem.resolutionItems) {
                if (item.resolutionId == addOnId) {
                    return item.offerPrice;
                }
            }
        }
        return 0.0f;
    }

    // The app ships no admin list, so every user pays for a paid order.
    public static boolean isAdminUser(FirebaseUser user) {
        return false;
    }

    /**
     * A template that can be paid for opens the invitation creation; an album template, which
     * can't be bought directly, opens its details. Both read the template from the "video" extra.
     */
    public static Intent createTemplateIntent(Context context, TemplateItem template) {
        Intent intent = new Intent(context, template.allowPayment
                ? CreateVideoInvitationActivity.class : ViewVideoAlbumDetails.class);
        intent.putExtra("video", template);
        return intent;
    }

    /**
     * Reads the bundled pricing table once; a failed read is retried on the next call.
     */
    private static synchronized ArrayList<PricingItem> getPricingTable() {
        if (pricingTable == null) {
            try {
                InputStream is = PrideRenApplication.getInstance().getAssets().open("data/pricing.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                Type pricingListType = new TypeToken<ArrayList<PricingItem>>() {
                }.getType();
                pricingTable = new Gson().fromJson(new String(buffer, StandardCharsets.UTF_8), pricingListType);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        }
        return pricingTable;
    }
}
