package com.briderix.camera.template.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.briderix.camera.template.EditorActivity;
import com.briderix.camera.template.R;

/**
 * Asks whether to leave the editor without saving. Yes sets EditorActivity.DIALOG_RESULT to 1, no
 * sets it to 0, and both dismiss the dialog.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist only after setContentView, so the listeners are attached after it.
        setContentView(R.layout.custom_dialog);
        findViewById(R.id.dialog_yes).setOnClickListener(this);
        findViewById(R.id.dialog_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The answer is only stored in a static field; nothing here acts on it. Any clicked view
        // but dialog_yes counts as no.
        EditorActivity.DIALOG_RESULT = v.getId() == R.id.dialog_yes ? 1 : 0;
        dismiss();
    }
}
