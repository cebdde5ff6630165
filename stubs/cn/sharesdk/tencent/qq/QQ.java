package cn.sharesdk.tencent.qq;

/** Stand-in: the name of a social sign-in platform (see cn.sharesdk.framework.ShareSDK). */
public final class QQ {
	public static final String NAME = "QQ";
}
