package com.evvemex.liveness;

public class TimestampedData {
    public byte[] data;
    public long timestamp;

    public TimestampedData(byte[] data2, long timestamp2) {
        this.data = data2;
        this.timestamp = timestamp2;
    }

    public TimestampedData(byte[] data2) {
        this.data = data2;
        this.timestamp = System.nanoTime() / 1000;
    }
}
