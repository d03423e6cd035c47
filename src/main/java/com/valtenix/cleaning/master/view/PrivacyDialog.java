/*
 * Shows a one-time consent dialog. A boolean in the private "privacy" preferences records
 * agreement, and once it is true showPrivacy returns false without showing anything. Otherwise the
 * dialog can't be closed by back or by an outside touch, so one of its two actions must be tapped.
 * Only agreeing stores the flag, so declining leaves the dialog to appear again on the next call.
 */
package com.valtenix.cleaning.master.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * The consent dialog shown on first start, until the user agrees.
 */
public class PrivacyDialog {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Shows the dialog unless the user agreed before. Returns whether it is showing; the answer
     * comes through listener.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage("欢迎使用！在使用前，请仔细阅读《用户协议》和《隐私政策》。"
                        + "我们需要访问您的存储，用于查找和清理照片、视频与大文件；您的文件不会上传。"
                        + "点击“同意”即表示您已阅读并同意上述协议。")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addAction("不同意", (dialog, index) -> {
                    dialog.dismiss();
                    listener.onNegtiveClick();
                })
                .addAction("同意", (dialog, index) -> {
                    dialog.dismiss();
                    // The flag is saved before the listener runs, so a listener that calls
                    // showPrivacy again gets false; apply writes to disk in the background.
                    prefs.edit().putBoolean(KEY_AGREED, true).apply();
                    listener.onPositiveClick();
                })
                .show();
        return true;
    }
}
