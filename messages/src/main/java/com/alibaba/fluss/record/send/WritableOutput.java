/*
 * Defines the sink that messages encode into, so one writeTo routine can target a ByteBuf or any
 * other output. Callers pass sizes they have already computed, such as a string's UTF-8 length,
 * and these must match the bytes actually written.
 */
package com.alibaba.fluss.record.send;

import com.alibaba.fluss.record.bytesview.BytesView;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;

/** An output that messages write their protobuf encoding to. */
public interface WritableOutput {

    /** Writes an int32 as a varint; a negative value takes 10 bytes, as in protobuf. */
    void writeVarInt(int value);

    /** Writes an int64 as a varint. */
    void writeVarInt64(long value);

    /** Writes a bool as the varint 1 or 0. */
    void writeBoolean(boolean value);

    /** Writes the string as UTF-8, whose encoded length is {@code utf8Length}. */
    void writeString(String value, int utf8Length);

    void writeByteArray(byte[] bytes, int offset, int length);

    /** Writes {@code length} bytes of the buffer from {@code offset}, leaving its indexes alone. */
    void writeByteBuf(ByteBuf buf, int offset, int length);

    /** Writes all the bytes of the view. */
    void writeBytes(BytesView bytesView);
}
