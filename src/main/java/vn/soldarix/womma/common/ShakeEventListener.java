/*
 * Turns accelerometer readings into shake callbacks. It counts readings whose magnitude differs
 * from standard gravity by MIN_FORCE or more, and resets the count whenever the gap since the
 * previous strong reading exceeds MAX_PAUSE.
 */
package vn.soldarix.womma.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and reports a shake: at least MIN_MOVES jolts stronger than
 * MIN_FORCE (beyond gravity), each following the previous one within MAX_PAUSE milliseconds.
 * After a shake the count starts over.
 */
public class ShakeEventListener implements SensorEventListener {

	/** Acceleration beyond gravity, in m/s^2, that counts as a jolt. */
	private static final float MIN_FORCE = 10;
	private static final int MIN_MOVES = 3;
	private static final long MAX_PAUSE = 300;

	private OnShakeListener mShakeListener;
	private int mMoves = 0;
	private long mLastMoveTime = 0;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener aListener) {
		mShakeListener = aListener;
	}

	public void onSensorChanged(SensorEvent aEvent) {
		float x = aEvent.values[0];
		float y = aEvent.values[1];
		float z = aEvent.values[2];
		// Example: a reading of (0, 0, 25) has magnitude 25, about 15.2 above gravity, so it
		// counts; a reading near 0, as in free fall, differs by about 9.8 and does not.
		float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		if (force < MIN_FORCE) {
			return;
		}

		long now = SystemClock.uptimeMillis();
		// Uptime is used, so changes to the wall clock do not disturb the measured gap.
		if (now - mLastMoveTime > MAX_PAUSE) {
			mMoves = 0;
		}
		mLastMoveTime = now;
		mMoves++;

		if (mMoves >= MIN_MOVES) {
			mMoves = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
		// A shake is told by its force alone, whatever the accuracy.
	}
}
