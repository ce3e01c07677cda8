/*
 * Single-method callback with no arguments that implementers run through videoComplete.
 */
package com.bridano.sdkandroid.general;

interface AsyncResponseComplete {
    void videoComplete();
}
