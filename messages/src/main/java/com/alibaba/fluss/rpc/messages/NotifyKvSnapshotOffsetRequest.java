/*
 * Holds one request with a table id, an optional partition id, a bucket id, a coordinator epoch
 * and a minimum retain offset, and converts it to and from the protobuf wire format. Each setter
 * stores its value, turns on the field's bit in _bitField0 and drops the cached size; each getter
 * throws when that bit is off. Before it writes or sizes the message, the code checks that all
 * four required fields are present. It then emits tag and varint pairs in field order, and
 * includes partition id only when set. Parsing resets the presence bits, reads tags until the
 * given length is consumed, and rejects the result if a required field is absent.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Generated protobuf message {@code NotifyKvSnapshotOffsetRequest} */
public final class NotifyKvSnapshotOffsetRequest implements ApiMessage {
    /**
     * Only the presence bit decides whether getTableId returns this value or throws. The raw value
     * stays in memory after clearTableId or clear.
     */
    private long tableId;

    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left by three, with the wire type in the low
     * bits: 1 << 3 | 0 (varint) = 8.
     */
    private static final int _TABLE_ID_TAG = 8;

    /** <p>required int64 table_id = 1; */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /** <p>required int64 table_id = 1; */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /** <p>required int64 table_id = 1; */
    public NotifyKvSnapshotOffsetRequest setTableId(long tableId) {
        this.tableId = tableId;
        // Setting the presence bit makes the getter return the value and lets checkRequiredFields
        // pass for this field.
        _bitField0 |= _TABLE_ID_MASK;
        // A new value can change its varint length, so the cached byte count is dropped and the
        // next totalSize call recomputes it.
        _cachedSize = -1;
        return this;
    }

    /** <p>required int64 table_id = 1; */
    public NotifyKvSnapshotOffsetRequest clearTableId() {
        _bitField0 = (_bitField0 & ~_TABLE_ID_MASK);
        return this;
    }

    /**
     * Tag 8 is below 128, so its varint form is a single byte. The size is computed once and
     * shared by all instances.
     */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Bit 0 of _bitField0 marks table_id as present. Each later field takes the next bit in field
     * order.
     */
    private static final int _TABLE_ID_MASK = 1 << (0 % 32);
    private long partitionId;

    private static final int _PARTITION_ID_FIELD_NUMBER = 2;
    /**
     * Tag 16 = 2 << 3 | 0, a varint field numbered 2.
     */
    private static final int _PARTITION_ID_TAG = 16;

    /** <p>optional int64 partition_id = 2; */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /** <p>optional int64 partition_id = 2; */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /** <p>optional int64 partition_id = 2; */
    public NotifyKvSnapshotOffsetRequest setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <p>optional int64 partition_id = 2; */
    public NotifyKvSnapshotOffsetRequest clearPartitionId() {
        _bitField0 = (_bitField0 & ~_PARTITION_ID_MASK);
        _cachedSize = -1;
        return this;
    }

    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * Bit 1 is left out of _REQUIRED_FIELDS_MASK0, so partition_id may be absent when writing or
     * after parsing.
     */
    private static final int _PARTITION_ID_MASK = 1 << (1 % 32);
    private int bucketId;

    private static final int _BUCKET_ID_FIELD_NUMBER = 3;
    private static final int _BUCKET_ID_TAG = 24;

    /** <p>required int32 bucket_id = 3; */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /** <p>required int32 bucket_id = 3; */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /** <p>required int32 bucket_id = 3; */
    public NotifyKvSnapshotOffsetRequest setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <p>required int32 bucket_id = 3; */
    public NotifyKvSnapshotOffsetRequest clearBucketId() {
        _bitField0 = (_bitField0 & ~_BUCKET_ID_MASK);
        return this;
    }

    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1 << (2 % 32);
    private int coordinatorEpoch;

    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 4;
    private static final int _COORDINATOR_EPOCH_TAG = 32;

    /** <p>required int32 coordinator_epoch = 4; */
    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /** <p>required int32 coordinator_epoch = 4; */
    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    /** <p>required int32 coordinator_epoch = 4; */
    public NotifyKvSnapshotOffsetRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <p>required int32 coordinator_epoch = 4; */
    public NotifyKvSnapshotOffsetRequest clearCoordinatorEpoch() {
        _bitField0 = (_bitField0 & ~_COORDINATOR_EPOCH_MASK);
        return this;
    }

    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    private static final int _COORDINATOR_EPOCH_MASK = 1 << (3 % 32);
    private long minRetainOffset;

    private static final int _MIN_RETAIN_OFFSET_FIELD_NUMBER = 5;
    private static final int _MIN_RETAIN_OFFSET_TAG = 40;

    /** <p>required int64 min_retain_offset = 5; */
    public boolean hasMinRetainOffset() {
        return (_bitField0 & _MIN_RETAIN_OFFSET_MASK) != 0;
    }

    /** <p>required int64 min_retain_offset = 5; */
    public long getMinRetainOffset() {
        if (!hasMinRetainOffset()) {
            throw new IllegalStateException("Field 'min_retain_offset' is not set");
        }
        return minRetainOffset;
    }

    /** <p>required int64 min_retain_offset = 5; */
    public NotifyKvSnapshotOffsetRequest setMinRetainOffset(long minRetainOffset) {
        this.minRetainOffset = minRetainOffset;
        _bitField0 |= _MIN_RETAIN_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <p>required int64 min_retain_offset = 5; */
    public NotifyKvSnapshotOffsetRequest clearMinRetainOffset() {
        _bitField0 = (_bitField0 & ~_MIN_RETAIN_OFFSET_MASK);
        return this;
    }

    private static final int _MIN_RETAIN_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MIN_RETAIN_OFFSET_TAG);
    private static final int _MIN_RETAIN_OFFSET_MASK = 1 << (4 % 32);
    private int _bitField0;
    /**
     * Bits 0, 2, 3 and 4 (value 29) stand for table_id, bucket_id, coordinator_epoch and
     * min_retain_offset. Partition_id's bit 1 is the only one not required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            1 << (0 % 32) | 1 << (2 % 32) | 1 << (3 % 32) | 1 << (4 % 32);

    @Override
    public int writeTo(ByteBuf _b) {
        // Records the writer index before writing, so the return value is the number of bytes this
        // message appended to the buffer.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before anything is written if a required field is unset, so
        // a partial message never reaches the output.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        // The optional field is written only when its presence bit is on, so its absence stays
        // visible to whoever parses these bytes.
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        _w.writeVarInt(_MIN_RETAIN_OFFSET_TAG);
        _w.writeVarInt64(minRetainOffset);
    }

    @Override
    public int totalSize() {
        // The required check runs even when a cached size exists, so a cleared required field
        // makes this call throw rather than return the earlier size.
        checkRequiredFields();
        // Every setter leaves -1 here. A value of 0 or more is the last computed size and is
        // reused as is.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Example: tableId 5, no partition, bucketId 0, coordinatorEpoch 1 and minRetainOffset 100
        // are all below 128. That gives four one-byte tags plus four one-byte varints, 8 bytes in
        // total.
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        _size += _MIN_RETAIN_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(minRetainOffset);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field here is carried as a separate buffer, so the zero-copy part is always 0 bytes.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first resets all presence bits, so values from an earlier parse cannot appear
        // as set.
        clear();
        // _size counts bytes from the current reader index, and reading stops once the reader
        // index reaches this end.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            // If a tag appears more than once, each read overwrites the field, so the last
            // occurrence wins.
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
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
                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _MIN_RETAIN_OFFSET_TAG:
                    {
                        _bitField0 |= _MIN_RETAIN_OFFSET_MASK;
                        minRetainOffset = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                default:
                    {
                        // Tags of other fields are skipped, so bytes from a sender that knows more
                        // fields can still be read here.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws IllegalStateException when the bytes lacked any of the four required fields.
        // Fields that were read stay marked as set.
        checkRequiredFields();
        // Keeps a reference to the source buffer until the next clear.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        // All four required bits must be on. Partition_id's bit is masked out, so the optional
        // field has no effect on this check.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public NotifyKvSnapshotOffsetRequest clear() {
        // Only presence bits, the cached size and the buffer reference are reset. Field values
        // stay in memory, but getters throw until the fields are set again.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public NotifyKvSnapshotOffsetRequest copyFrom(NotifyKvSnapshotOffsetRequest _other) {
        // Copies only fields that are set in _other. A field unset there keeps whatever value and
        // presence bit this instance already had.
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
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        if (_other.hasMinRetainOffset()) {
            setMinRetainOffset(_other.minRetainOffset);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize runs the required check, so an incomplete message throws before any array is
        // allocated.
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with its writer index at the array's end. Moving it to 0
        // makes writeTo fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is treated as a single message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means unknown. Any value of 0 or more is the last size computed by totalSize.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
