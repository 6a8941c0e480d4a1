/*
 * Handles the My Music API result for its owning controller, writing straight into that
 * controller's state; owner.super() binds this subclass of an inner class to that controller
 * instance.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.top.TopMyMusic;
import com.linecorp.linemusic.android.model.top.TopMyMusicResponse;

/**
 * 마이 뮤직 API 요청 callback.
 */
class MyMusicRequestCallback extends AbstractModelViewController<TopMyMusicResponse>.DefaultRequestCallback {
    final MyMusicModelViewController owner;

    MyMusicRequestCallback(MyMusicModelViewController owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onSuccessApi(boolean withCache, BaseModel baseModel) {
        handleSuccess(withCache, (TopMyMusicResponse) baseModel);
    }

    public void handleSuccess(boolean withCache, TopMyMusicResponse response) {
        super.onSuccessApi(withCache, response);

        // Set before the notify below so the banner reads ticket state from this response instead
        // of from UserManager.
        owner.apiLoaded = true;

        // 응답이 success일 경우에만 최초 network 통신후 ui 갱신을 하기위해 boolean flag값을 둔다.
        owner.updateListData(true);
        owner.notifyAdapterDataSetChanged();

        owner.updateToolbarImage();
        owner.updateUserTicketInfo();
    }

    @Override
    public void onFailApi(boolean withCache, @NonNull Exception e) {
        super.onFailApi(withCache, e);
        // Even on failure the cached list is reattached, so cached offline items stay in the list.
        owner.updateListData(true);

        TopMyMusic topMyMusic = ModelHelper.getResult(owner.mDataHolder);
        if (topMyMusic == null) {
            // DataHolder에 TopMyMusic이 존재하지 않으면 새로 만들어 넣어준다.
            topMyMusic = new TopMyMusic();

            TopMyMusicResponse response = new TopMyMusicResponse();
            response.result = topMyMusic;
            owner.mDataHolder.set(response);
        }

        // An empty MoreList replaces a missing listened list, so code reading it finds an empty
        // list instead of null.
        if (topMyMusic.listenedTrackList == null) {
            topMyMusic.listenedTrackList = new MoreList();
        }
        owner.notifyAdapterDataSetChanged();
    }
}
