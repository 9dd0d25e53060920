/*
 * Models a reply with no fields: nothing is written and the size is always 0. Parsing skips each
 * tag until the given number of bytes has been read.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Generated protobuf message {@code NotifyLakeTableOffsetResponse} */
public final class NotifyLakeTableOffsetResponse implements ApiMessage {
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * The body is empty, so writeTo(ByteBuf) reports 0 bytes appended and toByteArray returns a
     * zero-length array.
     */
    @Override
    public void writeTo(WritableOutput _w) {}

    @Override
    public int totalSize() {
        // The size can only be 0, so the cache holds 0 after the first call.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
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
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                // Every tag is unknown here and is skipped by its wire type, so a longer message
                // from a sender with extra fields still parses.
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public NotifyLakeTableOffsetResponse clear() {
        // The buffer reference and the cached size are the only state there is to reset.
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    public NotifyLakeTableOffsetResponse copyFrom(NotifyLakeTableOffsetResponse _other) {
        // Nothing is copied; only the cached size is dropped.
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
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

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
