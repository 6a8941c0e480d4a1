/*
 * Adds image lookup by kind to Decorator, along with shared alpha levels and the factors used for
 * parallax and fade effects.
 */
package com.linecorp.linemusic.android.contents.view.decorator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public interface ImageDecorator extends Decorator {
	int 	OPACITY_TRANSPARENT = 0;
	/**
	 * An alpha of 230 out of 255 gives about 90% opacity.
	 */
	int 	OPACITY_SEMI_TRANSPARENT = 230;	// 90%
	int		OPACITY_NORMAL = 255;

    float   PARALLAX_TEXT_FACTOR = 0.1F;
    float   PARALLAX_IMAGE_FACTOR = 0.6F;

    float   FADE_TEXT_FACTOR = 0.3F;
    float   FADE_IMAGE_FACTOR = 0.15F;
    int 	FADE_EFFECT_TRIGGER = 15;

    @Deprecated
	enum ImageType {
		BACKGROUND,
		THUMBNAIL,
	}

    /**
     * Returns null when the decorator has no image of the requested kind.
     */
    @Nullable
    ImageView getImageView(@NonNull ImageType imageType);
}
