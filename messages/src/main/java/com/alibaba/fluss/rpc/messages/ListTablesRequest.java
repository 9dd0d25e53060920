/*
 * Request message with a single required string field, database_name, encoded as protobuf field 1.
 * The setter stores the string, its UTF-8 byte length and a presence bit in _bitField0. totalSize
 * and writeTo reuse that stored length. writeTo, totalSize and parseFrom each call
 * checkRequiredFields, so serializing an unset request or parsing bytes without field 1 throws
 * IllegalStateException.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Api message for the request {@link ListTablesResponse}.
 *
 * <p>Protobuf type {@code ListTablesRequest}
 */
public final class ListTablesRequest implements ApiMessage {
    //
    // Class fields
    //
    private String databaseName;
    /**
     * Holds -1 while unset, otherwise the UTF-8 byte count of databaseName, which exceeds its char
     * count when it contains non-ASCII characters.
     */
    private int _databaseNameLen = -1;

    // Field descriptors
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * Same tag as field 1 of any length-delimited field: (1 << 3) | 2 = 10.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);

    // Bitfields
    private static final int _DATABASE_NAME_MASK = 1;

    private int _bitField0;

    /**
     * Requires the database_name bit; checkRequiredFields compares _bitField0 against this mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0 | _DATABASE_NAME_MASK;

    public ListTablesRequest() {}

    //
    // Getters and Setters for field: database_name
    //

    /** @return whether the {@code database_name} field is set */
    public boolean hasDatabaseName() {
        // Presence comes from the bit, not from a null check on the string.
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    /** @return the value of the {@code database_name} field */
    public String getDatabaseName() {
        // Reading an unset field throws instead of returning null.
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Sets the {@code database_name} field. This field is required.
     *
     * @param databaseName The database name.
     */
    public ListTablesRequest setDatabaseName(String databaseName) {
        if (databaseName == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }
        this.databaseName = databaseName;
        this._bitField0 |= _DATABASE_NAME_MASK;
        // The UTF-8 length is computed once here, so totalSize and writeTo use it without encoding
        // the string again.
        this._databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(databaseName);
        _cachedSize = -1;

        return this;
    }

    /** Clears the value of the {@code database_name} field */
    public ListTablesRequest clearDatabaseName() {
        _bitField0 &= ~_DATABASE_NAME_MASK;
        databaseName = null;
        _databaseNameLen = -1;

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

        _w.writeVarInt(_DATABASE_NAME_TAG); // write tag field 1, type TAG_LENGTH_DELIMITED
        // The length prefix counts bytes, not chars, so it matches what writeString emits.
        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _DATABASE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_databaseNameLen);
        // For "db", this gives 1 tag byte, 1 length byte and 2 string bytes, 4 in all.
        _size += _databaseNameLen;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No part of this message is sent by zero-copy.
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
                case _DATABASE_NAME_TAG:
                    {
                        // If the tag appears more than once, the last value wins.
                        _bitField0 |= _DATABASE_NAME_MASK;
                        _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _offset = _buffer.readerIndex();

                        databaseName = ProtoCodecUtils.readString(_buffer, _offset, _databaseNameLen);
                        // Moves the reader past the string's bytes so the next tag is read after
                        // them.
                        _buffer.skipBytes(_databaseNameLen);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Rejects input that did not contain field 1.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        // Every bit in the mask must be set for the check to pass.
        int mask = _REQUIRED_FIELDS_MASK0;
        if ((_bitField0 & mask) != mask) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public ListTablesRequest clear() {
        databaseName = null;
        _databaseNameLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListTablesRequest copyFrom(ListTablesRequest _other) {
        _cachedSize = -1;
        // Copies only when the source has the field, so an unset source leaves this message's
        // value in place.
        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] a = new byte[totalSize()];
        // The writer index is reset because the wrapped array starts out counted as fully written.
        ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    @Override
    public void parseFrom(byte[] a) {
        ByteBuf b = Unpooled.wrappedBuffer(a);
        parseFrom(b, b.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
