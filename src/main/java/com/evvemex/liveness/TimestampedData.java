/*
 * Pairs a byte buffer with a timestamp. The one-argument constructor stamps it in microseconds
 * from the monotonic System.nanoTime clock, not wall time.
 */
package com.evvemex.liveness;

public class TimestampedData {
    public byte[] data;
    public long timestamp;

    public TimestampedData(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }

    public TimestampedData(byte[] data) {
        this.data = data;
        this.timestamp = System.nanoTime() / 1000;
    }
}
