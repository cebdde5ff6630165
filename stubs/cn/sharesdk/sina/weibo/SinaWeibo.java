package cn.sharesdk.sina.weibo;

/** Stand-in: the name of a social sign-in platform (see cn.sharesdk.framework.ShareSDK). */
public final class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
