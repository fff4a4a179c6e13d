/*
 * Declares one native int-to-int function, implemented outside Java.
 */
package org.cocos2dx.lib;

public class Cocos2dxActivityb {
	public static native int a(int n);
}
