/*
 * Animates a map marker from a start point to an end point along a straight line, on a new
 * background thread. It sets the marker's position in small latitude steps and sleeps between
 * them, so the trip takes about TIME_TUNIAO ms. getSlope and getInterception give the line lat =
 * slope * lng + intercept, with Double.MAX_VALUE marking equal longitudes. getXMoveDistance gives
 * the latitude change per step.
 */
package com.renbevia.tnpd.view;

import android.util.Log;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MoveLooper {
	private final static int TIME_TUNIAO = 6000;
	private static final double DISTANCE = 0.00001;

	public void moveLooper(final Marker mMoveMarker, final LatLng startPoint, final LatLng endPoint) {
		new Thread() {
			public void run() {
				mMoveMarker.setPosition(startPoint);
				if (startPoint.latitude == endPoint.latitude) {
					mMoveMarker.setPosition(endPoint);
					return;
				}
				double slope = getSlope(startPoint, endPoint);
				boolean isReverse = (startPoint.latitude > endPoint.latitude);//是否向南移动

				double intercept = getInterception(slope, startPoint);//获取直线方程的截距
				// The sign is chosen so that the loop's j -= xMoveDistance moves toward the end
				// latitude.
				double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);//获取X方向移动的距离

				// This is the step count, which is positive either way. For example, a 0.001
				// latitude gap with equal longitudes gives 100 steps and an xtime of 60 ms.
				double xshulv = (startPoint.latitude - endPoint.latitude) / xMoveDistance;
				final int xtime = (int) (TIME_TUNIAO / xshulv);
				// The loop runs while j > end when moving south, and while j <= end otherwise.
				for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j -= xMoveDistance) {
					LatLng latLng = null;
					if(slope != Double.MAX_VALUE){
						latLng = new LatLng(j, (j - intercept) / slope);
					}else{
						latLng = new LatLng(j, startPoint.longitude);
					}
					Log.d("msgdata",j+"");
					mMoveMarker.setPosition(latLng);
					try {
						Thread.sleep(xtime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			};
		}.start();

	}

	/**
	 * 定时器移动Marker的X方向移动的距离
	 * 
	 * @param slope
	 * @return
	 */
	private double getXMoveDistance(double slope) {
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}

	/**
	 * 计算直线斜率
	 * 
	 * @param fromPoint
	 * @param toPoint
	 * @return
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
		if (toPoint.longitude == fromPoint.longitude) {
			return Double.MAX_VALUE;
		}
		double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
		return slope;

	}

	/**
	 * 计算直线截距
	 * @param slope
	 * @param point
	 * @return
	 */
	private double getInterception(double slope, LatLng point) {
		double interception = point.latitude - slope * point.longitude;
		return interception;
	}

}
