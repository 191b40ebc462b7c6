/*
 * Turns an activity to follow the accelerometer while the system auto-rotate setting is on. A
 * process-wide instance owns an accelerometer listener that converts each reading into a device
 * angle and posts it to a handler. The handler maps that angle onto a requested screen orientation
 * for the activity given to start. A content observer watches the auto-rotate setting and
 * registers or unregisters the listener as it changes. start must run before readings or setting
 * changes arrive, because both the handler and the observer use the stored activity, and stop
 * removes both the observer and the listener.
 */
package com.android.dazhihui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

public class OrientationHelper {
	/**
	 * Message code that the listener sends and the handler checks, so other messages on the same
	 * handler are ignored.
	 */
	public int orientationWhat=1000;
	public static OrientationHelper instance;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private OrientationSensorListener sensorListener;
	private ContentResolver contentResolver;
	private RotationSettingObserver settingsObserver;
	private Activity activity;
	/**
	 * Caches the last requested orientation so setRequestedOrientation is called only when the
	 * angle moves into a different range.
	 */
	private int currentOrientation;// 当前方向
	/**
	 * Created with the default constructor, so messages are handled on the thread that first calls
	 * getInstance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == orientationWhat) {
				// 更改屏幕方向
				int oritation = msg.arg1;
				// The values are ActivityInfo constants: 8 reverse landscape, 0 landscape, 1
				// portrait. An angle of 90 selects 8. The 135 to 225 range changes nothing. Angles
				// exactly on a boundary (0, 45, 135, 225, 315) and the flat-device value -1 match
				// no branch.
				if (oritation > 45 && oritation < 135) {
					if (currentOrientation != 8) {
						currentOrientation = 8;
						activity.setRequestedOrientation(8);
					}
				} else if (oritation > 135 && oritation < 225) {
				} else if (oritation > 225 && oritation < 315) {
					if (currentOrientation != 0) {
						currentOrientation = 0;
						activity.setRequestedOrientation(0);
					}
				} else if ((oritation > 315 && oritation < 360)
						|| (oritation > 0) && (oritation < 45)) {
					if (currentOrientation != 1) {
						currentOrientation = 1;
						activity.setRequestedOrientation(1);
					}
				}

			}
		}
	};

	private OrientationHelper(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new OrientationSensorListener(handler);
		contentResolver = context.getContentResolver();
		settingsObserver = new RotationSettingObserver(handler);
		settingsObserver.register();
		contentResolver.registerContentObserver(Settings.System
				.getUriFor("accelerometer_rotation"), false, settingsObserver);

		currentOrientation = context.getResources().getConfiguration().orientation;
	}

	/**
	 * Only the first caller's context is used; later calls return the same instance whatever
	 * context they pass.
	 */
	public static OrientationHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (OrientationHelper.class) {
				if (instance == null) {
					instance = new OrientationHelper(context);
				}
			}
		}
		return instance;
	}

	@SuppressLint("UseValueOf")
	public int readAutoRotateSetting(Context context) {
		int notOpen = 0;
		try {
			Integer i = new Integer(Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION));
			return i.intValue();
		} catch (SettingNotFoundException ignored) {
			ignored.printStackTrace();
		}

		return notOpen;
	}

	/**
	 * Reading the setting here makes the listener match the current state at once instead of
	 * waiting for a change.
	 */
	public void start(Activity activity) {
		this.activity = activity;
		settingsObserver.register();
		if (readAutoRotateSetting(this.activity) == 1) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_UI);
		} else {
			sensorManager.unregisterListener(sensorListener);
		}

	}

	public void stop() {
		settingsObserver.unregister();
		sensorManager.unregisterListener(sensorListener);
	}

	private class RotationSettingObserver extends ContentObserver {

		public RotationSettingObserver(Handler handler) {
			super(handler);
		}

		public void register() {
			contentResolver.registerContentObserver(Settings.System
					.getUriFor("accelerometer_rotation"), false, this);
		}

		public void unregister() {
			contentResolver.unregisterContentObserver(this);
		}

		/**
		 * Registers or unregisters the sensor listener when the auto-rotate
		 * setting changes.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Reads the setting through the activity stored by start, so a change arriving before
			// start has no activity to use.
			if (readAutoRotateSetting(activity) == 1) {
				sensorManager.registerListener(sensorListener, accelerometer,
						SensorManager.SENSOR_DELAY_UI);
			} else {
				sensorManager.unregisterListener(sensorListener);
			}

		}

	}

	public class OrientationSensorListener implements SensorEventListener {
		private Handler handler;

		public OrientationSensorListener(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Converts the accelerometer values to an orientation angle in degrees
		 * (-1 when the device lies flat) and posts it to the handler.
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = -1;
			// Worked example: values[0] = -9.8 and values[1] = 0 give OX 9.8 and OY 0, atan2(0,
			// 9.8) is 0 degrees, the orientation becomes 90, and the handler maps that to 8.
			float OX = -values[0], OY = -values[1], OZ = -values[2];
			// Squared length of the x-y component; the check below needs it to be at least a
			// quarter of OZ squared, meaning a horizontal length of at least half of z, or the
			// angle stays -1.
			float magnitude = OX * OX + OY * OY;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= OZ * OZ) {
				float angle = (float) Math.atan2(-OY, OX) * 57.29578f;
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}

			// A message is posted for every reading, including -1, which the handler then ignores.
			if (handler != null) {
				handler.obtainMessage(orientationWhat, orientation, 0)
						.sendToTarget();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// ignore
		}
	}

}
