/*
 * Lists the personalized recommended playlists from ApiRaw.GET_RECOMMEND_PERSONAL by the same path
 * as the official list. dispatchApiAtSuccess forwards to applyResponse, which passes the response
 * to the superclass and sets view type 1 on its playlists. The data holder then reads the result
 * back from mDataHolder for the single PlaylistAdapterItem. A playlist tap logs an event that also
 * carries the playlist's type name, then opens the playlist end screen, and the back button and
 * empty view share the same click controller.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractListModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

public class RecommendPersonalController extends AbstractListModelViewController {
    /**
     * Looks up the result in mDataHolder each time it is asked. A null result and a result of size
     * 0 both yield null.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder =
            new SimpleAdapterDataHolder<Playlist>() {
                @Nullable
                @Override
                public List<Playlist> getDisplayList() {
                    MoreList result = (MoreList) ModelHelper.getResult(mDataHolder);
                    if (result == null || result.size() == 0) {
                        return null;
                    }

                    return result.getItemList();
                }
            };

    private final BasicClickEventController<Playlist> clickController =
            new BasicClickEventController.SimpleBasicClickEventController() {

                @Override
                public void onOtherwiseClick(View view, int code, int pos, BaseModel item, boolean wasScheduling) {
                    // Casts the clicked model to Playlist before handling it; a null model stays
                    // null and is dropped below.
                    handlePlaylistClick(view, code, pos, (Playlist) item, wasScheduling);
                }

                protected void handlePlaylistClick(View view, int code, int pos, Playlist item, boolean wasScheduling) {
                    // Base click handling runs before the null and scheduling checks, so it sees
                    // every click.
                    super.onOtherwiseClick(view, code, pos, item, wasScheduling);

                    if (null == item || wasScheduling) {
                        return;
                    }

                    // Unlike the official list, this event sends the playlist's type name as an
                    // extra value, so getType() must return a value here.
                    AnalysisManager.event("v3_Home_RecommendEnd_OnlyForYouEnd", "v3_SelectPlaylist", item.getType().name(), item);
                    // The screen name is chosen from the playlist and handed to the end screen.
                    AnalysisManager.ScreenName screenName = PlaylistHelper.getRecommendScreenName(item);
                    PlaylistEndFragment.startFragment(RecommendPersonalController.this.getActivity(), item, screenName);
                }
            };

    @Override
    public void dispatchApiAtSuccess(boolean wasPaused, @Nullable Response response) {
        // Expects the response for this API to be a MorePlaylistResponse or null.
        applyResponse(wasPaused, (MorePlaylistResponse) response);
    }

    @NonNull
    @Override
    public ApiRaw getApiRaw() {
        return ApiRaw.GET_RECOMMEND_PERSONAL;
    }

    public void applyResponse(
            boolean wasPaused,
            @Nullable MorePlaylistResponse response) {
        // Because the superclass is called before the null check, it sees every response. View
        // type 1 is then applied only when a result exists.
        super.dispatchApiAtSuccess(wasPaused, response);

        if (response == null || response.result == null) {
            return;
        }

        ModelHelper.setViewType(response.result.getItemList(), 1);
    }

    @Override
    public RecyclerViewAdapter.AdapterItem<?>[] getAdapterItems() {
        // There is one adapter item type, so all rows are playlist rows fed by playlistDataHolder.
        return new RecyclerViewAdapter.AdapterItem<?>[] {
                new PlaylistAdapterItem(mFragment, playlistDataHolder, clickController)
        };
    }

    @Override
    public void onInflateToolbar(@NonNull GeneralToolbarLayout toolbarLayout) {
        super.onInflateToolbar(toolbarLayout);

        // Back button clicks go to clickController, as row clicks do.
        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(
                toolbarLayout, clickController);
    }

    @Nullable
    @Override
    public CharSequence getToolbarTitle() {
        return ResourceHelper.getString(R.string.onlyforyou_end_title);
    }

    @Override
    public void showEmptyView() {
        // Empty view clicks are routed through the same clickController.
        setEmptyView(ResultViewHelper.getEmptyView(
                mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, clickController));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }
}
