/*
 * Checks FactoryPools' pools under Robolectric: a list pool of size 1, and the simple and
 * synchronized pools of size 1 built from a counting factory. Each test fills the single slot,
 * shows that a second release is refused, and checks that the next acquire returns the pooled
 * object in a reset state.
 */
package com.a.a.i.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    /**
     * Minimal Poolable whose verifier lets the test see whether the pool marked it recycled or
     * reset it.
     */
    static final class Item implements FactoryPools.Poolable {
        final StateVerifier verifier = new StateVerifier();

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void listPoolCreatesOnAMissClearsOnReleaseAndKeepsAtMostItsSize() {
        Pools.Pool<List<String>> pool = FactoryPools.createListPool(1);
        List<String> list = pool.acquire();
        list.add("a");
        assertTrue(pool.release(list));
        // The size-1 pool already holds the first list, so this second release returns false.
        assertFalse(pool.release(new ArrayList<String>()));

        assertSame(list, pool.acquire());
        // The pooled list comes back empty although "a" was added before release, so the pool
        // clears lists on its way through.
        assertTrue(list.isEmpty());
        // The pool is empty again, so this acquire must build a new list.
        assertNotSame(list, pool.acquire());
    }

    @Test
    public void simpleAndSynchronizedPoolsMarkReleasedItemsRecycledAndKeepAtMostTheirSize() {
        final List<Item> created = new ArrayList<>();
        FactoryPools.Factory<Item> factory = new FactoryPools.Factory<Item>() {
            @Override
            public Item create() {
                Item item = new Item();
                created.add(item);
                return item;
            }
        };
        List<Pools.Pool<Item>> pools = new ArrayList<>();
        pools.add(FactoryPools.createSimplePool(1, factory));
        pools.add(FactoryPools.createSynchronizedPool(1, factory));
        for (Pools.Pool<Item> pool : pools) {
            // The list is shared by both loop passes, so it is cleared to count only this pool's
            // creations.
            created.clear();
            Item item = pool.acquire();
            assertEquals(1, created.size());
            assertTrue(pool.release(item));
            try {
                item.getStateVerifier().throwIfRecycled();
                fail("a released item must count as recycled");
            } catch (IllegalStateException expected) {
            }
            assertFalse(pool.release(new Item()));

            assertSame(item, pool.acquire());
            // No exception here means acquiring the item cleared its recycled flag.
            item.getStateVerifier().throwIfRecycled();
            // Still one creation, because the second acquire reused the pooled item instead of
            // calling the factory.
            assertEquals(1, created.size());
        }
    }
}
