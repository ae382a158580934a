// Stand-in for Audience Network's NativeAdBase: the base type and its component tags (the stand-in keeps no tags).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public abstract class NativeAdBase extends PlaceholderAd {
    NativeAdBase(Context context, String placementId) {
        super(context, placementId);
    }

    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {
        }
    }
}
