/*
 * Describes a byte range that a message holds by reference, so the message can report its size and
 * fetch the bytes as a ByteBuf.
 */
package com.alibaba.fluss.record.bytesview;

import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;

/** A view of bytes that a message holds by reference, such as the records of a bucket. */
public interface BytesView {

    /** The bytes of this view, from the returned buffer's reader index. */
    ByteBuf getByteBuf();

    int getBytesLength();

    /** How many of the bytes are sent by reference rather than copied inline into a message. */
    int getZeroCopyLength();
}
