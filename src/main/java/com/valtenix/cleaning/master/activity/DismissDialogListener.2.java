package com.valtenix.cleaning.master.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Shared stateless listener that only closes the dialog.
 */
final class DismissDialogListener implements c.b {
    public static final DismissDialogListener cancelListener = new DismissDialogListener();

    @Override
    public final void a(b dialog, int which) {
        dialog.dismiss();
    }
}
