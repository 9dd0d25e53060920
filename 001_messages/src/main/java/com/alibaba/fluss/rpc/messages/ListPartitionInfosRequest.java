/*
 * Builds, serializes and parses a request message whose one required field is a nested table path,
 * sent as protobuf field 1 in length-delimited form. A bit in _bitField0 records whether the field
 * is set. The getter, writeTo and totalSize throw IllegalStateException when the field is not set.
 * totalSize caches its result in _cachedSize; setters and clear reset that cache to -1. Parsing
 * first clears the object, then reads tags until the given byte count is used up, and finally
 * checks the required bit.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class ListPartitionInfosRequest implements ApiMessage {
    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Tag 10 is the field number shifted left three bits plus wire type 2 (length-delimited): 1 <<
     * 3 | 2 = 10.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 1;
    private int _bitField0;
    /**
     * Bit 1 is the table path, so the one field here is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1;

    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * An existing nested object is reused, so after clear() or a parse the same instance is
     * refilled instead of replaced; the caller fills the returned object in place.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    public ListPartitionInfosRequest setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * The nested object is only emptied and kept, so a later setTablePath() reuses it.
     */
    public ListPartitionInfosRequest clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        // The return value is how far the writer index moved, for example from 0 to 22 gives 22.
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput output) {
        checkRequiredFields();
        output.writeVarInt(_TABLE_PATH_TAG);
        // The length prefix must come before the nested bytes so a reader knows where the nested
        // message ends.
        output.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(output);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // -1 means nothing is cached; a non-negative value was computed since the last reset.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        final int MsgsizeTablePath = tablePath.totalSize();
        // Example: a 20-byte table path adds a 1-byte tag, a 1-byte length prefix and 20 bytes,
        // for 22 in all.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Reading stops at readerIndex + _size, so bytes after this message in the same buffer
        // stay unread.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                    _bitField0 |= _TABLE_PATH_MASK;
                    final int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    setTablePath().parseFrom(_buffer, tablePathSize);
                    break;
                default:
                    // Unknown tags are skipped, so input with extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Input without tag 10 fails here, after the loop, with IllegalStateException.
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

    public ListPartitionInfosRequest clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * The target is not cleared first, so if _other has no table path this object keeps its own.
     */
    public ListPartitionInfosRequest copyFrom(ListPartitionInfosRequest _other) {
        _cachedSize = -1;
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped buffer starts with its writer index at the end of the array, so it is reset to
        // 0 and writeTo fills the array from the start.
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
