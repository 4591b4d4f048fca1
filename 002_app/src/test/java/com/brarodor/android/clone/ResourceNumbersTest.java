/*
 * Compares every public int constant of the listed number classes with the R field of the same
 * name, choosing the R class from the type byte of the number. Names that R does not define are
 * skipped, and a floor on the comparison count keeps the test from passing when nearly everything
 * is skipped.
 */
package com.brarodor.android.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The classes that hold the original resource numbers agree with R (res/values/public.xml pins them). Attributes
 * are left out: aapt makes attr the first type, so their numbers cannot be pinned.
 */
public class ResourceNumbersTest {
    private static final String[] NUMBER_CLASSES = {
        "app.resources.ResourceIds", "app.resources.StringResources", "app.resources.StringIds",
        "app.resources.LayoutIds", "app.resources.DrawableIds", "app.resources.ColorRes", "app.resources.Dimens",
        "app.resources.StyleResources", "app.resources.BoolResIds", "app.res.DrawableIds", "app.res2.DimenRes",
        "app.res2.StringRes", "app.res2.StyleRes", "app.res3.Dimens", "app.resources2.StyleIds",
        "app.resources3.ColorResources", "app.resources4.IdRes", "app.resources4.LayoutRes",
        "app.resources5.ColorResources", "app.resources6.Color2", "app.resources8.ColorResources",
        "app.theme.DimenRes", "app.theme.ThemeColorIds", "emui.resources.EmuiColorIds", "app.agd.util.AgdStyleIds",
        "app.agd.util.ColorIds"
    };

    @Test
    public void numberClassesAgreeWithR() throws ReflectiveOperationException {
        // Keys are the type byte of a resource number shaped 0xPPTTEEEE: for 0x7f110005,
        // (0x7f110005 >> 16) & 0xff is 0x11, which selects R.string.
        Map<Integer, Class<?>> typeClasses = new HashMap<>();
        typeClasses.put(0x05, R.bool.class);
        typeClasses.put(0x06, R.color.class);
        typeClasses.put(0x07, R.dimen.class);
        typeClasses.put(0x08, R.drawable.class);
        typeClasses.put(0x0a, R.id.class);
        typeClasses.put(0x0d, R.layout.class);
        typeClasses.put(0x10, R.plurals.class);
        typeClasses.put(0x11, R.string.class);
        typeClasses.put(0x12, R.style.class);
        int compared = 0;
        for (String name : NUMBER_CLASSES) {
            // getFields returns only public fields, so a constant must be public to be checked at
            // all.
            for (Field field : Class.forName(name).getFields()) {
                int number = field.getInt(null);
                Class<?> type = typeClasses.get((number >> 16) & 0xff);
                Field inR;
                try {
                    inR = type.getField(field.getName());
                } catch (NoSuchFieldException notMade) {
                    continue;
                }
                // The message names the class and the field, so a mismatch points straight at the
                // constant to change.
                assertEquals(name + "." + field.getName(), number, inR.getInt(null));
                compared++;
            }
        }
        // More than 1000 matches are required, so a class list that resolves to almost nothing
        // fails.
        assertTrue("too few resources compared: " + compared, compared > 1000);
    }
}
