/*
 * Single-method callback that hands a RequestCampaigns result to its implementer.
 */
package com.bridano.sdkandroid.general;

interface AsyncResponseFetchCampaigns {
    void processFinish(RequestCampaigns requestCampaigns);
}
