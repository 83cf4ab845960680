/*
 * Wraps a CustomDialogBuilder and forwards each call to it, returning itself so calls can be
 * chained.
 */
package com.ixleto.telescope;

import android.content.Context;
import android.view.View;

import common.CustomDialogBuilder;

/**
 * The splash's privacy dialog: a CustomDialogBuilder dialog with a second (negative) button.
 */
public class PrivacyDialogBuilder {
    private final CustomDialogBuilder dialog;

    public PrivacyDialogBuilder(Context context) {
        dialog = new CustomDialogBuilder(context);
    }

    /**
     * Must run before any setter. init creates the dialog and inflates its view, and prepare sets
     * that view as the content; setters called earlier would find both still null.
     */
    public PrivacyDialogBuilder builder() {
        dialog.init().prepare();
        return this;
    }

    public PrivacyDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public PrivacyDialogBuilder setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public PrivacyDialogBuilder setMsg(String msg) {
        dialog.setMessage(msg);
        return this;
    }

    public PrivacyDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        dialog.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Calling this is what makes the second button appear on the privacy dialog.
     */
    public PrivacyDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        dialog.setNegativeButton(text, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
