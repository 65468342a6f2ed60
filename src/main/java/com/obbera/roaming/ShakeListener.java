package com.obbera.roaming;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns accelerometer readings into shake events. onShake fires once at least 3 strong movements
 * have each come within 200 ms of the previous one and all within 400 ms of the first.
 */
public class ShakeListener implements SensorEventListener {
    /*
     * The following constants are used to fine tune the shaking parameters to
     * your liking. Be sure to re-test any changes made to any of these
     * constants across several devices to ensure shake recognition is still
     * acceptable across all supported devices.
     */

    // minimum acceleration required to count as a shake motion
    private static final int MIN_FORCE = 20;

    // the minimum number of changes in direction that need to occur
    private static final int MIN_DIRECTION_CHANGE = 3;

    // the maximum total duration allowed for shake moves
    private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;

    // the maximum time allowed between each shake movement.
    // "time" being system time. Do not change lightly!
    private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;


    /*
     * The following variables are used to control shake motion states and
     * parameters
     */

    // time when the gesture started
    private long mFirstDirectionChangeTime = 0;

    // number of movements in the gesture
    private int mDirectionChangeCount = 0;

    // Used to calculate the time of the last direction change event so that
    // time between changes can be calculated
    private long mLastDirectionChangeTime;

    // the last acceleration values received in the onSensorChanged() event
    private float lastX = 0, lastY = 0, lastZ = 0;

    private OnShakeListener mShakeListener;

    // Create a listener interface to "hook" to from an activity, service, etc.
    public interface OnShakeListener {
        public void onShake();
    }

    // Give the interface a setter method
    public void setOnShakeListener(OnShakeListener listener) {
        this.mShakeListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // intentionally blank
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // change of the summed acceleration since the last stored values
        float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

        if (totalMovement > MIN_FORCE) {
            // get time
            long now = System.currentTimeMillis();
            // A start time of zero means no gesture is in progress. The first strong movement
            // starts one and sets the last-change time too, so the pause check below sees 0 ms and
            // counts it.
            if (mFirstDirectionChangeTime == 0) {
                mFirstDirectionChangeTime = now;
                mLastDirectionChangeTime = now;
            }

            // check if the last movemvent was not long ago
            long lastChangeWasAgo = now - mLastDirectionChangeTime;
            if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
                //store data
                mLastDirectionChangeTime = now;
                mDirectionChangeCount++;
                // The baseline moves only on counted movements, so weaker readings are always
                // compared against the last strong one.
                lastX = x;
                lastY = y;
                lastZ = z;

                //check of total shaking duration was reached and enough changes in
                //directions were taken
                if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {
                    long totalDuration = now - mFirstDirectionChangeTime;
                    // Changes at 0, 150 and 300 ms fire, since 300 < 400. If the total is already
                    // 400 or more, nothing resets here; counting continues until a pause exceeds
                    // 200 ms.
                    if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
                        mShakeListener.onShake();
                        resetShakeParameters();
                    }
                }
            } else {
                // The event that broke the pause limit is dropped rather than starting a new
                // gesture.
                resetShakeParameters();
            }
        }
    }

    /**
     * Restores the idle state. The next reading is then measured against a summed baseline of
     * zero.
     */
    private void resetShakeParameters() {
        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }
}
