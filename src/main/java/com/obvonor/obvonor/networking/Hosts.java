/*
 * Enumerates the API hosts the app can target; DebugActivityTest shows the chosen constant's name
 * being stored in preferences.
 */
package com.obvonor.obvonor.networking;

/**
 * API hosts. getUrl is a bare host name (no scheme, no port); toString is what
 * MyApplication persists.
 */
public enum Hosts {
    OBVONOR_API_PROD("api.obvonor.example"),
    OBVONOR_API_STAGE("api-stage.obvonor.example"),
    API_HB("hb.obvonor.example");

    private final String _url;

    Hosts(String url) {
        _url = url;
    }

    public String getUrl() {
        return _url;
    }
}
