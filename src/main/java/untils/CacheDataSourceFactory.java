/*
 * Hands out media data sources that read from and write into one disk cache. That cache is a
 * static SimpleCache in the "media" folder under the cache directory, shared by every instance.
 * The first constructor call creates it with its maxCacheSize, and the size passed to later
 * constructors is ignored. Each createDataSource wraps a fresh upstream source from
 * DefaultDataSourceFactory, so uncached data is fetched, then stored through a CacheDataSink in
 * pieces of at most maxFileSize bytes.
 */
package untils;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

/** Media data sources that keep what they play in a disk cache shared by the whole app. */
public class CacheDataSourceFactory implements DataSource.Factory {
    private static SimpleCache cache;
    private DefaultDataSourceFactory upstreamFactory;
    private long maxFileSize;

    public CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
        this.maxFileSize = maxFileSize;
        upstreamFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "FirstFate"));
        // Locking on the class makes the null check and the creation one step, so constructors on
        // several threads still create only one SimpleCache.
        synchronized (CacheDataSourceFactory.class) {
            if (cache == null)
                cache = new SimpleCache(new File(context.getCacheDir(), "media"),
                        new LeastRecentlyUsedCacheEvictor(maxCacheSize), new ExoDatabaseProvider(context));
        }
    }

    @Override
    public DataSource createDataSource() {
        // FLAG_BLOCK_ON_CACHE makes a read wait while another reader holds the same cached
        // content. FLAG_IGNORE_CACHE_ON_ERROR switches the rest of a read to the upstream source
        // after a cache error.
        return new CacheDataSource(cache, upstreamFactory.createDataSource(), new FileDataSource(),
                new CacheDataSink(cache, maxFileSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
