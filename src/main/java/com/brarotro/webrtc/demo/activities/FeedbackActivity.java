/*
 * Collects written feedback, optionally with a dump of the device log, and sends it as a LogEvent
 * through a LogService, using the token saved at login as a bearer credential. onCreate sets the
 * layout, lets ButterKnife bind the views and the submit click, and creates the log service, so
 * all of these exist before a submit can happen. Touching the surrounding layout clears focus from
 * the text field, and losing focus hides the keyboard.
 */
package com.brarotro.webrtc.demo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.SnackbarHelper;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.service.DefaultLogResponseHandler;
import com.brarotro.webrtc.demo.service.LogEvent;
import com.brarotro.webrtc.demo.service.LogRequest;
import com.brarotro.webrtc.demo.service.LogService;
import com.brarotro.webrtc.demo.service.LogServiceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends AppCompatActivity {
    @BindView(R.id.debug_logs)
    Switch debugLogsSwitch;
    @BindView(R.id.feedback_text)
    EditText feedbackText;
    /**
     * Created once in onCreate from the application context and used by every submit.
     */
    private LogService logService;

    private String readLogcat() {
        try {
            // "logcat -d" writes out the current log buffer and then exits, so the read loop ends
            // when the stream reaches its end.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            String separator = System.getProperty("line.separator");
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is joined back together with the platform line separator.
                log.append(line);
                log.append(separator);
            }
            // The dump is read whole, so the reader and the process are done with.
            bufferedReader.close();
            process.destroy();
            return log.toString();
        } catch(IOException e) {
            // If reading fails, the exception message is sent in place of the logs and the
            // feedback still goes out.
            return e.getMessage();
        }
    }

    private String getSavedToken() {
        // Same preferences file that LoginActivity writes the token to; returns an empty string
        // when no token has been saved.
        SharedPreferences sp = this.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        // Binding has to come after setContentView so the views exist; it fills feedbackText and
        // debugLogsSwitch, which the listeners set up below depend on.
        ButterKnife.bind(this);
        this.logService = LogServiceFactory.create(getApplicationContext());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setupTouchListener();
        setupFocusListener();
    }

    @OnClick(R.id.feedback_button)
    void submitFeedback() {
        hideKeyboard();

        String feedback = feedbackText.getText().toString();
        // The map always holds "feedback" and holds "logs" only when the switch is on.
        Map<String, Object> context = new HashMap<>();
        context.put("feedback", feedback);
        if (debugLogsSwitch.isChecked()) {
            context.put("logs", readLogcat());
        }

        LogEvent event = new LogEvent("android-feedback", "call-id", context);
        LogRequest logRequest = new LogRequest(event);

        // enqueue sends the request in the background; the success message and the cleared field
        // follow at once, without waiting for DefaultLogResponseHandler to get the response.
        this.logService.submitLogs(logRequest, "Bearer " + this.getSavedToken())
                .enqueue(new DefaultLogResponseHandler());

        SnackbarHelper.showSuccess(feedbackText, "Thank you for your feedback.");
        feedbackText.setText("");
    }

    private void hideKeyboard() {
        ((InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                feedbackText.getWindowToken(), 0
        );
    }

    /**
     * Only losing focus hides the keyboard; gaining focus leaves it alone.
     */
    private void onFeedbackFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            hideKeyboard();
        }
    }

    private boolean onLayoutTouch(View feedbackLayout, View v, MotionEvent event) {
        // Clearing focus fires onFeedbackFocusChanged, which hides the keyboard; this runs on
        // every touch event the layout gets, not only on a tap.
        feedbackText.clearFocus();
        return feedbackLayout.performClick();
    }

    private void setupFocusListener() {
        this.feedbackText.setOnFocusChangeListener(this::onFeedbackFocusChanged);
    }

    private void setupTouchListener() {
        View feedbackLayout = findViewById(R.id.feedback_layout);
        // The listener is attached only when the layout contains the feedback_layout view.
        if (feedbackLayout != null) {
            feedbackLayout.setOnTouchListener((v, event) -> onLayoutTouch(feedbackLayout, v, event));
        }
    }
}
