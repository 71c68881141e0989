/*
 * Builds support-library Pools.Pool objects whose acquire never returns null and whose release
 * cleans up first. ResetFactoryPool wraps the real pool: acquire falls back to a Factory when the
 * wrapped pool is empty, and release runs a Resetter before handing the object back. List pools
 * clear each list on release. Pools of Poolable objects use a shared no-op resetter and instead
 * set the object's StateVerifier recycled flag, false on acquire and true on release. The wrapped
 * pool sets the capacity and the thread safety, SimplePool or SynchronizedPool.
 */
package com.a.a.i.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    /**
     * One shared resetter that does nothing, cast to any element type by getNoOpResetter; it keeps
     * no state, so one instance serves every pool.
     */
    private static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    public static <T> Pools.Pool<List<T>> createListPool() {
        // Keeps up to 20 idle lists for reuse; more lists can still be created, but once 20 are
        // held SimplePool rejects further releases.
        return createListPool(20);
    }

    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        return createPool(new Pools.SimplePool<List<T>>(size), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> list) {
                // Clearing on release means acquire hands out an empty list, whether it is newly
                // made or reused.
                list.clear();
            }
        });
    }

    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int size, Factory<T> factory) {
        return createPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * Only Poolable types get the no-op resetter, because their reuse state is tracked through the
     * StateVerifier flag in ResetFactoryPool.
     */
    private static <T extends Poolable> Pools.Pool<T> createPool(Pools.Pool<T> pool, Factory<T> factory) {
        return createPool(pool, factory, FactoryPools.<T>getNoOpResetter());
    }

    private static <T> Pools.Pool<T> createPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResetFactoryPool<>(pool, factory, resetter);
    }

    public static <T extends Poolable> Pools.Pool<T> createSimplePool(int size, Factory<T> factory) {
        return createPool(new Pools.SimplePool<T>(size), factory);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> getNoOpResetter() {
        // The unchecked cast holds for any T because reset never touches its argument.
        return (Resetter<T>) noOpResetter;
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        StateVerifier getStateVerifier();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    @SuppressWarnings("unchecked")
    private static final class ResetFactoryPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResetFactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The wrapped pool returns null when it is empty, and only then is a new object made,
            // so capacity limits how many objects are kept, not how many exist.
            Object result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                // Creation is logged only when verbose logging is enabled for this tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            // New and reused objects are both marked not recycled, so the flag only reflects
            // whether the caller currently holds the object.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false);
            }

            return (T) result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true);
            }

            // The resetter runs even when the wrapped pool is full and release returns false, so a
            // rejected list is still cleared and a rejected Poolable is still marked recycled.
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }
}
