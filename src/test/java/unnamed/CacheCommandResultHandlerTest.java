/*
 * Tests CacheCommandResultHandler, which matches service notices by command name and id to
 * listeners registered with addCommand, and reads each command's outcome from the CommandStore
 * singleton. The listener records only its at* callbacks, in order, so the compared list shows
 * which calls arrived. CommandStore is cleared before each test because it outlives the test
 * instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A cache command's round trip between the UI and the cache service: the command is handed over
 * through CommandStore, and the service's notices bring its result or failure back to the
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCommandResultHandlerTest {

    private final CacheCommandResultHandler handler = new CacheCommandResultHandler();
    private final List<Object> seen = new ArrayList<>();

    /**
     * Only the at* methods record anything; the on* methods stay empty.
     */
    private final DataProvider.OnResultListener<Object> listener = new DataProvider.OnResultListener<Object>() {
        @Override public void onTry(DataParam param) { }
        @Override public void atTry(DataParam param) { seen.add("try"); }
        @Override public void onResult(DataParam param, @Nullable Object result) { }
        @Override public void atResult(DataParam param, @Nullable Object result) { seen.add(result); }
        @Override public void onFail(DataParam param, @NonNull Exception exception) { }
        @Override public void atFail(DataParam param, @NonNull Exception exception) { seen.add(exception); }
        @Override public void onFinally(DataParam param) { }
        @Override public void atFinally(DataParam param) { seen.add("finally"); }
    };

    @Before
    public void setUp() {
        CommandStore.getInstance().clear();
    }

    @Test
    public void theCommandIsHandedOverAndItsResultComesBack() {
        handler.addCommand("c1", 10L, null, null, listener);

        handler.onTry("c1", 10L);
        // The service's result is stored as a comma-separated string before onSuccess; the
        // listener receives it split into a list of t1 and t2.
        CommandStore.getInstance().put("c1", 10L, "t1,t2");
        handler.onSuccess("c1", 10L);
        handler.onFinally("c1", 10L);

        assertEquals(List.of("try", List.of("t1", "t2"), "finally"), seen);
        // After onFinally the command's entry is gone from the store.
        assertNull(CommandStore.getInstance().get("c1", 10L));

        // Once finished, a late notice for the same command reaches nobody.
        handler.onSuccess("c1", 10L);
        // Still three entries: try, the result list and finally.
        assertEquals(3, seen.size());
    }

    @Test
    public void aFailureBringsBackTheServiceException() {
        IllegalStateException failure = new IllegalStateException("disk full");
        handler.addCommand("c2", 20L, null, null, listener);
        // A stored exception reaches atFail as the very same object.
        CommandStore.getInstance().put("c2", 20L, failure);
        handler.onFail("c2", 20L);

        assertSame(failure, seen.get(0));
    }

    @Test
    public void noticesOfAnotherCommandAreNotMixedUp() {
        handler.addCommand("c3", 30L, null, null, listener);
        // Same name, different id: the result for id 31 must not reach the listener registered
        // under id 30.
        CommandStore.getInstance().put("c3", 31L, "other");
        handler.onSuccess("c3", 31L);
        assertEquals(0, seen.size());
    }
}
