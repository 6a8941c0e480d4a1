/*
 * Contract for items that report whether they can play and whether remaining time should be
 * decremented.
 */
package com.linecorp.linemusic.android.model;

public interface Playable {
    boolean canPlay();

    boolean shouldDecrementRemainTime();
}
