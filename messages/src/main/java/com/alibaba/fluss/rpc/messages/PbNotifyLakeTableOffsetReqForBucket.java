package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Message type {@code PbNotifyLakeTableOffsetReqForBucket}. */
public final class PbNotifyLakeTableOffsetReqForBucket implements ApiMessage {
    private long tableId;

    private static final int _TABLE_ID_FIELD_NUMBER = 1;

    /**
     * Tag is (field number << 3) | wire type; 1 << 3 | 0 = 8 marks field 1 as a varint. The switch
     * in parseFrom matches on this whole value.
     */
    private static final int _TABLE_ID_TAG = 8;

    /**
     * Every tag here is below 128, so each tag takes one varint byte.
     */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    private static final int _TABLE_ID_MASK = 0x1;

    /**
     * Gets whether the table_id field is set
     *
     * @return true if the table_id field is set
     */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Gets the table_id field
     *
     * @return the table_id
     */
    public long getTableId() {
        if ((_bitField0 & _TABLE_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Sets the table_id field
     *
     * @param tableId the tableId to set
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        // Invalidates the size cached by totalSize so the next call recomputes it with the new
        // value.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the table_id field
     *
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket clearTableId() {
        // Only the presence bit drops; the stored value stays but is no longer written or
        // returned. The cached size is not reset here.
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private long partitionId;

    private static final int _PARTITION_ID_FIELD_NUMBER = 2;

    /**
     * 2 << 3 | 0 = 16: field 2 encoded as a varint.
     */
    private static final int _PARTITION_ID_TAG = 16;

    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    private static final int _PARTITION_ID_MASK = 0x2;

    /**
     * Gets whether the partition_id field is set
     *
     * @return true if the partition_id field is set
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Gets the partition_id field
     *
     * @return the partition_id
     */
    public long getPartitionId() {
        if ((_bitField0 & _PARTITION_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the partition_id field
     *
     * @param partitionId the partitionId to set
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the partition_id field
     *
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int bucketId;

    private static final int _BUCKET_ID_FIELD_NUMBER = 3;

    /**
     * 3 << 3 | 0 = 24: field 3 encoded as a varint.
     */
    private static final int _BUCKET_ID_TAG = 24;

    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);

    private static final int _BUCKET_ID_MASK = 0x4;

    /**
     * Gets whether the bucket_id field is set
     *
     * @return true if the bucket_id field is set
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * Gets the bucket_id field
     *
     * @return the bucket_id
     */
    public int getBucketId() {
        if ((_bitField0 & _BUCKET_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * Sets the bucket_id field
     *
     * @param bucketId the bucketId to set
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the bucket_id field
     *
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private long snapshotId;

    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 4;

    /**
     * 4 << 3 | 0 = 32: field 4 encoded as a varint.
     */
    private static final int _SNAPSHOT_ID_TAG = 32;

    private static final int _SNAPSHOT_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);

    private static final int _SNAPSHOT_ID_MASK = 0x8;

    /**
     * Gets whether the snapshot_id field is set
     *
     * @return true if the snapshot_id field is set
     */
    public boolean hasSnapshotId() {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }

    /**
     * Gets the snapshot_id field
     *
     * @return the snapshot_id
     */
    public long getSnapshotId() {
        if ((_bitField0 & _SNAPSHOT_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }

    /**
     * Sets the snapshot_id field
     *
     * @param snapshotId the snapshotId to set
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the snapshot_id field
     *
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket clearSnapshotId() {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        return this;
    }

    private long logStartOffset;

    private static final int _LOG_START_OFFSET_FIELD_NUMBER = 5;

    /**
     * 5 << 3 | 0 = 40: field 5 encoded as a varint.
     */
    private static final int _LOG_START_OFFSET_TAG = 40;

    private static final int _LOG_START_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LOG_START_OFFSET_TAG);

    private static final int _LOG_START_OFFSET_MASK = 0x10;

    /**
     * Gets whether the log_start_offset field is set
     *
     * @return true if the log_start_offset field is set
     */
    public boolean hasLogStartOffset() {
        return (_bitField0 & _LOG_START_OFFSET_MASK) != 0;
    }

    /**
     * Gets the log_start_offset field
     *
     * @return the log_start_offset
     */
    public long getLogStartOffset() {
        if ((_bitField0 & _LOG_START_OFFSET_MASK) == 0) {
            throw new IllegalStateException("Field 'log_start_offset' is not set");
        }
        return logStartOffset;
    }

    /**
     * Sets the log_start_offset field
     *
     * @param logStartOffset the logStartOffset to set
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setLogStartOffset(long logStartOffset) {
        this.logStartOffset = logStartOffset;
        _bitField0 |= _LOG_START_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the log_start_offset field
     *
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket clearLogStartOffset() {
        _bitField0 &= ~_LOG_START_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    private long logEndOffset;

    private static final int _LOG_END_OFFSET_FIELD_NUMBER = 6;

    /**
     * 6 << 3 | 0 = 48: field 6 encoded as a varint.
     */
    private static final int _LOG_END_OFFSET_TAG = 48;

    private static final int _LOG_END_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LOG_END_OFFSET_TAG);

    private static final int _LOG_END_OFFSET_MASK = 0x20;

    /**
     * One presence bit per field; getters throw when a bit is clear, so default field values are
     * never read as if set.
     */
    private int _bitField0;

    /**
     * Bits 0x1, 0x4 and 0x8 (table_id, bucket_id, snapshot_id) are required; partition_id,
     * log_start_offset and log_end_offset (0x2, 0x10, 0x20) are optional and written only when
     * their bit is set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0xD;

    /**
     * Gets whether the log_end_offset field is set
     *
     * @return true if the log_end_offset field is set
     */
    public boolean hasLogEndOffset() {
        return (_bitField0 & _LOG_END_OFFSET_MASK) != 0;
    }

    /**
     * Gets the log_end_offset field
     *
     * @return the log_end_offset
     */
    public long getLogEndOffset() {
        if ((_bitField0 & _LOG_END_OFFSET_MASK) == 0) {
            throw new IllegalStateException("Field 'log_end_offset' is not set");
        }
        return logEndOffset;
    }

    /**
     * Sets the log_end_offset field
     *
     * @param logEndOffset the logEndOffset to set
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket setLogEndOffset(long logEndOffset) {
        this.logEndOffset = logEndOffset;
        _bitField0 |= _LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the log_end_offset field
     *
     * @return this
     */
    public PbNotifyLakeTableOffsetReqForBucket clearLogEndOffset() {
        _bitField0 &= ~_LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf buf) {
        // Remember the start so the bytes this message appended can be returned.
        int writeIndex = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - writeIndex;
    }

    @Override
    public void writeTo(WritableOutput output) {
        // check if required fields are set
        checkRequiredFields();

        // Field 1: table_id
        output.writeVarInt(_TABLE_ID_TAG);
        // Required fields are written without a presence test because checkRequiredFields already
        // threw if any is missing.
        output.writeVarInt64(tableId);
        // Field 2: partition_id
        if ((_bitField0 & _PARTITION_ID_MASK) != 0) {
            output.writeVarInt(_PARTITION_ID_TAG);
            output.writeVarInt64(partitionId);
        }
        // Field 3: bucket_id
        output.writeVarInt(_BUCKET_ID_TAG);
        // bucket_id is an int and uses the 32-bit varint form, unlike the 64-bit ids around it.
        output.writeVarInt(bucketId);
        // Field 4: snapshot_id
        output.writeVarInt(_SNAPSHOT_ID_TAG);
        output.writeVarInt64(snapshotId);
        // Field 5: log_start_offset
        if ((_bitField0 & _LOG_START_OFFSET_MASK) != 0) {
            output.writeVarInt(_LOG_START_OFFSET_TAG);
            output.writeVarInt64(logStartOffset);
        }
        // Field 6: log_end_offset
        if ((_bitField0 & _LOG_END_OFFSET_MASK) != 0) {
            output.writeVarInt(_LOG_END_OFFSET_TAG);
            output.writeVarInt64(logEndOffset);
        }
    }

    /**
     * Throws IllegalStateException when a required field is unset, before any cached value is
     * used.
     */
    @Override
    public int totalSize() {
        // check if required fields are set
        checkRequiredFields();
        // use cached size if it has been calculated before
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int size = 0;
        // Field 1: table_id
        size += _TABLE_ID_TAG_SIZE;
        size += ProtoCodecUtils.computeVarInt64Size(tableId);
        // Field 2: partition_id
        if ((_bitField0 & _PARTITION_ID_MASK) != 0) {
            size += _PARTITION_ID_TAG_SIZE;
            size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        // Field 3: bucket_id
        size += _BUCKET_ID_TAG_SIZE;
        // Must use the same 32-bit varint size as writeTo uses for bucket_id, or toByteArray
        // allocates the wrong length.
        size += ProtoCodecUtils.computeVarIntSize(bucketId);
        // Field 4: snapshot_id
        size += _SNAPSHOT_ID_TAG_SIZE;
        size += ProtoCodecUtils.computeVarInt64Size(snapshotId);
        // Field 5: log_start_offset
        if ((_bitField0 & _LOG_START_OFFSET_MASK) != 0) {
            size += _LOG_START_OFFSET_TAG_SIZE;
            size += ProtoCodecUtils.computeVarInt64Size(logStartOffset);
        }
        // Field 6: log_end_offset
        if ((_bitField0 & _LOG_END_OFFSET_MASK) != 0) {
            size += _LOG_END_OFFSET_TAG_SIZE;
            size += ProtoCodecUtils.computeVarInt64Size(logEndOffset);
        }
        _cachedSize = size;
        return size;
    }

    /**
     * Every field is a scalar written inline, so no bytes are sent by reference.
     */
    @Override
    public int zeroCopySize() {
        int size = 0;
        return size;
    }

    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        // Reset to defaults first
        clear();
        // Reads stop at readerIndex + size, so bytes after this message in the buffer are left
        // unread.
        final int endIndex = buffer.readerIndex() + size;
        while (buffer.readerIndex() < endIndex) {
            // read tag
            final int tag = ProtoCodecUtils.readVarInt(buffer);
            switch (tag) {
                case _TABLE_ID_TAG:
                    // Field 1: table_id
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                case _PARTITION_ID_TAG:
                    // Field 2: partition_id
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                case _BUCKET_ID_TAG:
                    // Field 3: bucket_id
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(buffer);
                    break;
                case _SNAPSHOT_ID_TAG:
                    // Field 4: snapshot_id
                    _bitField0 |= _SNAPSHOT_ID_MASK;
                    snapshotId = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                case _LOG_START_OFFSET_TAG:
                    // Field 5: log_start_offset
                    _bitField0 |= _LOG_START_OFFSET_MASK;
                    logStartOffset = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                case _LOG_END_OFFSET_TAG:
                    // Field 6: log_end_offset
                    _bitField0 |= _LOG_END_OFFSET_MASK;
                    logEndOffset = ProtoCodecUtils.readVarInt64(buffer);
                    break;
                default:
                    // Skip unknown field
                    ProtoCodecUtils.skipUnknownField(tag, buffer);
                    break;
            }
        }
        // check if required fields are set
        checkRequiredFields();
        // set parsed buffer
        _parsedBuffer = buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    // check if required fields are set
    private void checkRequiredFields() {
        // All three required bits must be set; any subset fails.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Only bits, cache and buffer are reset; field values remain but count as unset.
     */
    public PbNotifyLakeTableOffsetReqForBucket clear() {
        // Clear cached buffer
        _parsedBuffer = null;
        // Clear cached size
        _cachedSize = -1;
        // Clear bit fields
        _bitField0 = 0;
        return this;
    }

    public PbNotifyLakeTableOffsetReqForBucket copyFrom(
            PbNotifyLakeTableOffsetReqForBucket other) {
        // Fields absent in other are left as they were in this message, not cleared.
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
        if (other.hasSnapshotId()) {
            setSnapshotId(other.snapshotId);
        }
        if (other.hasLogStartOffset()) {
            setLogStartOffset(other.logStartOffset);
        }
        if (other.hasLogEndOffset()) {
            setLogEndOffset(other.logEndOffset);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize also validates required fields, so this throws before allocating when one is
        // missing.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the array end; resetting to 0 lets writeTo
        // fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Parses the whole array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
