package com.cache;

/**
 * Stands for the cache library's settings (com.cache, not served here): the most bytes the cache
 * may hold. The maximum set is the one used; until one is set it is 10 MiB.
 */
public final class CacheConfig {

    public static final long DEFAULT_MAX_BYTES = 10L * 1024 * 1024;

    private static volatile long maxBytes = DEFAULT_MAX_BYTES;

    private CacheConfig() {
    }

    /** Sets the maximum; it must be more than 0. */
    public static void setMaxBytes(long bytes) {
        if (bytes <= 0) {
            throw new IllegalArgumentException("max bytes must be positive: " + bytes);
        }
        maxBytes = bytes;
    }

    public static long getMaxBytes() {
        return maxBytes;
    }
}
