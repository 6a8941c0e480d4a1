package com.linecorp.linemusic.android.library;

public final class R {
    private R() {}
}
