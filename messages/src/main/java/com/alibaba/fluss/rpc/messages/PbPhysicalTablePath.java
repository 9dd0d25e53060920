/*
 * Holds a database name, a table name and an optional partition name, and encodes them as protobuf
 * length-delimited string fields. Each setter stores the string together with its UTF-8 byte
 * length and sets a presence bit. totalSize sums tag, length varint and bytes for each field and
 * caches the total. writeTo emits the same fields in field-number order, including partition_name
 * only when its bit is set. parseFrom clears the object, reads fields up to the given length,
 * skips unknown tags and then requires the database and table names.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Path of a physical table: database name, table name and, for a partition of a partitioned
 * table, the optional partition name.
 */
public final class PbPhysicalTablePath implements ApiMessage {

    /** The required database name. */
    private String databaseName;

    private int _databaseNameLen = -1;

    private static final int _DATABASE_NAME_FIELD_NUMBER = 1;

    /**
     * Field 1 with length-delimited wire type 2 gives 1 << 3 | 2 = 10.
     */
    private static final int _DATABASE_NAME_TAG = 10;

    /** The size of the tag of database_name in bytes. */
    private static final int _DATABASE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_DATABASE_NAME_TAG);

    /**
     * Bits 1 and 2 mark the required names; bit 4 marks the optional partition name.
     */
    private static final int _DATABASE_NAME_MASK = 1;

    public boolean hasDatabaseName() {
        return (_bitField0 & _DATABASE_NAME_MASK) != 0;
    }

    /** Return the database name. */
    public String getDatabaseName() {
        if (!hasDatabaseName()) {
            throw new IllegalStateException("Field 'database_name' is not set");
        }
        return databaseName;
    }

    /**
     * Sets the database name.
     *
     * @param databaseName the database name to set
     * @return this
     */
    public PbPhysicalTablePath setDatabaseName(String databaseName) {
        if (databaseName == null) {
            throw new NullPointerException("Field 'database_name' cannot be null");
        }
        this.databaseName = databaseName;
        _bitField0 |= _DATABASE_NAME_MASK;
        // The byte length is computed once here and reused by totalSize and writeTo.
        _databaseNameLen = ProtoCodecUtils.computeStringUTF8Size(databaseName);

        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the database name.
     *
     * @return this
     */
    public PbPhysicalTablePath clearDatabaseName() {
        _bitField0 &= ~_DATABASE_NAME_MASK;
        databaseName = null;
        _databaseNameLen = -1;
        return this;
    }

    /** The required table name. */
    private String tableName;

    private int _tableNameLen = -1;

    private static final int _TABLE_NAME_FIELD_NUMBER = 2;

    /**
     * Field 2 with wire type 2 gives 2 << 3 | 2 = 18.
     */
    private static final int _TABLE_NAME_TAG = 18;

    /** The size of the tag of table_name in bytes. */
    private static final int _TABLE_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_NAME_TAG);

    private static final int _TABLE_NAME_MASK = 2;

    public boolean hasTableName() {
        return (_bitField0 & _TABLE_NAME_MASK) != 0;
    }

    /** Return the table name. */
    public String getTableName() {
        if (!hasTableName()) {
            throw new IllegalStateException("Field 'table_name' is not set");
        }
        return tableName;
    }

    /**
     * Sets the table name.
     *
     * @param tableName the table name to set
     * @return this
     */
    public PbPhysicalTablePath setTableName(String tableName) {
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
     * Clears the table name.
     *
     * @return this
     */
    public PbPhysicalTablePath clearTableName() {
        _bitField0 &= ~_TABLE_NAME_MASK;
        tableName = null;
        _tableNameLen = -1;
        return this;
    }

    /** The optional partition name. */
    private String partitionName;

    private int _partitionNameLen = -1;

    private static final int _PARTITION_NAME_FIELD_NUMBER = 3;

    /**
     * Field 3 with wire type 2 gives 3 << 3 | 2 = 26.
     */
    private static final int _PARTITION_NAME_TAG = 26;

    /** The size of the tag of partition_name in bytes. */
    private static final int _PARTITION_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_NAME_TAG);

    private static final int _PARTITION_NAME_MASK = 4;

    /** Bit flags marking which fields are set. */
    private int _bitField0;

    /**
     * 3 = 1 | 2, so only the database and table names are required, and the partition name bit 4
     * may stay clear.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 3;

    public boolean hasPartitionName() {
        return (_bitField0 & _PARTITION_NAME_MASK) != 0;
    }

    /** Return the partition name. */
    public String getPartitionName() {
        if (!hasPartitionName()) {
            // Because the field is optional, callers need hasPartitionName before reading it, or
            // this throws.
            throw new IllegalStateException("Field 'partition_name' is not set");
        }
        return partitionName;
    }

    /**
     * Sets the partition name.
     *
     * @param partitionName the partition name to set
     * @return this
     */
    public PbPhysicalTablePath setPartitionName(String partitionName) {
        if (partitionName == null) {
            throw new NullPointerException("Field 'partition_name' cannot be null");
        }
        this.partitionName = partitionName;
        _bitField0 |= _PARTITION_NAME_MASK;
        _partitionNameLen = ProtoCodecUtils.computeStringUTF8Size(partitionName);

        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the partition name.
     *
     * @return this
     */
    public PbPhysicalTablePath clearPartitionName() {
        _bitField0 &= ~_PARTITION_NAME_MASK;
        partitionName = null;
        _partitionNameLen = -1;
        // Presence changes the encoded size, so the cache is dropped here.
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
        // The check runs before writing, so missing names throw without partial output.
        checkRequiredFields();

        _w.writeVarInt(_DATABASE_NAME_TAG);
        _w.writeVarInt(_databaseNameLen);
        _w.writeString(databaseName, _databaseNameLen);
        _w.writeVarInt(_TABLE_NAME_TAG);
        _w.writeVarInt(_tableNameLen);
        _w.writeString(tableName, _tableNameLen);

        // An unset partition name is omitted entirely and adds no bytes, matching the same
        // condition in totalSize.
        if (hasPartitionName()) {
            _w.writeVarInt(_PARTITION_NAME_TAG);
            _w.writeVarInt(_partitionNameLen);
            _w.writeString(partitionName, _partitionNameLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Worked example: "db" and "t1" without a partition give (1+1+2) + (1+1+2) = 8 bytes.
        // Adding the partition "dt=1" adds 1+1+4, for 14 bytes.
        int _size = 0;
        _size += _DATABASE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_databaseNameLen);
        _size += _databaseNameLen;
        _size += _TABLE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_tableNameLen);
        _size += _tableNameLen;
        if (hasPartitionName()) {
            _size += _PARTITION_NAME_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_partitionNameLen);
            _size += _partitionNameLen;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // All fields are strings, so nothing is counted as zero-copy and the result is always 0.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first discards the previous contents, including an old partition name that the
        // new input may omit.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _DATABASE_NAME_TAG:
                    {

                        _bitField0 |= _DATABASE_NAME_MASK;

                        _databaseNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _index = _buffer.readerIndex();
                        databaseName =
                                ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _databaseNameLen);
                        // readString is given an explicit index, and skipBytes then advances the
                        // reader past the string.
                        _buffer.skipBytes(_databaseNameLen);
                        continue;
                    }
                case _TABLE_NAME_TAG:
                    {

                        _bitField0 |= _TABLE_NAME_MASK;

                        _tableNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _index = _buffer.readerIndex();
                        tableName = ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _tableNameLen);
                        _buffer.skipBytes(_tableNameLen);
                        continue;
                    }
                case _PARTITION_NAME_TAG:
                    {

                        _bitField0 |= _PARTITION_NAME_MASK;

                        // When the input has no partition_name tag, this bit stays clear and
                        // hasPartitionName reports false.
                        _partitionNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _index = _buffer.readerIndex();
                        partitionName =
                                ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _partitionNameLen);
                        _buffer.skipBytes(_partitionNameLen);
                        continue;
                    }
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    continue;
            }
        }
        // Only the database and table names are enforced; a missing partition name is accepted.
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

    public PbPhysicalTablePath clear() {
        databaseName = null;
        _databaseNameLen = -1;

        tableName = null;
        _tableNameLen = -1;

        partitionName = null;
        _partitionNameLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: fields unset in _other keep this message's current values.
     */
    public PbPhysicalTablePath copyFrom(PbPhysicalTablePath _other) {
        _cachedSize = -1;
        if (_other.hasDatabaseName()) {
            setDatabaseName(_other.getDatabaseName());
        }

        if (_other.hasTableName()) {
            setTableName(_other.getTableName());
        }

        if (_other.hasPartitionName()) {
            setPartitionName(_other.getPartitionName());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize, and the writer index is reset to 0 so writing starts at
        // the array's beginning.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means unknown; setters reset it and totalSize fills it.
     */
    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
