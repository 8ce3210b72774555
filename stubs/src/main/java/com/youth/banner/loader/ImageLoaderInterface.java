// Stand-in for com.youth.banner.loader.ImageLoaderInterface (Banner library, not served): makes and fills the view of a slide.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
