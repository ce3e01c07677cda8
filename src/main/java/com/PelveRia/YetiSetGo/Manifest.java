/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.PelveRia.YetiSetGo;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.PelveRia.Library.Notifications.permission.C2D_MESSAGE"; 
    } 
}
