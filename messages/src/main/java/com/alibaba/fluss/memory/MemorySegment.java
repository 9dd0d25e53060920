/*
 * Wraps a heap byte array as a segment and hands out ByteBuffer windows over ranges of it. Neither
 * the array nor a window is copied, so a write through the array, a window or the segment shows in
 * all of them.
 */
package com.alibaba.fluss.memory;

import java.nio.ByteBuffer;

/** A fixed block of heap memory that record batches are written in. */
public final class MemorySegment {

    private final byte[] heapMemory;

    private MemorySegment(byte[] heapMemory) {
        this.heapMemory = heapMemory;
    }

    /** A segment over the given array, which is not copied. */
    public static MemorySegment wrap(byte[] buffer) {
        return new MemorySegment(buffer);
    }

    /** A view of {@code length} bytes from {@code offset}, sharing this segment's memory. */
    public ByteBuffer wrap(int offset, int length) {
        return ByteBuffer.wrap(heapMemory, offset, length);
    }
}
