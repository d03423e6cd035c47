/*
 * A single reusable dialog action that only closes the dialog it was pressed in; one shared
 * instance is enough because it holds no state.
 */
package com.valtenix.cleaning.master.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissDialogListener implements QMUIDialogAction.ActionListener {
   public static final DismissDialogListener instance = new DismissDialogListener();

   @Override
   public final void onClick(QMUIDialog dialog, int index) {
      dialog.dismiss();
   }
}
