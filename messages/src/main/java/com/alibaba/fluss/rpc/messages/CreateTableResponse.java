/*
 * Empty response message with no fields. Serializing writes no bytes and the size is always 0,
 * while parsing consumes the given length by skipping each tag as unknown. There are no presence
 * bits and no required-field check.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Protobuf type {@code CreateTableResponse} */
public final class CreateTableResponse implements ApiMessage {

    /**
     * Holds the computed size, which is always 0 once computed.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf _b) {
        // The byte count returned here is always 0 because nothing is written.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {}

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // The size is always zero and is cached after the first call.
        int _size = 0;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        final int _endIdx = _buffer.readerIndex() + _size;

        // With no known tags, every field found in the input is skipped until the end index is
        // reached.
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public CreateTableResponse clear() {
        // Resets only the size cache and the parsed-buffer reference.
        this._cachedSize = -1;
        this._parsedBuffer = null;
        return this;
    }

    public CreateTableResponse copyFrom(CreateTableResponse _other) {
        // There is nothing to copy, so only the size cache is reset.
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize is 0, so this always yields an empty array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
