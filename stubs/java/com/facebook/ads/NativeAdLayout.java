// Stand-in for the Facebook Audience Network SDK, which is not served here; the app only declares fields of these types.
package com.facebook.ads;

public class NativeAdLayout {
}
