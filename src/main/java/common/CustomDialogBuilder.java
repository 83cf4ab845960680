/*
 * Builds a dialog from the dialog_custom layout in steps. init creates the Dialog and inflates the
 * view, prepare installs the view as content, the setters fill views inside it, and show displays
 * it. The text and button setters need only init, since they work on the inflated view, while
 * setCancelable and setCanceledOnTouchOutside act on the Dialog itself. Each init makes a fresh
 * dialog and view and drops any earlier ones.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixleto.telescope.R;

/**
 * A plain dialog with a title, a message and one button (a second one for PrivacyDialogBuilder).
 * A button click runs its listener and closes the dialog.
 */
public class CustomDialogBuilder {
    private final Context context;
    private Dialog dialog;
    private View view;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    public CustomDialogBuilder init() {
        dialog = new Dialog(context);
        // Removes the platform title bar, leaving the layout's own dialog_title view. It has to
        // come before setContentView in prepare.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, because the dialog's window becomes its parent once prepare
        // sets it as content.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        return this;
    }

    public CustomDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CustomDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomDialogBuilder prepare() {
        dialog.setContentView(view);
        return this;
    }

    public CustomDialogBuilder setTitle(String title) {
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        return this;
    }

    public CustomDialogBuilder setMessage(String message) {
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        return this;
    }

    public CustomDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        setButton(R.id.dialog_positive, text, listener);
        return this;
    }

    /**
     * The negative button stays hidden unless this is called.
     */
    public CustomDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        setButton(R.id.dialog_negative, text, listener);
        return this;
    }

    public CustomDialogBuilder show() {
        dialog.show();
        return this;
    }

    private void setButton(int id, String text, final View.OnClickListener listener) {
        Button button = (Button) view.findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so whatever the listener opens next
                // is not left behind this dialog.
                dialog.dismiss();
                // The listener receives the clicked button as its view and must not be null, since
                // it is called without a check.
                listener.onClick(v);
            }
        });
    }
}
