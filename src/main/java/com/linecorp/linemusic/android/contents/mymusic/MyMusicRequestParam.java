/*
 * Supplies the request parameters for the My Music screen's API call.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.top.TopMyMusicResponse;

/**
 * 마이 뮤직 API 요청 param.
 */
class MyMusicRequestParam extends AbstractModelViewController<TopMyMusicResponse>.DefaultRequestParam {
    MyMusicRequestParam(MyMusicModelViewController owner) {
        owner.super();
    }

    @Override
    public ApiRaw getApiParam(boolean withCache) {
        // The same endpoint is used whether or not withCache is set.
        return ApiRaw.GET_TOP_MY_MUSIC;
    }
}
