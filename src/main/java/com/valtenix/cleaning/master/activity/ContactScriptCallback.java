/*
 * Holds one shared ValueCallback whose handler does nothing. The privacy screen passes it when it
 * runs its contact script.
 */
package com.valtenix.cleaning.master.activity;

import android.webkit.ValueCallback;

// Ignores the result of the injected script.
final class ContactScriptCallback<T> implements ValueCallback<String> {
    public static final ContactScriptCallback INSTANCE = new ContactScriptCallback();

    ContactScriptCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
    }
}
