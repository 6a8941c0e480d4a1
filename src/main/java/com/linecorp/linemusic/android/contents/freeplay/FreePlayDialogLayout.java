/*
 * Builds the free-play dialog's content view from a fragment, a DialogMode and a slot count. The
 * constructor works out a square cover size from the screen width and margin, then inflates one
 * default layout whose look is tuned by the mode. Callers then fill in the texts, the buttons, the
 * consumed-track covers and the single confirm track through the setters. Consumed tracks appear
 * either in two fixed image slots or, with three or more slots, in a horizontal RecyclerView. Taps
 * on any cover go through the shared trackClickListener, which reads the Track stored in the view
 * tag and passes it to the TrackSelectListener.
 */
package com.linecorp.linemusic.android.contents.freeplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is only built through the fragment/mode/count constructor, so the lint check for the
 * standard View constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class FreePlayDialogLayout extends FrameLayout {
    /**
     * Receives the Track taken from a tapped cover's tag. NullTrack placeholders are Tracks too,
     * so a tap on an empty slot is passed on as well.
     */
    interface TrackSelectListener {
        public void onTrackSelected(Track track);
    }

    /**
     * confirmStyle switches inflateView to centred texts, a confirm top margin on the buttons,
     * side padding, a hidden bottom dummy and a different close icon. CONSUMING and ALL_CONSUMED
     * keep the banner look.
     */
    enum DialogMode {
        CONSUMING(false),
        ALL_CONSUMED(false),
        CONFIRM_TICKET(true),
        CONFIRM(true),;

        public boolean confirmStyle;

        private DialogMode(boolean confirmStyle) {
            this.confirmStyle = confirmStyle;
        }
    }

    // ========== Default Layout UI's
    private TextView description;
    private TextView subDescription;

    /**
     * Receives the close listener in setClickListener and is hidden in confirm style.
     */
    private View bottomDummy;

    private View bottomButtonArea;

    private View primaryButton;
    private TextView primaryButtonText;
    private TextView primaryButtonSubtext;

    private TextView secondaryButton;
    private ImageView closeButton;

    // Consumed Track area 1
    private View consumedTracksUnderTwo;
    /**
     * Holds the fixed slots image01 and image02 in that order; setConsumedTracks reads indices
     * below visibleSlotCount, which stays under 3 whenever these slots are used.
     */
    private List<ImageView> imageViews;

    // Consumed Track area 2
    private RecyclerView consumedTracksRecycler;
    private TrackAdapter adapter;

    // For confirm
    private View confirmTrackArea;
    private ImageView albumCover;
    private TextView trackTitle;
    private TextView trackArtist;
    private TextView bottomDescription;

    private View bannerTopArea;

    /**
     * Number of cover slots: 3 or more selects the RecyclerView, fewer selects the fixed slots,
     * and it is also the length the track list is padded to.
     */
    private int visibleSlotCount;
    /**
     * Working copy owned by this view, cleared and refilled on every setConsumedTracks call.
     */
    private List<Track> tracks = new ArrayList<>();

    private Fragment fragment;
    private TrackSelectListener trackSelectListener;
    /**
     * Shared by both fixed slots and every recycler item; it does nothing in the two confirm
     * modes, where only one track is shown.
     */
    private View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((view == null) || (mode == null) || (mode == DialogMode.CONFIRM) || (mode == DialogMode.CONFIRM_TICKET)) {
                return;
            }
            Object tag = view.getTag(R.id.tag_model);
            if ((tag instanceof Track) && (trackSelectListener != null)) {
                trackSelectListener.onTrackSelected((Track) tag);
            }
        }
    };
    /**
     * May be null; the constructor then skips inflation and every view field stays null for the
     * setters that use them.
     */
    private DialogMode mode;
    private int margin;
    /**
     * Side length in pixels of each square cover, used for the fixed slots and the recycler items
     * alike.
     */
    private int itemWidth;

    public FreePlayDialogLayout(Fragment fragment, DialogMode mode, int itemCount) {
        super(fragment.getContext());
        this.fragment = fragment;
        imageViews = new ArrayList<>();
        this.visibleSlotCount = itemCount;

        this.mode = mode;
        margin = ResourceHelper.getDimen(R.dimen.v3_free_play_layout_margin);
        // Example: a screen 1080 px wide with a 40 px margin gives 1000; recycler mode then gets
        // 333 px items (integer division) and slot mode gets 500 px.
        int trackMargin = DisplayUtils.getCurrentWidth() - (margin * 2);
        this.itemWidth = isRecyclerMode() ? (int) (trackMargin / 3) : (int) (trackMargin / 2);

        if (mode == null) {
            return;
        }

        int layout = R.layout.v3_dialog_free_play_default_layout;
        inflateView(fragment.getContext(), layout, mode.confirmStyle);
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Attaches the layout directly to this FrameLayout, so root is this view. The confirm-style
     * close icon is set only after closeButton has been looked up.
     */
    protected void inflateView(Context context, int layout, boolean confirmStyle) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(layout, this, true);

        bannerTopArea = root.findViewById(R.id.banner_top_area);

        bottomDummy = root.findViewById(R.id.bottom_dummy);

        description = (TextView) root.findViewById(R.id.description);
        subDescription = (TextView) root.findViewById(R.id.sub_description);

        if ((visibleSlotCount == 1) || confirmStyle) {
            // The two gravity flags do not overlap, so adding them gives the same value as OR-ing
            // them.
            description.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
            subDescription.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        }

        // For free play button area
        bottomButtonArea = root.findViewById(R.id.bottom_button_area);
        if (confirmStyle) {
            int itemMargin = ResourceHelper.getDimen(R.dimen.v3_free_play_bottom_button_top_margin_confirm);
            ViewUtils.setTopMargin(bottomButtonArea, itemMargin);
        }

        // Two free play buttons
        primaryButton = root.findViewById(R.id.primary_btn);
        primaryButtonText = (TextView) root.findViewById(R.id.primary_btn_text);
        primaryButtonSubtext = (TextView) root.findViewById(R.id.primary_btn_subtext);

        // Only CONFIRM gets the fixed play-button height; CONFIRM_TICKET keeps the height from the
        // layout.
        if (mode == DialogMode.CONFIRM) {
            int height = ResourceHelper.getDimen(R.dimen.v3_free_play_play_button_height);
            ViewUtils.setHeight(primaryButton, height, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        secondaryButton = (TextView) root.findViewById(R.id.secondary_btn);

        closeButton = (ImageView) root.findViewById(R.id.close);

        // Up to two consumed tracks
        consumedTracksUnderTwo = root.findViewById(R.id.consumed_tracks_under_two);

        // First track slot
        View image = root.findViewById(R.id.image01);
        // Makes the slot a square of itemWidth on each side.
        ViewUtils.setWidth(image, this.itemWidth, this.itemWidth);
        ViewUtils.setHeight(image, this.itemWidth, this.itemWidth);
        imageViews.add((ImageView) image);
        image.setOnClickListener(trackClickListener);

        // Second track slot
        image = root.findViewById(R.id.image02);
        ViewUtils.setWidth(image, this.itemWidth, this.itemWidth);
        ViewUtils.setHeight(image, this.itemWidth, this.itemWidth);
        imageViews.add((ImageView) image);
        image.setOnClickListener(trackClickListener);

        // For confirm state
        confirmTrackArea = root.findViewById(R.id.confirm_track_area);
        albumCover = (ImageView) root.findViewById(R.id.album_cover);
        trackTitle = (TextView) root.findViewById(R.id.track_title);
        trackArtist = (TextView) root.findViewById(R.id.track_artist);
        bottomDescription = (TextView) root.findViewById(R.id.bottom_description);

        // For confirm state
        if (confirmStyle) {
            // The side padding goes on this whole layout, narrowing everything inside it in
            // confirm style.
            int itemMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
            ViewUtils.setLeftRightPadding(this, itemMargin, itemMargin);
            bottomDummy.setVisibility(View.GONE);

            closeButton.setImageResource(R.drawable.freeplay_top_close);
        }
        // Three or more consumed tracks
        consumedTracksRecycler = (RecyclerView) root.findViewById(R.id.consumed_tracks_over_three);
        // The recycler is set up in every mode; setConsumedAreaVisible decides whether it or the
        // fixed slots is shown.
        consumedTracksRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new TrackAdapter();
        consumedTracksRecycler.setAdapter(adapter);

    }

    public void setTrackSelecetListener(TrackSelectListener trackSelecetListener) {
        this.trackSelectListener = trackSelecetListener;
    }

    /**
     * A null track is ignored. The cover is always bound, but the title and artist rows are filled
     * and shown only when isTrackDisplayType is true.
     */
    public void setConfirmTrack(Track track, boolean isTrackDisplayType) {
        if (track == null) {
            return;
        }
        confirmTrackArea.setVisibility(VISIBLE);

        bindTrackCover(track, albumCover);

        if (isTrackDisplayType) {
            trackTitle.setText(track.title);
            trackTitle.setVisibility(VISIBLE);

            trackArtist.setText(ModelHelper.getAllArtistName(track.artistList));
            trackArtist.setVisibility(VISIBLE);
        }
    }

    /**
     * Changes only the container that matches the current slot mode; the other keeps the
     * visibility set in the layout.
     */
    private void setConsumedAreaVisible(boolean visible) {
        (isRecyclerMode() ? consumedTracksRecycler : consumedTracksUnderTwo).setVisibility(visible ? VISIBLE : GONE);
    }

    private boolean isRecyclerMode() {
        return visibleSlotCount >= 3;
    }

    /**
     * A null list hides the consumed area. Otherwise the list is copied and padded with NullTrack
     * up to visibleSlotCount; for example 2 slots and 1 track give [track, NullTrack], so the
     * second slot shows the default thumbnail. In recycler mode a longer list is shown whole (3
     * slots and 5 tracks give 5 items), while slot mode binds only the first visibleSlotCount.
     */
    public void setConsumedTracks(List<Track> tracks) {
        if (tracks == null) {
            setConsumedAreaVisible(false);
            return;
        }
        setConsumedAreaVisible(true);

        this.tracks.clear();
        this.tracks.addAll(tracks);
        if (tracks.size() < visibleSlotCount) {
            for (int i = tracks.size(); i < visibleSlotCount; i++) {
                this.tracks.add(new NullTrack());
            }
        }

        if (isRecyclerMode()) {
            adapter.setTracks(this.tracks);
            adapter.notifyDataSetChanged();
        }
        else {
            for (int i = 0; i < visibleSlotCount; i++) {
                ImageView view = imageViews.get(i);
                Track track = this.tracks.get(i);
                // The tag is what trackClickListener reads back to find the tapped track.
                view.setTag(R.id.tag_model, track);

                bindTrackCover(track, view);
            }
        }
    }

    /**
     * A NullTrack gets the default thumbnail. Any other track asks for a cover URL sized to the
     * view's layout width, which is null when the album or its image is missing. The view is made
     * visible in both cases.
     */
    private void bindTrackCover(Track track, ImageView view) {
        if (track instanceof NullTrack) {
            view.setImageResource(R.drawable.freeplay_top_thumb_default);
        }
        else {
            Album album = track.album;
            Image image = (album == null) ? null : album.image;
            String imageUrl = (image == null) ? null : image.getObsUrl(ViewUtils.getLayoutParamsWidth(view));
            ImageHelper.loadImage(fragment, view, imageUrl);
        }
        view.setVisibility(View.VISIBLE);
    }

    public void setDescription(String msg) {
        description.setText(msg);
    }

    public void setSubDescription(String msg) {
        subDescription.setText(msg);
        subDescription.setVisibility(VISIBLE);
    }

    public void setBottomDescription(String msg) {
        bottomDescription.setText(msg);
        bottomDescription.setVisibility(VISIBLE);
    }

    public void setPrimaryButtonText(String text) {
        setPrimaryButtonText(text, null);
    }

    /**
     * A null or empty subText leaves the subtext view as it was. Either way the button area is
     * shown.
     */
    public void setPrimaryButtonText(String text, String subText) {
        primaryButtonText.setText(text);

        if (!TextUtils.isEmpty(subText)) {
            primaryButtonSubtext.setText(subText);
            primaryButtonSubtext.setVisibility(VISIBLE);
        }

        showButtonArea();
    }

    private void showButtonArea() {
        bottomButtonArea.setVisibility(VISIBLE);
    }

    public void setSecondaryButtonText(String text) {
        secondaryButton.setText(text);
        secondaryButton.setVisibility(VISIBLE);
        showButtonArea();
    }

    /**
     * close goes to the close button and the bottom dummy, and also to the banner area outside the
     * confirm modes; close2 goes to the primary button and close3 to the secondary one. A null
     * argument leaves that view's current listener in place.
     */
    public void setClickListener(OnClickListener close, OnClickListener close2, OnClickListener close3) {
        if (close != null) {
            switch (mode) {
                case CONFIRM:
                case CONFIRM_TICKET:
                    closeButton.setOnClickListener(close);
                    break;
                default:
                    closeButton.setOnClickListener(close);
                    bannerTopArea.setOnClickListener(close);
                    break;
            }

            bottomDummy.setOnClickListener(close);
        }

        if (close2 != null) {
            primaryButton.setOnClickListener(close2);
        }
        if (close3 != null) {
            secondaryButton.setOnClickListener(close3);
        }
    }

    /**
     * Placeholder marking an empty cover slot; bindTrackCover detects it by type and shows the
     * default thumbnail.
     */
    static class NullTrack extends Track {
    }

    /**
     * Holds one cover image of the consumed-track row and binds it through the outer
     * bindTrackCover.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public AlbumViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.album_image);
        }

        public void bindTrack(Track item) {
            if (item == null) {
                return;
            }
            FreePlayDialogLayout.this.bindTrackCover(item, image);
        }
    }

    /**
     * Keeps its own copy of the list given to setTracks, which ignores null; the caller must
     * notify it of changes itself, as setConsumedTracks does.
     */
    class TrackAdapter extends RecyclerView.Adapter {
        private List<Track> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAlbumHolder((AlbumViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAlbumHolder(parent, viewType);
        }

        public void setTracks(List<Track> tracks) {
            if (tracks == null) {
                return;
            }
            items.clear();
            items.addAll(tracks);
        }

        /**
         * Every item is inflated as an itemWidth square and gets the shared trackClickListener.
         */
        public AlbumViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.v3_item_album_cover_only, parent, false);
            ViewUtils.setWidth(v, FreePlayDialogLayout.this.itemWidth, FreePlayDialogLayout.this.itemWidth);
            ViewUtils.setHeight(v, FreePlayDialogLayout.this.itemWidth, FreePlayDialogLayout.this.itemWidth);

            v.setOnClickListener(FreePlayDialogLayout.this.trackClickListener);
            return new AlbumViewHolder(v);
        }

        public void bindAlbumHolder(AlbumViewHolder holder, int position) {
            Track track = items.get(position);
            if (holder == null) {
                return;
            }

            // Margins are reset on every bind because holders are recycled. Only the first item
            // gets the outer left margin and only the last gets the right one, so the row lines up
            // with the layout margin at both ends.
            if (position == 0) {
                ViewUtils.setLeftMargin(holder.itemView, margin);
                ViewUtils.setRightMargin(holder.itemView, 0);
            }
            else if (position == items.size() - 1) {
                ViewUtils.setLeftMargin(holder.itemView, 0);
                ViewUtils.setRightMargin(holder.itemView, margin);
            }
            else {
                ViewUtils.setLeftMargin(holder.itemView, 0);
                ViewUtils.setRightMargin(holder.itemView, 0);
            }

            holder.itemView.setTag(R.id.tag_model, track);
            holder.bindTrack(track);
        }

        @Override
        public int getItemCount() {
            return (items != null) ? items.size() : 0;
        }

    }

    /**
     * Does not pass the pressed state on to child views.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }
}
