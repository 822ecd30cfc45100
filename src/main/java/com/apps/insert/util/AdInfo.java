/*
 * One ad's id, image address, app download address (url) and package. AdManager fills it from JSON
 * and AdsDatabaseHelper from the ads table.
 */
package com.apps.insert.util;

/**
 * One ad: its id, its image's address, and the address and package of the app it offers.
 */
public class AdInfo {
	public String id;
	public String image;
	public String url;
	public String packageName;

	public AdInfo(String id, String image, String url, String packageName) {
		this.id = id;
		this.image = image;
		this.url = url;
		this.packageName = packageName;
	}
}
