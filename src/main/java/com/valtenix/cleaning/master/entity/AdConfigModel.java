package com.valtenix.cleaning.master.entity;

import java.util.Map;

/**
 * Answer of the config server's queryConfigByKey, filled by Gson.
 */
public class AdConfigModel {
    private int code;
    private String msg;
    /** Values of the requested key, by name; null when the key is unknown. */
    private Map<String, String> obj;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }
}
