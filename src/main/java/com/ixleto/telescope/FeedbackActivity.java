/*
 * Shows a text box with a back button and a send button. Send trims the text, refuses it with a
 * toast when nothing is left, and otherwise offers it through a system share chooser with a fixed
 * subject.
 */
package com.ixleto.telescope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Feedback form. The text is handed to the user's mail or share app; nothing is sent from here.
 */
public class FeedbackActivity extends Activity {
    private EditText feedbackText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        feedbackText = (EditText) findViewById(R.id.feedback_text);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces or line breaks counts as empty.
                String text = feedbackText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
                send.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser lets the user pick the receiving app each time and leaves this
                // activity running behind it, so the typed text is still there afterwards.
                startActivity(Intent.createChooser(send, getString(R.string.feedback_send)));
            }
        });
    }
}
