// Stand-in for Audience Network's MediaView: an ImageView that registerViewForInteraction fills with solid colour.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class MediaView extends ImageView {
    public MediaView(Context context) {
        super(context);
    }
}
