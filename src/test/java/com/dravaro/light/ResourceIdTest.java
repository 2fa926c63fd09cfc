/*
 * Checks by reflection that each resource name in R resolves, in the packed resources, to the same
 * id as R's field. Names that resolve to 0 (not packed) are skipped.
 */
package com.dravaro.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The app's R.java holds fixed ids; the packed resources must carry the same ones. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

    @Test
    public void everyPackedResourceHasItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds attribute arrays and indexes, not resource ids, so it is left out.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                // Style names use dots in resources but underscores in R. For example, a field
                // named A_B is looked up as "A.B".
                String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                int packed = res.getIdentifier(name, type.getSimpleName(), "com.dravaro.light");
                if (packed != 0) {
                    assertEquals(type.getSimpleName() + "." + name, field.getInt(null), packed);
                    checked++;
                }
            }
        }
        // The floor stops the test from passing when almost nothing resolved, for example under a
        // wrong package name.
        assertTrue(checked > 150);
    }
}
