package com.bridano.sdkandroid.general;

import java.io.Serializable;

/**
 * A custom action of a campaign (its "customActivities" entries): a title and the link it opens.
 * Gson fills the fields from the campaign data.
 */
class CustomLink implements Serializable {
    private String title;
    private String url;
}
