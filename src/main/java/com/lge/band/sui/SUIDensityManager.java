/*
 * Converts between pixels and density-independent pixels using one display density, read once from
 * the first context passed to getInstance. The object is a lazily created singleton, so contexts
 * passed to later calls are ignored. Every conversion adds 0.5 to the scaled value but returns it
 * as a float, without truncating it.
 */
package com.lge.band.sui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class SUIDensityManager {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SUIDensityManager sInstance = null;
	private DisplayMetrics mDisplayMetrics;
	
	// display density scale
	private float mScale = 1.0f;
	
	/**
	 * Throws if the context has no resources or display metrics, so a manager never exists with an
	 * unset scale.
	 */
	private SUIDensityManager (Context context) {
		Resources res = context.getResources();
		if (res == null)
			throw new RuntimeException("FATAL : context.getResources() is null!!");
		
		mDisplayMetrics = res.getDisplayMetrics();
		if (mDisplayMetrics == null)
			throw new RuntimeException("FATAL : res.getDisplayMetrics() is null!!");
					
		mScale = mDisplayMetrics.density;
	}
	
	public static SUIDensityManager getInstance(Context context) {
		return sInstance == null ? (sInstance = new SUIDensityManager(context)) : sInstance;
	}
	
	public float pixel2dip (float pixel) {
		// Divides by the density, then adds 0.5 without truncating; with density 2.0, 100 px gives
		// 50.5.
		return ((pixel / mScale) + 0.5f);
	}
	
	public float pixel2dip (int pixel) {
		return pixel2dip((float)pixel);
	}
	
	public float pixel2dip (double pixel) {
		return pixel2dip((float)pixel);
	}
	
	public float dip2pixel (float dip) {
		// With density 1.5, 10 dip gives 15.0 + 0.5 = 15.5.
		return ((mScale * dip) + 0.5f);
	}
	
	public float dip2pixel (int dip) {
		return dip2pixel((float)dip);
	}
	
	public float dip2pixel (double dip) {
		return dip2pixel((float)dip);
	}
}
