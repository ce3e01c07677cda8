/*
 * Single-method callback that hands one Campaign to its implementer.
 */
package com.bridano.sdkandroid.general;

interface AsyncResponseStart{
    void processFinish(Campaign campaigns);
}
