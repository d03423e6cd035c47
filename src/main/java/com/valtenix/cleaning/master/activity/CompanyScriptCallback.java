/*
 * Holds one shared ValueCallback whose handler does nothing. The privacy screen passes it when it
 * runs its company-name script.
 */
package com.valtenix.cleaning.master.activity;

import android.webkit.ValueCallback;

// Ignores the result of the injected script.
final class CompanyScriptCallback<T> implements ValueCallback<String> {
    public static final CompanyScriptCallback INSTANCE = new CompanyScriptCallback();

    CompanyScriptCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
    }
}
