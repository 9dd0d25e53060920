/*
 * Encodes and decodes a request carrying a required nested table path (field 1) and an optional
 * int schema id (field 2) in a protobuf-style wire format. Presence is tracked in the _bitField0
 * bit mask: setters set a bit, clear methods drop it, and checkRequiredFields rejects any state
 * without the table path bit. totalSize caches its result in _cachedSize until a setter resets it
 * to -1. writeTo and parseFrom must agree on the tag constants, and the nested message is framed
 * by a length prefix taken from its own totalSize.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Message type for GetTableSchemaRequest. */
public final class GetTableSchemaRequest implements ApiMessage {
    private PbTablePath tablePath;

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
     * Creates the nested message only on first use and reuses it afterwards, so parsing repeatedly
     * into one instance does not allocate a new PbTablePath each time.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    public GetTableSchemaRequest setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the nested message's contents but keeps the instance for later reuse by
     * setTablePath().
     */
    public GetTableSchemaRequest clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    private int schemaId;

    public boolean hasSchemaId() {
        return (_bitField0 & _SCHEMA_ID_MASK) != 0;
    }

    public int getSchemaId() {
        if (!hasSchemaId()) {
            throw new IllegalStateException("Field 'schema_id' is not set");
        }
        return schemaId;
    }

    public GetTableSchemaRequest setSchemaId(int schemaId) {
        this.schemaId = schemaId;
        _bitField0 |= _SCHEMA_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public GetTableSchemaRequest clearSchemaId() {
        _bitField0 &= ~_SCHEMA_ID_MASK;
        _cachedSize = -1;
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
        // Throws IllegalStateException before anything is written, so a message without a table
        // path never leaves a partial encoding in the output.
        checkRequiredFields();
        // Written without a presence check because the required-field check above already
        // guarantees it is set.
        _w.writeVarInt(_TABLE_PATH_TAG);
        // The length prefix lets the parser stop reading the nested message at the right byte.
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        if (hasSchemaId()) {
            _w.writeVarInt(_SCHEMA_ID_TAG);
            _w.writeVarInt(schemaId);
        }
    }

    @Override
    public int totalSize() {
        // The required check runs before the cache lookup, so a missing table path throws even
        // when a size was cached earlier.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // calc proto size for required fields
        _size += _TABLE_PATH_TAG_SIZE;
        int MsgsizeTablePath = tablePath.totalSize();
        // Example: a table path of 20 bytes costs 1 tag byte, 1 length byte (20 fits in one varint
        // byte) and 20 body bytes, 22 in all; a schema id of 5 adds 2 more for 24.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        // calc proto size for optional fields
        if (hasSchemaId()) {
            _size += _SCHEMA_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(schemaId);
        }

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
        // Clearing drops all presence bits first, so only fields present in this byte range count
        // as set afterwards.
        clear();
        // _size is relative to the current reader index, so the loop reads only this message's
        // bytes even when the buffer holds more data.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                    {
                        _bitField0 |= _TABLE_PATH_MASK;
                        // The nested message parses exactly tablePathSize bytes, which keeps the
                        // outer loop aligned on the next tag.
                        int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                        // non-lazy case
                        setTablePath().parseFrom(_buffer, tablePathSize);
                        break;
                    }
                case _SCHEMA_ID_TAG:
                    {
                        _bitField0 |= _SCHEMA_ID_MASK;
                        // If the tag appears more than once, the last value read wins.
                        schemaId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Rejects input that never carried field 1, after unknown fields have been skipped.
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

    public GetTableSchemaRequest clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other; a field already set here but unset in _other stays as
     * it is.
     */
    public GetTableSchemaRequest copyFrom(GetTableSchemaRequest _other) {
        _cachedSize = -1;
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }
        if (_other.hasSchemaId()) {
            setSchemaId(_other.schemaId);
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
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Tag is the field number shifted left by 3 plus wire type 2 (length-delimited): 1 << 3 | 2 =
     * 10.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    /**
     * Each field owns one bit of _bitField0: table path bit 1, schema id bit 2.
     */
    private static final int _TABLE_PATH_MASK = 1;

    private static final int _SCHEMA_ID_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 0 (varint): 2 << 3 | 0 = 16.
     */
    private static final int _SCHEMA_ID_TAG = 16;
    private static final int _SCHEMA_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SCHEMA_ID_TAG);
    private static final int _SCHEMA_ID_MASK = 2;

    /**
     * Only the table path bit is required, so a message with just bit 1 set passes
     * checkRequiredFields.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            (_TABLE_PATH_MASK);

    private int _bitField0;

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
