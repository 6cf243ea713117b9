/*
 * Wraps the system sensor, vibrator and audio services for the game. Each start registers one
 * listener per sensor type, kept in a SparseArray keyed by that type. Starting a sensor again
 * first unregisters the old listener, and stop removes it. Readings go to the game as the sensor's
 * back state with the raw values array. Rotation angle is the exception: its rotation vector is
 * turned into azimuth, pitch and roll in degrees. Vibration and volume calls go straight to the
 * services.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.SparseArray;

import com.garvefen.sdk.SdkUtils;
import com.ltyouxisdk.sdk.util.LOG;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * The device's sensors, vibrator and music volume for the game. Each started sensor sends its
 * readings under its *_back state until it is ended.
 */
public class DeviceSensorManager extends BaseBridge {
    private static final String TAG = "DeviceSensorManager";
    /**
     * The length of a single vibration, in milliseconds.
     */
    private static final long VIBRATE_MS = 200L;
    /**
     * The pattern waits 0 ms, vibrates 500 ms, then pauses 500 ms; startVibrate repeats it.
     */
    private static final long[] VIBRATE_PATTERN = {0L, 500L, 500L};

    private final SensorManager sensorManager;
    private final Vibrator vibrator;
    private final AudioManager audioManager;
    /**
     * This holds at most one listener per sensor type, which is what lets stop find the one to
     * unregister.
     */
    private final SparseArray<SensorEventListener> listeners = new SparseArray<>();

    public DeviceSensorManager(Activity activity, EgretNativeAndroid egretNA) {
        super(egretNA);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private void start(int sensorType, SensorEventListener listener) {
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        // On a device without this sensor, the failure is only logged: nothing is registered and
        // the game receives neither readings nor an error.
        if (sensor == null) {
            LOG.e(TAG, "no sensor of type " + sensorType);
            return;
        }
        // Stopping first keeps a repeated start from leaving the earlier listener registered and
        // still sending readings.
        stop(sensorType);
        listeners.put(sensorType, listener);
        // SENSOR_DELAY_GAME sets how often readings arrive, so each reading produces one message
        // to the game.
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    private void start(int sensorType, final String backState) {
        start(sensorType, new ReadingListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                sendCallback(backState, event.values);
            }
        });
    }

    private void stop(int sensorType) {
        SensorEventListener listener = listeners.get(sensorType);
        if (listener != null) {
            sensorManager.unregisterListener(listener);
            // Stopping a type that was never started finds no listener and does nothing.
            listeners.remove(sensorType);
        }
    }

    public void startGyro() {
        start(Sensor.TYPE_GYROSCOPE, SdkUtils.SENSOR_GYRO_BACK);
    }

    public void stopGyro() {
        stop(Sensor.TYPE_GYROSCOPE);
    }

    public void startMagneticField() {
        start(Sensor.TYPE_MAGNETIC_FIELD, SdkUtils.SENSOR_MAGNETIC_FIELD_BACK);
    }

    public void stopMagneticField() {
        stop(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void startAccelerometer() {
        start(Sensor.TYPE_ACCELEROMETER, SdkUtils.SENSOR_ACCELEROMETER_BACK);
    }

    public void stopAccelerometer() {
        stop(Sensor.TYPE_ACCELEROMETER);
    }

    @SuppressWarnings("deprecation")
    public void startOrientation() {
        // This uses the deprecated orientation sensor type; devices without it take the no-sensor
        // path in start.
        start(Sensor.TYPE_ORIENTATION, SdkUtils.SENSOR_ORIENTATION_BACK);
    }

    @SuppressWarnings("deprecation")
    public void stopOrientation() {
        stop(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Azimuth, pitch and roll in degrees, from the rotation vector sensor.
     */
    public void startRotationAngle() {
        start(Sensor.TYPE_ROTATION_VECTOR, new ReadingListener() {
            // These buffers are allocated once per start and reused for every reading; a new
            // degrees array is made for each reading because it is the one that gets sent.
            private final float[] rotation = new float[9];
            private final float[] angles = new float[3];

            @Override
            public void onSensorChanged(SensorEvent event) {
                // The rotation vector becomes a 3x3 matrix (9 floats), and then azimuth, pitch and
                // roll in radians.
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                SensorManager.getOrientation(rotation, angles);
                float[] degrees = new float[3];
                for (int i = 0; i < 3; i++) {
                    // For example, an angle of 1.5708 radians is sent as about 90.0 degrees.
                    degrees[i] = (float) Math.toDegrees(angles[i]);
                }
                sendCallback(SdkUtils.SENSOR_ROTATION_ANGLE_BACK, degrees);
            }
        });
    }

    public void stopRotationAngle() {
        stop(Sensor.TYPE_ROTATION_VECTOR);
    }

    @SuppressWarnings("deprecation")
    public void vibrate() {
        // This uses the deprecated single-duration vibrate call.
        vibrator.vibrate(VIBRATE_MS);
    }

    /** Vibrates on and off until stopVibrate. */
    @SuppressWarnings("deprecation")
    public void startVibrate() {
        // The repeat index 0 loops the pattern from its start until cancel.
        vibrator.vibrate(VIBRATE_PATTERN, 0);
    }

    public void stopVibrate() {
        vibrator.cancel();
    }

    public void increaseVolume() {
        // Each call moves the music stream by one step and shows the system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void decreaseVolume() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The shared base for the sensor listeners, which ignores accuracy changes so each listener
     * only handles readings.
     */
    private abstract static class ReadingListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
