package com.prideren.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.prideren.app.activities.category.all.ViewAllCategoriesActivity;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.utilities.TemplateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import base.BaseActivity;

/** TemplateItem's popularity and price orders (prices from PaymentUtils' table). */
@RunWith(RobolectricTestRunner.class)
public class TemplateItemComparatorTest {

    private static List<Integer> sorted(List<TemplateItem> templates, java.util.Comparator<TemplateItem> order) {
        List<TemplateItem> copy = new ArrayList<>(templates);
        Collections.sort(copy, order);
        List<Integer> ids = new ArrayList<>();
        for (TemplateItem template : copy) {
            ids.add(template.id);
        }
        return ids;
    }

    @Test
    public void popularityAndPriceOrders() {
        BaseActivity host = Robolectric.buildActivity(ViewAllCategoriesActivity.class).setup().get();
        List<TemplateItem> templates = new ArrayList<>();
        // 34: pricing_003, 54: pricing_002 (priority 90), 3: pricing_002 (priority 100), 121: pricing_005,
        // 17 and 59: free (priorities 75 and 50)
        for (int id : new int[] {34, 54, 3, 121, 17, 59}) {
            templates.add(TemplateUtils.findTemplateById(host, id));
        }

        assertEquals(asList(17, 59, 3, 34, 54, 121), sorted(templates, TemplateItem.popularityComparator));
        // Free first, then by the first resolution's offer price; equal prices by priority.
        assertEquals(asList(17, 59, 121, 3, 54, 34), sorted(templates, TemplateItem.priceComparator.setCurrencyCode("INR")));

        // Without a price in that currency a template sorts after the priced ones; two such keep their order.
        TemplateItem unpriced = TemplateUtils.findTemplateById(host, 95);
        unpriced.pricingId = "pricing_999";
        assertEquals(asList(34, 95), sorted(asList(templates.get(0), unpriced), TemplateItem.priceComparator.setCurrencyCode("INR")));
        assertEquals(asList(34, 95), sorted(asList(unpriced, templates.get(0)), TemplateItem.priceComparator.setCurrencyCode("INR")));
        assertEquals(asList(3, 34), sorted(asList(templates.get(2), templates.get(0)), TemplateItem.priceComparator.setCurrencyCode("EUR")));
    }
}
