package com.mivorio.dev230101.app324934;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Makes Glide prefer ARGB_8888 decoding, four bytes per pixel.
 */
public class GlideConfiguration implements a {

    @Override
    public void a(f_2 builder) {
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
