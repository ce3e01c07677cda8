/*
 * Checked exception that carries only a detail message, passed straight to Exception.
 */
package com.bridano.sdkandroid.general;

/**
 * BadStatusCodeException() : handle http error
 */
class BadStatusCodeException extends Exception {
    public BadStatusCodeException(String detailMessage) {
        super(detailMessage);
    }
}
