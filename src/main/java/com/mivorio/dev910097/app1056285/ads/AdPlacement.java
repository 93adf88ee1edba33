/*
 * Names the ad slots on a screen.
 */
package com.mivorio.dev910097.app1056285.ads;

/** Where on a screen an ad is shown. */
public enum AdPlacement {
    /**
     * name() gives "CONTENT", the string AdManager passes to createBanner.
     */
    CONTENT
}
