package com.alibaba.fluss.record.send;

import com.alibaba.fluss.record.bytesview.BytesView;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBufUtil;

/** A {@link WritableOutput} that writes at the writer index of a {@link ByteBuf}. */
public final class ByteBufWritableOutput implements WritableOutput {

    private final ByteBuf buf;

    public ByteBufWritableOutput(ByteBuf buf) {
        this.buf = buf;
    }

    @Override
    public void writeVarInt(int value) {
        if (value < 0) {
            // Sign-extended to 64 bits, so a negative int32 takes 10 bytes.
            writeVarInt64(value);
            return;
        }
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    @Override
    public void writeVarInt64(long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    @Override
    public void writeBoolean(boolean value) {
        buf.writeByte(value ? 1 : 0);
    }

    @Override
    public void writeString(String value, int utf8Length) {
        // The callers have sized the string already; its bytes are the length prefix's.
        ByteBufUtil.reserveAndWriteUtf8(buf, value, utf8Length);
    }

    @Override
    public void writeByteArray(byte[] bytes, int offset, int length) {
        buf.writeBytes(bytes, offset, length);
    }

    @Override
    public void writeByteBuf(ByteBuf src, int offset, int length) {
        buf.writeBytes(src, offset, length);
    }

    @Override
    public void writeBytes(BytesView bytesView) {
        ByteBuf src = bytesView.getByteBuf();
        buf.writeBytes(src, src.readerIndex(), bytesView.getBytesLength());
    }
}
