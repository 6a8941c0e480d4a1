/*
 * Builds MyTasteSummaryResponse objects in memory and sets them on a controller attached to a
 * FragmentActivity, with no server. The tests then read the layout from a freshly built adapter:
 * item counts, view types per position, and span sizes from the grid layout manager. Together they
 * fix the row order: genre row, artist title, artists in two columns, then an info row. The last
 * artist row gets a view type one above the other artist cells, and a genre row holder bound again
 * with more genres must show them all.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;

import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.mytaste.MyTaste;
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.model.mytaste.MyTasteGenre;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSummary;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSummaryResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * My taste summary: the genre row, the artist title, the artists two to a row (the cells of the
 * last row get their own view type) and the info row, as the summary screen lays them out.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTasteSummaryModelViewControllerTest {

    /**
     * Builds one genre, Rock at ratio 0.5, and artistCount artists with ids artist0, artist1 and
     * so on. Zero artists gives an empty list.
     */
    private static MyTasteSummaryResponse summary(int artistCount) {
        MyTasteGenre genre = new MyTasteGenre();
        genre.name = "Rock";
        genre.ratio = 0.5f;
        MyTaste taste = new MyTaste();
        taste.genres = new MoreList<>();
        taste.genres.itemList = new ArrayList<>();
        taste.genres.itemList.add(genre);

        MyTasteSummary result = new MyTasteSummary();
        result.taste = taste;
        result.artists = new MoreList<>();
        result.artists.itemList = new ArrayList<>();
        for (int i = 0; i < artistCount; i++) {
            MyTasteArtist artist = new MyTasteArtist();
            artist.id = "artist" + i;
            result.artists.itemList.add(artist);
        }
        MyTasteSummaryResponse response = new MyTasteSummaryResponse();
        response.result = result;
        return response;
    }

    /**
     * Attaches the controller to the activity with a new fragment before setting its data.
     * Adapters built later read the data holder.
     */
    private static MyTasteSummaryModelViewController controllerWith(FragmentActivity activity, int artistCount) {
        MyTasteSummaryModelViewController controller = new MyTasteSummaryModelViewController();
        controller.onAttach(activity, new MyTasteSummaryFragment());
        controller.mDataHolder.set(summary(artistCount));
        return controller;
    }

    @Test
    public void artistsFillTwoColumnsAndTheLastRowIsMarked() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyTasteSummaryModelViewController controller = controllerWith(activity, 5);

        RecyclerViewAdapter adapter = controller.instantiateRecyclerViewAdapter(activity);
        // genre row, artist title, 5 artists, info row
        assertEquals(8, adapter.getItemCount());
        // Five artists fill positions 2 to 6 in rows of 2, 2 and 1. Positions 2 to 5 share one
        // type, and position 6, alone in the last row, gets artistCell + 1.
        int artistCell = adapter.getItemViewType(2);
        for (int position = 2; position < 6; position++) {
            assertEquals(artistCell, adapter.getItemViewType(position));
        }
        assertEquals(artistCell + 1, adapter.getItemViewType(6));

        // The genre row and artist title take both spans, full width, while an artist cell takes
        // one, so two artists fit per row.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) controller.instantiateRecyclerViewLayoutManager(activity)).getSpanSizeLookup();
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(2, spans.getSpanSize(1));
        assertEquals(1, spans.getSpanSize(2));
    }

    @Test
    public void anEvenNumberOfArtistsMarksBothCellsOfTheLastRow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerViewAdapter adapter = controllerWith(activity, 4).instantiateRecyclerViewAdapter(activity);

        // Four artists at positions 2 to 5 form the rows (2, 3) and (4, 5), so both 4 and 5 are
        // marked as last-row cells.
        int artistCell = adapter.getItemViewType(2);
        assertEquals(artistCell, adapter.getItemViewType(3));
        assertEquals(artistCell + 1, adapter.getItemViewType(4));
        assertEquals(artistCell + 1, adapter.getItemViewType(5));
    }

    @Test
    public void withoutGenresTheArtistsStillSitTwoToARow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyTasteSummaryModelViewController controller = controllerWith(activity, 3);
        // Clears the genres in the response already set on the controller, before the adapter is
        // built, so the adapter sees no genres.
        controller.mDataHolder.get().result.taste.genres.itemList.clear();

        RecyclerViewAdapter adapter = controller.instantiateRecyclerViewAdapter(activity);
        // no genre row: artist title, 3 artists, info row
        assertEquals(5, adapter.getItemCount());

        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) controller.instantiateRecyclerViewLayoutManager(activity)).getSpanSizeLookup();
        // Without a genre row the title moves to position 0 and still spans two, and the artists
        // at 1 and 2 take one span each.
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(1, spans.getSpanSize(2));
    }

    /**
     * Starts from summary(0), which already holds Rock, and adds genreCount − 1 more at ratio 0.1,
     * giving genreCount genres in all. For example, 4 gives Rock plus Genre1 to Genre3.
     */
    private static MyTasteSummaryResponse summaryWithGenres(int genreCount) {
        MyTasteSummaryResponse response = summary(0);
        for (int i = 1; i < genreCount; i++) {
            MyTasteGenre genre = new MyTasteGenre();
            genre.name = "Genre" + i;
            genre.ratio = 0.1f;
            response.result.taste.genres.itemList.add(genre);
        }
        return response;
    }

    @Test
    public void aGenreRowReusedForMoreGenresShowsThemAll() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyTasteSummaryModelViewController controller = controllerWith(activity, 0);

        controller.mDataHolder.set(summaryWithGenres(2));
        RecyclerViewAdapter adapter = controller.instantiateRecyclerViewAdapter(activity);
        // Creates a holder for the genre row type and binds it with two genres. It then binds the
        // same holder through a new adapter with four genres, which is a holder reused for more
        // genres. The middle and right percentage views must then be visible.
        RecyclerViewEx.ViewHolderEx holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        controller.mDataHolder.set(summaryWithGenres(4));
        controller.instantiateRecyclerViewAdapter(activity).onBindViewHolder(holder, 0);

        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.middle_outer_percentage_view).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.right_outer_percentage_view).getVisibility());
    }
}
