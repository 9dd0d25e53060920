package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Protocol buffer message for DatabaseExistsResponse.
 */
public final class DatabaseExistsResponse implements ApiMessage {

    /* exists */
    private boolean exists;
    private static final int _EXISTS_FIELD_NUMBER = 1;
    /**
     * Tag is (1 << 3) | 0 = 8: field 1 with varint wire type.
     */
    private static final int _EXISTS_TAG = 8;
    private static final int _EXISTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_EXISTS_TAG);
    private static final int _EXISTS_MASK = 1 << ((_EXISTS_FIELD_NUMBER - 1) % 32);
    /**
     * Check if {@code  exists } field is set
     */
    public boolean hasExists() {
        return (_bitField0 & _EXISTS_MASK) != 0;
    }

    /**
     * Gets the {@code exists} field
     *
     * @throws IllegalStateException if {@link #hasExists()} returns false
     */
    public boolean isExists() {
        if (!hasExists()) {
            throw new IllegalStateException("Field 'exists' is not set");
        }
        return exists;
    }

    /**
     * Sets the {@code exists} field
     */
    public DatabaseExistsResponse setExists(boolean exists) {
        this.exists = exists;
        _bitField0 |= _EXISTS_MASK;
        // invalidates internal cached size
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field {@code exists}
     */
    public DatabaseExistsResponse clearExists() {
        // Only the presence bit is dropped; the old boolean stays but is unreachable through
        // isExists.
        _bitField0 &= ~_EXISTS_MASK;
        return this;
    }

    /* Bit field to keep track of which fields are set/unset */
    private int _bitField0;

    /**
     * exists is required, so false must be set explicitly rather than left absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_EXISTS_TAG);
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
        // A boolean is written as a single varint byte, 0 or 1; with the 1-byte tag the message is
        // always 2 bytes.
        _size++;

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

        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _EXISTS_TAG:
                    // read field
                    _bitField0 |= _EXISTS_MASK;
                    // primitive value
                    exists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Throws an {@code IllegalStateException} if some required fields are missing
     */
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Cleanup internal states
     */
    public DatabaseExistsResponse clear() {
        // Leaves the exists value in place; the cleared bit alone marks it absent.
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies all the field values, bit fields from a DatabaseExistsResponse instance
     */
    public DatabaseExistsResponse copyFrom(DatabaseExistsResponse _other) {
        this._cachedSize = -1;
        // copy the fields if necessary
        if (_other.hasExists()) {
            // Reads the raw field directly; the presence check just above guarantees it is
            // meaningful.
            setExists(_other.exists);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /* Cached size, invalidated by the setters and clear() */
    private int _cachedSize = -1;
    /* Parsed buffer, keeps the underlying buffer of the last parse */
    private ByteBuf _parsedBuffer;
}
