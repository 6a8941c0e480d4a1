/*
 * Concrete playback service that accepts every intent; internal stop and clear requests are sent
 * to it.
 */
package com.linecorp.linemusic.android.playback.service;

import android.content.Intent;

public class PartnerPlaybackService extends AbstractPlaybackService {
    
    @Override
    protected boolean isValid(Intent intent) {
        return true;
    }
    
}
