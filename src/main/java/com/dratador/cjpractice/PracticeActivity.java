/*
 * Runs one practice session on screen: the intent extras pick a practice row and a mode, which
 * selects an EvaluationPractice or ExercisePractice whose shuffled characters are shown one at a
 * time. Each edit to the typed code, in letters or radicals, is matched against the answer to
 * colour the input and show the matching shapes. Hint and answer mark the character as helped;
 * next reports the result to the practice, and after the last character an ad is shown and the
 * activity finishes. A preferences file holds the input-method prompt state and the last input
 * form.
 */
package com.dratador.cjpractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;

public class PracticeActivity extends Activity {
	private static final String PROMPT_ENABLE_IME_VERSION = "prompt-enable-ime-version";
	/**
	 * The input-method prompt appears once per value of this constant; raising it shows the prompt
	 * again to users who saw an older one.
	 */
	private static final int IME_VERSION = 2;
	private static final String PREF_FILE_NAME = "state";
	/**
	 * Callers must put KEY_ID and KEY_MODE in the extras; any mode other than MODE_EVAL starts an
	 * exercise.
	 */
	public static String KEY_ID = "com.dratador.cjpractice.practiceId";
    public static String MODE_EXERCISE = "exercise";
    public static String MODE_EVAL = "eval";
    public static String KEY_MODE = "com.dratador.cjpractice.mode";

    /**
     * Set by match() from the last typed character, and read so that answers and hints appear in
     * the same form.
     */
    private static final String INPUT_IN_RADICALS = "input-in-radicals";

	private EditText shapes;

	private Typeface font;

	private EditText input;

	private TextView challengeText;

	private TextView pos;

    private Button next;

    private CJChar challenge;

    private Practice practice;

    private int idx = 0;

    /**
     * Counts characters already passed that were right without help; the current one counts only
     * once next is pressed.
     */
    private int correctCount = 0;

    /**
     * Set by a hint or the answer button and reset for each new challenge; a helped character is
     * reported as wrong.
     */
    private boolean helped;

    /**
     * onInputChanged replaces the input text, which fires afterTextChanged again; this flag makes
     * that nested call return at once instead of recursing.
     */
    private boolean isHandlingInput = false;

    private Ad ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);

        pos = (TextView)findViewById(R.id.pos);
        challengeText = (TextView)findViewById(R.id.challenge);
        input = (EditText)findViewById(R.id.input);
        input.setText("");
        shapes = (EditText)findViewById(R.id.shapes);
        shapes.setText("");
        font = Typeface.createFromAsset(getAssets(), "fonts/cjfont.ttf");
        shapes.setTypeface(font);

        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable ed) {
                if (!isHandlingInput) {
                    isHandlingInput = true;
                    try {
                        onInputChanged(ed);
                    }
                    finally {
                        isHandlingInput = false;
                    }
                }
            }
        });
        Button getHint = (Button)findViewById(R.id.getHint);
        getHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showHint();
            }
        });
        Button clear = (Button)findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearInput();
            }
        });
        Button showAnswer = (Button)findViewById(R.id.showAnswer);
        showAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showAnswer();
            }
        });
        next = (Button)findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                proceed();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        int id = extras.getInt(KEY_ID);
        String mode = extras.getString(KEY_MODE);
        if (mode.equals(MODE_EVAL)) {
            practice = new EvaluationPractice(this, id);
        }
        else {
            practice = new ExercisePractice(this, id);
        }
        // Any failure while loading, such as a missing row, a missing character definition or an
        // empty evaluation list, shows a toast and closes the activity.
        try {
            practice.start();
            if (practice.getChars().isEmpty()) {
                // An empty exercise means every character was right in the last evaluation; the
                // dialog closes the activity, and returning here keeps updateChallenge from
                // reading an empty list.
                if (practice instanceof ExercisePractice) {
                    suggestAssessMode();
                    return;
                }
                else {
                    throw new RuntimeException("Char list empty");
                }
            }
        }
        catch (Exception ex) {
            Toast.makeText(this, R.string.error_loading_chars, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        updateChallenge();
        // Created at this point so the ad can load during the session and be ready when proceed()
        // reaches the end.
        ad = new Ad(this);
        promptEnableIME();
    }

    private void suggestAssessMode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_unknown_chars);
        builder.setPositiveButton(R.string.agreed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void promptEnableIME() {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        int promptedVer = prefs.getInt(PROMPT_ENABLE_IME_VERSION, 0);
        if (promptedVer != IME_VERSION) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.want_input_radicals);
            builder.setPositiveButton(R.string.agreed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showIMESettings();
                }
            });
            builder.setNegativeButton(R.string.no_need, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The version is stored as soon as the dialog is shown, whichever button is pressed,
            // so the prompt is not repeated.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(PROMPT_ENABLE_IME_VERSION, IME_VERSION);
            edit.commit();
        }
    }

    protected void showIMESettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
        startActivity(intent);
    }

    private void clearInput() {
        input.setText("");
    }

    private void proceed() {
        // The result for the current position is reported before idx moves; on the last character
        // the counters are left alone because the activity ends.
        boolean gotItRight = isInputCorrect() && !helped;
        practice.gotResult(idx, gotItRight);
        if (isLastChar()) {
            ad.show();
            finish();
        }
        else {
            idx++;
            if (gotItRight) {
                correctCount++;
            }
            updateChallenge();
            clearInput();
        }
    }

    private void updateChallenge() {
        challenge = practice.getChars().get(idx);
        challengeText.setText("" + challenge.getCh());
        helped = false;

        updateChallengeColor();
        updateNextButton();
        updatePos();
    }

    private void updatePos() {
        pos.setText(MessageFormat.format(getString(R.string.pos), idx + 1,
                practice.getChars().size(), getCorrectRate()));
    }

    private int getCorrectRate() {
        // Rate over the characters already passed, rounded down: 3 right out of 4 gives 75. Before
        // the first answer it is 0, which avoids dividing by zero.
        return idx == 0 ? 0 : (correctCount * 100 / idx);
    }

    private void updateNextButton() {
        next.setText(getString(isLastChar() ? R.string.finish : R.string.next));
    }

    private boolean isLastChar() {
        // Uses >= so a one-character list is already on its last item at idx 0.
        return idx >= practice.getChars().size() - 1;
    }

    private void showAnswer() {
        helped = true;
        String code = challenge.getCode();
        // The answer appears in the form the user last typed; setting the text also runs
        // onInputChanged, which colours it.
        input.setText(getInputRadical() ? CJRadicals.convertLetterToRadical(code) : code);
    }

    private void showHint() {
        // A one-element array lets the callback record a value, since the anonymous class can only
        // capture final locals.
        final int[] badStartHolder = new int[] { -1 };
        match(input.getText(), new SpanReceiver() {
            @Override
            public void receive(boolean isGood, int start, int end, int targetStart) {
                // Extra letters past the end of the code have no shape to hint at.
                if (!isGood && badStartHolder[0] == -1 && start < challenge.getCode().length()) {
                    badStartHolder[0] = start;
                }
            }
        });
        // Every span before badStart matched, so this input index is also the code index to hint
        // at: with code "abc" and input "axc" it is 1, giving shape 1 and letter 'b'.
        int badStart = badStartHolder[0];
        // With no wrong letters but input shorter than the code, the next missing position is
        // hinted; code "abc" with input "ab" gives 2.
        if (badStart == -1 && input.getText().length() < challenge.getCode().length()) {
            badStart = input.length();
        }
        if (badStart != -1) {
            helped = true;
            String msg = MessageFormat.format(getString(R.string.hint_template),
                challenge.getShapes().charAt(badStart),
                getAnswerChar(challenge.getCode().charAt(badStart)));
            SpannableString styledMsg = new SpannableString(msg);
            styledMsg.setSpan(new CustomTypefaceSpan(font),
                getResources().getInteger(R.integer.hint_template_stroke_pos), 1, 0);
            Toast t = Toast.makeText(this, styledMsg, Toast.LENGTH_LONG);
            t.show();
        }
    }

    private char getAnswerChar(char letter) {
        return getInputRadical() ? CJRadicals.convertLetterToRadical(letter) : letter;
    }

    /**
     * match runs twice, first to build the shapes text and then to colour both strings; the shapes
     * text has one character per input character, so the same span offsets fit both.
     */
    private void onInputChanged(Editable ed) {
        updateChallengeColor();

        final StringBuilder shapesBuilder = new StringBuilder();
        final String correctShapes = challenge.getShapes();
        match(ed, new SpanReceiver() {
            @Override
            public void receive(boolean isGood, int start, int end, int targetStart) {
                if (isGood) {
                    // A matched run copies shapes from its code position targetStart for the run's
                    // length; an unmatched run shows one '?' per character.
                    shapesBuilder.append(correctShapes.substring(targetStart,
                        targetStart + (end - start)));
                }
                else {
                    for (int i = start; i < end; i++) {
                        shapesBuilder.append("?");
                    }
                }
            }
        });

        final SpannableString styledInput = new SpannableString(ed);
        final SpannableString styledShapes = new SpannableString(shapesBuilder.toString());

        match(ed, new SpanReceiver() {
            @Override
            public void receive(boolean isGood, int start, int end, int targetStart) {
                styledInput.setSpan(
                    new ForegroundColorSpan(isGood ? Color.GREEN : Color.RED),
                    start, end, 0);
                styledShapes.setSpan(
                    new ForegroundColorSpan(isGood ? Color.GREEN : Color.RED),
                    start, end, 0);
            }
        });

        // setTextKeepState keeps the cursor where it was; this replacement fires the text watcher
        // again, and the isHandlingInput flag ignores that call.
        input.setTextKeepState(styledInput);
        shapes.setText(styledShapes);
    }

    private void updateChallengeColor() {
        challengeText.setTextColor(isInputCorrect() ? Color.GREEN : Color.BLACK);
    }

    private boolean isInputCorrect() {
        String s = input.getText().toString();
        if (s == null) {
            s = "";
        }
        // Radicals are mapped to letters first, so input in either form can equal the letter code.
        s = CJRadicals.convertRadicalToLetter(s);
        return s.equals(challenge.getCode());
    }

    /**
     * Walks the input once and moves j along the code only when a character matches, so a wrong
     * character does not use up a code position. Each maximal run of matching or non-matching
     * characters goes to receiver as [start, end) plus targetStart, the code index where the run
     * begins, which is meaningful only for matching runs. For code "abc" and input "axbc" the runs
     * are good [0,1) at 0, bad [1,2), and good [2,4) at 1.
     */
    private void match(CharSequence input, SpanReceiver receiver) {
        boolean wasGood = true;
        int spanStart = 0;
        String code = challenge.getCode();
        int i = 0, j = 0;
        for (; i < input.length(); i++) {
            char inputC = input.charAt(i);
            char ch = CJRadicals.convertRadicalToLetter(inputC);
            // Written for every character, so the last one typed decides whether answers and hints
            // appear as radicals.
            setInputRadical(inputC != ch);
            boolean isGood = j < code.length() && ch == code.charAt(j);
            if (isGood) {
                j++;
            }
            if (isGood != wasGood) {
                 receiver.receive(wasGood, spanStart, i, j - (i - spanStart));
                 spanStart = i;
                 wasGood = isGood;
            }
        }
        // Flushes the last run; empty input yields one matching run from 0 to 0.
        receiver.receive(wasGood, spanStart, i, j - (i - spanStart));
    }

    private boolean getInputRadical() {
        // Defaults to false, meaning letter input, until match() has seen a character.
        return getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).getBoolean(INPUT_IN_RADICALS, false);
    }

    private void setInputRadical(boolean inputRadical) {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(INPUT_IN_RADICALS, inputRadical);
        edit.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
