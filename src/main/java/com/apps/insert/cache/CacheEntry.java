/*
 * Identifies a cached image by its key, which ImageCache uses as the image URL, and carries the
 * timestamp that orders it in the LRU queue.
 */
package com.apps.insert.cache;

/**
 * One cache entry
 */
public class CacheEntry {

	private String key = "";
	private long timestamp = 0;

	public CacheEntry(String _key, long _timestamp) {
		this.key = _key;
		this.timestamp = _timestamp;
	}

	public String getKey() {
		return key;
	}

	public void setTimestamp(long _timestamp) {
		this.timestamp = _timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;
		if (this == other)
			return true;
		// Equality and hash use only the key, so entries with different timestamps still find the
		// same map slot.
		if (this.getClass() != other.getClass())
			return false;
		if (!(other instanceof CacheEntry))
			return false;

		CacheEntry otherEntry = (CacheEntry) other;
		if (this.key.equals(otherEntry.getKey())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
