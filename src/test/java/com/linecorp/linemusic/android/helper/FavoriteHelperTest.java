package com.linecorp.linemusic.android.helper;

import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.favorite.Favorite;
import com.linecorp.linemusic.android.model.favorite.FavoriteResponse;
import com.linecorp.linemusic.android.model.playlist.Success;
import com.linecorp.linemusic.android.model.playlist.SuccessResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteHelperTest {

    /**
     * The favourite, follow and subscription apis answer in three shapes; each tells success
     * its own way, and anything else is a failure.
     */
    @Test
    public void eachAnswerShapeTellsWhetherTheServerAccepted() {
        final BooleanResponse booleanResponse = new BooleanResponse();
        booleanResponse.result = Boolean.TRUE;
        assertTrue(FavoriteHelper.isSuccess(booleanResponse));
        booleanResponse.result = Boolean.FALSE;
        assertFalse(FavoriteHelper.isSuccess(booleanResponse));

        final FavoriteResponse favoriteResponse = new FavoriteResponse();
        favoriteResponse.result = new Favorite();
        favoriteResponse.result.success = true;
        assertTrue(FavoriteHelper.isSuccess(favoriteResponse));

        final SuccessResponse successResponse = new SuccessResponse();
        successResponse.result = new Success();
        assertFalse(FavoriteHelper.isSuccess(successResponse));
        successResponse.result.success = true;
        assertTrue(FavoriteHelper.isSuccess(successResponse));

        assertFalse(FavoriteHelper.isSuccess(new BooleanResponse()));
        assertFalse(FavoriteHelper.isSuccess(null));
    }
}
