/*
 * Banner sizes a slot may be asked for, independent of any ad network.
 */
package com.oblenia.audience.common;

public enum BannerSize {
    BANNER_HEIGHT_NORMAL,

    BANNER_HEIGHT_LARGE,

    MEDIUM_RECTANGLE;
}
