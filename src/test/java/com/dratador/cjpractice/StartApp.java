/*
 * Starts whatever activity the package manager reports as the launcher, then prints its title and
 * one name: details line per list row.
 */
package com.dratador.cjpractice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric and
 * prints each row of its list. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        // The class is resolved by name from the launch intent, so no activity class is written
        // into the code.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity act = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = (ListView) act.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        System.out.println(act.getTitle());
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no recycled view builds every row, including ones the list has not laid
            // out on screen.
            android.view.View row = adapter.getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.practiceName)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.practiceDetails)).getText());
        }
    }
}
