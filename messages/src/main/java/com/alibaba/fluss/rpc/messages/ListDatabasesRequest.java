/*
 * Represents a request that carries no fields: it encodes to zero bytes, and decoding only skips
 * past whatever tags the input contains.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class ListDatabasesRequest implements ApiMessage {

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {}

    @Override
    public int totalSize() {
        // Always 0; the cache only spares recomputing it.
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
                // Every tag is unknown here and gets skipped, so a non-empty body is accepted and
                // ignored.
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public ListDatabasesRequest clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    public ListDatabasesRequest copyFrom(ListDatabasesRequest other) {
        // There is nothing to copy; only the cached size is reset.
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Yields an empty array, since totalSize is always 0.
        byte[] b = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(b).writerIndex(0);
        writeTo(buf);
        return b;
    }

    @Override
    public void parseFrom(byte[] src) {
        ByteBuf buf = Unpooled.wrappedBuffer(src);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
