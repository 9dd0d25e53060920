/*
 * Presents bytes held in a Netty ByteBuf as a BytesView, either by wrapping a caller's array or by
 * slicing the readable region of an existing buffer. The length and the zero-copy length are both
 * the readable bytes of that one buffer.
 */
package com.alibaba.fluss.record.bytesview;

import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;

/** A {@link BytesView} of a heap array or of the readable bytes of a {@link ByteBuf}. */
public final class ByteBufBytesView implements BytesView {

    private final ByteBuf byteBuf;

    public ByteBufBytesView(byte[] bytes) {
        // Wrapping shares the array, so later changes to it show through the view.
        this.byteBuf = Unpooled.wrappedBuffer(bytes);
    }

    public ByteBufBytesView(ByteBuf byteBuf) {
        // The view starts at the reader index the buffer has now.
        this.byteBuf = byteBuf.slice();
    }

    @Override
    public ByteBuf getByteBuf() {
        // Returns the stored buffer itself, so a caller that moves its reader index also shortens
        // getBytesLength.
        return byteBuf;
    }

    @Override
    public int getBytesLength() {
        return byteBuf.readableBytes();
    }

    @Override
    public int getZeroCopyLength() {
        return getBytesLength();
    }
}
