/*
 * Video platforms whose toString is the lower-case constant name; for example, SIMI gives "simi".
 */
package com.rd.model;

/**
 * 视频平台，toString()为上传时的平台名（pingtai）
 */
public enum VideoPlatform {
	RD, SIMI;

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
