/*
 * Holds one required boolean telling whether a table exists, encoded in protobuf wire format as a
 * single varint field. setExists records the value, marks presence and drops the cached size.
 * writeTo, totalSize and parseFrom throw IllegalStateException when the flag is absent.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class TableExistsResponse implements ApiMessage {

    // ==================== exists Field ====================
    private boolean exists;
    private static final int _EXISTS_FIELD_NUMBER = 1;
    /**
     * Field 1 with varint wire type 0 gives tag 8, which takes one byte.
     */
    private static final int _EXISTS_TAG = 8;
    private static final int _EXISTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_EXISTS_TAG);
    private static final int _EXISTS_MASK = 1;

    public boolean hasExists() {
        return (_bitField0 & _EXISTS_MASK) != 0;
    }

    public boolean isExists() {
        // An unset flag throws rather than returning false, so absence and false stay distinct.
        if (!hasExists()) {
            throw new IllegalStateException("Field 'exists' is not set");
        }
        return exists;
    }

    public TableExistsResponse setExists(boolean exists) {
        this.exists = exists;
        _bitField0 |= _EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    public TableExistsResponse clearExists() {
        // Only the presence bit goes; the stored boolean remains but can no longer be read through
        // isExists.
        _bitField0 &= ~_EXISTS_MASK;
        return this;
    }

    // ==================== Serialization Methods ====================
    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 1;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_EXISTS_TAG);
        // The flag is written with writeBoolean and counted as one byte in totalSize.
        _w.writeBoolean(exists);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        _size += _EXISTS_TAG_SIZE;
        // Example: tag 8 takes 1 byte and the flag 1 byte, so a set message always sizes to 2.
        _size += 1;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // The message has no nested or bytes fields, so the zero-copy size is 0.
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
                case _EXISTS_TAG:
                    {
                        this._bitField0 |= _EXISTS_MASK;
                        // Only a decoded value of exactly 1 reads as true; 0 or any other value
                        // reads as false.
                        exists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        continue;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Throws if no exists tag was read.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((this._bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public TableExistsResponse clear() {
        // The boolean itself is not reset; clearing the bit makes it absent.
        _parsedBuffer = null;
        _cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public TableExistsResponse copyFrom(TableExistsResponse _other) {
        _cachedSize = -1;
        // An absent flag on the other side leaves this response's flag unchanged.
        if (_other.hasExists()) {
            setExists(_other.exists);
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

    // ==================== Size Caching ====================
    private int _cachedSize = -1;

    // ==================== Parsed Buffer ====================
    private ByteBuf _parsedBuffer;
}
