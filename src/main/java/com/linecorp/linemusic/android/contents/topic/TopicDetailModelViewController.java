/*
 * Shows the detail screen for one topic. It requests the topic's end response using the id from
 * the screen parameters. The result then fills a parallax image header, a toolbar with back and
 * share buttons, and a vertical list of playlist, album and artist sections. Each section pairs an
 * adapter item with two helpers: a data holder that rebuilds its rows from the current result on
 * every call, and a click controller that opens either the chosen item or the section's full list.
 * Everything reads the inherited mDataHolder through ModelHelper.getResult. Each reader returns
 * null or does nothing while no result is loaded.
 */
package com.linecorp.linemusic.android.contents.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.ShareDialogFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecorator;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.share.ShareModelType;
import com.linecorp.linemusic.android.model.topic.Topic;
import com.linecorp.linemusic.android.model.topic.TopicEndAlbum;
import com.linecorp.linemusic.android.model.topic.TopicEndArtist;
import com.linecorp.linemusic.android.model.topic.TopicEndPlaylist;
import com.linecorp.linemusic.android.model.topic.TopicEndResponse;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailModelViewController extends AbstractModelViewController<com.linecorp.linemusic.android.model.topic.TopicEndResponse> {

    /**
     * Read from the "id" parameter in onRestoreParam and used as the only path argument of the
     * topic request.
     */
    private String topicId;
    /**
     * Built on the first DECORATOR inflate and reused afterwards. getLayers, getImageView and
     * notifyDecoratorDataSetChanged all read this field, so they see null until that inflate has
     * run.
     */
    private ImageDecorator imageDecorator;
    /**
     * Built on the first TOOLBAR inflate and reused, so the back and share handlers are wired only
     * once.
     */
    private GeneralToolbarLayout toolbarLayout;

    /***********************************************************************************************
     * life cycle
     ***********************************************************************************************/

    @Override
    public void onRestoreParam(@NonNull Bundle param) {
        super.onRestoreParam(param);
        // Bundle.getString gives null when the key is absent, and then getApiPathArgs returns null
        // instead of an id array.
        topicId = param.getString("id");
    }

    @Nullable
    @Override
    public RequestController<com.linecorp.linemusic.android.model.topic.TopicEndResponse> onCreateRequestController(@NonNull DataHolder<com.linecorp.linemusic.android.model.topic.TopicEndResponse> dataHolder) {
        return new ApiRequestController<com.linecorp.linemusic.android.model.topic.TopicEndResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                // The request is tied to the hosting fragment and always targets GET_TOPIC_END,
                // whether the load is initial or not.
                return new SimpleRequestParam(TopicDetailModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean initial) {
                        return com.linecorp.linemusic.android.io.http.api.ApiRaw.GET_TOPIC_END;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean initial) {
                        // Without an id there are no path arguments. Otherwise the id is the
                        // single element, for example { "t1" } for topicId "t1".
                        if (topicId == null) return null;
                        return new String[] { topicId };
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TopicEndResponse> instantiateRequestCallback(@NonNull DataHolder<TopicEndResponse> dataHolder) {
                // The qualified creation binds the default callback to this controller instance,
                // so the response lands in this controller's data holder handling.
                return TopicDetailModelViewController.this.new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated list layout is returned unattached and the caller
        // places it.
        return inflater.inflate(R.layout.v3_layerview_list_layout, viewGroup, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View contentView, com.linecorp.linemusic.android.model.topic.TopicEndResponse result) {
        // Nothing is inflated before a result exists, so the toolbar and decorator fields stay
        // null until the first response arrives.
        if (result == null) return null;
        switch (inflateType) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_IMAGE);
                    // Both toolbar buttons report to toolbarClickController. The left one is set
                    // up as a back button by the helper, and the right one shows the share icon.
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, toolbarClickController);
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_share, toolbarClickController);
                }
                return toolbarLayout;

            case DECORATOR:
                if (imageDecorator == null) {
                    // A background, title and description header, with a normal gradient, a
                    // fit-center image and parallax scrolling.
                    imageDecorator = new ImageDecoratorLayout(
                            mContext,
                            ImageDecoratorLayout.Type.BG_TITLE_DESC,
                            ImageDecoratorLayout.GradientType.NORMAL,
                            ImageDecoratorLayout.ImageScaleType.FIT_CENTER,
                            ImageDecoratorLayout.ScrollType.PARALLAX);
                }
                return imageDecorator;


            default:
                return null;
        }
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // The decorator is the only layer. The array holds whatever imageDecorator refers to at
        // call time.
        return new View[] {
                (View) imageDecorator
        };
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {

        // Each adapter item reads rows from its section's data holder and reports taps to that
        // section's click controller.
        AlbumAdapterItem albumItem = new AlbumAdapterItem(mFragment, albumDataHolder, albumClickController);
        PlaylistAdapterItem playlistAdapterItem = new PlaylistAdapterItem(mFragment, playlistDataHolder, playlistClickController);
        ArtistAdapterItem artistAdapterItem = new ArtistAdapterItem(mFragment, artistDataHolder, artistClickController);

        // The adapter receives the items in this order: playlists, albums, artists.
        RecyclerViewAdapter.AdapterItem[] adapterItems = new RecyclerViewAdapter.AdapterItem[3];
        adapterItems[0] = playlistAdapterItem;
        adapterItems[1] = albumItem;
        adapterItems[2] = artistAdapterItem;

        return new RecyclerViewAdapter(
                context,
                adapterItems,
                this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // A vertical, non-reversed list.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public boolean isSupportDominantColor() {
        // Enables dominant-color support. The color itself comes from getDominantColor, taken from
        // the topic image.
        return true;
    }

    @Override
    public boolean isSupportBackKey() {
        // Back-key handling is turned off here, and getBackKeyListener accordingly supplies no
        // listener.
        return false;
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        // Each of the three section controllers is prepared with the fragment and the current
        // mRecyclerViewAdapter, given this controller as its view mode, and given an analytics
        // event for taps on R.id.separate_layout.
        super.onBindBasicClickEventController(clickEventController);
        getScreenName();

        /*************************** album ***************************/
        albumClickController.prepare(mFragment, mRecyclerViewAdapter);
        albumClickController.prepareViewMode(this);

        // A tap on the separate layout is logged under the topics-end screen with a per-section
        // "more" action. Only the action name differs between albums, playlists and artists.
        albumClickController.prepareSeparateItemEvent(R.id.separate_layout,
                new AnalysisManager.Event(
                        "v3_Home_TopicsEnd",
                        "v3_SelectAlbumMore"));

        /*************************** playlist ***************************/
        playlistClickController.prepare(mFragment, mRecyclerViewAdapter);
        playlistClickController.prepareViewMode(this);

        playlistClickController.prepareSeparateItemEvent(R.id.separate_layout,
                new AnalysisManager.Event(
                        "v3_Home_TopicsEnd",
                        "v3_SelectPlaylistMore"));

        /*************************** artist ***************************/
        artistClickController.prepare(mFragment, mRecyclerViewAdapter);
        artistClickController.prepareViewMode(this);

        artistClickController.prepareSeparateItemEvent(R.id.separate_layout,
                new AnalysisManager.Event(
                        "v3_Home_TopicsEnd",
                        "v3_SelectArtistMore"));
    }

    @Nullable
    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        Topic topic;
        // The toolbar and the decorator share the topic title. Every other title type gets none,
        // as does a screen with no loaded topic.
        switch (titleType) {
            case TOOLBAR:
            case DECORATOR:
                topic = ModelHelper.getResult(mDataHolder);
                if (topic == null) return null;
                return topic.title;

            default:
                return null;
        }
    }

    @Override
    public void showEmptyView() {
        // When there is nothing to show, the standard empty-content result view is used.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    /***************************************** - General Toolbar Controller - *****************************************/

    private BasicClickEventController.SimpleBasicClickEventController<Null> toolbarClickController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Null item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);
            // The share action runs only for a first tap. That
            // covers the right share button, while the back button is wired by the helper.
            if (isAbuse) return;

            // request share dialog fragment
            AnalysisManager.event(
                    "v3_Home_TopicsEnd",
                    "v3_ShareTopic");

            // The analytics event is sent before this check. A tap with no loaded topic is still
            // logged, but no dialog opens.
            Topic topic = ModelHelper.getResult(TopicDetailModelViewController.this.mDataHolder);
            if (topic == null) return;

            // The dialog is typed as a topic share, carries the loaded topic, and is shown on the
            // hosting activity.
            new ShareDialogFragment.Builder(TopicDetailModelViewController.this.getActivity())
                    .setType(ShareModelType.TOPIC)
                    .setTopic(topic)
                    .create()
                    .show(TopicDetailModelViewController.this.getActivity());
        }
    };

    @Override
    public com.linecorp.linemusic.android.contents.common.BasicClickEventController<?> getBasicClickEventController() {
        // The toolbar controller is the one given to the base class as this screen's basic click
        // controller.
        return toolbarClickController;
    }

    @Nullable
    @Override
    public String getDominantColor() {
        Topic topic = ModelHelper.getResult(mDataHolder);
        // Null when there is no loaded topic or the topic has no image. Otherwise this is the
        // image's dominantColor string.
        return (topic == null || topic.image == null) ? null : topic.image.dominantColor;
    }

    @Nullable
    @Override
    public ImageView getImageView(@NonNull ImageDecorator.ImageType imageType) {
        // Null until the decorator has been built by the DECORATOR inflate.
        if (imageDecorator == null) return null;
        return imageDecorator.getImageView(imageType);
    }

    @NonNull
    @Override
    public ImageParam.Type getBaseImageType(@NonNull ImageDecorator.ImageType imageType) {
        switch (imageType) {
            case BACKGROUND:
                // The header background asks for the large album image type. Every other image
                // type keeps the base class choice.
                return ImageParam.Type.ALBUM_LARGE;

            default:
                return super.getBaseImageType(imageType);
        }
    }

    @Nullable
    @Override
    public String getImageUrl(@NonNull ImageDecorator.ImageType imageType, @NonNull ImageView imageView) {
        String url = null;
        // Only the thumbnail and the background get a URL. The OBS URL is sized to the image
        // view's layout-params width.
        if (imageType == ImageDecorator.ImageType.THUMBNAIL || imageType == ImageDecorator.ImageType.BACKGROUND) {
            Topic topic = ModelHelper.getResult(mDataHolder);
            Image image = topic == null ? null : topic.image;
            if (image != null) {
                // The width comes from the image view's layout params. For example, a width of 720
                // requests image.getObsUrl(720).
                int width = ViewUtils.getLayoutParamsWidth(imageView);
                String obsUrl = image.getObsUrl(width);
                url = obsUrl;
            }
        }
        return url;
    }

    @Override
    public void notifyDecoratorDataSetChanged() {
        // The base update runs first. The description is set only when both a topic and a built
        // decorator exist, and otherwise it is silently skipped.
        super.notifyDecoratorDataSetChanged();
        Topic topic = ModelHelper.getResult(mDataHolder);
        if (topic == null || imageDecorator == null) return;

        imageDecorator.setDescription(topic.description);
    }

    /***************************************** - Topic Data - *****************************************/

    private String getReferencedActivity() {
        // Returns the loaded topic's id, or null before a result. Each of the three "more" screens
        // receives it right after the activity.
        Topic topic = ModelHelper.getResult(mDataHolder);
        return topic == null ? null : topic.id;
    }

    /*************************************** - Album - ************************************************/

    private BasicClickEventController.SimpleBasicClickEventController<Album> albumClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Album>() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Album item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);
            // Taps flagged as abuse are ignored before logging or navigating. The same rule holds
            // in the playlist and artist controllers.
            if (isAbuse) return;

            AnalysisManager.event(
                    "v3_Home_TopicsEnd",
                    "v3_SelectAlbum",
                    item);

            // Opens the album detail by the album's id and tags it with the topics-end albums
            // screen name.
            AlbumDetailFragment.startFragment(
                    TopicDetailModelViewController.this.getActivity(),
                    item.id,
                    null,
                    new AnalysisManager.ScreenName("v3_Home_TopicsEnd_Albums"));
        }

        @Override
        public void onSeparatorClick(int requestCode, Album item) {
            // Opens the full album list for this topic, passing the topic id and the header's
            // dominant color.
            super.onSeparatorClick(requestCode, item);
            // topic end more view
            TopicAlbumFragment.startFragment(
                    TopicDetailModelViewController.this.getActivity(),
                    TopicDetailModelViewController.this.getReferencedActivity(),
                    TopicDetailModelViewController.this.getDominantColor());
        }
    };

    /**
     * Rebuilds the album rows from the current result each time it is asked, so it always reflects
     * the latest response.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Album> albumDataHolder = new SimpleAdapterDataHolder<Album>() {
        @Nullable
        @Override
        public List<Album> getDisplayList() {
            Topic topic = ModelHelper.getResult(TopicDetailModelViewController.this.mDataHolder);
            if (topic == null) return null;

            MoreList<TopicEndAlbum> moreList = topic.albumList;
            // A missing or empty album list yields null, so the section shows no separator header
            // either.
            if (moreList == null || moreList.size() <= 0) return null;

            List<TopicEndAlbum> displayList = moreList.itemList;

            // With two albums, the list holds three entries: a separator with viewType 13, then
            // two albums with viewType 1.
            List<Album> list = new ArrayList<>();
            // separator row
            Album obj = new Album(true);
            obj.viewType = 13;
            obj.tag = new SeparateTagModel(ResourceHelper.getString(R.string.common_albums));
            list.add(obj);

            for (TopicEndAlbum model : displayList) {
                obj = model.album;
                // Changes the album object held by the response in place, copying the topic
                // entry's description onto it and setting its viewType.
                obj.setDescription(model.description);
                obj.viewType = 1;
                list.add(obj);
            }

            return list;
        }
    };

    /*************************************** - Playlist - ************************************************/

    private BasicClickEventController.SimpleBasicClickEventController<Playlist> playlistClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Playlist>() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Playlist item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);
            if (isAbuse) return;

            AnalysisManager.event(
                    "v3_Home_TopicsEnd",
                    "v3_SelectPlaylist",
                    item);

            // The whole playlist object is passed on, not just an id as the album and artist
            // screens use.
            PlaylistEndFragment.startFragment(
                    TopicDetailModelViewController.this.getActivity(),
                    item,
                    new AnalysisManager.ScreenName("v3_Home_TopicsEnd_Playlists"));
        }

        @Override
        public void onSeparatorClick(int requestCode, Playlist playlist) {
            // Opens the full playlist list for this topic, with the topic id and dominant color.
            super.onSeparatorClick(requestCode, playlist);
            // topic end more view
            TopicPlaylistFragment.startFragment(
                    TopicDetailModelViewController.this.getActivity(),
                    TopicDetailModelViewController.this.getReferencedActivity(),
                    TopicDetailModelViewController.this.getDominantColor());
        }
    };

    /**
     * Builds playlist rows the same way as the album section. For example, two playlists give a
     * separator with viewType 0, then two rows with viewType 4.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
        @Nullable
        @Override
        public List<Playlist> getDisplayList() {
            Topic topic = ModelHelper.getResult(TopicDetailModelViewController.this.mDataHolder);
            if (topic == null) return null;

            MoreList<TopicEndPlaylist> moreList = topic.playlistList;
            // No playlists, or a missing list, means null and no section at all.
            if (moreList == null || moreList.size() <= 0) return null;

            List<TopicEndPlaylist> displayList = moreList.itemList;

            List<Playlist> list = new ArrayList<>();
            // separator row
            Playlist obj = new Playlist(true);
            obj.viewType = 0;
            obj.tag = new SeparateTagModel(ResourceHelper.getString(R.string.common_playlists));
            list.add(obj);

            for (TopicEndPlaylist model : displayList) {
                // The response's playlist object is changed in place: it gets the entry's
                // description and viewType 4.
                obj = model.playlist;
                obj.setDescription(model.description);
                obj.viewType = 4;
                list.add(obj);
            }

            return list;
        }
    };

    /*************************************** - Artist - ************************************************/

    private BasicClickEventController.SimpleBasicClickEventController<Artist> artistClickController
            = new BasicClickEventController.SimpleBasicClickEventController<Artist>() {
        @Override
        public void onOtherwiseClick(View v, int viewId, int position, Artist item, boolean isAbuse) {
            super.onOtherwiseClick(v, viewId, position, item, isAbuse);
            if (isAbuse) return;

            AnalysisManager.event(
                    "v3_Home_TopicsEnd",
                    "v3_SelectArtist",
                    item);

            // Opens the artist detail by id under the topics-end artists screen name.
            ArtistDetailFragment.startFragment(
                    TopicDetailModelViewController.this.getActivity(),
                    item.id,
                    new AnalysisManager.ScreenName("v3_Home_TopicsEnd_Artists"));
        }

        @Override
        public void onSeparatorClick(int requestCode, Artist item) {
            super.onSeparatorClick(requestCode, item);
            // topic end more view
            TopicArtistFragment.startFragment(
                    TopicDetailModelViewController.this.getActivity(),
                    TopicDetailModelViewController.this.getReferencedActivity(),
                    TopicDetailModelViewController.this.getDominantColor());
        }
    };

    /**
     * Builds artist rows like the other sections. Two artists give a separator with viewType 8,
     * then two rows with viewType 5.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Artist> artistDataHolder = new SimpleAdapterDataHolder<Artist>() {
        @Nullable
        @Override
        public List<Artist> getDisplayList() {
            Topic topic = ModelHelper.getResult(TopicDetailModelViewController.this.mDataHolder);
            if (topic == null) return null;

            MoreList<TopicEndArtist> moreList = topic.artistList;
            // A missing or empty artist list yields null, which leaves out the separator as well.
            if (moreList == null || moreList.size() <= 0) return null;

            List<TopicEndArtist> displayList = moreList.itemList;

            List<Artist> list = new ArrayList<>();
            // separator row
            Artist obj = new Artist(true);
            obj.viewType = 8;
            obj.tag = new SeparateTagModel(ResourceHelper.getString(R.string.common_artists));
            list.add(obj);

            for (TopicEndArtist model : displayList) {
                // The response's artist object is changed in place: it gets the entry's
                // description and viewType 5.
                obj = model.artist;
                obj.setDescription(model.description);
                obj.viewType = 5;
                list.add(obj);
            }

            return list;
        }
    };

}
