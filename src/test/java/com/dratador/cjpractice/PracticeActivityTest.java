/*
 * Drives the practice screen under Robolectric the way a user reaches it. Each test first rewrites
 * practice 1's record in the app database and opens it from a list row's eval or exercise button.
 * It then types into the input, presses buttons, and checks the texts, colours, toasts, dialogs
 * and the record saved back. open() must run before the view helpers, since they all read the
 * activity it stores in act. Eval tests check what gets saved, and exercise tests check that
 * nothing is.
 */
package com.dratador.cjpractice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {
    private Context c = RuntimeEnvironment.getApplication();
    /**
     * Set by open(), or built directly in the last test; the helpers below use it.
     */
    private PracticeActivity act;

    /** Sets the first practice's saved record, then opens it from its row's button. */
    private void open(int button, String chars, String correct) {
        // Creates the tables before the file is opened directly below, so the update has a
        // practices row to change.
        new DBOpenHelper(c).setup();
        SQLiteDatabase db = c.openOrCreateDatabase("data.sqlite", 0, null);
        // Must run before the list activity is built, since both the list and the practice screen
        // read this row. incorrect and lastEval get marker values so tests can tell whether they
        // were overwritten.
        db.execSQL("update practices set chars=?, correct=?, incorrect='x', lastEval='2020-01-01'"
                + " where id=1", new Object[] { chars, correct });
        db.close();
        PracticeListActivity list = Robolectric.buildActivity(PracticeListActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.list)).getChildAt(0).findViewById(button).performClick();
        // The row button only starts an intent; the practice screen is then built separately from
        // it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        act = Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
    }

    /** The first practice's correct, incorrect and lastEval columns. */
    private String[] saved() {
        SQLiteDatabase db = c.openOrCreateDatabase("data.sqlite", 0, null);
        Cursor q = db.rawQuery("select correct, incorrect, lastEval from practices where id=1", null);
        q.moveToFirst();
        String[] s = { q.getString(0), q.getString(1), q.getString(2) };
        q.close();
        db.close();
        return s;
    }

    /** The codes of the characters 一, 二 and 三 that the tests practise. */
    private String code() {
        // Takes one more m than the challenge's index in 一二三: 一 at index 0 gives m, and 三 at index
        // 2 gives mmm.
        return "mmm".substring(0, "一二三".indexOf(text(R.id.challenge)) + 1);
    }

    private EditText view(int id) {
        return (EditText) act.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    /** One letter a character: g where the text is green, r where it is red. */
    private static String colors(CharSequence s) {
        // The cast throws if the field holds plain, unspanned text.
        Spanned sp = (Spanned) s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // getSpans may also return spans that only meet the range at an edge. The start/end
            // check keeps just those covering character i. Each covering span adds one letter, and
            // any colour but green counts as r.
            for (ForegroundColorSpan f : sp.getSpans(i, i + 1, ForegroundColorSpan.class)) {
                if (sp.getSpanStart(f) <= i && sp.getSpanEnd(f) > i) {
                    b.append(f.getForegroundColor() == Color.GREEN ? 'g' : 'r');
                }
            }
        }
        return b.toString();
    }

    @Test
    public void evaluationClearsTheRecordAndSavesEveryAnswer() {
        open(R.id.eval, "一二三", "一");
        // Opening in eval mode resets correct and incorrect to empty and stamps today's date
        // before any answer is given.
        assertArrayEquals(new String[] { "", "", DateUtil.dateToString(new Date()) }, saved());
        String first = text(R.id.challenge);
        // Set once before the loop, so only the first challenge gets its own code.
        view(R.id.input).setText(code());
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            seen.add(text(R.id.challenge));
            click(R.id.next);
        }
        // Three distinct challenges in three steps means each character is shown exactly once.
        assertEquals(3, seen.size());
        assertEquals(first, saved()[0]);
        // The two later challenges are saved as incorrect. The third next closes the screen and
        // shows one ad, seen as one log line under the InterstitialAd tag.
        assertEquals(2, saved()[1].length());
        assertFalse(saved()[1].contains(first));
        assertTrue(act.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void exerciseLeavesOutKnownCharsAndSavesNothing() {
        open(R.id.exercise, "一二三", "一二");
        // With 一 and 二 already correct, only 三 is offered, so the run has a single step.
        assertEquals("三", text(R.id.challenge));
        assertEquals("1 / 1, 0% correct", text(R.id.pos));
        view(R.id.input).setText("mmm");
        click(R.id.next);
        assertTrue(act.isFinishing());
        // Finishing an exercise leaves all three columns as open() wrote them.
        assertArrayEquals(new String[] { "一二", "x", "2020-01-01" }, saved());
    }

    @Test
    public void exerciseWithNothingLeftSuggestsEvaluation() {
        // Every character is already correct, so a dialog suggests evaluating instead. Its
        // positive button closes the screen.
        open(R.id.exercise, "一二", "二一");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.getString(R.string.no_unknown_chars), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Button clicks queue their work on the main looper; idling runs it before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void typedCodeIsColouredAndShaped() {
        open(R.id.exercise, "我", "");
        view(R.id.input).setText("hxqi");
        // h, q and i are green and the stray x is red. The shapes field mirrors each letter,
        // showing ? for the x.
        assertEquals("grgg", colors(view(R.id.input).getText()));
        assertEquals("竹?手戈", text(R.id.shapes));
        assertEquals("grgg", colors(view(R.id.shapes).getText()));
        assertEquals(Color.BLACK, ((TextView) act.findViewById(R.id.challenge)).getCurrentTextColor());
        // Typing the shapes themselves also counts. All of them turn green, and so does the
        // challenge, which stayed black while the x was in the input.
        view(R.id.input).setText("竹手戈");
        assertEquals("ggg", colors(view(R.id.input).getText()));
        assertEquals(Color.GREEN, ((TextView) act.findViewById(R.id.challenge)).getCurrentTextColor());
    }

    @Test
    public void hintShowsShapeAndKeyAndTheAnswerNoLongerCounts() {
        open(R.id.eval, "我", "");
        view(R.id.input).setText("h");
        // With h typed, the hint names the next shape and its key.
        click(R.id.getHint);
        assertEquals("手 is typed with q", ShadowToast.getTextOfLatestToast());
        view(R.id.input).setText("竹戈");
        click(R.id.getHint);
        // With shapes typed, the key is also given as a shape.
        assertEquals("手 is typed with 手", ShadowToast.getTextOfLatestToast());
        view(R.id.input).setText("hqi");
        click(R.id.next);
        // A right answer entered after a hint is saved as incorrect, not correct.
        assertArrayEquals(new String[] { "", "我" }, new String[] { saved()[0], saved()[1] });
    }

    @Test
    public void hintOnARightAnswerShowsNothingAndTheAnswerCounts() {
        open(R.id.eval, "我", "");
        view(R.id.input).setText("hqix");
        click(R.id.getHint);
        view(R.id.input).setText("hqi");
        click(R.id.getHint);
        // Neither hint shows a toast, and the answer still counts as correct.
        assertEquals(0, ShadowToast.shownToastCount());
        click(R.id.next);
        assertEquals("我", saved()[0]);
    }

    @Test
    public void showAnswerUsesTheRememberedInputAndDoesNotCount() {
        open(R.id.eval, "我", "");
        click(R.id.showAnswer);
        // With nothing typed, the answer appears as letters. Once a shape has been typed, even if
        // it was cleared again, the answer appears as shapes.
        assertEquals("hqi", text(R.id.input));
        view(R.id.input).setText("竹");
        click(R.id.clear);
        click(R.id.showAnswer);
        assertEquals("竹手戈", text(R.id.input));
        click(R.id.next);
        // An answer revealed by showAnswer is saved as incorrect.
        assertEquals("我", saved()[1]);
    }

    @Test
    public void clearEmptiesTheInput() {
        open(R.id.exercise, "我", "");
        view(R.id.input).setText("hq");
        click(R.id.clear);
        assertEquals("", text(R.id.input));
        // Clear empties the shapes field as well as the input.
        assertEquals("", text(R.id.shapes));
    }

    @Test
    public void progressShowsPositionRateAndFinish() {
        open(R.id.exercise, "一二", "");
        assertEquals("1 / 2, 0% correct", text(R.id.pos));
        assertEquals("Next", text(R.id.next));
        view(R.id.input).setText(code());
        click(R.id.next);
        // The rate is correct answers over answers given: one right out of one is 100%. The button
        // reads Finish on the last step.
        assertEquals("2 / 2, 100% correct", text(R.id.pos));
        assertEquals("Finish", text(R.id.next));
    }

    @Test
    public void inputMethodPromptAgreedOpensSettingsOnce() {
        open(R.id.exercise, "一", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.getString(R.string.want_input_radicals), shadowOf(dialog).getMessage());
        // The first opening asks about the input method, and agreeing opens the system input
        // method settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                shadowOf(act).getNextStartedActivity().getAction());
        // After the reset, a null here means the second opening showed no dialog at all, so the
        // choice was remembered.
        ShadowAlertDialog.reset();
        open(R.id.exercise, "一", "");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void inputMethodPromptNoNeedJustCloses() {
        open(R.id.exercise, "一", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Declining only closes the dialog and starts no activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void practiceThatCannotLoadShowsErrorAndCloses() {
        // These characters make loading fail, which shows the error toast and closes the screen.
        open(R.id.eval, "一X", "");
        assertEquals(c.getString(R.string.error_loading_chars), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        // Also covers an id with no row (99) and practice 1 with no characters. Each case starts
        // the screen straight from an intent, and the toast shadow is reset so each check sees a
        // fresh toast.
        for (int id : new int[] { 99, 1 }) {
            SQLiteDatabase db = c.openOrCreateDatabase("data.sqlite", 0, null);
            db.execSQL("update practices set chars='' where id=1");
            db.close();
            ShadowToast.reset();
            Intent intent = new Intent(c, PracticeActivity.class).putExtra(PracticeActivity.KEY_ID, id)
                    .putExtra(PracticeActivity.KEY_MODE, PracticeActivity.MODE_EVAL);
            act = Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
            assertEquals(c.getString(R.string.error_loading_chars), ShadowToast.getTextOfLatestToast());
            assertTrue(act.isFinishing());
        }
    }
}
