package org.galmerix.lib.packages;

/**
 * Package names of the apps the share screen hands videos to.
 */
public class BMOtherAppPackages {
	public static final String whatsappPackage = "com.whatsapp";
	public static final String instagramPackage = "com.instagram.android";
	public static final String facebookPackage = "com.facebook.katana";
	public static final String qqPackage = "com.tencent.mobileqq";
	public static final String youtubePackage = "com.google.android.youtube";
}
