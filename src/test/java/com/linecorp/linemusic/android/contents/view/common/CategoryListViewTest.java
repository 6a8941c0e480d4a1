/*
 * Lays out a CategoryListView at 1080 × 1920 and only afterwards gives it a single genre. It then
 * sends a down and an up event where that chip sits. The listener appends each callback to a list,
 * so the single expected entry "Rock 0" shows that the tap picked the genre at position 0 and that
 * onReadyToDismiss did not run.
 */
package com.linecorp.linemusic.android.contents.view.common;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.mytaste.MyTasteGenre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The genre chips of My Taste's artist list: a genre set on the laid-out list is a chip, and
 * tapping it picks that genre.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryListViewTest {

    @Test
    public void aGenreSetOnTheLaidOutListIsPickedByATap() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final CategoryListView view = new CategoryListView(activity);
        // The view is measured and laid out before setCategoryItem, so the chip has to appear on a
        // list that is already laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);

        final MyTasteGenre rock = new MyTasteGenre();
        rock.name = "Rock";
        view.setCategoryItem(Collections.singletonList(rock));
        final List<String> picked = new ArrayList<>();
        view.setOnItemClickListener(new CategoryListView.OnCategoryClickListener() {
            @Override
            public void onItemClick(BaseModel model, int position) {
                picked.add(((MyTasteGenre) model).name + " " + position);
            }

            @Override
            public void onReadyToDismiss() {
                picked.add("dismiss");
            }
        });

        // the one chip sits in the middle of the first row
        final float y = activity.getResources().getDimension(R.dimen.v3_my_taste_category_list_vertical_margin) + 1;
        // Both events share the same down time, and the up event comes 50 ms after it.
        final long now = SystemClock.uptimeMillis();
        // x = 540 is half of the 1080 px width.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 540, y, 0));

        // Any "dismiss" entry, or a second click, would make this list differ.
        assertEquals(Collections.singletonList("Rock 0"), picked);
    }
}
