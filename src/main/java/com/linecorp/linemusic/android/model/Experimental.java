package com.linecorp.linemusic.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a public API as experimental and subject to change.
 * It only informs the developer; it does not restrict usage.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Experimental {
}
