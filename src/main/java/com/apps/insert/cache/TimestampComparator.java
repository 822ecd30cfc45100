package com.apps.insert.cache;

import java.io.Serializable;
import java.util.Comparator;

class TimestampComparator implements Serializable, Comparator {
	final ImageCache owner;
	TimestampComparator(ImageCache imageCache){
		this.owner = imageCache;
	}
    /**
     * Older timestamps sort first, placing the least recently used entry at the queue head.
     */
    public int compareTimestamps(CacheEntry c1, CacheEntry c2) {
        return Long.compare(c1.getTimestamp(), c2.getTimestamp());
    }

    @Override
    public int compare(Object ce1, Object ce2) {
        return compareTimestamps((CacheEntry) ce1, (CacheEntry) ce2);
    }
	
	
}
