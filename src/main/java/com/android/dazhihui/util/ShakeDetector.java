/*
 * Reports shakes by watching the accelerometer between start and stop and calling an optional
 * listener whenever any one axis reading exceeds 15 in magnitude.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	private SensorManager sensorManager = null;
	private ShakeListener shakeListener = null;;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	};

	/**
	 * May be set before or after start; while it is null, qualifying readings are dropped.
	 */
	public void setShakeListener(ShakeListener listener) {
		this.shakeListener = listener;
	}

	public void start() {
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Gravity alone is about 9.8 m/s², so only added motion crosses 15. Each qualifying
			// event calls onShake, so one shake can fire it several times.
			if (Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15
					|| Math.abs(values[2]) > 15) {
				if (shakeListener != null) {
					shakeListener.onShake();
				}
			}
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public interface ShakeListener {
		public void onShake();
	}

}
