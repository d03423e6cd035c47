package com.valtenix.cleaning.master.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Holds no state, so one shared instance serves every cancel button; it only dismisses the dialog.
 */
final class DismissDialogListener implements c.b {
   public static final DismissDialogListener instance = new DismissDialogListener();

   @Override
   public final void a(b dialog, int index) {
      dialog.dismiss();
   }
}
