/*
 * Loads invitation templates from JSON files in a Templates folder under the app's files
 * directory. When a file is missing, empty or unreadable, it falls back to the copy bundled in the
 * assets under data/. Every loader reads and parses the whole file with Gson on each call, then
 * filters or orders the parsed TemplateItem objects. The list loaders pass their result through
 * applyPricingRules, which may turn free templates into paid ones and then prefixes relative image
 * paths; findTemplateById returns the item as parsed. Regional templates are first localized for
 * one locale and converted to plain TemplateItem objects. Loaders report exceptions to Crashlytics
 * and return null instead of throwing.
 */
package com.prideren.app.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.models.InvitationItem;
import com.prideren.app.models.RegionalTemplateItem;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.dynamic.ImageFieldItem;
import com.prideren.app.models.dynamic.RegionalImageFieldItem;
import com.prideren.app.models.dynamic.RegionalTextFieldItem;
import com.prideren.app.models.dynamic.TextFieldItem;
import com.prideren.app.models.sub_models.RegionalValueItem;
import com.prideren.app.widgets.youtube.YouTubeActivity;
import com.prideren.app.widgets.youtube.YouTubePortraitActivity;
import base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public abstract class TemplateUtils {

    /**
     * Prefix joined to relative image paths by makeImageUrlsAbsolute. It is concatenated directly,
     * so the stored paths must supply any separating slash.
     */
    private static final String TEMPLATES_URL = "https://assets.example";

    /**
     * Mutates the given list of TemplateItem objects in place and returns it, or returns null for
     * a null list. Free templates stay free only when allowFreeTemplates is set, or when
     * allowHappyHours is set and the current hour lies strictly between happyHoursStart and
     * happyHoursEnd. For example, with a start of 10 and an end of 14, hours 11 to 13 keep them
     * free, while at hour 10 or 14 each free template becomes paid with pricing_005.
     */
    private static ArrayList applyPricingRules(ArrayList templateList) {

        if (templateList == null) {
            return null;
        }

        // Free templates become paid unless they are enabled, or the current hour lies within the free hours
        Calendar calendar;
        // The calendar is assigned inside the condition only when happy hours are allowed.
        // Short-circuit evaluation ensures it is set before the end-hour check reads it.
        if (!PrideRenApplication.allowFreeTemplates && (!PrideRenApplication.allowHappyHours ||
                (calendar = Calendar.getInstance()).get(Calendar.HOUR_OF_DAY) <= PrideRenApplication.happyHoursStart ||
                calendar.get(Calendar.HOUR_OF_DAY) >= PrideRenApplication.happyHoursEnd)) {
            for (Object item : templateList) {
                TemplateItem templateItem = (TemplateItem) item;
                if (templateItem.freeTemplate) {
                    templateItem.freeTemplate = false;
                    templateItem.pricingId = "pricing_005";
                }
            }
        }

        // URL prefixing follows the pricing step on every non-null list, so each list the loaders
        // return has its relative image paths prefixed.
        return makeImageUrlsAbsolute(templateList);
    }

    /**
     * Writes the values for locale code into each RegionalTemplateItem in place and returns the
     * items in a new list in the same order. Thumbnail, preview image and video id are always
     * looked up. Text field hint and default value, and image hint and hint image, are overwritten
     * only when their regional source is non-null. The text fields list is always rebuilt, while
     * images is rebuilt only when regionalImages is non-empty and otherwise keeps its parsed
     * value.
     */
    private static ArrayList localizeTemplates(ArrayList templateList, String code) {

        ArrayList localizedTemplates = new ArrayList<>();
        for (Object item : templateList) {

            RegionalTemplateItem regionalTemplate = (RegionalTemplateItem) item;
            regionalTemplate.thumbnail = regionalTemplate.regionalThumbnail.getStringValue(code);
            regionalTemplate.previewImage = regionalTemplate.regionalPreviewImage.getStringValue(code);
            regionalTemplate.videoId = regionalTemplate.regionalVideoId.getStringValue(code);

            regionalTemplate.textFields = new ArrayList<>();
            for (RegionalTextFieldItem textField : regionalTemplate.regionalTextFields) {

                if (textField.regionalHint != null) {
                    textField.hint = textField.regionalHint.getStringValue(code);
                }

                if (textField.regionalDefaultValue != null) {
                    textField.defaultValue = textField.regionalDefaultValue.getStringValue(code);
                }
                regionalTemplate.textFields.add(textField);
            }

            if (regionalTemplate.regionalImages != null && regionalTemplate.regionalImages.size() > 0) {
                regionalTemplate.images = new ArrayList<>();
                for (RegionalImageFieldItem imageField : regionalTemplate.regionalImages) {

                    if (imageField.regionalHint != null) {
                        imageField.hint = imageField.regionalHint.getStringValue(code);
                    }
                    if (imageField.regionalHintImage != null) {
                        imageField.hintImage = imageField.regionalHintImage.getStringValue(code);
                    }
                    regionalTemplate.images.add(imageField);
                }
            }

            // Add localized template to the array
            localizedTemplates.add(regionalTemplate);
        }

        return localizedTemplates;
    }

    /**
     * Joins category and subcategory names into a label. Id 4 puts the subcategory first, id 7
     * uses the subcategory alone, and any other id puts the category first. For example, category
     * X and subcategory Y give "Y X", "Y" and "X Y" respectively. A null name appears in the label
     * as the text null.
     */
    public static String invitationCategoryLabel(InvitationItem invitationItem) {
        String categoryLabel;
        // Handle some special cases of category labels
        if (invitationItem.categoryId == 4) {
            categoryLabel = invitationItem.subCategoryName + " " + invitationItem.categoryName;
        } else if (invitationItem.categoryId == 7) {
            categoryLabel = invitationItem.subCategoryName;
        } else {
            categoryLabel = invitationItem.categoryName + " " + invitationItem.subCategoryName;
        }
        return categoryLabel;
    }

    /**
     * Applies the same rule as invitationCategoryLabel to a TemplateItem's category and
     * subCategory, so the two labels match for the same ids.
     */
    public static String templateCategoryLabel(TemplateItem template) {
        String categoryLabel;
        // Handle some special cases of category labels
        if (template.categoryId == 4) {
            categoryLabel = template.subCategory + " " + template.category;
        } else if (template.categoryId == 7) {
            categoryLabel = template.subCategory;
        } else {
            categoryLabel = template.category + " " + template.subCategory;
        }
        return categoryLabel;
    }

    /**
     * Returns templates from templates.json in the order given by the Remote Config string under
     * key, which is a JSON array of template ids. For each id in turn, every template with that id
     * is appended, so a repeated id repeats the template and an id with no template adds nothing.
     * For example, "[34,3]" yields template 34, then template 3. Returns null when no list could
     * be read or any step throws.
     */
    public static ArrayList loadOrderedTemplates(BaseActivity baseActivity, String key) {

        try {
            String templateFileName = "templates.json";
            File templateFile = getTemplateFile(baseActivity, templateFileName);

            String templateJson = readTemplateFile(templateFile, templateFileName);

            Type template_array_type = new TypeToken<ArrayList<TemplateItem>>() {
            }.getType();

            String templateOrder =  com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(key);
            // An empty value or an empty array falls back to the built-in order below, so an unset
            // key still yields an ordering.
            if (templateOrder.equals("") || templateOrder.equals("[]")) {
                //default template order
                templateOrder = "[3,34,54,95,9,17,94,121,52,5,59,112,71,7,51,39,27,19,33,22,65,63,2,20,14]";
            }
            Type tmpltArray = new TypeToken<Integer[]>() {
            }.getType();
            Integer[] templateIds = new Gson().fromJson(templateOrder, tmpltArray);

            //deserialize the result
            ArrayList<TemplateItem> templates = new Gson().fromJson(templateJson, template_array_type);

            ArrayList<TemplateItem> orderedTemplateList = new ArrayList<>();
            if (templates != null) {
                // The outer loop over ids fixes the output order; the order of templates in the
                // file only matters among templates that share one id.
                for (Integer templateId : templateIds) {

                    for (TemplateItem templateItem : templates) {
                        if (templateId == templateItem.id) {
                            orderedTemplateList.add(templateItem);
                        }
                    }
                }

                return applyPricingRules(orderedTemplateList);
            }

        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the whole file as UTF-8 text. A missing file, an empty file or any read error is
     * reported to Crashlytics and answered with the bundled asset of the same name, which may
     * itself be null.
     */
    private static String readTemplateFile(File templateFile, String templateFileName) {
        try {
            if (!templateFile.exists()) {
                throw new RuntimeException("Template file is not available. File Name: " + templateFileName);
            }

            InputStream is = new FileInputStream(templateFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String templateJson = new String(buffer, "UTF-8");

            // An empty file is treated like a missing one, so the asset copy is parsed instead.
            if (templateJson.equalsIgnoreCase("")) {
                throw new RuntimeException("Template file is empty. File Name: " + templateFileName);
            }

            return templateJson;

        } catch (Exception ex) {
            ex.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);

            return readAssetTemplateFile(templateFileName);
        }
    }

    /**
     * Returns templates from regional_templates.json whose supportedLanguages include fullLocale,
     * matched ignoring case. The matches are localized for that locale and passed through the
     * pricing rules. Returns null when the file yields no list or any step throws.
     */
    public static ArrayList loadRegionalTemplates(BaseActivity baseActivity, String fullLocale) {

        try {
            String templateFileName = "regional_templates.json";
            File templateFile = getTemplateFile(baseActivity, templateFileName);

            String templateJson = readTemplateFile(templateFile, templateFileName);

            Type template_array_type = new TypeToken<ArrayList<RegionalTemplateItem>>() {
            }.getType();

            // Deserialize the result
            ArrayList<RegionalTemplateItem> regionalTemplates =
                    new Gson().fromJson(templateJson, template_array_type);

            if (regionalTemplates == null) {
                return null;
            }

            ArrayList<RegionalTemplateItem> templateList = new ArrayList<>();
            for (RegionalTemplateItem templateItem : regionalTemplates) {
                // The break stops at the first match, so a template that lists the locale twice is
                // still added once.
                for (String lang : templateItem.supportedLanguages) {
                    if (lang.equalsIgnoreCase(fullLocale)) {
                        templateList.add(templateItem);
                        break;
                    }
                }
            }

            Type tmpltArray = new TypeToken<ArrayList<TemplateItem>>() {
            }.getType();

            // Localize the templates
            templateList = localizeTemplates(templateList, fullLocale);
            // Serializing with the TemplateItem list type and parsing the result back yields plain
            // TemplateItem instances built from the localized fields.
            String localizedTemplateJson = new Gson().toJson(templateList, tmpltArray);
            // Deserialize again
            ArrayList<TemplateItem> templateItemList = new Gson().fromJson(localizedTemplateJson, tmpltArray);
            if (templateItemList != null) {
                return applyPricingRules(templateItemList);
            }

        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the path <files dir>/Templates/<fileName> without creating the directory or checking
     * that the file exists; readTemplateFile deals with a missing file.
     */
    public static File getTemplateFile(BaseActivity baseActivity, String fileName) {

        String dirPath = baseActivity.getFilesDir().toString() + "/Templates/";
        File directory = new File(dirPath);
        return new File(directory, fileName);
    }

    /**
     * Returns the first template in templates.json with the given id, exactly as parsed, without
     * pricing rules or URL prefixing. Its free flag and image paths are therefore those in the
     * file. Returns null when no template matches or reading fails.
     */
    public static TemplateItem findTemplateById(BaseActivity baseActivity, int templateId) {

        try {
            String templateFileName = "templates.json";
            File templateFile = getTemplateFile(baseActivity, templateFileName);

            String templateJson = readTemplateFile(templateFile, templateFileName);

            Type template_array_type = new TypeToken<ArrayList<TemplateItem>>() {
            }.getType();

            // Deserialize the result
            ArrayList<TemplateItem> templates = new Gson().fromJson(templateJson, template_array_type);
            if (templates != null) {

                for (TemplateItem templateItem : templates) {
                    if (templateItem.id == templateId) {
                        return templateItem;
                    }
                }
            }

        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the templates whose category is catId. With a non-empty filterBy, only templates
     * whose tags array contains filterBy exactly, case included, are kept. Results go through the
     * pricing rules, and null is returned when no list could be read or a step throws.
     */
    public static ArrayList loadTemplatesByCategory(BaseActivity baseActivity, int catId, String filterBy) {
        try {
            String templateFileName = "templates.json";
            File templateFile = getTemplateFile(baseActivity, templateFileName);

            String templateJson = readTemplateFile(templateFile, templateFileName);

            Type template_array_type = new TypeToken<ArrayList<TemplateItem>>() {
            }.getType();

            ArrayList<TemplateItem> templates = new Gson().fromJson(templateJson,
                    template_array_type);

            ArrayList<TemplateItem> categoryTemplates = new ArrayList<>();
            if (templates != null) {

                for (TemplateItem templateItem : templates) {
                    if (templateItem.categoryId == catId) {

                        if (TextUtils.isEmpty(filterBy)) {
                            categoryTemplates.add(templateItem);

                        } else {
                            // Filter templates by tag
                            List<String> strList = Arrays.asList(templateItem.tags);
                            boolean filterMatchFound = strList.contains(filterBy);
                            if (filterMatchFound) {
                                categoryTemplates.add(templateItem);
                            }
                        }
                    }
                }

                // Each call parses a fresh list, so these changes only affect the returned
                // templates. With filter "X", the subcategory becomes "X Invitation"; without a
                // filter the templates keep their own.
                if (catId == 7 && !TextUtils.isEmpty(filterBy)) {
                    // Use the filter tag as default title and hint of the event
                    for (TemplateItem templateItem : categoryTemplates) {

                        templateItem.subCategory = filterBy + " Invitation";
                        for (TextFieldItem textField : templateItem.textFields) {
                            // Only text fields named event_title take the filter. For example,
                            // filter X gives the default X and the hint "Title of the Event. Eg:
                            // X", while other fields keep their parsed values.
                            if (textField.fieldName.equals("event_title")) {
                                textField.defaultValue = filterBy;
                                textField.hint = "Title of the Event. Eg: " + filterBy;
                            }
                        }
                    }
                }

                return applyPricingRules(categoryTemplates);
            }
        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns category 1 templates whose pricingId is null or, ignoring case, one of pricing_005,
     * pricing_006, pricing_007 or pricing_008, sorted with TemplateItem.popularityComparator.
     * Filtering reads the ids as parsed, so a pricing_005 assigned later by the pricing rules
     * plays no part in selection.
     */
    public static ArrayList loadPopularTemplates(BaseActivity baseActivity) {
        try {
            String templateFileName = "templates.json";
            File templateFile = getTemplateFile(baseActivity, templateFileName);

            String templateJson = readTemplateFile(templateFile, templateFileName);

            Type template_array_type = new TypeToken<ArrayList<TemplateItem>>() {
            }.getType();

            ArrayList<TemplateItem> templateArray = new Gson().fromJson(templateJson,
                    template_array_type);

            ArrayList<TemplateItem> popularTemplates = new ArrayList<>();
            if (templateArray != null) {

                for (TemplateItem templateItem : templateArray) {
                    if (templateItem.categoryId == 1) {
                        // Only templates without pricing or with one of these pricing ids

                        if (templateItem.pricingId == null) {
                            popularTemplates.add(templateItem);

                        } else if (templateItem.pricingId.equalsIgnoreCase("pricing_005")) {
                            popularTemplates.add(templateItem);

                        } else if (templateItem.pricingId.equalsIgnoreCase("pricing_006")) {
                            popularTemplates.add(templateItem);

                        } else if (templateItem.pricingId.equalsIgnoreCase("pricing_007")) {
                            popularTemplates.add(templateItem);

                        } else if (templateItem.pricingId.equalsIgnoreCase("pricing_008")) {
                            popularTemplates.add(templateItem);
                        }
                    }
                }

                // Sort by popularity
                Collections.sort(popularTemplates, TemplateItem.popularityComparator);
                return applyPricingRules(popularTemplates);
            }
        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads data/<templateFileName> from the app assets as UTF-8 and first sets the Crashlytics
     * key Template File to Assets JSON, so later reports show that the fallback ran. Returns null
     * if the asset cannot be opened or read; Gson then parses that null to a null list, and the
     * loaders return null.
     */
    private static String readAssetTemplateFile(String templateFileName) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("Template File", "Assets JSON");
        // Read from assets folder
        String json = null;
        try {
            InputStream is = PrideRenApplication.getInstance().getAssets().open("data/" + templateFileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new RuntimeException("JSON Asset file is not available. File Name: " + templateFileName));
            return null;
        }
        return json;
    }

    /**
     * Square videos open in YouTubePortraitActivity and all others in YouTubeActivity, each
     * started from the given context with the video id.
     */
    public static void openYouTubeVideo(Context context, String videoId, boolean isSquareVideo) {
        if (isSquareVideo) {
            YouTubePortraitActivity.start(context, videoId);

        } else {
            YouTubeActivity.start(context, videoId);
        }
    }

    /**
     * Prefixes TEMPLATES_URL to the thumbnail, the preview image and each image field's hintImage
     * when the value is non-null and does not contain https anywhere. For example, /t/1.jpg
     * becomes the prefix followed by /t/1.jpg, while a value already containing https is left
     * unchanged. Edits the items in place and returns the same list, or returns null for a null
     * list.
     */
    private static ArrayList makeImageUrlsAbsolute(ArrayList templateList) {

        if (templateList == null) {
            return null;
        }
        for (Object item : templateList) {
            TemplateItem templateItem = (TemplateItem) item;
            // Append full URL for thumbnail image
            if (templateItem.thumbnail != null && !templateItem.thumbnail.contains("https")) {
                templateItem.thumbnail = TEMPLATES_URL + templateItem.thumbnail;
            }
            // Append full URL for preview image
            if (templateItem.previewImage != null && !templateItem.previewImage.contains("https")) {
                templateItem.previewImage = TEMPLATES_URL + templateItem.previewImage;
            }
            if (templateItem.images != null && templateItem.images.size() > 0) {
                for (ImageFieldItem imageField : templateItem.images) {
                    if (imageField.hintImage != null && !imageField.hintImage.contains("https")) {
                        imageField.hintImage = TEMPLATES_URL + imageField.hintImage;
                    }
                }
            }
        }
        return templateList;
    }
}
