/*
 * Inflates every layout listed in R.layout under the app's theme and collects each failure with
 * its root cause, so a single run reports every broken layout at once.
 */
package com.brarodor.android.clone;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app inflates under the app's theme, with the view classes its code casts to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflateTest {
    @Test
    public void everyLayoutInflates() throws IllegalAccessException {
        // Theme attributes used by the layouts resolve only through this themed context, not
        // through the bare application.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.cp3_Theme_Emui);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            try {
                // A FrameLayout parent with attachToRoot false lets the root's layout params be
                // generated without attaching the view.
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException | LinkageError e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        assertTrue(failures.size() + " layouts fail:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
