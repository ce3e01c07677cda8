package com.bridano.sdkandroid.general;

/**
 * Answer of the start view request: the view and network codes the server gave to this view.
 */
class RequestStartView {
    private int code;
    private String error;
    private String viewCode;
    private String networkCode;

    public void setCode(int code) {
        this.code = code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getViewCode() {
        return viewCode;
    }

    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    public String getNetworkCode() {
        return networkCode;
    }

    public void setNetworkCode(String networkCode) {
        this.networkCode = networkCode;
    }
}
