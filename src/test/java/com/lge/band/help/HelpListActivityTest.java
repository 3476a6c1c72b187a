/*
 * Exercises the help list end to end under Robolectric. The test builds HelpListActivity and reads
 * the row labels from the list in the fragment with id titles. It clicks each row through click()
 * and checks the intent each click starts. Those intents are then used to build
 * HelpLocationActivity and HelpGuideActivity, so the screens they open are checked too. The
 * settings guide is paged with its second button until it finishes.
 */
package com.lge.band.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help list (from the main screen's menu) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {

    /**
     * Passes null as the view and the row as both position and id. It then returns the next
     * started activity the shadow recorded, which removes it from the queue, so each call sees
     * only the intent its own click started.
     */
    private static Intent click(HelpListActivity activity, ListView list, int row) {
        list.performItemClick(null, row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheTermsTheLocationHelpAndTheGuides() {
        HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView list = ((HelpListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.titles)).getListView();
        String[] labels = new String[list.getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (String) list.getItemAtPosition(i);
        }
        assertArrayEquals(new String[] { "Terms of service", "How location works", "Caretaker guide",
                "Settings guide" }, labels);

        assertEquals(HelpEulaActivity.class.getName(), click(activity, list, 0).getComponent().getClassName());
        Intent location = click(activity, list, 1);
        HelpLocationActivity locationHelp = Robolectric.buildActivity(HelpLocationActivity.class, location)
                .setup().get();
        // Only the start of the description has to match the first location help string, so more
        // text may follow it.
        assertTrue(((TextView) locationHelp.findViewById(R.id.description)).getText().toString()
                .startsWith(activity.getString(R.string.help_location_desc_one)));

        // The settings guide: three pages, Next through them, Done on the last closes it.
        Intent guide = click(activity, list, 3);
        // The guide intent carries the clicked position as its "index" extra; the default of -1
        // makes a missing extra fail the check.
        assertEquals(3, guide.getIntExtra("index", -1));
        HelpGuideActivity guideScreen = Robolectric.buildActivity(HelpGuideActivity.class, guide).setup().get();
        assertEquals("Settings guide", guideScreen.getActionBar().getTitle().toString());
        ViewPager pager = (ViewPager) guideScreen.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // With three pages, the first two clicks move the pager from 0 to 1 and then to 2, and the
        // third click, on the last page, finishes the screen.
        for (int i = 0; i < 3; i++) {
            guideScreen.findViewById(R.id.second_button).performClick();
            // Runs whatever the click posted before the next click, so each press sees the page
            // the previous one moved to.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, pager.getCurrentItem());
        assertTrue(guideScreen.isFinishing());

        Intent caretakers = click(activity, list, 2);
        HelpGuideActivity caretakerGuide = Robolectric.buildActivity(HelpGuideActivity.class, caretakers)
                .setup().get();
        // The caretaker guide has four pages against the settings guide's three, so the index in
        // the intent selects which guide is shown.
        assertEquals(4, ((ViewPager) caretakerGuide.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
