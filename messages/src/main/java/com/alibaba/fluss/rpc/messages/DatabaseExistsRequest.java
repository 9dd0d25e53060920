/*
 * Serializes and parses a protobuf message with one required string, database_name. The setter
 * caches the name's UTF-8 byte length and sets a bit in _bitField0. totalSize and writeTo both
 * depend on that cached length and call checkRequiredFields, so each throws IllegalStateException
 * until a name is set. parseFrom resets the object with clear, reads tag by tag, skips unknown
 * tags and then checks the required bit. toByteArray sizes its array from totalSize before
 * writing.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Protocol buffer message for DatabaseExistsRequest.
 */
public final class DatabaseExistsRequest implements ApiMessage {

    /* database_name */
    private String databaseName;
    /**
     * UTF-8 byte length of databaseName, or -1 while the name is unset; writeTo and totalSize read
     * it instead of recomputing, so it must always change together with databaseName.
     */
    private int _databaseNameLen = -1;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * Protobuf key (field number << 3) | wire type: 1 << 3 | 2 gives 10, the length-delimited wire
     * type used for strings.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);
    /**
     * Field 1 maps to bit 0, so the mask is 1; this equals _REQUIRED_FIELDS_MASK0, which makes the
     * field required.
     */
    private static final int _DATABASE_NAME_MASK = 1 << ((_DATABASE_NAME_FIELD_NUMBER - 1) % 32);
    /**
     * Check if {@code  database_name } field is set
     */
    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    /**
     * Gets the {@code database_name} field
     *
     * @throws IllegalStateException if {@link #hasDatabaseName()} returns false
     */
    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Sets the {@code database_name} field
     */
    public DatabaseExistsRequest setDatabaseName(String databaseName) {
        if (databaseName == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }
        this.databaseName = databaseName;
        _bitField0 |= _DATABASE_NAME_MASK;
        // update cached field len
        _databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(databaseName);
        // invalidates internal cached size
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field {@code database_name}
     */
    public DatabaseExistsRequest clearDatabaseName() {
        // _cachedSize is left as it is; totalSize still cannot return it, because its
        // required-field check throws first.
        _bitField0 &= ~_DATABASE_NAME_MASK;
        this.databaseName = null;
        _databaseNameLen = -1;
        return this;
    }

    /* Bit field to keep track of which fields are set/unset */
    private int _bitField0;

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
        // Wire layout is tag, varint byte length, then the UTF-8 bytes; for "db1" that is 10, 3,
        // then three bytes.
        _w.writeVarInt(_DATABASE_NAME_TAG);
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
        // For "db1": one tag byte, one byte for the varint length 3 and three string bytes, 5 in
        // total.
        _size += _DATABASE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_databaseNameLen);
        _size += _databaseNameLen;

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
        // Clearing first keeps values from an earlier parse or setter out of this result.
        clear();

        // Reading stops at readerIndex + _size, so any bytes after this message in the buffer stay
        // unread.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG:
                    // read field
                    _bitField0 |= _DATABASE_NAME_MASK;
                    // implementation for string/bytes
                    _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    _buffer.readerIndex();
                    // The string is read at the current reader index, and skipBytes then moves the
                    // index past its _databaseNameLen bytes.
                    databaseName =
                            ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _databaseNameLen);
                    _buffer.skipBytes(_databaseNameLen);
                    break;
                default:
                    // Unrecognized tags are skipped, not rejected, so extra fields do not fail the
                    // parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Input with no database_name tag throws IllegalStateException here, after the whole range
        // has been consumed.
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
    public DatabaseExistsRequest clear() {
        // field database_name
        databaseName = null;
        _databaseNameLen = -1;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies all the field values, bit fields from a DatabaseExistsRequest instance
     */
    public DatabaseExistsRequest copyFrom(DatabaseExistsRequest _other) {
        // Fields absent in _other keep their current values; a set name goes through
        // setDatabaseName, so its bit and length cache are updated.
        this._cachedSize = -1;
        // copy the fields if necessary
        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer puts the writer index at the array's end, so it is reset to 0 and writeTo
        // fills the array from the start.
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
