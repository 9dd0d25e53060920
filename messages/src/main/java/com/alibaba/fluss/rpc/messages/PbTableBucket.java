/*
 * Encodes and decodes a message with a required int64 table id, an optional int64 partition id and
 * a required int32 bucket id. Each setter records presence in _bitField0 and resets the cached
 * size, and getters throw IllegalStateException for unset fields. writeTo and totalSize first
 * check that both required fields are set, then emit fields in field-number order, skipping the
 * partition id when it is unset. The other two message types embed this one: they write its
 * totalSize as a length prefix and call its parseFrom with that length.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Format of PbTableBucket. */
public final class PbTableBucket
        implements ApiMessage {

    // required int64 table_id = 1;
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 0 = 8, a varint field.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Presence bits: 0x1 for table_id, 0x2 for partition_id and 0x4 for bucket_id.
     */
    private static final int _TABLE_ID_MASK = 0x00000001;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Throws IllegalStateException when unset instead of returning 0.
     */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public PbTableBucket setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the bit is dropped; the value stays but reads as unset.
     */
    public PbTableBucket clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // optional int64 partition_id = 2;
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 0 = 16. Tags only need to be unique within one message, so other messages reuse
     * this number.
     */
    private static final int _PARTITION_ID_TAG = 16;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 0x00000002;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbTableBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Drops the bit and the cached size, so the next totalSize leaves out the partition id.
     */
    public PbTableBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // required int32 bucket_id = 3;
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 0 = 24, a varint field.
     */
    private static final int _BUCKET_ID_TAG = 24;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x00000004;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbTableBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbTableBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * 0x5 = 0x1 | 0x4, so table_id and bucket_id are required while partition_id (0x2) is not.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x00000005;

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

        // Field tableId: int64
        _w.writeVarInt(_TABLE_ID_TAG);
        // 64-bit values use the 64-bit varint writer, which can take up to ten bytes.
        _w.writeVarInt64(tableId);

        // Field partitionId: int64
        if (hasPartitionId()) {
            // Written only when set, so an unset partition id takes no bytes.
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }

        // Field bucketId: int32
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
    }

    @Override
    public int totalSize() {

        // The check runs before the cache lookup, so a message missing table_id or bucket_id
        // always throws.
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        _size += _TABLE_ID_TAG_SIZE;
        // Varints hold seven bits per byte, so a table id of 150 needs 2 bytes. With bucket id 3
        // and no partition the total is 1 + 2 + 1 + 1 = 5 bytes; adding partition id 7 makes it 7.
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // No field of this message counts toward the zero-copy size.
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets presence, so fields missing from the input read as unset.
        clear();

        // When a parent message calls this, _size is the length prefix read just before, which
        // bounds the loop to this message's bytes.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        // Parse tableId: int64
                        _bitField0 |= _TABLE_ID_MASK;
                        // If the tag repeats, the later value overwrites the earlier one.
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _PARTITION_ID_TAG:
                    {
                        // Parse partitionId: int64
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_ID_TAG:
                    {
                        // Parse bucketId: int32
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    // Unknown tags are skipped, so input that carries extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws IllegalStateException if table_id or bucket_id was absent; a missing partition id
        // is accepted.
        checkRequiredFields();

        // Keeps a reference to the source buffer; clear() drops it.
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

    /**
     * Resets only the presence bits and caches. The old values stay in the fields but read as
     * unset.
     */
    public PbTableBucket clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other; fields set here but not there keep their current
     * values.
     */
    public PbTableBucket copyFrom(PbTableBucket _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer places the writer index at the array's end. Resetting it to 0 lets writeTo
        // fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Treats the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // Cached serialization size
    private int _cachedSize = -1;

    // Parsed zero-copy data backing buffer
    private ByteBuf _parsedBuffer;
}
