package com.bridano.sdkandroid.general;

/**
 * Answer of the init request. The settings are attached only when the body's code is 200.
 */
class RequestInit {
    private int code;
    private String error;
    private SettingsApp settingsApp;

    public void setCode(int code) {
        this.code = code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public SettingsApp getSettingsApp() {
        return settingsApp;
    }

    public void setSettingsApp(SettingsApp settingsApp) {
        this.settingsApp = settingsApp;
    }
}
