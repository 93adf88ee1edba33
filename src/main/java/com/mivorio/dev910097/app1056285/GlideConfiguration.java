package com.mivorio.dev910097.app1056285;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	@Override
	/**
	 * This is intended to default the loading of bitmaps to 32 bits.
	 */
	public final void applyOptions(Context context, GlideBuilder builder) {
		// PREFER_ARGB_8888 requests 32-bit bitmaps, four bytes per pixel.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
