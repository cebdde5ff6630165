/*
 * Immutable record of one app promotion entry in a video category: package name, install file URL,
 * size, MD5 and title, all set once in the constructor.
 */
package com.rd.model;

/**
 * 视频分类中的应用推广项：应用包名、安装包地址、大小、MD5 和标题
 */
public class VideoTypeAdvertisItem {
	private String apk_package;
	private String fileurl;
	/**
	 * Held as a long so that values beyond the int range still fit.
	 */
	private long filesize;
	private String filemd5;
	private String bigTitle;

	public VideoTypeAdvertisItem(String apk_package, String fileurl, long filesize, String filemd5, String bigTitle) {
		this.apk_package = apk_package;
		this.fileurl = fileurl;
		this.filesize = filesize;
		this.filemd5 = filemd5;
		this.bigTitle = bigTitle;
	}

	public String getApk_package() {
		return apk_package;
	}

	public String getFileurl() {
		return fileurl;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getFilemd5() {
		return filemd5;
	}

	public String getBigTitle() {
		return bigTitle;
	}
}
