/*
 * Runs a small state machine over one PIN field, one answer field and a question spinner: show
 * switches the state and resets the fields, and onOk acts on the current state. Three flags read
 * at start pick the path. setup goes new PIN, confirm, then question; change goes old PIN, new
 * PIN, confirm; newQuestion goes PIN, then question. The PIN, question number and answer live in
 * SettingPreferences, and each path ends in DataHideActivity or finish.
 */
package com.welbevex.videosaver.hdvideodownloader.DataActivityMain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welbevex.videosaver.hdvideodownloader.DataHideMAinn.SettingPreferences;
import com.welbevex.videosaver.hdvideodownloader.R;

/**
 * One screen for the PIN: set it up (PIN twice, then a security question), unlock the hidden
 * videos, change the PIN ("MyPrefsFile"/"changepass" or extra "ChangePasscode"), change the
 * question (extra "FromNewSetting") and reset a forgotten PIN through the question.
 */
public class PasscodeActivity extends AppCompatActivity {
    /**
     * ENTER checks the stored PIN, NEW_PIN and CONFIRM take a new PIN twice, QUESTION saves a
     * question and answer, and FORGOT checks the answer before allowing a new PIN.
     */
    static final int ENTER = 0, NEW_PIN = 1, CONFIRM = 2, QUESTION = 3, FORGOT = 4;

    TextView title;
    EditText pinEdit, answerEdit;
    Spinner questionSpinner;
    Button forgotButton;
    int state;
    /**
     * Holds the first entry between NEW_PIN and CONFIRM; it is only saved once the second entry
     * matches.
     */
    String newPin;
    boolean setup, change, newQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        title = findViewById(R.id.passcode_title);
        pinEdit = findViewById(R.id.passcode_pin);
        answerEdit = findViewById(R.id.passcode_answer);
        questionSpinner = findViewById(R.id.passcode_question);
        forgotButton = findViewById(R.id.passcode_forgot);

        // Set up until the question is answered too, so a setup left halfway starts again.
        setup = !getSharedPreferences("checkbox", Context.MODE_PRIVATE).getBoolean("isLogin", false);
        // Either the stored flag or the intent extra turns on change mode. The stored flag is
        // cleared only after a new PIN is saved in change mode.
        change = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("changepass", false)
                || getIntent().getBooleanExtra("ChangePasscode", false);
        newQuestion = getIntent().getBooleanExtra("FromNewSetting", false);
        // setup takes priority: until setup is complete the screen never asks for an existing PIN,
        // whatever the other flags say.
        show(setup ? NEW_PIN : ENTER);

        findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(FORGOT);
            }
        });
    }

    void show(int newState) {
        state = newState;
        pinEdit.setText("");
        answerEdit.setText("");
        // QUESTION and FORGOT show the answer field instead of the PIN field. The spinner appears
        // only when choosing a question, and the forgot button only on ENTER.
        boolean asksAnswer = state == QUESTION || state == FORGOT;
        pinEdit.setVisibility(asksAnswer ? View.GONE : View.VISIBLE);
        answerEdit.setVisibility(asksAnswer ? View.VISIBLE : View.GONE);
        questionSpinner.setVisibility(state == QUESTION ? View.VISIBLE : View.GONE);
        forgotButton.setVisibility(state == ENTER ? View.VISIBLE : View.GONE);
        if (state == ENTER) {
            title.setText(change ? R.string.passcode_enter_old : R.string.passcode_enter);
        } else if (state == NEW_PIN) {
            title.setText(R.string.passcode_set_new);
        } else if (state == CONFIRM) {
            title.setText(R.string.passcode_confirm);
        } else if (state == QUESTION) {
            title.setText(R.string.passcode_choose_question);
        } else {
            // FORGOT shows the saved question as the title, indexing passcode_questions with the
            // stored number, so that number must be a valid index into the array.
            title.setText(getResources().getStringArray(R.array.passcode_questions)[SettingPreferences.getsecurityquestionNumber(this)]);
        }
    }

    void onOk() {
        String pin = pinEdit.getText().toString();
        // Answers are trimmed here and saved trimmed, then compared ignoring case, so " Blue "
        // matches a stored "blue".
        String answer = answerEdit.getText().toString().trim();
        if (state == QUESTION || state == FORGOT) {
            if (answer.isEmpty()) {
                toast(R.string.passcode_empty_answer);
            } else if (state == FORGOT) {
                if (answer.equalsIgnoreCase(SettingPreferences.getsecurityanswer(this))) {
                    show(NEW_PIN);
                } else {
                    toast(R.string.passcode_wrong_answer);
                }
            } else {
                SettingPreferences.savesecurityquestionNumber(this, questionSpinner.getSelectedItemPosition());
                SettingPreferences.savesecurityanswer(this, answer);
                if (setup) {
                    getSharedPreferences("checkbox", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
                    openHidden();
                } else {
                    toast(R.string.passcode_question_saved);
                    finish();
                }
            }
        } else if (pin.length() != 4) {
            // Reached in ENTER, NEW_PIN and CONFIRM whenever the PIN is not exactly four
            // characters. "123" or "12345" only shows this toast, and the state stays the same.
            toast(R.string.passcode_need_four);
        } else if (state == ENTER) {
            if (!pin.equals(SettingPreferences.getpasscode(this))) {
                toast(R.string.passcode_wrong);
            } else if (change) {
                // change is tested before newQuestion, so with both flags set the PIN change runs
                // and the question step is never reached.
                show(NEW_PIN);
            } else if (newQuestion) {
                show(QUESTION);
            } else {
                openHidden();
            }
        } else if (state == NEW_PIN) {
            newPin = pin;
            show(CONFIRM);
        } else if (!pin.equals(newPin)) {
            // A mismatch goes back to NEW_PIN, so both entries must be typed again.
            toast(R.string.passcode_mismatch);
            show(NEW_PIN);
        } else {
            // Saved before the branches below, so during setup the new PIN is already stored even
            // if the question step is never finished.
            SettingPreferences.savepasscode(this, pin);
            if (setup) {
                show(QUESTION);
            } else if (change) {
                // Clearing the stored flag makes the next opening a plain unlock rather than
                // another change.
                getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("changepass", false).commit();
                toast(R.string.passcode_changed);
                finish();
            } else if (newQuestion) {
                show(QUESTION);
            } else {
                // A PIN reset through the security question goes on to the hidden videos.
                openHidden();
            }
        }
    }

    void openHidden() {
        // finish removes this screen from the stack, so Back from the hidden list does not return
        // to PIN entry.
        startActivity(new Intent(this, DataHideActivity.class));
        finish();
    }

    void toast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
