/*
 * Encodes and decodes a response with a required table id, schema id and table_json byte array, in
 * protobuf wire format. Presence is tracked in a bit field, and the array's length is kept
 * separately, with -1 meaning unset. Setters reset the cached size that totalSize fills. parseFrom
 * clears, reads tagged fields up to the given byte count and copies the JSON bytes out of the
 * buffer. writeTo, totalSize and parseFrom all throw unless all three fields are set.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * The GetTableResponse implementation.
 */
public final class GetTableResponse implements ApiMessage {
    /**
     * A bit in _bitField0 records presence, so a zero id still counts as set.
     */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Get the value of the table_id field.
     */
    public long getTableId() {
        // Reading an unset id throws rather than returning 0.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Set the table_id field. This field is required.
     */
    public GetTableResponse setTableId(long value) {
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the table_id field.
     */
    public GetTableResponse clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    public boolean hasSchemaId() {
        return (_bitField0 & _SCHEMA_ID_MASK) != 0;
    }

    /**
     * Get the value of the schema_id field.
     */
    public int getSchemaId() {
        if (!hasSchemaId()) {
            throw new IllegalStateException("Field 'schema_id' is not set");
        }
        return schemaId;
    }

    /**
     * Set the schema_id field. This field is required.
     */
    public GetTableResponse setSchemaId(int value) {
        this.schemaId = value;
        _bitField0 |= _SCHEMA_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the schema_id field.
     */
    public GetTableResponse clearSchemaId() {
        _bitField0 &= ~_SCHEMA_ID_MASK;
        return this;
    }

    /**
     * Check if the table_json field is set.
     */
    public boolean hasTableJson() {
        return (_bitField0 & _TABLE_JSON_MASK) != 0;
    }

    /**
     * Get the size of the table_json field.
     */
    public int getTableJsonSize() {
        if (!hasTableJson()) {
            throw new IllegalStateException("Field 'table_json' is not set");
        }
        // The length is kept separately from the array, so it can be read without touching the
        // bytes.
        return _tableJsonLen;
    }

    /**
     * Get the value of the table_json field, or null if it is not set.
     */
    public byte[] getTableJson() {
        // Unlike the scalar getters, this does not throw; it returns the stored reference, which
        // is null when unset or after a clear.
        return tableJson;
    }

    /**
     * Set the table_json field. This field is required.
     */
    public GetTableResponse setTableJson(byte[] value) {
        // The array is stored by reference, not copied, so later edits by the caller change what
        // is written. value must be non-null, since its length is read here.
        this.tableJson = value;
        _bitField0 |= _TABLE_JSON_MASK;
        _tableJsonLen = value.length;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clear the table_json field.
     */
    public GetTableResponse clearTableJson() {
        _bitField0 &= ~_TABLE_JSON_MASK;
        tableJson = null;
        // -1 marks the length as unset, matching clear and the field's initial value.
        _tableJsonLen = -1;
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
        // Tags 0x8 and 0x10 are fields 1 and 2 as varints. 0x1a is field 3, length-delimited,
        // followed by the byte length and then the raw bytes.
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        _w.writeVarInt(_SCHEMA_ID_TAG);
        _w.writeVarInt(schemaId);
        _w.writeVarInt(_TABLE_JSON_TAG);
        _w.writeVarInt(_tableJsonLen);
        _w.writeByteArray(tableJson, 0, _tableJsonLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Example: table id 1, schema id 2 and a 10-byte JSON give 1 + 1 + 1 + 1 + 1 + (1 + 10) =
        // 16 bytes.
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        _size += _SCHEMA_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(schemaId);
        _size += _TABLE_JSON_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_tableJsonLen) + _tableJsonLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Always 0, because the JSON bytes are held in an array and copied into the output.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops any JSON array and presence bits left from an earlier parse.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    continue;
                }

                case _SCHEMA_ID_TAG:
                {
                    _bitField0 |= _SCHEMA_ID_MASK;
                    schemaId = ProtoCodecUtils.readVarInt(_buffer);
                    continue;
                }

                case _TABLE_JSON_TAG:
                {
                    _bitField0 |= _TABLE_JSON_MASK;
                    // The declared length sizes a fresh array, and readBytes fills it and advances
                    // the reader index. The bytes therefore belong to this message and do not
                    // depend on the buffer afterwards.
                    _tableJsonLen = ProtoCodecUtils.readVarInt(_buffer);
                    tableJson = new byte[_tableJsonLen];
                    _buffer.readBytes(tableJson);
                    continue;
                }

                default:
                {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // All three presence bits must have been seen, otherwise this throws after reading.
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
        // With mask 0x7, each of the three fields needs its bit. For example, table id and schema
        // id alone give 0x3, which differs from 0x7 and throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets all fields to their default values.
     */
    public GetTableResponse clear() {
        // Scalar values are left in place; dropping the presence bits is enough to make them
        // unset.
        tableJson = null;
        _tableJsonLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Makes a copy of the provided message.
     */
    public GetTableResponse copyFrom(GetTableResponse _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasSchemaId()) {
            setSchemaId(_other.schemaId);
        }
        if (_other.hasTableJson()) {
            // The JSON array is shared with the source, not cloned, so changes to its bytes show
            // in both messages.
            setTableJson(_other.getTableJson());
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

    private static final int _TABLE_ID_FIELD_NUMBER = 1;

    private static final int _TABLE_ID_MASK = 0x1;

    private static final int _SCHEMA_ID_FIELD_NUMBER = 2;

    private static final int _SCHEMA_ID_MASK = 0x2;

    private static final int _TABLE_JSON_FIELD_NUMBER = 3;

    private static final int _TABLE_JSON_MASK = 0x4;

    private int _bitField0;

    private long tableId;

    private int schemaId;

    private byte[] tableJson;

    /**
     * Starts at -1 so an unset field has no length; it is later set from the array length or from
     * the parsed prefix.
     */
    private int _tableJsonLen = -1;

    private static final int _REQUIRED_FIELDS_MASK0 = 0x7;

    private static final int _TABLE_ID_TAG = 0x8;

    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    private static final int _SCHEMA_ID_TAG = 0x10;

    private static final int _SCHEMA_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SCHEMA_ID_TAG);

    private static final int _TABLE_JSON_TAG = 0x1a;

    private static final int _TABLE_JSON_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_JSON_TAG);

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
