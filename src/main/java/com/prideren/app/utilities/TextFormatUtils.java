/*
 * Normalises spacing around commas, full stops, ampersands and hyphens in a text, then optionally
 * title-cases its longer words. Texts wrapped in # marks, or whose language key contains
 * "message", skip the casing step and come back with their case as it stood.
 */
package com.prideren.app.utilities;

import android.text.TextUtils;

public abstract class TextFormatUtils {

    public static String formatDescription(String description, String language, boolean setDefaultCase) {
        String newDescription = description;
        try {
            // Each group pads a mark and then undoes doubled padding. For example, a,b becomes a,
            // b, while an existing a, b first becomes a,  b and is then collapsed back.
            newDescription = newDescription.replaceAll(",", ", ");
            newDescription = newDescription.replaceAll(",\\s\\s", ", ");
            newDescription = newDescription.replaceAll(" ,", ",");
            newDescription = newDescription.replaceAll("\\.", ". ");
            newDescription = newDescription.replaceAll("\\.\\s\\s", ". ");
            newDescription = newDescription.replaceAll(" \\.", ".");

            newDescription = newDescription.replaceAll("&", " & ");
            newDescription = newDescription.replaceAll("  &  ", " & ");
            newDescription = newDescription.replaceAll("  & ", " & ");
            newDescription = newDescription.replaceAll(" &  ", " & ");

            // Hyphens are only padded here. The double-space pass below absorbs an existing space,
            // so x - y stays x - y.
            newDescription = newDescription.replaceAll("-", " - ");

            newDescription = newDescription.replaceAll("\\s\\s", " ");
            newDescription = newDescription.trim();
            if (setDefaultCase) {

                // A text like #ABC# has its marks stripped and is returned without any case
                // change.
                if (newDescription.startsWith("#") && newDescription.endsWith("#")) {
                    newDescription = newDescription.substring(1, newDescription.length() - 1);
                    return newDescription;
                } else if (language.contains("message")) {
                    return newDescription;
                } else {
                    // Padding puts parentheses in words of their own for the split below, and the
                    // two replacements after the loop join them back.
                    newDescription = newDescription.replaceAll("[(]", " ( ");
                    newDescription = newDescription.replaceAll("[)]", " ) ");

                    // Splitting on single whitespace leaves empty tokens between adjacent spaces,
                    // and the isEmpty check skips them.
                    String[] words = newDescription.split("\\s");
                    StringBuilder sb = new StringBuilder();
                    for (String w : words) {
                        if (!TextUtils.isEmpty(w)) {
                            // Words of up to three characters keep their case, and longer ones get
                            // a capital first letter and a lower-case rest. GREEN tea (HOT)
                            // becomes Green tea (HOT), because HOT is a token of its own after
                            // padding.
                            boolean keepCase = w.length() <= 3;
                            String initialLetter = w.substring(0, 1);
                            String restOfWord = w.substring(1);
                            if (keepCase) {
                                sb.append(initialLetter + restOfWord + " ");
                            } else {
                                sb.append(initialLetter.toUpperCase() + restOfWord.toLowerCase() + " ");
                            }
                        }
                    }
                    newDescription = sb.toString().trim();
                    newDescription = newDescription.replaceAll("[(] ", "(");
                    newDescription = newDescription.replaceAll(" [)]", ")");

                    return newDescription;
                }
            } else {
                return newDescription;
            }

        } catch (Exception e) {
            // An exception on the way, such as from a null description or language, ends the
            // method here and returns the text as far as it had been processed.
            e.printStackTrace();
            return newDescription;
        }
    }

    public static String capitalize(String s){
        s = s.toLowerCase();
        // Lower-cases everything and then capitalises the first character, so hELLO gives Hello.
        // An empty string throws StringIndexOutOfBoundsException.
        return String.valueOf(s.charAt(0)).toUpperCase() + s.substring(1);
    }

    public static String getUpperSuffix(String str) {
        // Drops the first seven characters, so prefix_abc gives ABC. A string shorter than seven
        // characters throws.
        return str.substring(7).toUpperCase();
    }
}
