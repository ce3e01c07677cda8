/*
 * Holds the user profile data: gender as its own enum, plus birth year, app user id and app name
 * as strings. Gender defaults to UNDEFINED and the strings to empty text.
 */
package com.bridano.sdkandroid.general;

class UserInfos {
    public enum genderType{
        MALE,
        FEMALE,
        UNDEFINED
    }
    private genderType gender = genderType.UNDEFINED;
    private String birthYear = "";
    private String userAppId = "";
    private String appName = "";

    public genderType getGender() {
        return gender;
    }

    /**
     * Expects the names of BridaNo.VCUserGender, and any other text maps to UNDEFINED. inValue
     * must not be null, because a switch on a null String throws.
     */
    public void setGender(String inValue) {
        switch (inValue){
            case "VC_USER_GENDER_MALE":
                gender = genderType.MALE;
                break;
            case "VC_USER_GENDER_FEMALE":
                gender = genderType.FEMALE;
                break;
            case "VC_USER_GENDER_UNDEFINED":
            default:
                gender = genderType.UNDEFINED;
                break;
        }
    }

    public String getBirthYear() {
        return birthYear;
    }

    /**
     * Stored as given, null included, with no format check.
     */
    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getUserAppId() {
        return userAppId;
    }

    public void setUserAppId(String userAppId) {
        this.userAppId = userAppId;
    }

    /**
     * SettingsApp and Tracker pass this value as the last argument of their error analytics calls.
     */
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
