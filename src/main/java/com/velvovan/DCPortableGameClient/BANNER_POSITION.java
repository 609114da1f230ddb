package com.velvovan.DCPortableGameClient;

/** The screen edge a banner ad is anchored to, centred horizontally. */
public enum BANNER_POSITION {
    /**
     * Only these two values exist, so a banner has no side or free placement.
     */
    TOP,
    BOTTOM
}
