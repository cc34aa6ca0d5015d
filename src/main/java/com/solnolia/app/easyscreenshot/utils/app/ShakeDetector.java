/*
 * Detects shakes from the accelerometer. Each sample is marked as above or below a magnitude
 * threshold and pushed into a time window, and the listener fires when the window holds a burst
 * that is long and dense enough. The constructor loads the stored sensitivity into the class-wide
 * threshold and registers for samples at once, so samples may arrive before setOnShakeListener is
 * called. Window nodes come from a free list and return to it, so steady sensor traffic reuses
 * nodes.
 */
package com.solnolia.app.easyscreenshot.utils.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private OnShakeListener listener = null;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private final ShakeWindow window = new ShakeWindow();
    /**
     * Every detector reads this threshold on each sample, so setDefaultSensitivity also affects
     * detectors that already run. Building a detector loads the stored sensitivity.
     */
    private static int defaultThreshold = ShakeSensitivity.getDefault().threshold;

    public ShakeDetector(Context context) {
        setDefaultSensitivity(AppUtils.getShakeSensitivity());
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        registerSensor(sensorManager);
    }

    public static void setDefaultSensitivity(ShakeSensitivity sensitivity) {
        defaultThreshold = ShakeSensitivity.getThreshold(sensitivity);
    }

    /**
     * Compares the squared magnitude with the squared threshold, which avoids a square root.
     * Readings are in m/s^2, and a device at rest reads about 9.8 from gravity alone. With the
     * medium threshold 13, the sum of squares must exceed 169.
     */
    private boolean isAboveThreshold(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double total = x * x + y * y + z * z;
        return total > defaultThreshold * defaultThreshold;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean isAbove = isAboveThreshold(event);
        long now = event.timestamp;
        window.addSample(now, isAbove);
        // Event timestamps are nanoseconds. After a shake the window is emptied, so the next shake
        // needs a fresh 250 ms of samples. The listener is called without a null check, so it must
        // be set before the first shake is detected.
        if (window.isShake()) {
            window.clear();
            listener.onShake();
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Registers at most once: when a sensor is already held, it returns true without using the
     * given manager. When the device has no accelerometer, it returns false and registers nothing.
     */
    public boolean registerSensor(SensorManager sensorManager) {
        if (accelerometer != null) {
            return true;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }

        return accelerometer != null;
    }

    /**
     * Clearing both fields lets registerSensor register again later.
     */
    public void unregisterSensor() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
            accelerometer = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }

    public static enum ShakeSensitivity {
        light(11), mediaum(13), hard(15);
        int threshold;


        ShakeSensitivity(int threshold) {
            this.threshold = threshold;
        }

        public static int getThreshold(ShakeSensitivity shakeSensitivity) {
            if (shakeSensitivity == null) {
                shakeSensitivity = getDefault();
            }

            return shakeSensitivity.threshold;
        }

        public static ShakeSensitivity getDefault() {
            return mediaum;
        }

        /**
         * valueOf accepts only the exact constant names light, mediaum and hard. Null or any other
         * text gives mediaum.
         */
        public static ShakeSensitivity parse(String sensitivity) {
            if (sensitivity == null) {
                return getDefault();
            }
            ShakeSensitivity r;
            try {
                r = ShakeSensitivity.valueOf(sensitivity);
            } catch (IllegalArgumentException e) {
                r = null;
            }
            if (r == null) {
                r = getDefault();
            }
            return r;
        }

    }

    /**
     * Free list of ShakeSample nodes chained through next. obtain pops a node or allocates one
     * when the list is empty, and recycle pushes a node back, so the node count grows only to the
     * window's peak.
     */
    static class NodePool {
        private ShakeSample head;

        ShakeSample obtain() {
            if (head == null) {
                return new ShakeSample();
            }
            ShakeSample sample = head;
            head = head.next;
            return sample;
        }

        void recycle(ShakeSample sample) {
            sample.next = head;
            head = sample;
        }
    }

    static class ShakeWindow {
        private final NodePool pool = new NodePool();
        private int count;
        private ShakeSample head, tail;
        private int shakeCount;

        void addSample(long timestamp, boolean shake) {
            // Samples older than 500 ms are trimmed before the add. trimOlderThan never goes below
            // three samples, so sparse events still leave a few samples in the window.
            long cutoff = timestamp - 500 * 1000 * 1000;// 500 milliseconds.
            trimOlderThan(cutoff);
            ShakeSample sample = pool.obtain();
            sample.timestamp = timestamp;
            sample.aboveThreshold = shake;
            sample.next = null;
            if (tail != null) {
                tail.next = sample;
            }
            tail = sample;
            if (head == null) {
                head = sample;
            }
            ++count;
            if (shake) {
                ++shakeCount;
            }
        }

        boolean isShake() {
            if (head == null || tail == null) {
                return false;
            }
            long window = 250 * 1000 * 1000;// 250 milliseconds.
            long diffTime = tail.timestamp - head.timestamp;
            boolean hasMinimalDuration = diffTime >= window;
            // Three quarters, rounded down, using shifts. With count 10 this gives 5 + 2 = 7, so
            // at least 7 of 10 samples must be above the threshold, and the first and last samples
            // must be at least 250 ms apart.
            boolean atLeastThreeQuarters = shakeCount >= ((count >> 1) + (count >> 2));
            return hasMinimalDuration && atLeastThreeQuarters;
        }

        void clear() {
            while (head != null) {
                ShakeSample sample = head;
                head = head.next;
                pool.recycle(sample);
            }
            tail = null;
            count = 0;
            shakeCount = 0;
        }

        void trimOlderThan(long minTimestamp) {
            // Subtracting instead of comparing directly keeps the age test correct if nanosecond
            // timestamps wrap.
            while (count >= 4 && head != null && minTimestamp - head.timestamp > 0) {
                if (head.aboveThreshold) {
                    --shakeCount;
                }
                --count;
                ShakeSample eliminated = head;
                head = eliminated.next;
                if (head == null) {
                    tail = null;
                }
                pool.recycle(eliminated);
            }
        }
    }

    static class ShakeSample {
        boolean aboveThreshold;

        ShakeSample next;
        long timestamp;
    }
}
