/*
 * Encodes and decodes a request holding one required nested PbTablePath, in protobuf wire format.
 * The nested message is created lazily and reused, and setTablePath() returns it so the caller can
 * fill it in. totalSize caches the length used for the length prefix. parseFrom clears, then reads
 * fields until the given byte count is consumed. Writing, sizing and parsing all throw if the path
 * is not set.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * The GetTableRequest implementation.
 */
public final class GetTableRequest implements ApiMessage {
    /**
     * Check if the table_path field is set.
     */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Get the value of the table_path field. Throws if the field is not set.
     */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Set the table_path field. This field is required.
     */
    public PbTablePath setTablePath() {
        // An existing nested object is reused, so after a clear it keeps its allocation; the
        // caller fills the returned instance.
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /**
     * Set the table_path field. This field is required.
     */
    public GetTableRequest setTablePath(PbTablePath value) {
        // The given instance is stored as is and replaces any reused object.
        this.tablePath = value;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the table_path field.
     */
    public GetTableRequest clearTablePath() {
        // The nested object is emptied only when marked present, and it is kept for reuse by
        // setTablePath().
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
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
        checkRequiredFields();
        // Tag 0xa is field 1 with length-delimited wire type; the path's totalSize gives the
        // length prefix that comes before its bytes.
        _w.writeVarInt(_TABLE_PATH_TAG);
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Example: a path that encodes to 20 bytes gives 1 tag byte + 1 length byte + 20 = 22.
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        int Msgsizetable_path = tablePath.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(Msgsizetable_path) + Msgsizetable_path;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Zero-copy bytes come only from the nested path, and only when it is present.
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing resets the presence bit and empties the reused path before reading.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                {
                    _bitField0 |= _TABLE_PATH_MASK;
                    int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    // setTablePath() returns the reused object, which then reads exactly
                    // tablePathSize bytes.
                    setTablePath().parseFrom(_buffer, tablePathSize);
                    continue;
                }

                default:
                {
                    // Unknown tags are skipped by wire type, so extra fields do not stop the
                    // parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // If no path tag was seen, this throws after the loop.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Throws an exception if any of the required fields in the message are not set.
     */
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets all fields to their default values.
     */
    public GetTableRequest clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Makes a deep copy of the provided message.
     */
    public GetTableRequest copyFrom(GetTableRequest _other) {
        _cachedSize = -1;
        if (_other.hasTablePath()) {
            // The nested path is copied into this message's own object rather than shared.
            setTablePath().copyFrom(_other.tablePath);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is reset to 0 because a wrapped array starts with its writer index at
        // its end.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parses the given serialized bytes of the message to fill this instance.
     */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private static final int _TABLE_PATH_FIELD_NUMBER = 1;

    private static final int _TABLE_PATH_MASK = 0x1;

    private int _bitField0;

    private PbTablePath tablePath;

    /**
     * The table path bit is the only required bit.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    private static final int _TABLE_PATH_TAG = 0xa;

    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
