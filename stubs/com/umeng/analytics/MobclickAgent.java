// Stand-in for the analytics SDK's agent (not served): records and sends nothing.
package com.umeng.analytics;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public enum PageMode { AUTO, MANUAL }

    /** Nothing to collect: the stand-in records nothing. */
    public static void setPageCollectionMode(PageMode mode) {
    }
}
