/*
 * Lists the events the SDK reports to its host, two of them with string values keyed by
 * BridaNo.VCData.
 */
package com.bridano.sdkandroid.interfaces;

import android.support.v4.util.SimpleArrayMap;

import com.bridano.sdkandroid.general.BridaNo;

public interface BridaNoCallBack {

    void bridaNoCampaignsUpdate();

    void bridaNoDidValidateView(SimpleArrayMap<BridaNo.VCData, String> map);

    void bridaNoViewDidDisappearWithViewInformation(SimpleArrayMap<BridaNo.VCData, String> viewInformation);

    void bridaNoViewWillAppear();

}
