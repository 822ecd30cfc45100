/*
 * Orders cache entries by ascending timestamp so the LRU queue's head is the oldest; Long.compare
 * avoids the overflow that subtracting two longs could cause.
 */
package com.apps.insert.cache;

import java.io.Serializable;
import java.util.Comparator;

class TimestampComparator implements Serializable, Comparator<CacheEntry> {
	final ImageCache owner;
	TimestampComparator(ImageCache imageCache){
		this.owner = imageCache;
	}
    public int compareTimestamps(CacheEntry c1, CacheEntry c2) {
        return Long.compare(c1.getTimestamp(), c2.getTimestamp());
    }

    @Override
    public int compare(CacheEntry ce1, CacheEntry ce2) {
        return compareTimestamps(ce1, ce2);
    }
	
	
}
