package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Protocol buffer message for DropDatabaseRequest.
 */
public final class DropDatabaseRequest implements ApiMessage {

    /* database_name */
    private String databaseName;
    private int _databaseNameLen = -1;
    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;
    /**
     * Tag (1 << 3) | 2 = 10: field 1, length-delimited string.
     */
    private static final int _DATABASE_NAME_TAG = 10;
    private static final int _DATABASE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);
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
    public DropDatabaseRequest setDatabaseName(String databaseName) {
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
    public DropDatabaseRequest clearDatabaseName() {
        _bitField0 &= ~_DATABASE_NAME_MASK;
        this.databaseName = null;
        _databaseNameLen = -1;
        return this;
    }

    /* ignore_if_not_exists */
    private boolean ignoreIfNotExists;
    private static final int _IGNORE_IF_NOT_EXISTS_FIELD_NUMBER = 2;
    /**
     * Tag (2 << 3) | 0 = 16: field 2, varint.
     */
    private static final int _IGNORE_IF_NOT_EXISTS_TAG = 16;
    private static final int _IGNORE_IF_NOT_EXISTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_NOT_EXISTS_TAG);
    /**
     * Field 2 maps to bit 1, mask 2.
     */
    private static final int _IGNORE_IF_NOT_EXISTS_MASK = 1 << ((_IGNORE_IF_NOT_EXISTS_FIELD_NUMBER - 1) % 32);
    /**
     * Check if {@code  ignore_if_not_exists } field is set
     */
    public boolean hasIgnoreIfNotExists() {
        return (_bitField0 & _IGNORE_IF_NOT_EXISTS_MASK) != 0;
    }

    /**
     * Gets the {@code ignore_if_not_exists} field
     *
     * @throws IllegalStateException if {@link #hasIgnoreIfNotExists()} returns false
     */
    public boolean isIgnoreIfNotExists() {
        if (!hasIgnoreIfNotExists()) {
            throw new IllegalStateException("Field 'ignore_if_not_exists' is not set");
        }
        return ignoreIfNotExists;
    }

    /**
     * Sets the {@code ignore_if_not_exists} field
     */
    public DropDatabaseRequest setIgnoreIfNotExists(boolean ignoreIfNotExists) {
        this.ignoreIfNotExists = ignoreIfNotExists;
        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
        // invalidates internal cached size
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field {@code ignore_if_not_exists}
     */
    public DropDatabaseRequest clearIgnoreIfNotExists() {
        _bitField0 &= ~_IGNORE_IF_NOT_EXISTS_MASK;
        return this;
    }

    /* cascade */
    private boolean cascade;
    private static final int _CASCADE_FIELD_NUMBER = 3;
    /**
     * Tag (3 << 3) | 0 = 24: field 3, varint.
     */
    private static final int _CASCADE_TAG = 24;
    private static final int _CASCADE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_CASCADE_TAG);
    /**
     * Field 3 maps to bit 2, mask 4.
     */
    private static final int _CASCADE_MASK = 1 << ((_CASCADE_FIELD_NUMBER - 1) % 32);
    /**
     * Check if {@code  cascade } field is set
     */
    public boolean hasCascade() {
        return (_bitField0 & _CASCADE_MASK) != 0;
    }

    /**
     * Gets the {@code cascade} field
     *
     * @throws IllegalStateException if {@link #hasCascade()} returns false
     */
    public boolean isCascade() {
        if (!hasCascade()) {
            throw new IllegalStateException("Field 'cascade' is not set");
        }
        return cascade;
    }

    /**
     * Sets the {@code cascade} field
     */
    public DropDatabaseRequest setCascade(boolean cascade) {
        this.cascade = cascade;
        _bitField0 |= _CASCADE_MASK;
        // invalidates internal cached size
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field {@code cascade}
     */
    public DropDatabaseRequest clearCascade() {
        _bitField0 &= ~_CASCADE_MASK;
        return this;
    }

    /* Bit field to keep track of which fields are set/unset */
    private int _bitField0;

    /**
     * 7 = bits 0, 1 and 2, so all three fields must be set, including both booleans even when
     * false.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 7;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // All three fields are always written, in field-number order.
        checkRequiredFields();
        _w.writeVarInt(_DATABASE_NAME_TAG);
        _w.writeVarInt(_databaseNameLen);
        // Writes exactly the cached UTF-8 byte count, which matches the length prefix above.
        _w.writeString(databaseName, _databaseNameLen);

        _w.writeVarInt(_IGNORE_IF_NOT_EXISTS_TAG);
        _w.writeBoolean(ignoreIfNotExists);

        _w.writeVarInt(_CASCADE_TAG);
        _w.writeBoolean(cascade);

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
        // Example: a 4-byte name gives 1 + 1 + 4 = 6, plus 2 bytes per boolean, 10 in total.
        _size += _databaseNameLen;

        _size += _IGNORE_IF_NOT_EXISTS_TAG_SIZE;
        // Each boolean is one varint byte after a 1-byte tag.
        _size++;

        _size += _CASCADE_TAG_SIZE;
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
        // Fields may arrive in any order or repeat; a repeated field overwrites the earlier value.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG:
                    // read field
                    _bitField0 |= _DATABASE_NAME_MASK;
                    // implementation for string/bytes
                    _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    _buffer.readerIndex();
                    databaseName =
                            ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _databaseNameLen);
                    // Advances past the string, which readString read by index without moving the
                    // reader.
                    _buffer.skipBytes(_databaseNameLen);
                    break;
                case _IGNORE_IF_NOT_EXISTS_TAG:
                    // read field
                    _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
                    // primitive value
                    ignoreIfNotExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                case _CASCADE_TAG:
                    // read field
                    _bitField0 |= _CASCADE_MASK;
                    // primitive value
                    cascade = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Rejects input that lacks any of the three fields, even if the loop consumed it all.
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
    public DropDatabaseRequest clear() {
        // field database_name
        databaseName = null;
        // Booleans are not reset; clearing _bitField0 below is what marks them absent.
        _databaseNameLen = -1;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies all the field values, bit fields from a DropDatabaseRequest instance
     */
    public DropDatabaseRequest copyFrom(DropDatabaseRequest _other) {
        this._cachedSize = -1;
        // copy the fields if necessary
        if (_other.hasDatabaseName()) {
            // The setter recomputes the UTF-8 length and presence bit here rather than copying
            // them.
            setDatabaseName(_other.getDatabaseName());
        }
        if (_other.hasIgnoreIfNotExists()) {
            setIgnoreIfNotExists(_other.ignoreIfNotExists);
        }
        if (_other.hasCascade()) {
            setCascade(_other.cascade);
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
