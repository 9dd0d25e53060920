/*
 * Encodes and decodes an empty request message, one with no fields, in a protobuf-style wire
 * format. Writing appends nothing, the computed size is always zero, and parsing consumes the
 * given byte range by skipping every tag it finds. The byte-array helpers wrap the same ByteBuf
 * paths, so toByteArray yields an empty array.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Message type for InitWriterRequest. */
public final class InitWriterRequest implements ApiMessage {

    @Override
    public int writeTo(ByteBuf _b) {
        // Remember where the buffer's writer index started so the method can return how many bytes
        // this call appended.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // With no fields this difference is always 0.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {}

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // no required or optional fields for proto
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
        // Reset first so a reused instance does not keep a cached size or buffer from an earlier
        // parse.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // Every tag lands in the default branch, so unknown fields from a peer are skipped
            // rather than rejected.
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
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

    public InitWriterRequest clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    public InitWriterRequest copyFrom(InitWriterRequest _other) {
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts with its writer index at capacity, so it is moved back to 0 to
        // let writeTo fill the array from the front.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // //////////////////////////////////
    // // Start generate fields flags  //
    // //////////////////////////////////

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
