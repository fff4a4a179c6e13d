/*
 * Declares one static native int-to-int method whose body lives in native code.
 */
package com.lanvanex.konect.sdk;

public class AppLauncherActivityb {
    
	public static native int a(int value);
}
