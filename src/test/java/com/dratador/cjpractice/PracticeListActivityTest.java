/*
 * Checks the practice list screen under Robolectric against the app database. It covers the row
 * count and texts, how a row updates after an evaluation, the days and percent in each row's
 * details, an empty practice, the menu, and an upgrade from schema version 1. Helpers open the
 * database file directly after DBOpenHelper.setup(), so tests can read or rewrite rows before
 * building the activity.
 */
package com.dratador.cjpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PracticeListActivityTest {
    private Context c = RuntimeEnvironment.getApplication();

    /**
     * setup() runs first so the tables exist before the file is opened. The caller must close the
     * handle it gets back.
     */
    private SQLiteDatabase db() {
        new DBOpenHelper(c).setup();
        return c.openOrCreateDatabase("data.sqlite", 0, null);
    }

    private String codeOf(CharSequence ch) {
        SQLiteDatabase db = db();
        // Expects the character to have a charDefs row; with none, getString on the empty cursor
        // throws.
        Cursor q = db.rawQuery("select code from charDefs where ch=?", new String[] { "" + ch });
        q.moveToFirst();
        String code = q.getString(0);
        q.close();
        db.close();
        return code;
    }

    private String details(PracticeListActivity act, int pos) {
        // getChildAt counts laid-out rows, so pos must be a row that is on screen.
        View row = ((ListView) act.findViewById(R.id.list)).getChildAt(pos);
        return ((TextView) row.findViewById(R.id.practiceName)).getText() + ": "
                + ((TextView) row.findViewById(R.id.practiceDetails)).getText();
    }

    @Test
    public void listsEveryPracticeFromTheAssets() {
        PracticeListActivity act = Robolectric.buildActivity(PracticeListActivity.class).setup().get();
        ListAdapter adapter = ((ListView) act.findViewById(R.id.list)).getAdapter();
        // Four practices, the fourth named Common; a never-evaluated practice shows 0%.
        assertEquals(4, adapter.getCount());
        assertEquals("Common", ((PracticeSummary) adapter.getItem(3)).getName());
        assertEquals("Numbers: Never evaluated, 0% correct, 10 characters", details(act, 0));
    }

    @Test
    public void rowShowsNewResultsAfterEvaluation() {
        ActivityController<PracticeListActivity> list =
                Robolectric.buildActivity(PracticeListActivity.class).setup();
        ((ListView) list.get().findViewById(R.id.list)).getChildAt(1).findViewById(R.id.eval)
                .performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The list is paused and stopped as it would be behind the practice screen, so the restart
        // and resume below must bring the row up to date.
        list.pause().stop();
        PracticeActivity practice =
                Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
        EditText input = (EditText) practice.findViewById(R.id.input);
        // Ten steps for the ten characters. Only the first three get the shown challenge's code,
        // giving 3 of 10, or 30%.
        for (int i = 0; i < 10; i++) {
            if (i < 3) {
                input.setText(codeOf(((TextView) practice.findViewById(R.id.challenge)).getText()));
            }
            practice.findViewById(R.id.next).performClick();
        }
        list.restart().resume();
        assertEquals("Nature: Evaluated 0 days ago, 30% correct, 10 characters",
                details(list.get(), 1));
    }

    @Test
    public void detailsCountDaysAndRoundPercentDown() {
        SQLiteDatabase db = db();
        // Three days back at 86400000 ms a day. 2 of 3 correct is 66.67%, shown rounded down as
        // 66.
        db.execSQL("update practices set chars=?, correct=?, lastEval=? where id=2",
                new Object[] { "一二三", "一二",
                        DateUtil.dateToString(new Date(System.currentTimeMillis() - 3 * 86400000L)) });
        db.close();
        PracticeListActivity act = Robolectric.buildActivity(PracticeListActivity.class).setup().get();
        assertEquals("Nature: Evaluated 3 days ago, 66% correct, 3 characters", details(act, 1));
    }

    @Test
    public void emptyPracticeShowsToastAndStartsNothing() {
        SQLiteDatabase db = db();
        db.execSQL("update practices set chars='' where id=1");
        db.close();
        PracticeListActivity act = Robolectric.buildActivity(PracticeListActivity.class).setup().get();
        // A practice with no characters is still listed, showing 0 characters.
        assertEquals("Numbers: Never evaluated, 0% correct, 0 characters", details(act, 0));
        ((ListView) act.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.exercise)
                .performClick();
        // Exercise on an empty practice only shows a toast; no activity starts.
        assertEquals(c.getString(R.string.no_chars_in_practice), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void menuShowsAdAndSharesTheApp() {
        PracticeListActivity act = Robolectric.buildActivity(PracticeListActivity.class).setup().get();
        // The recommend item reports the selection as handled and shows one ad, seen as one log
        // line under the InterstitialAd tag.
        assertTrue(act.onOptionsItemSelected(new RoboMenuItem(R.id.action_edu_recommend)));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        shadowOf(act).getOptionsMenu().performIdentifierAction(R.id.action_share, 0);
        // Share wraps a send intent in a chooser. The inner intent carries the subject and a text
        // ending with the app's package id.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this app", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("CJ Practice", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.dratador.cjpractice"));
    }

    @Test
    public void upgradeFromVersionOneRenamesTheSpacedChar() {
        SQLiteDatabase db = db();
        // Gives the row a leading space in its char and marks the file as version 1.
        db.execSQL("update charDefs set ch=' 離' where ch='離'");
        db.setVersion(1);
        db.close();
        // Building the list opens the database, which upgrades it from version 1. Afterwards the
        // char is found without the space, with its code unchanged.
        Robolectric.buildActivity(PracticeListActivity.class).setup();
        db = c.openOrCreateDatabase("data.sqlite", 0, null);
        Cursor q = db.rawQuery("select code from charDefs where ch='離'", null);
        q.moveToFirst();
        assertEquals("ybog", q.getString(0));
        q.close();
        db.close();
    }
}
