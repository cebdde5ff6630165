/*
 * Global flags that any code can read or change at runtime.
 */
package com.rd.config;

public class AppConfig {
	/** 名字太长就省略 */
	public static boolean shortenNames = true;
	/** 高清版 */
	public static boolean isHd = false;
}
