package com.zenlanor.fz.bundle.api.model;

import java.io.Serializable;

/**
 * One advert of the ad service: its image, how many seconds it shows, whether it may show, and
 * the app it offers, with the player's "install" tick.
 */
public class AdvertModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String imgUrl;
	private int showSec;
	private boolean canShow;
	private String appUrl;
	private String appName;
	private boolean isdownload;

	public AdvertModel(int id, String imgUrl, int showSec, boolean canShow, String appUrl, String appName) {
		this.id = id;
		this.imgUrl = imgUrl;
		this.showSec = showSec;
		this.canShow = canShow;
		this.appUrl = appUrl;
		this.appName = appName;
	}

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getShowSec() {
		return showSec;
	}

	public boolean isCanShow() {
		return canShow;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getAppName() {
		return appName;
	}

	public boolean isdownload() {
		return isdownload;
	}

	public void setIsdownload(boolean isdownload) {
		this.isdownload = isdownload;
	}
}
