/*
 * Single-method callback that hands a RequestInit result to its implementer.
 */
package com.bridano.sdkandroid.general;

interface AsyncResponseInit {
    void processFinish(RequestInit requestInit);
}
