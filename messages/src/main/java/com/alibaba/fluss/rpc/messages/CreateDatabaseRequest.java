/*
 * Request message carrying a required UTF-8 database name and a required ignore-if-exists flag,
 * converted to and from protobuf wire bytes. Each setter sets its bit in _bitField0 and
 * invalidates _cachedSize. setDatabaseName also computes the name's UTF-8 byte length once, and
 * both totalSize and writeTo reuse that length. Serializing, sizing or finishing a parse with
 * either field missing throws IllegalStateException. parseFrom clears state and then fills fields
 * tag by tag within the given length.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Request to create a database.
 *
 * <p>Protobuf type {@code CreateDatabaseRequest}
 */
public final class CreateDatabaseRequest implements ApiMessage {
    /**
     * Encoded length cache; -1 forces totalSize to recompute it.
     */
    private int _cachedSize = -1;
    /**
     * Holds the buffer last parsed from until clear resets it.
     */
    private ByteBuf _parsedBuffer;

    /** required string database_name = 1; */
    private String databaseName;

    /**
     * UTF-8 byte count of databaseName, or -1 when unset. It is filled by the setter or by
     * parsing, so sizing and writing never re-encode the string.
     */
    private int _databaseNameLen = -1;

    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * Field 1 with length-delimited wire type 2: (1 << 3) | 2 = 10.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);
    /**
     * Bit 0 of _bitField0 marks the name as present.
     */
    private static final int _DATABASE_NAME_MASK = 0x1 << 0;

    /**
     * Check if {@code database_name} field is set.
     *
     * @return {@code true} if the field is set, {@code false} otherwise
     */
    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    /**
     * Get the {@code database_name} field.
     *
     * @return the value
     * @throws IllegalStateException if the field is not set
     */
    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Set the {@code database_name} field.
     *
     * @param databaseName the value to set
     */
    public CreateDatabaseRequest setDatabaseName(String databaseName) {
        if (databaseName == null) {
            // Null is rejected, so a set name always has a string and a valid byte length.
            throw new NullPointerException("Field 'database_name' cannot be null");
        }
        this.databaseName = databaseName;
        this._bitField0 |= _DATABASE_NAME_MASK;
        // The byte count can exceed the char count for non-ASCII names; it is the byte count that
        // is written as the length prefix.
        this._databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(databaseName);
        // The encoded size depends on the name length, so the cached total is invalidated.
        _cachedSize = -1;
        return this;
    }

    /** Clear the {@code database_name} field. */
    public CreateDatabaseRequest clearDatabaseName() {
        // Clearing drops the bit, the string and the cached length, but not _cachedSize.
        this._bitField0 &= ~_DATABASE_NAME_MASK;
        this.databaseName = null;
        this._databaseNameLen = -1;
        return this;
    }

    /** required bool ignore_if_exists = 2; */
    private boolean ignoreIfExists;

    private static final int _IGNORE_IF_EXISTS_FIELD_NUMBER = 2;
    /**
     * Field 2 with varint wire type 0: (2 << 3) | 0 = 16.
     */
    private static final int _IGNORE_IF_EXISTS_TAG = 16;
    private static final int _IGNORE_IF_EXISTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_EXISTS_TAG);
    /**
     * Bit 1 of _bitField0 marks ignore_if_exists as present.
     */
    private static final int _IGNORE_IF_EXISTS_MASK = 0x1 << 1;

    /**
     * Check if {@code ignore_if_exists} field is set.
     *
     * @return {@code true} if the field is set, {@code false} otherwise
     */
    public boolean hasIgnoreIfExists() {
        return (_bitField0 & _IGNORE_IF_EXISTS_MASK) != 0;
    }

    /**
     * Get the {@code ignore_if_exists} field.
     *
     * @return the value
     * @throws IllegalStateException if the field is not set
     */
    public boolean isIgnoreIfExists() {
        if (!hasIgnoreIfExists()) {
            throw new IllegalStateException("Field 'ignore_if_exists' is not set");
        }
        return ignoreIfExists;
    }

    /**
     * Set the {@code ignore_if_exists} field.
     *
     * @param ignoreIfExists the value to set
     */
    public CreateDatabaseRequest setIgnoreIfExists(boolean ignoreIfExists) {
        this.ignoreIfExists = ignoreIfExists;
        this._bitField0 |= _IGNORE_IF_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the {@code ignore_if_exists} field. */
    public CreateDatabaseRequest clearIgnoreIfExists() {
        // Only the bit is cleared; the boolean keeps its last value but isIgnoreIfExists then
        // throws.
        this._bitField0 &= ~_IGNORE_IF_EXISTS_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns how many bytes were appended, measured from the writer index.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {

        // Validation happens before the first byte is written.
        checkRequiredFields();

        _w.writeVarInt(_DATABASE_NAME_TAG);
        // The string goes out as tag, varint byte length, then exactly that many UTF-8 bytes.
        _w.writeVarInt(this._databaseNameLen);
        _w.writeString(this.databaseName, this._databaseNameLen);
        _w.writeVarInt(_IGNORE_IF_EXISTS_TAG);
        _w.writeBoolean(ignoreIfExists);
    }

    @Override
    public int totalSize() {
        // The check runs even when a cached size exists, so a cleared required field still throws
        // here.
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _DATABASE_NAME_TAG_SIZE;
        // The length prefix is itself a varint. For example, the name "db1" gives 1 tag + 1 length
        // + 3 bytes, plus 1 tag + 1 boolean byte, for 7 in all.
        _size += ProtoCodecUtils.computeVarIntSize(this._databaseNameLen);
        _size += this._databaseNameLen;

        _size += _IGNORE_IF_EXISTS_TAG_SIZE;
        _size += 1;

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
        // Earlier contents are discarded so only fields present in these bytes count as set.
        clear();

        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG:
                    {
                        _bitField0 |= _DATABASE_NAME_MASK;
                        // The value is a varint byte length followed by the UTF-8 bytes.
                        this._databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        final int _strIdx = _buffer.readerIndex();
                        this.databaseName =
                                ProtoCodecUtils.readString(_buffer, _strIdx, this._databaseNameLen);
                        // skipBytes moves the reader index past the string bytes so the next tag
                        // is read after them.
                        _buffer.skipBytes(this._databaseNameLen);
                        break;
                    }
                case _IGNORE_IF_EXISTS_TAG:
                    {
                        _bitField0 |= _IGNORE_IF_EXISTS_MASK;
                        // Any varint other than 1 decodes as false.
                        this.ignoreIfExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        break;
                    }

                default:
                    // Unknown tags are skipped, so extra fields in the input do not break parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // Runs after the loop, so the two fields may arrive in either order but both must appear.
        checkRequiredFields();

        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private static final int _REQUIRED_FIELDS_MASK0 =
            0 | _DATABASE_NAME_MASK | _IGNORE_IF_EXISTS_MASK;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * A single int is enough because this message uses only two presence bits.
     */
    private int _bitField0;

    public CreateDatabaseRequest clear() {
        // The name and its length are reset along with the bits. ignoreIfExists keeps its value
        // but reads as unset.
        this.databaseName = null;
        this._databaseNameLen = -1;
        this._bitField0 = 0;
        this._cachedSize = -1;
        this._parsedBuffer = null;
        return this;
    }

    public CreateDatabaseRequest copyFrom(CreateDatabaseRequest _other) {
        _cachedSize = -1;
        // Goes through the setters, so the byte length is recomputed and null checking applies.
        // Fields unset in _other are left unchanged here.
        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }

        if (_other.hasIgnoreIfExists()) {
            setIgnoreIfExists(_other.ignoreIfExists);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The wrapped array's writer index is moved to 0 so writing starts at its first byte; the
        // array is exactly totalSize long.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The entire array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }
}
