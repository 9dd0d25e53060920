/*
 * Carries no fields: it encodes to zero bytes, and decoding skips every tag it finds. The other
 * methods keep only the shared message plumbing, which is a cached size, the last parsed buffer,
 * and byte-array conversion through totalSize and writeTo.
 */
package com.alibaba.fluss.rpc.messages;

/** Api message for committing the completed snapshot while taking snapshot for a kv tablet. */
public final class CommitKvSnapshotResponse implements ApiMessage {
    @Override
    public int writeTo(com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        com.alibaba.fluss.record.send.ByteBufWritableOutput _w =
                new com.alibaba.fluss.record.send.ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(com.alibaba.fluss.record.send.WritableOutput _w) {}

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // With no fields the size is always 0; the cache only saves recomputing it.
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
    public void parseFrom(
            com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                // Every tag falls through to skipUnknownField, so any fields present in the input
                // are consumed and dropped.
                default:
                    com.alibaba.fluss.utils.ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Kept until clear sets it back to null.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public CommitKvSnapshotResponse clear() {
        this._parsedBuffer = null;
        this._cachedSize = -1;
        return this;
    }

    /**
     * Copy from _other CommitKvSnapshotResponse, except repeated and message fields; make sure call
     * target message clear() method before copying if needed.
     */
    public CommitKvSnapshotResponse copyFrom(CommitKvSnapshotResponse _other) {
        // There is nothing to copy, so only the cached size is reset.
        _cachedSize = -1;

        return this;
    }

    /** Converts this api message to byte array. */
    @Override
    public byte[] toByteArray() {
        // totalSize is 0 here, so the result is an empty array.
        byte[] bytes = new byte[totalSize()];
        com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes)
                        .writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** Decode the given byte array to this api message. */
    @Override
    public void parseFrom(byte[] bytes) {
        com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes);
        // An empty array gives zero readable bytes, so the parse loop never runs.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _parsedBuffer;
}
