/*
 * Provides the geometry and fixed values for circular zones on a map. It converts a radius in
 * metres to a point on the circle's edge due east of the centre, and measures the distance between
 * two points back in metres. It also chooses a camera zoom from a radius, and holds the map image
 * folder path and default coordinates.
 */
package com.lge.band.utils;

import android.location.Location;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;

public class ZoneUtils {

	/** Earth's radius, sphere */
	public static final double RADIUS_OF_EARTH_METERS = 6371009;
	
	/**
	 * Worked out once, when the class is loaded, from the external storage directory, and the two
	 * paths below build on it.
	 */
	public static final String INTENAL_SD_PATH = Environment.getExternalStorageDirectory().toString();
	public static final String MAP_IMAGE_1DEPTH_PATH = INTENAL_SD_PATH + "/kidsband";
	public static final String MAP_IMAGE_DIR = MAP_IMAGE_1DEPTH_PATH + "/mapimage/";
	
	/**
	 * get a coordinate with the given radius (in meters) from the center
	 * coordinate
	 * */
	public static LatLng toRadiusLatLng(LatLng center, double radiusInMeters) {
		// Radius over Earth's radius gives the angle in radians, which is turned into degrees and
		// divided by cos(latitude) because longitude degrees shrink away from the equator. 1000 m
		// gives about 0.00899 degrees at the equator and about 0.01799 at latitude 60.
		double radiusAngle = Math.toDegrees(radiusInMeters / RADIUS_OF_EARTH_METERS)
				/ Math.cos(Math.toRadians(center.latitude));
		return new LatLng(center.latitude, center.longitude + radiusAngle);
	}

	/** get the distance between two coordinates in meters */
	public static double toRadiusMeters(LatLng center, LatLng radius) {
		float[] result = new float[1];
		// distanceBetween writes the distance in metres into result[0] as a float, so feeding it
		// the edge point from toRadiusLatLng gives back roughly the original radius.
		Location.distanceBetween(center.latitude, center.longitude, radius.latitude, radius.longitude, result);
		return result[0];
	}
	
	  public static final float getZoneZoomLevel(int radius) {
		  float zoomLevel = MIN_ZOOM;
		  
		  // A radius from 500 to 1500 gives zoom 14, and 1500 itself takes this first branch. From
		  // above 1500 up to 3000 it gives 13, and anything else, such as 400 or 4000, keeps 12.
		  if ((MIN_RADIUS <= radius) && (radius <= MEDIUM_RADIUS1)) {
			  zoomLevel = MAX_ZOOM;
		  } else if ((MEDIUM_RADIUS1 <= radius) && (radius <= MEDIUM_RADIUS2)) {
			  zoomLevel = MEDIUM_ZOOM;
		  }
	    
	    return zoomLevel;
	  }
	
	/**
	 * A smaller radius gets a larger zoom value, so the zone fills a similar part of the screen.
	 */
	private static final float MAX_ZOOM = 14.0f; // 500m~1.5km
	private static final float MEDIUM_ZOOM = 13.0f; // 1.5km~3km
	private static final float MIN_ZOOM = 12.0f; // 3km~5km

	public static final double MIN_RADIUS = 500; // 500m
	public static final double MEDIUM_RADIUS1 = 1500; // 1.5km
	public static final double MEDIUM_RADIUS2 = 3000; // 3km
	public static final double MAX_RADIUS = 5000; // 5km
	public static final int LINE_WIDTH = 3;
	public static final int MAX_ZONE_SIZE = 10;

	public static final LatLng DEFAULT_LOCATION = new LatLng(37.527951,
			126.929071);
	public static final LatLng DEFAULT_LOCATION_EU = new LatLng(37.527951, 0);

}
