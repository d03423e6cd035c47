/*
 * Holds one shared ValueCallback whose handler does nothing. The privacy screen passes it when it
 * runs its app-name script.
 */
package com.valtenix.cleaning.master.activity;

import android.webkit.ValueCallback;

// Ignores the result of the injected script.
final class AppNameScriptCallback<T> implements ValueCallback<String> {
    public static final AppNameScriptCallback INSTANCE = new AppNameScriptCallback();

    AppNameScriptCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
    }
}
