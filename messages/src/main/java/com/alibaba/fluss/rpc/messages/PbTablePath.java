/*
 * Holds a database name and a table name as two required length-delimited protobuf string fields,
 * and converts them to and from the wire format. Each setter records the name's UTF-8 byte length
 * at set time, and totalSize, writeTo and parseFrom all reuse that length instead of re-encoding
 * the string. _bitField0 tracks which names are set, and checkRequiredFields makes writing, sizing
 * and parsing fail unless both are present. A computed size is cached until a setter or clear
 * resets it.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * PbTablePath message.
 */
public final class PbTablePath implements ApiMessage {
    private String databaseName;

    /**
     * Byte length of databaseName in UTF-8, not its char count, so a name with multi-byte
     * characters writes more bytes than it has chars; -1 while unset.
     */
    private int _databaseNameLen = -1;

    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;

    /**
     * Field 1 with wire type 2 (length-delimited) gives (1 << 3) | 2 = 10, which fits in one
     * varint byte.
     */
    private static final int _DATABASE_NAME_TAG = 10;

    private static final int _DATABASE_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);

    private static final int _DATABASE_NAME_MASK = 1 << 0;

    /**
     * Check whether {@code databaseName} has been set.
     */
    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    /**
     * Get the value of {@code databaseName}.
     * @throws IllegalStateException if {@code databaseName} has not been set.
     */
    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Set the value of {@code databaseName}.
     * @throws NullPointerException if the object is null.
     */
    public PbTablePath setDatabaseName(String databaseName) {
        if (databaseName == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }

        this.databaseName = databaseName;
        _bitField0 |= _DATABASE_NAME_MASK;

        // Computing the length once here lets totalSize and writeTo use it directly; for "db" it
        // is 2.
        _databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(databaseName);
        _cachedSize = -1;

        return this;
    }

    /**
     * Clear the value of {@code databaseName}.
     */
    public PbTablePath clearDatabaseName() {
        _bitField0 &= ~_DATABASE_NAME_MASK;

        // Dropping the string and length keeps them in step with the cleared bit, so a later
        // setter recomputes both.
        databaseName = null;
        _databaseNameLen = -1;

        return this;
    }

    private int _tableNameLen = -1;

    private static final int _TABLE_NAME_FIELD_NUMBER = 2;

    /**
     * Field 2 with wire type 2 gives (2 << 3) | 2 = 18.
     */
    private static final int _TABLE_NAME_TAG = 18;

    private static final int _TABLE_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_NAME_TAG);

    private static final int _TABLE_NAME_MASK = 1 << 1;

    private String tableName;

    /**
     * Bit 0 marks databaseName and bit 1 marks tableName as set; setters, clear methods, parseFrom
     * and clear change it.
     */
    private int _bitField0;

    /**
     * Check whether {@code tableName} has been set.
     */
    public boolean hasTableName() {
        return (_bitField0 & _TABLE_NAME_MASK) != 0;
    }

    /**
     * Get the value of {@code tableName}.
     * @throws IllegalStateException if {@code tableName} has not been set.
     */
    public String getTableName() {
        if (!hasTableName()) {
            throw new IllegalStateException("Field 'table_name' is not set");
        }
        return tableName;
    }

    /**
     * Set the value of {@code tableName}.
     * @throws NullPointerException if the object is null.
     */
    public PbTablePath setTableName(String tableName) {
        if (tableName == null) {
            throw new NullPointerException("Field 'table_name' cannot be null");
        }

        this.tableName = tableName;
        _bitField0 |= _TABLE_NAME_MASK;

        _tableNameLen = ProtoCodecUtils.computeStringUTF8Size(tableName);
        _cachedSize = -1;

        return this;
    }

    /**
     * Clear the value of {@code tableName}.
     */
    public PbTablePath clearTableName() {
        _bitField0 &= ~_TABLE_NAME_MASK;

        tableName = null;
        _tableNameLen = -1;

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
        // Throws before any byte is written if either name is missing, so a partial message never
        // reaches the output.
        checkRequiredFields();

        _w.writeVarInt(_DATABASE_NAME_TAG);
        // Each field is written as tag, then byte length, then the bytes, and the length must be
        // the UTF-8 count stored by the setter or the parse.
        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);
        _w.writeVarInt(_TABLE_NAME_TAG);
        _w.writeVarInt(_tableNameLen);
        _w.writeString(tableName, _tableNameLen);
    }

    @Override
    public int totalSize() {
        // Runs before the cache check, so a message that lost a field after being sized still
        // throws instead of returning the old size.
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // For database "db" and table "t": (1 tag + 1 length + 2) + (1 tag + 1 length + 1) = 7
        // bytes.
        int _size = 0;

        _size += _DATABASE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_databaseNameLen) + _databaseNameLen;
        _size += _TABLE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_tableNameLen) + _tableNameLen;

        _cachedSize = _size;

        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Neither string field adds anything here, so the result is always 0.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first keeps values from an earlier parse from surviving into this one.
        clear();

        // The loop reads only the _size bytes from the current reader index, which lets
        // PbTableMetadata hand it just the nested slice of a larger buffer.
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _DATABASE_NAME_TAG: {
                    _bitField0 |= _DATABASE_NAME_MASK;
                    _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);

                    {
                        _buffer.readerIndex();
                        // readString reads at the given index, and skipBytes then moves the reader
                        // past the string so the next tag read starts right after it.
                        databaseName = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _databaseNameLen);
                        _buffer.skipBytes(_databaseNameLen);
                    }

                    break;
                }
                case _TABLE_NAME_TAG: {
                    _bitField0 |= _TABLE_NAME_MASK;
                    _tableNameLen = ProtoCodecUtils.readVarInt(_buffer);

                    {
                        _buffer.readerIndex();
                        tableName = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _tableNameLen);
                        _buffer.skipBytes(_tableNameLen);
                    }

                    break;
                }
                default: {
                    // Tags other than 10 and 18 are skipped, so input carrying fields this class
                    // does not define still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // Throws after the loop if either name never appeared in the input.
        checkRequiredFields();

        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private static final int _REQUIRED_FIELDS_MASK0 = (_DATABASE_NAME_MASK | _TABLE_NAME_MASK);

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Clear this message to initial state. All fields get default values and the internal bit mask is reset.
     */
    public PbTablePath clear() {
        databaseName = null;
        _databaseNameLen = -1;

        tableName = null;
        _tableNameLen = -1;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;

        return this;
    }

    public PbTablePath copyFrom(PbTablePath _other) {
        // Copies only the fields set in _other; fields unset there keep their current values here
        // rather than being cleared.
        this._cachedSize = -1;

        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }

        if (_other.hasTableName()) {
            setTableName(_other.getTableName());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is exactly totalSize bytes, and writerIndex(0) makes writing start at its
        // first byte.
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

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
