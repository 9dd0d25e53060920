/*
 * Serializes to an empty protobuf payload: writeTo emits nothing, totalSize is always 0, and
 * parseFrom skips every tag in the range it is given. There is no bit field, so nothing is
 * required and any input inside the range parses.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Protocol buffer message for DescribeLakeStorageRequest.
 */
public final class DescribeLakeStorageRequest implements ApiMessage {

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the advance of the writer index, which is always 0 because writeTo below writes
        // nothing.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
    }

    @Override
    public int totalSize() {
        // The cache only ever holds 0, since there is no setter that could change the size.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        this._cachedSize = _size;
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

        // Every tag read before readerIndex + _size goes to the default branch and is skipped, so
        // any content is consumed without error.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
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

    /**
     * Cleanup internal states
     */
    public DescribeLakeStorageRequest clear() {
        // Only the cache and the parsed buffer are reset, because there is no field state.
        this._parsedBuffer = null;
        this._cachedSize = -1;

        return this;
    }

    /**
     * Copies all the field values, bit fields from a DescribeLakeStorageRequest instance
     */
    public DescribeLakeStorageRequest copyFrom(DescribeLakeStorageRequest _other) {
        // With no fields, copying only invalidates the size cache.
        this._cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // totalSize is 0, so this wraps an empty array and toByteArray returns zero bytes.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /* Cached size, invalidated by clear() */
    private int _cachedSize = -1;
    /* Parsed buffer, keeps the underlying buffer of the last parse */
    private ByteBuf _parsedBuffer;
}
