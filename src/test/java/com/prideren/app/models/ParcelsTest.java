/*
 * Checks every model's Parcel round trip. Reflection gives each public instance field a distinct
 * value, recursing into nested models and list elements. The test writes the object to a parcel,
 * rewinds it and reads it back through the CREATOR field. It asserts that the reader stopped at
 * the end of the data and that the copy serialises to the same JSON as the original. A field that
 * is skipped, or read in the wrong order, changes either the position or the JSON.
 */
package com.prideren.app.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.prideren.app.models.dynamic.ImageFieldItem;
import com.prideren.app.models.dynamic.RegionalImageFieldItem;
import com.prideren.app.models.dynamic.RegionalTextFieldItem;
import com.prideren.app.models.dynamic.TextFieldItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** The models' Parcel round trips: every field comes back, and the reader takes exactly what the writer wrote. */
@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    /**
     * Incremented for every value and never reset within a test, so no two fields, including
     * nested ones, share a value.
     */
    private int counter;

    @Test
    public void everyModelReadsBackWhatItWrote() throws Exception {
        Class<?>[] models = {InvitationItem.class, TemplateItem.class, RegionalTemplateItem.class, TextFieldItem.class,
                RegionalTextFieldItem.class, ImageFieldItem.class, RegionalImageFieldItem.class};
        for (Class<?> model : models) {
            // RegionalTemplateItem parcels its inherited fields only; its own regional ones are not written.
            Object item = fill(model.getConstructor().newInstance(), model == RegionalTemplateItem.class ? TemplateItem.class : model);
            Parcel parcel = Parcel.obtain();
            ((Parcelable) item).writeToParcel(parcel, 0);
            // Rewinds to the start so the creator reads from the first byte written.
            parcel.setDataPosition(0);
            Object copy = ((Parcelable.Creator<?>) model.getField("CREATOR").get(null)).createFromParcel(parcel);
            // The reader must consume exactly the bytes written, so a missing or extra read fails
            // here, named after the model.
            assertEquals(model.getSimpleName(), parcel.dataSize(), parcel.dataPosition());
            // Gson serialises every field, so comparing the JSON compares the original and copy
            // field by field without an equals method.
            assertEquals(model.getSimpleName(), new Gson().toJson(item), new Gson().toJson(copy));
            parcel.recycle();
        }
    }

    /** Gives each public field of fieldsOf (and its superclasses) a value no other field has. */
    private Object fill(Object target, Class<?> fieldsOf) throws Exception {
        // getFields returns public fields, including inherited ones, so superclass fields are
        // filled too.
        for (Field field : fieldsOf.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(target, value(field.getName(), field.getType(), field.getGenericType()));
            }
        }
        return target;
    }

    private Object value(String name, Class<?> type, Type generic) throws Exception {
        int n = ++counter;
        if (type == String.class) {
            return name + n;
        } else if (type == int.class) {
            return n;
        } else if (type == long.class) {
            // A realistic epoch-millisecond value, still made unique by the counter.
            return 1_700_000_000_000L + n;
        } else if (type == float.class) {
            // The added 0.5 makes every float fractional, so a value cut to an int would not
            // match.
            return n + 0.5f;
        } else if (type == boolean.class) {
            // Booleans only alternate between values, so a swapped pair of booleans may not be
            // detected.
            return n % 2 == 0;
        } else if (type == String[].class) {
            return new String[] {name, "value" + n};
        } else if (type == HashMap.class) {
            return new HashMap<>(Collections.singletonMap(name, "value" + n));
        } else if (type == ArrayList.class) {
            // Reads the list's element type from the generic signature and fills a one-element
            // list with a value of that type.
            Class<?> element = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            return new ArrayList<>(Collections.singletonList(value(name, element, element)));
        }
        // Any other type is treated as a nested model: it is built with its public no-argument
        // constructor and filled the same way.
        return fill(type.getConstructor().newInstance(), type);
    }
}
