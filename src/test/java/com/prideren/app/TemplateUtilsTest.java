/*
 * Runs TemplateUtils' loaders against a ViewAllCategoriesActivity host and checks the data they
 * return: free and happy-hours pricing, ordered lists from remote config, category and tag filters
 * with labels and absolute URLs, regional localisation, and a downloaded templates.json read
 * before the bundled data. setUp turns on PrideRenApplication.allowFreeTemplates before building
 * the host. remoteConfig, from HomeFragmentTest, feeds values for each case. tearDown clears the
 * FILE_PROPERTY system property and resets FirebaseRemoteConfig so those values do not reach later
 * tests. ids reduces a loader's list to its template ids for comparison.
 */
package com.prideren.app;

import static com.prideren.app.HomeFragmentTest.remoteConfig;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.prideren.app.activities.category.all.ViewAllCategoriesActivity;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.dynamic.TextFieldItem;
import com.prideren.app.models.sub_models.PricingItem;
import com.prideren.app.utilities.TemplateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import base.BaseActivity;

/** The rules TemplateUtils applies to the template data the screens show. */
@RunWith(RobolectricTestRunner.class)
public class TemplateUtilsTest {

    /**
     * The context passed to every TemplateUtils call, rebuilt for each test.
     */
    private BaseActivity host;

    @Before
    public void setUp() {
        // A static flag on the application class, set before the host is built so it holds for
        // every loader call in the test.
        PrideRenApplication.allowFreeTemplates = true;
        host = Robolectric.buildActivity(ViewAllCategoriesActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        FirebaseRemoteConfig.getInstance().reset();
    }

    /**
     * Loaders return List<?>; each element is cast to TemplateItem, so any other element type
     * would throw ClassCastException.
     */
    private static List<Integer> ids(List<?> templates) {
        List<Integer> ids = new ArrayList<>();
        for (Object template : templates) {
            ids.add(((TemplateItem) template).id);
        }
        return ids;
    }

    /** Template 17 ("Save the Date", free, pricing_001) after the pricing rules. */
    private TemplateItem saveTheDate() {
        // Index 1 of category 1 filtered by "Modern"; each call reloads, so the result reflects
        // the remote config set just before it.
        return (TemplateItem) TemplateUtils.loadTemplatesByCategory(host, 1, "Modern").get(1);
    }

    @Test
    public void freeTemplateStaysFreeOnlyInsideHappyHours() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String happyHours = "\"allow_free_templates\": false, \"allow_happy_hours\": true, \"happy_hours_start\": ";
        // The window brackets the current hour: at hour 14 it runs from 13 to 16, which contains
        // 14, so template 17 stays free on pricing_001.
        remoteConfig("{" + happyHours + (hour - 1) + ", \"happy_hours_end\": " + (hour + 2) + "}");
        assertTrue(saveTheDate().freeTemplate);
        assertEquals("pricing_001", saveTheDate().pricingId);

        // At hour 14 this window runs from 15 to 17, which excludes 14, so the template loses its
        // free status and moves to pricing_005.
        remoteConfig("{" + happyHours + (hour + 1) + ", \"happy_hours_end\": " + (hour + 3) + "}");
        assertFalse(saveTheDate().freeTemplate);
        assertEquals("pricing_005", saveTheDate().pricingId);

        // With happy hours switched off, even a 0 to 24 window covering every hour leaves the
        // template paid.
        remoteConfig("{\"allow_free_templates\": false, \"allow_happy_hours\": false, \"happy_hours_start\": 0,"
                + " \"happy_hours_end\": 24}");
        assertFalse(saveTheDate().freeTemplate);

        // allow_free_templates set to true makes the template free without any window.
        remoteConfig("{\"allow_free_templates\": true, \"allow_happy_hours\": false}");
        assertTrue(saveTheDate().freeTemplate);
    }

    @Test
    public void orderedTemplatesFollowRemoteListElseDefault() throws Exception {
        // The remote value is a JSON array string; 999 matches no template and is dropped, while
        // the repeated 95 is kept in place, giving 95, 3, 95.
        remoteConfig("{\"most_popular\": \"[95, 999, 3, 95]\", \"empty_order\": \"[]\"}");
        assertEquals(asList(95, 3, 95), ids(TemplateUtils.loadOrderedTemplates(host, "most_popular")));
        List<Integer> defaultOrder = asList(3, 34, 54, 95, 9, 17, 94, 121, 52, 5, 59, 112, 71, 7, 51, 39, 27, 19, 33,
                22, 65, 63, 2, 20, 14);
        // An empty array and a key absent from remote config both fall back to the same default
        // order of 25 ids.
        assertEquals(defaultOrder, ids(TemplateUtils.loadOrderedTemplates(host, "empty_order")));
        assertEquals(defaultOrder, ids(TemplateUtils.loadOrderedTemplates(host, "unset_order")));
    }

    @Test
    public void categoryTagFilterLabelsAndAbsoluteUrls() {
        // Tag matching is case-sensitive, so "traditional" finds nothing; a null tag returns the
        // whole category, nine templates here.
        assertEquals(asList(3, 34, 54), ids(TemplateUtils.loadTemplatesByCategory(host, 1, "Traditional")));
        assertEquals(0, TemplateUtils.loadTemplatesByCategory(host, 1, "traditional").size());
        assertEquals(asList(3, 34, 54, 95, 9, 17, 94, 121, 27), ids(TemplateUtils.loadTemplatesByCategory(host, 1, null)));

        TemplateItem wedding = (TemplateItem) TemplateUtils.loadTemplatesByCategory(host, 1, "Traditional").get(0);
        // The loaders turn relative paths into absolute URLs, for thumbnails and image hints
        // alike; findTemplateById returns the stored relative path unchanged.
        assertEquals("https://assets.example/thumbs/3.jpg", wedding.thumbnail);
        assertEquals("https://assets.example/hints/couple_photo.jpg", wedding.images.get(0).hintImage);
        assertEquals("/thumbs/3.jpg", TemplateUtils.findTemplateById(host, 3).thumbnail);
        // Templates 3 and 59 get labels from their own categories; for category 7 the label is
        // built from the filter tag instead, as below.
        assertEquals("Wedding Invitation", TemplateUtils.templateCategoryLabel(wedding));
        assertEquals("Birthday Wishes", TemplateUtils.templateCategoryLabel(TemplateUtils.findTemplateById(host, 59)));

        // Other events: the filter tag names the event and fills the title field.
        TemplateItem haldi = (TemplateItem) TemplateUtils.loadTemplatesByCategory(host, 7, "Haldi").get(0);
        // Category 7 filtered by Haldi gives template 130 first; its first text field takes the
        // tag as its default value and as the example in its hint.
        assertEquals(130, haldi.id);
        assertEquals("Haldi Invitation", TemplateUtils.templateCategoryLabel(haldi));
        TextFieldItem title = haldi.textFields.get(0);
        assertEquals("event_title", title.fieldName);
        assertEquals("Haldi", title.defaultValue);
        assertEquals("Title of the Event. Eg: Haldi", title.hint);

        InvitationItem order = new InvitationItem();
        order.categoryName = "Wishes";
        order.subCategoryName = "Anniversary";
        order.categoryId = 4;
        // Same names, different categoryId: category 4 puts the subcategory first, 7 shows the
        // subcategory alone, and 2 puts the category first.
        assertEquals("Anniversary Wishes", TemplateUtils.invitationCategoryLabel(order));
        order.categoryId = 7;
        assertEquals("Anniversary", TemplateUtils.invitationCategoryLabel(order));
        order.categoryId = 2;
        assertEquals("Wishes Anniversary", TemplateUtils.invitationCategoryLabel(order));
    }

    @Test
    public void regionalTemplatesAreLocalised() {
        List<?> tamil = TemplateUtils.loadRegionalTemplates(host, "tamil");
        // 203 is returned for both tamil and hindi, while 202 is tamil-only and 201 hindi-only.
        assertEquals(asList(202, 203), ids(tamil));
        TemplateItem kalyana = (TemplateItem) tamil.get(0);
        // The localised copy replaces the thumbnail, video id and text-field hints with the
        // language's values; the expected hint is compared as Unicode escapes.
        assertEquals("https://assets.example/thumbs/202_ta.jpg", kalyana.thumbnail);
        assertEquals("preview202ta", kalyana.videoId);
        assertEquals("\u0bae\u0ba3\u0bae\u0b95\u0bb3\u0bcd \u0baa\u0bc6\u0baf\u0bb0\u0bcd, \u0b8e.\u0b95\u0bbe: \u0baa\u0bbf\u0bb0\u0bbf\u0baf\u0bbe",
                kalyana.textFields.get(0).hint);

        List<?> hindi = TemplateUtils.loadRegionalTemplates(host, "hindi");
        assertEquals(asList(201, 203), ids(hindi));
        TemplateItem vivah = (TemplateItem) hindi.get(0);
        // The fifth text field's default value and the first image's hint image both come from the
        // Hindi entry.
        assertEquals("\u0935\u093f\u0935\u093e\u0939 \u0938\u094d\u0925\u0932", vivah.textFields.get(4).defaultValue);
        assertEquals("https://assets.example/hints/couple_photo_hi.jpg", vivah.images.get(0).hintImage);
    }

    @Test
    public void downloadedCopyIsReadByItsKeysElseBundledData() throws Exception {
        // The parent directory may not exist in a fresh test, so it is created before writing.
        File file = TemplateUtils.getTemplateFile(host, "templates.json");
        file.getParentFile().mkdirs();
        // The file uses snake_case keys such as category_id, pricing_id, text_fields and
        // field_name; the assertions below show they fill the model's camelCase fields.
        Files.write(file.toPath(), ("[{\"id\": 500, \"title\": \"Downloaded\", \"category_id\": 6, \"pricing_id\": \"pricing_002\","
                + " \"tags\": [\"Reception\"], \"text_fields\": [{\"field_name\": \"host_names\", \"max_length\": 40}]}]")
                .getBytes(StandardCharsets.UTF_8));
        // A downloaded file that holds templates replaces the bundled list, so category 6 with
        // Reception yields only 500.
        List<?> reception = TemplateUtils.loadTemplatesByCategory(host, 6, "Reception");
        assertEquals(asList(500), ids(reception));
        TemplateItem downloaded = (TemplateItem) reception.get(0);
        assertEquals(6, downloaded.categoryId);
        assertEquals("pricing_002", downloaded.pricingId);
        assertEquals("host_names", downloaded.textFields.get(0).fieldName);

        // An empty download falls back to the bundled templates.
        Files.write(file.toPath(), new byte[0]);
        assertEquals(asList(19), ids(TemplateUtils.loadTemplatesByCategory(host, 6, "Reception")));

        // The pricing model takes both its key names.
        PricingItem prices = new Gson().fromJson("{\"pid\": \"p1\", \"prices\": [{\"code\": \"INR\","
                + " \"res\": [{\"res_id\": 720, \"original\": 10, \"offer\": 5}]}]}", PricingItem.class);
        // Here pid fills pricingId, prices fills currencies, code fills currencyCode, and offer 5
        // fills offerPrice.
        assertEquals("p1", prices.pricingId);
        assertEquals("INR", prices.currencies.get(0).currencyCode);
        assertEquals(5f, prices.currencies.get(0).resolutionItems.get(0).offerPrice, 0f);
        // A currency entry with no fields still deserializes as one element, so the list size
        // counts entries even when they are empty.
        assertEquals(1, new Gson().fromJson("{\"currencies\": [{}]}", PricingItem.class).currencies.size());
    }
}
