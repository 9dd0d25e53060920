/*
 * Views a range of a MemorySegment as a BytesView. getByteBuf wraps that range of the segment's
 * array without copying it, so the returned buffer sees whatever the segment holds at read time.
 */
package com.alibaba.fluss.record.bytesview;

import com.alibaba.fluss.memory.MemorySegment;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;

/** A {@link BytesView} of {@code size} bytes of a {@link MemorySegment} from {@code position}. */
public final class MemorySegmentBytesView implements BytesView {

    private final MemorySegment segment;
    private final int position;
    private final int size;

    public MemorySegmentBytesView(MemorySegment segment, int position, int size) {
        this.segment = segment;
        this.position = position;
        this.size = size;
    }

    @Override
    public ByteBuf getByteBuf() {
        // Each call builds a new wrapper over the same memory, so reading from one returned buffer
        // does not move another.
        return Unpooled.wrappedBuffer(segment.wrap(position, size));
    }

    @Override
    public int getBytesLength() {
        return size;
    }

    @Override
    public int getZeroCopyLength() {
        return size;
    }
}
