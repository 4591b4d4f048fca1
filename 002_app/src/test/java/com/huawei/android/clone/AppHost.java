package com.huawei.android.clone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.Dialog;
import android.app.IActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of Android around the migration app under Robolectric: the Application the
 * manifest names is Robolectric's application; screens are created as the launcher or a caller's
 * intent asks; a bound service is built from the intent that names it, onBind is called and its
 * binder is handed to the binding screen (Robolectric creates no bound service itself); the main
 * looper runs while the app's threads work; and what a screen shows is read back as its visible
 * texts.
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * The system's activity manager as the app reaches it (hidden API): it answers the global
     * configuration, which Robolectric's empty stand-in leaves null; other calls answer nothing.
     */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class SystemActivityManager {
        @Implementation
        protected static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                        if ("getConfiguration".equals(method.getName())) {
                            return new Configuration(application().getResources().getConfiguration());
                        }
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == long.class ? 0L : null;
                    });
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent, as the home screen sends it. */
    public static Intent launcherIntent() {
        Intent intent = application().getPackageManager().getLaunchIntentForPackage(application().getPackageName());
        return intent != null ? intent : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Creates, starts and resumes the screen for the intent, then lets the main looper run. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        if (intent.getComponent() == null) {
            intent.setComponent(new ComponentName(application(), screen));
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /**
     * Makes the service bindable as Android would: the service named by the intent is built and
     * created, onBind gets the intent, and the binder goes to every bindService with that intent.
     */
    public static <S extends Service> S connect(Class<S> serviceClass) {
        ComponentName component = new ComponentName(application(), serviceClass);
        Intent intent = new Intent().setComponent(component);
        S service = Robolectric.buildService(serviceClass, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        return service;
    }

    /**
     * The screen the activity started last, created from the intent it sent (null when it started
     * none). A screen of another package is not created.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(application()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        return start(expected, next).get();
    }

    /** Runs the main looper's due messages. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }

    /** The texts of the visible views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The visible texts of the screen and of the dialogs it shows. */
    public static List<String> shown(Activity screen) {
        List<String> out = texts(screen.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                for (String text : texts(dialog.getWindow().getDecorView())) {
                    out.add("[dialog] " + text);
                }
            }
        }
        return out;
    }

    /** What the screen shows, as lines to print. */
    public static String describe(Activity screen) {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        for (String text : shown(screen)) {
            out.append("  ").append(text).append('\n');
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("  [toast] ").append(toast).append('\n');
        }
        return out.toString();
    }

    /** The first visible view under the root whose text is the given one, or null. */
    public static View viewWithText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view as a tap does, then lets the main looper run. */
    public static void click(View view) {
        if (view == null) {
            throw new AssertionError("nothing to click");
        }
        view.performClick();
        idle();
    }

    /** The picture an image view shows, or null when it shows no bitmap. */
    public static Bitmap bitmapOf(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Saves the bitmap as a PNG file. */
    public static File savePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
