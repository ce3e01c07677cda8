package com.bridano.sdkandroid.general;

/**
 * Names of the mobile network types, indexed by the TelephonyManager.NETWORK_TYPE_* values.
 */
class Constants {
    public static final String[] NETWORK_TYPE = {
            "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA",
            "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"
    };
}
