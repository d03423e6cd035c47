package com.valtenix.cleaning.master.entity;

/**
 * Server and analytics settings.
 */
public class ApiConfig {
    public static final String UmengId = "5f8a1c2b3d4e5f6a7b8c9d0e";

    /**
     * Base URL of the config server: the system property "api.base.url", by default the local
     * config server stand-in.
     */
    public static String getBaseUrl() {
        return System.getProperty("api.base.url", "http://127.0.0.1:8585/");
    }
}
