/*
 * Concrete playback service, tracked separately from the partner one, that accepts every intent.
 */
package com.linecorp.linemusic.android.playback.service;

import android.content.Intent;

public class PlaybackService extends AbstractPlaybackService {
    
    @Override
    protected boolean isValid(Intent intent) {
        return true;
    }
    
}
