package cn.sharesdk.wechat.friends;

/** Stand-in: the name of a social sign-in platform (see cn.sharesdk.framework.ShareSDK). */
public final class Wechat {
	public static final String NAME = "Wechat";
}
