/*
 * Exposes one public static Context field that any code may assign or read.
 */
package com.drarerex.ralsalio.network;

import android.content.Context;

public class NetworkApp {
	public static Context   context;

}
