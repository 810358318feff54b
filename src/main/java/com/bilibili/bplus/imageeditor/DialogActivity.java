package com.bilibili.bplus.imageeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

/**
 * The text panel's input: the selected text box's text ("show_predefined_str") in an input field;
 * done returns the text with result 1, back returns nothing.
 */
public class DialogActivity extends AppCompatActivity {
    static final String EXTRA_TEXT = "show_predefined_str";
    static final int RESULT_TEXT = 1;

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_text_input_dialog);
        input = findViewById(R.id.image_edit_text_input);
        CharSequence text = getIntent().getCharSequenceExtra(EXTRA_TEXT);
        if (text != null) {
            input.setText(text);
            input.setSelection(text.length());
        }
        findViewById(R.id.image_edit_text_input_done).setOnClickListener(v -> {
            setResult(RESULT_TEXT, new Intent().putExtra(EXTRA_TEXT, input.getText().toString()));
            finish();
        });
    }
}
