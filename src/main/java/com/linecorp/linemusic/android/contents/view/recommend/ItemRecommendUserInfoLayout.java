/*
 * Header row on a recommend detail screen that shows update date, name, name title, message and
 * genre from a ViewModel stored in the Playlist's tag. The constructor fixes the row height and
 * the setup view's visibility from the isTalkPlaylist flag. That choice therefore holds for the
 * holder's lifetime rather than being made on each bind. Binding null data clears every text, and
 * the setup view is the sole click target.
 */
package com.linecorp.linemusic.android.contents.view.recommend;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.Serializable;

public class ItemRecommendUserInfoLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    /**
     * The constructor is private, so holders come only from this factory, and the flag given here
     * decides height and setup visibility for good.
     */
    public static ItemRecommendUserInfoLayout newInstance(Fragment fragment, ViewGroup parent, boolean isTalkPlaylist) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_recommend_userinfo_layout, parent, false);
        return new ItemRecommendUserInfoLayout(view, isTalkPlaylist);
    }

	private final TextView mUpdate;
    private final TextView mName;
    private final TextView mNameTitle;
    private final TextView mMessage;
    private final TextView mGenre;
    private final TextView mSetup;

    private ItemRecommendUserInfoLayout(View view, boolean isTalkPlaylist) {
        super(view, null);

		mUpdate = (TextView) view.findViewById(R.id.userinfo_update);
        mName = (TextView) view.findViewById(R.id.userinfo_name);
        mNameTitle = (TextView) view.findViewById(R.id.userinfo_name_title);
        mMessage = (TextView) view.findViewById(R.id.userinfo_message);
        mGenre = (TextView) view.findViewById(R.id.userinfo_genre);
        mSetup = (TextView) view.findViewById(R.id.userinfo_setup);

        switchHeight(isTalkPlaylist);
        switchVisibility(isTalkPlaylist);
    }

    private void switchHeight(boolean isTalkPlaylist) {
        // Talk playlists get the plain userinfo height. Other playlists get the with_button
        // height, matching mSetup being visible only for them.
        int height = isTalkPlaylist
                ? ResourceHelper.getDimen(R.dimen.v3_recommend_detail_item_userinfo_height)
                : ResourceHelper.getDimen(R.dimen.v3_recommend_detail_item_userinfo_with_button_height);

        // Width stays MATCH_PARENT; only the height depends on the flag.
        ViewUtils.setSize(itemView, ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    private void switchVisibility(boolean isTalkPlaylist) {
        if (isTalkPlaylist) {
            // GONE rather than INVISIBLE, so the hidden setup view also takes no space.
            mSetup.setVisibility(View.GONE);
        } else {
            mSetup.setVisibility(View.VISIBLE);
        }
    }

    @Override
	public void onBindView(@Nullable Playlist data, int position, int itemPosition) {
		if (null == data) {
			onViewRecycled();
			return;
		}

        // The tag must be a ViewModel; any other type throws ClassCastException here.
        ViewModel tag = (ViewModel)data.tag;

        mUpdate.setText(tag.updateDate);
        mName.setText(tag.name);
        mNameTitle.setText(tag.nameTitle);
        mMessage.setText(tag.message);
        mGenre.setText(tag.genreMessage);
    }

    /**
     * Clears the five texts but leaves mSetup's visibility as the constructor set it.
     */
    @Override
    public void onViewRecycled() {
        mUpdate.setText(null);
        mName.setText(null);
        mNameTitle.setText(null);
        mMessage.setText(null);
        mGenre.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // mSetup is listed even when it is GONE for talk playlists; a GONE view receives no
        // touches, so clicks on it never occur then.
        return new View[]{ mSetup };
    }

    /**
     * Plain bag of display strings that onBindView copies one-to-one into the text views;
     * CharSequence lets styled text pass through unchanged.
     */
    public static class ViewModel implements Serializable {
        /**
         * A fixed serialVersionUID keeps the serialized form readable as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = 5485120151897985899L;

        public CharSequence updateDate;
        public CharSequence name;
        public CharSequence nameTitle;
        public CharSequence message;
        public CharSequence genreMessage;
    }
}
