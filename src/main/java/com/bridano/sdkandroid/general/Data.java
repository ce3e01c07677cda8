package com.bridano.sdkandroid.general;

/**
 * Wraps an array of Campaign objects, read through a getter with no setter.
 */
class Data {
    private Campaign[] entities;

    public Campaign[] getEntities() {
        return entities;
    }
}
