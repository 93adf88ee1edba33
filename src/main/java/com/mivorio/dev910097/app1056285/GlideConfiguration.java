package com.mivorio.dev910097.app1056285;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
	@Override
	/**
	 * This is intended to default the loading of bitmaps to 32 bits.
	 */
	public final void a(f_2 builder) {
		// PREFER_ARGB_8888 requests 32-bit bitmaps, four bytes per pixel.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
