/*
 * Stand-in for the share SDK's image media (its obfuscated name kept as the app uses it): an
 * image by URL or path.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class f {

    private final String image;

    public f(Context context, String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return image;
    }
}
