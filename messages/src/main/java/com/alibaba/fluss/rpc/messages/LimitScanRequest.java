/*
 * Holds and encodes the request for a row-limited scan of one table bucket, optionally within a
 * partition, as a protobuf-style message of four varint fields. Setters store a value and raise
 * that field's bit in _bitField0. Getters, writeTo, totalSize and checkRequiredFields read these
 * bits to tell set fields from defaults. totalSize computes the encoded length once and caches it
 * in _cachedSize until a setter invalidates it; toByteArray uses that size to allocate an exact
 * array before writeTo fills it. parseFrom resets the object, decodes tags until the given length
 * is consumed, and rejects input that lacks the table, bucket or limit.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class LimitScanRequest implements ApiMessage {
    private static final int _TABLE_ID_FIELD_NUMBER = 2;
    /**
     * Each tag is the field number shifted left by three, with wire type 0 (varint) in the low
     * bits, so 2 << 3 = 16; fields 3, 4 and 5 follow as 24, 32 and 40.
     */
    private static final int _TABLE_ID_TAG = 16;
    /**
     * The table ID to limit scan.
     */
    private long tableId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 3;
    private static final int _PARTITION_ID_TAG = 24;
    /**
     * The partition ID to limit scan, not set if the table is not a partitioned table.
     */
    private long partitionId; // optional
    private static final int _BUCKET_ID_FIELD_NUMBER = 4;
    private static final int _BUCKET_ID_TAG = 32;
    /**
     * The bucket to limit scan.
     */
    private int bucketId;
    private static final int _LIMIT_FIELD_NUMBER = 5;
    private static final int _LIMIT_TAG = 40;
    /**
     * The limited row count to scan.
     */
    private int limit;
    /**
     * Presence bits: bit 0 is tableId, bit 1 partitionId, bit 2 bucketId and bit 3 limit, matching
     * the _*_MASK constants declared further down.
     */
    private int _bitField0;
    /**
     * Bits 0, 2 and 3 are required, so only partitionId may be left unset; 0 | 4 | 8 | 1 = 13.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = (0 | 4 | 8 | 1);

    /**
     * Check whether the tableId field is defined or not.
     */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Gets the table ID to limit scan.
     */
    public long getTableId() {
        // Throws instead of returning the default 0, so an unset field is never read as a real
        // zero value.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Sets the table ID to limit scan.
     */
    public LimitScanRequest setTableId(long value) {
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        // Any change to a field invalidates the cached encoded size, so the next totalSize call
        // recomputes it.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the table ID to limit scan.
     */
    public LimitScanRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    /**
     * Every tag in this message is below 128, so each tag size is one varint byte.
     */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 1 << 0;

    /**
     * Check whether the partitionId field is defined or not.
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Gets the partition ID to limit scan.
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the partition ID to limit scan.
     */
    public LimitScanRequest setPartitionId(long value) {
        this.partitionId = value;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the partition ID to limit scan.
     */
    public LimitScanRequest clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        // partitionId is the only optional field, so clearing it removes its tag and value from
        // the encoding and changes the size.
        _cachedSize = -1;
        return this;
    }

    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 1 << 1;

    /**
     * Check whether the bucketId field is defined or not.
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * Gets the bucket to limit scan.
     */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * Sets the bucket to limit scan.
     */
    public LimitScanRequest setBucketId(int value) {
        this.bucketId = value;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the bucket to limit scan.
     */
    public LimitScanRequest clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1 << 2;

    /**
     * Check whether the limit field is defined or not.
     */
    public boolean hasLimit() {
        return (_bitField0 & _LIMIT_MASK) != 0;
    }

    /**
     * Gets the limited row count to scan.
     */
    public int getLimit() {
        if (!hasLimit()) {
            throw new IllegalStateException("Field 'limit' is not set");
        }
        return limit;
    }

    /**
     * Sets the limited row count to scan.
     */
    public LimitScanRequest setLimit(int value) {
        this.limit = value;
        _bitField0 |= _LIMIT_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the limited row count to scan.
     */
    public LimitScanRequest clearLimit() {
        _bitField0 &= ~_LIMIT_MASK;
        return this;
    }

    private static final int _LIMIT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LIMIT_TAG);
    private static final int _LIMIT_MASK = 1 << 3;

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes added, measured as the growth of the writer index, so a
        // caller appending to a non-empty buffer gets only this message's length.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails with IllegalStateException before writing anything if table, bucket or limit is
        // unset, so a partial message is never emitted. The required fields are then written
        // unconditionally, and partitionId only when its bit is set.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_LIMIT_TAG);
        _w.writeVarInt(limit);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached value is reused only while no setter has reset it to -1; the required-field
        // check still runs first.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: tableId 1, bucketId 0 and limit 10 take three one-byte tags plus three one-byte
        // values, 6 bytes in all. Adding partitionId 300 adds a one-byte tag and a two-byte
        // varint, giving 9.
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _size += _LIMIT_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(limit);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field is a raw byte payload, so nothing is sent by zero-copy and the size is always
        // 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops presence bits from earlier use, so fields missing from this input
        // read as unset instead of keeping stale values.
        clear();
        // Decoding stops at readerIndex + _size, which leaves any bytes after the message in the
        // buffer untouched.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        // If a tag appears twice, the later value overwrites the earlier one.
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _LIMIT_TAG:
                    {
                        _bitField0 |= _LIMIT_MASK;
                        limit = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        // Tags for fields this class does not define go to skipUnknownField, which
                        // advances past their values so extra fields do not stop decoding.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Validation runs only after the whole message is read, so the required fields may arrive
        // in any order.
        checkRequiredFields();
        // Keeps a reference to the source buffer; clear drops it again.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // All four fields are decoded eagerly in parseFrom, so nothing is read from the buffer
        // afterwards.
        return false;
    }

    private void checkRequiredFields() {
        // Passes only when every bit of the required mask is set. For example, _bitField0 = 7 (no
        // limit) masked with 13 gives 5, which is not 13, so it throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets the presence bits and the cache but leaves old field values in place; the presence
     * bits alone decide what getters return and what gets written.
     */
    public LimitScanRequest clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public LimitScanRequest copyFrom(LimitScanRequest other) {
        // Copies only the fields set in other, through the setters so that presence bits follow.
        // Fields set here but unset in other are kept, so call clear first to get an exact copy.
        _cachedSize = -1;
        if (other.hasTableId()) {
            setTableId(other.tableId);
        }
        if (other.hasPartitionId()) {
            setPartitionId(other.partitionId);
        }
        if (other.hasBucketId()) {
            setBucketId(other.bucketId);
        }
        if (other.hasLimit()) {
            setLimit(other.limit);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize, which also enforces the required fields before anything
        // is allocated.
        byte[] b = new byte[totalSize()];
        // Netty's wrappedBuffer starts with the writer index at the end of the array, so it is
        // moved to 0 for writeTo to fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(b).writerIndex(0);
        writeTo(buf);
        return b;
    }

    @Override
    public void parseFrom(byte[] src) {
        // The whole array is treated as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(src);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
