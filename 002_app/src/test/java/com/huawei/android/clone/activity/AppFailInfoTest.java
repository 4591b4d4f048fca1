/*
 * Clicks the learn-more link on the not-migrated apps fragment while the app list is empty, and
 * checks the waiting view the click shows. The fragment is built without a list, given the
 * learn-more setting, and attached to a Robolectric-built iOS transfer activity. The test then
 * checks that the waiting view is visible straight after the click and gone once the main looper
 * has run 100 ms of posted work.
 */
package com.huawei.android.clone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.huawei.android.clone.AppHost;
import com.huawei.android.clone.activity.receiver.IOSTransferActivity;
import com.huawei.android.clone.fragment.AppFailInfoFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SystemActivityManager.class)
public class AppFailInfoTest {
    /** Learn more on the not-migrated apps page while its app list is empty: the waiting view shows, then goes. */
    @Test
    public void learnMoreWithAnEmptyAppListEndsItsWait() {
        IOSTransferActivity screen = Robolectric.buildActivity(IOSTransferActivity.class).setup().get();
        AppFailInfoFragment page = AppFailInfoFragment.newInstance(false, false);
        // Set before the commit, so the setting is in place when the fragment's views are built on
        // attach.
        page.setShowLearnMore();
        screen.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Spanned text = (Spanned) page.describeText.getText();
        // Index 0 takes the first clickable span in the description text as the learn-more link,
        // and the text view itself is passed as the clicked widget.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(page.describeText);
        assertEquals(View.VISIBLE, page.moreInstructionsWaiting.getVisibility());
        // The main looper only runs posted work when idled, so without this the waiting view would
        // still be visible at the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, page.moreInstructionsWaiting.getVisibility());
    }
}
