/*
 * Models the home trend and makes Gson parse each section's content by its type code. Type pairs
 * each wire code with a TypeToken. When ItemListTypeAdapterFactory is registered with Gson, it
 * reads each TopTrendItem in two steps. It strips "content" from the JSON object and parses the
 * rest with Gson's default adapter. It then parses the content with the token that Type.codeOf
 * picks from the item's type. Later, Type.getTrendItem finds a section in a TopTrendResponse by
 * the same code.
 */
package com.linecorp.linemusic.android.model.top;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.theme.CustomAlbum;
import com.linecorp.linemusic.android.model.theme.CustomSong;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The home trend: the order of its sections (layoutList, one code each) and the sections
 * themselves (itemList). Each item's content is parsed into the class its code names, through
 * {@link ItemListTypeAdapterFactory}.
 */
public class TopTrend extends BaseModel implements Serializable {

    private static final long serialVersionUID = -8410419657066811932L;

    @Key
    public String title;

    @Key
    public ArrayList<String> layoutList;

    @Key
    public ArrayList<TopTrendItem> itemList;

    /**
     * Each constant links the code found in TopTrendItem.type and layoutList to the class its
     * content is parsed into. NONE's empty code and null token stand for anything unrecognised.
     */
    public enum Type {
        NONE("", null),
        NEW_SONG("new_song", new TypeToken<MoreList<Track>>() {}),
        SONG_CUSTOM_1("song_custom_1", new TypeToken<CustomSong>() {}),
        SONG_CUSTOM_2("song_custom_2", new TypeToken<CustomSong>() {}),
        SONG_CUSTOM_3("song_custom_3", new TypeToken<CustomSong>() {}),
        SONG_CUSTOM_4("song_custom_4", new TypeToken<CustomSong>() {}),
        SONG_CUSTOM_5("song_custom_5", new TypeToken<CustomSong>() {}),
        LINE_RANKING("line_ranking", new TypeToken<MoreList<Track>>() {}),
        LINE_ALBUM_RANKING("line_album_ranking", new TypeToken<MoreList<Album>>() {}),
        USER_RANKING("user_ranking", new TypeToken<MoreList<WrapTrack>>() {}),
        GENRE_LIST("genre_list", new TypeToken<MoreList<Genre>>() {}),
        BGM_MELODY_RANKING("bgm_melody_ranking", new TypeToken<MoreList<Track>>() {}),
        RECENTLY_PLAYLIST("recently_playlist", new TypeToken<MoreList<Track>>() {}),
        RECOMMEND("recommend", new TypeToken<MoreList<Playlist>>() {}),
        TIMELY_RECOMMEND("timely_recommend", new TypeToken<MoreList<Playlist>>() {}),
        NEW_ALBUM("new_album", new TypeToken<MoreList<Album>>() {}),
        ALBUM_CUSTOM_1("album_custom_1", new TypeToken<CustomAlbum>() {}),
        ALBUM_CUSTOM_2("album_custom_2", new TypeToken<CustomAlbum>() {}),
        ALBUM_CUSTOM_3("album_custom_3", new TypeToken<CustomAlbum>() {}),
        ALBUM_CUSTOM_4("album_custom_4", new TypeToken<CustomAlbum>() {}),
        ALBUM_CUSTOM_5("album_custom_5", new TypeToken<CustomAlbum>() {}),
        SPOTLIGHT("spotlight", new TypeToken<MoreList<Spotlight>>() {}),
        /**
         * This is a known code with no token, so the factory leaves its item's content null even
         * when the JSON has one.
         */
        MIDDLE_SHORTCUT("middle_shortcut", null),
        FRIENDS_CHOICE("friends_choice", new TypeToken<MoreList<WrapTrack>>() {}),
        FRIENDS_ACTIVITY("friends_activity", new TypeToken<MoreList<FriendsActivity>>() {}),
        PLAYLIST_PICK_SINGLE("playlist_pick_single", new TypeToken<MoreList<Playlist>>() {}),
        TOPIC("topic", new TypeToken<MoreList<TopTopic>>() {}),
        BE_A_DJ("be_a_dj", new TypeToken<MoreList<Playlist>>() {}),
        FEATURED_ARTIST("featured_artist", new TypeToken<MoreList<Artist>>() {}),
        MISSION_STAMP("mission_stamp", new TypeToken<MoreList<Album>>() {});

        public final String code;

        /**
         * The class an item of this code carries as content; null when it carries none.
         */
        @Nullable
        final TypeToken<?> contentType;

        Type(String code, TypeToken<?> contentType) {
            this.code = code;
            this.contentType = contentType;
        }

        /**
         * An empty, null or unknown code gives NONE, so a switch on the result never fails.
         */
        @NonNull
        public static Type codeOf(String code) {
            // Null and "" skip the scan and fall straight to NONE. Otherwise the first constant
            // whose code is equal wins; for example, "new_album" gives NEW_ALBUM and "foo" gives
            // NONE.
            if (!TextUtils.isEmpty(code)) {
                for (Type type : values()) {
                    if (type.code.equals(code)) {
                        return type;
                    }
                }
            }
            return NONE;
        }

        /**
         * The response's item of this code, or null when the response has none.
         */
        @SuppressWarnings("unchecked")
        @Nullable
        public <T> TopTrendItem<T> getTrendItem(@Nullable TopTrendResponse response) {
            // A null response or a null result both count as no item.
            final TopTrend trend = response == null ? null : response.result;
            if (trend == null || trend.itemList == null) {
                return null;
            }
            // Null items are skipped, and with duplicate codes the first matching item is
            // returned. The unchecked cast means the caller's T must agree with this constant's
            // contentType, or a ClassCastException appears where the content is used.
            for (TopTrendItem item : trend.itemList) {
                if (item != null && code.equals(item.type)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Reads each {@link TopTrendItem} of the item list with its content parsed into the class
     * its type code names; an unknown code leaves the content null.
     */
    public static class ItemListTypeAdapterFactory implements TypeAdapterFactory {

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> typeToken) {
            // Returning null tells Gson this factory does not handle the type, so every type other
            // than TopTrendItem and its subclasses keeps its normal adapter.
            if (!TopTrendItem.class.isAssignableFrom(typeToken.getRawType())) {
                return null;
            }
            // The delegate is the adapter Gson would use without this factory, so parsing the rest
            // of the item does not come back here and recurse.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {

                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // A JSON null or a non-object value gives a null item instead of failing.
                    final JsonElement element = elementAdapter.read(in);
                    if (element == null || !element.isJsonObject()) {
                        return null;
                    }
                    final JsonObject object = element.getAsJsonObject();
                    // Content is removed before the delegate runs, so the delegate never parses
                    // the generic content, whose class it cannot know.
                    final JsonElement content = object.remove("content");
                    final T result = delegate.fromJsonTree(object);
                    final TopTrendItem<Object> item = (TopTrendItem<Object>) result;
                    // For example, "spotlight" gives MoreList<Spotlight>. An unknown code gives
                    // NONE, whose null token leaves content null.
                    final Type type = Type.codeOf(item.type);
                    if (content != null && type.contentType != null) {
                        // Passing the full generic type lets Gson build MoreList<Track> with Track
                        // elements rather than plain maps.
                        final java.lang.reflect.Type contentType = type.contentType.getType();
                        item.content = gson.fromJson(content, contentType);
                    }
                    return result;
                }
            };
        }
    }

    @Override
    public String toString() {
        return "TopTrend{title='" + title + "', layoutList=" + layoutList + ", itemList=" + itemList + '}';
    }
}
