/*
 * Plain public fields for the startup image and page urls.
 */
package com.zenlanor.chengyu;

public class Configuration {
	public String startup_image_url;
	public String promotion_url;
	public String ranking_url;
	public String history_url;
	public String live_url;
}
