/*
 * Encodes and decodes a response carrying a single required long writer id (field 1) in a
 * protobuf-style wire format. The presence bit in _bitField0 must be set before writeTo or
 * totalSize will run, and parseFrom throws if the parsed bytes lacked the field. The value is
 * written and read as a 64-bit varint, and totalSize caches its result in _cachedSize until
 * setWriterId resets it.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Message type for InitWriterResponse. */
public final class InitWriterResponse implements ApiMessage {

    private long writerId;

    public boolean hasWriterId() {
        return (_bitField0 & _WRITER_ID_MASK) != 0;
    }

    /**
     * Throws IllegalStateException when the field is unset, for example after clear or
     * clearWriterId.
     */
    public long getWriterId() {
        if (!hasWriterId()) {
            throw new IllegalStateException("Field 'writer_id' is not set");
        }
        return writerId;
    }

    public InitWriterResponse setWriterId(long writerId) {
        // Setting the value also sets its presence bit and invalidates the cached size, so the
        // next totalSize recomputes.
        this.writerId = writerId;
        _bitField0 |= _WRITER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public InitWriterResponse clearWriterId() {
        _bitField0 &= ~_WRITER_ID_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before anything is written when the writer id was never set.
        checkRequiredFields();
        _w.writeVarInt(_WRITER_ID_TAG);
        // The 64-bit varint form keeps the full long range; the tag itself still uses the 32-bit
        // writer.
        _w.writeVarInt64(writerId);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // calc proto size for required fields
        _size += _WRITER_ID_TAG_SIZE;
        // Example: writer id 300 needs two varint bytes (it exceeds 127), so with the 1-byte tag
        // the total is 3.
        _size += ProtoCodecUtils.computeVarInt64Size(writerId);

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
                case _WRITER_ID_TAG:
                    {
                        _bitField0 |= _WRITER_ID_MASK;
                        // Read with the 64-bit reader to match writeVarInt64; a repeated tag
                        // overwrites the earlier value.
                        writerId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Rejects input that never contained the writer id tag.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Dropping all presence bits makes a reused instance start empty before parseFrom fills it.
     */
    public InitWriterResponse clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies the writer id only when _other has it set; otherwise the current value and bit stay
     * as they are.
     */
    public InitWriterResponse copyFrom(InitWriterResponse _other) {
        _cachedSize = -1;
        if (_other.hasWriterId()) {
            setWriterId(_other.writerId);
        }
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

    // //////////////////////////////////
    // // Start generate fields flags  //
    // //////////////////////////////////
    private static final int _WRITER_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 0 (varint): 1 << 3 | 0 = 8.
     */
    private static final int _WRITER_ID_TAG = 8;
    private static final int _WRITER_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_WRITER_ID_TAG);
    private static final int _WRITER_ID_MASK = 1;

    /**
     * The single field is required, so its bit alone forms the required mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            (_WRITER_ID_MASK);

    private int _bitField0;

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
