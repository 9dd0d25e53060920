/*
 * Encodes and decodes a response message that carries no fields, using the protobuf wire format
 * through ProtoCodecUtils. Writing produces zero bytes and the size is always 0. Parsing reads and
 * discards every field tag found in the given range, so a peer that sends extra fields is still
 * accepted.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class DropDatabaseResponse implements ApiMessage {
    public DropDatabaseResponse clear() {

        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    public DropDatabaseResponse copyFrom(DropDatabaseResponse _other) {

        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize() is 0 here, so the array is empty; writerIndex(0) is needed because a wrapped
        // array starts out fully written.
        byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;

    @Override
    public int writeTo(ByteBuf buf) {
        final int _writeIdx = buf.writerIndex();
        final ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput output) {}

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        final int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        // The loop reads tag after tag until the reader passes the start index plus _size,
        // skipping each tag together with its payload; an input of 0 bytes leaves the buffer
        // untouched.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }
}
