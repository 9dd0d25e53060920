/*
 * Holds a message of table id, optional partition id, bucket id, coordinator epoch and remote
 * start and end offsets, and converts it to and from protobuf-style varint bytes. Each setter
 * stores a value, sets that field's presence bit in _bitField0 and drops the cached size.
 * totalSize and writeTo walk the fields in field-number order, and parseFrom reads tags back into
 * the same fields and bits. Every field except partition id is required, so sizing or serializing
 * throws IllegalStateException until the other five are set, and parsing throws if the bytes lack
 * any of them.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class NotifyRemoteLogOffsetsRequest implements ApiMessage {
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * The tag puts the field number above the three low wire-type bits, so field 1 gives 8 OR the
     * varint wire type; any tag below 128 encodes in one varint byte, and the _TAG_SIZE constant
     * holds that length so it is not recomputed per call.
     */
    private static final int _TABLE_ID_TAG =  (_TABLE_ID_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize( _TABLE_ID_TAG);
    /**
     * Each field owns one bit of _bitField0: 0x1 table id, 0x2 partition id, 0x4 bucket id, 0x8
     * coordinator epoch, 0x10 start offset, 0x20 end offset.
     */
    private static final int _TABLE_ID_MASK = 0x1;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Throws rather than returning the stored value, because clear resets only the presence bits
     * and the value may be left from earlier use.
     */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public NotifyRemoteLogOffsetsRequest setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        // Setting a value invalidates the memoized size because the new value can change its
        // varint length; for example, 100 takes one byte but 300 takes two.
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the presence bit is dropped; table id is required, so writeTo and totalSize throw until
     * it is set again.
     */
    public NotifyRemoteLogOffsetsRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private static final int _PARTITION_ID_FIELD_NUMBER = 2;

    private static final int _PARTITION_ID_TAG =  (_PARTITION_ID_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;

    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize( _PARTITION_ID_TAG);

    private static final int _PARTITION_ID_MASK = 0x2;
    private long partitionId;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public NotifyRemoteLogOffsetsRequest setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Partition id is the only optional field, so clearing it removes its tag and value from the
     * output and the cached size has to be recomputed.
     */
    public NotifyRemoteLogOffsetsRequest clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _BUCKET_ID_FIELD_NUMBER = 3;
    private static final int _BUCKET_ID_TAG =  (_BUCKET_ID_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize( _BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x4;
    private int bucketId;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public NotifyRemoteLogOffsetsRequest setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public NotifyRemoteLogOffsetsRequest clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 4;
    private static final int _COORDINATOR_EPOCH_TAG =  (_COORDINATOR_EPOCH_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize( _COORDINATOR_EPOCH_TAG);
    private static final int _COORDINATOR_EPOCH_MASK = 0x8;
    private int coordinatorEpoch;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public NotifyRemoteLogOffsetsRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public NotifyRemoteLogOffsetsRequest clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    private static final int _REMOTE_START_OFFSET_FIELD_NUMBER = 5;
    private static final int _REMOTE_START_OFFSET_TAG =  (_REMOTE_START_OFFSET_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _REMOTE_START_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize( _REMOTE_START_OFFSET_TAG);
    private static final int _REMOTE_START_OFFSET_MASK = 0x10;
    private long remoteStartOffset;

    public boolean hasRemoteStartOffset() {
        return (_bitField0 & _REMOTE_START_OFFSET_MASK) != 0;
    }

    public long getRemoteStartOffset() {
        if (!hasRemoteStartOffset()) {
            throw new IllegalStateException("Field 'remote_start_offset' is not set");
        }
        return remoteStartOffset;
    }

    public NotifyRemoteLogOffsetsRequest setRemoteStartOffset(long remoteStartOffset) {
        this.remoteStartOffset = remoteStartOffset;
        _bitField0 |= _REMOTE_START_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    public NotifyRemoteLogOffsetsRequest clearRemoteStartOffset() {
        _bitField0 &= ~_REMOTE_START_OFFSET_MASK;
        return this;
    }

    private static final int _REMOTE_END_OFFSET_FIELD_NUMBER = 6;

    private static final int _REMOTE_END_OFFSET_TAG =  (_REMOTE_END_OFFSET_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;

    private static final int _REMOTE_END_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize( _REMOTE_END_OFFSET_TAG);

    private static final int _REMOTE_END_OFFSET_MASK = 0x20;
    /**
     * Presence bits for all six fields, tested with the _MASK constants; the getters, writeTo,
     * totalSize and checkRequiredFields decide from these whether a field is set.
     */
    private int _bitField0;
    /**
     * 0x3D is binary 111101, which covers every field bit except 0x2, so partition id is the only
     * field that may be absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3D;
    private long remoteEndOffset;

    public boolean hasRemoteEndOffset() {
        return (_bitField0 & _REMOTE_END_OFFSET_MASK) != 0;
    }

    public long getRemoteEndOffset() {
        if (!hasRemoteEndOffset()) {
            throw new IllegalStateException("Field 'remote_end_offset' is not set");
        }
        return remoteEndOffset;
    }

    public NotifyRemoteLogOffsetsRequest setRemoteEndOffset(long remoteEndOffset) {
        this.remoteEndOffset = remoteEndOffset;
        _bitField0 |= _REMOTE_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    public NotifyRemoteLogOffsetsRequest clearRemoteEndOffset() {
        _bitField0 &= ~_REMOTE_END_OFFSET_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes appended by comparing the writer index before and after, so
        // the target buffer may already hold data.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Validation runs first, so no bytes reach _w when a required field is missing.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        _w.writeVarInt(_REMOTE_START_OFFSET_TAG);
        _w.writeVarInt64(remoteStartOffset);
        _w.writeVarInt(_REMOTE_END_OFFSET_TAG);
        _w.writeVarInt64(remoteEndOffset);
    }

    @Override
    public int totalSize() {
        // The check runs before the cache lookup, so a cleared required field still throws even
        // when an older size is cached.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Adds one tag byte plus the value's varint length per field; for example, table id 300
        // (1+2), no partition id, bucket 5 (1+1), epoch 1 (1+1), start offset 0 (1+1) and end
        // offset 100 (1+1) give 11.
        int _size = 0;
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
        _size += _REMOTE_START_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(remoteStartOffset);
        _size += _REMOTE_END_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(remoteEndOffset);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Always zero because every field is a varint written inline, so nothing is sent as a
        // separate zero-copy buffer.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear resets the presence bits and the cache, so fields from a previous parse cannot
        // carry into this one.
        clear();
        // Exactly _size bytes are read from the current reader index; a field that repeats within
        // that range keeps its last value.
        int _endIdx = _buffer.readerIndex() + _size;
        while(_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG: {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _PARTITION_ID_TAG: {
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _BUCKET_ID_TAG: {
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _COORDINATOR_EPOCH_TAG: {
                    _bitField0 |= _COORDINATOR_EPOCH_MASK;
                    coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _REMOTE_START_OFFSET_TAG: {
                    _bitField0 |= _REMOTE_START_OFFSET_MASK;
                    remoteStartOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _REMOTE_END_OFFSET_TAG: {
                    _bitField0 |= _REMOTE_END_OFFSET_MASK;
                    remoteEndOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                // Tags this message does not define are read past and discarded, so bytes carrying
                // extra fields can still be parsed.
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Runs after the whole range is consumed and throws IllegalStateException if any of the
        // five required fields never appeared.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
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

    public NotifyRemoteLogOffsetsRequest clear() {
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields that are set in _other, through the setters, so their presence bits
     * are set too; fields unset in _other keep this object's current values and bits.
     */
    public NotifyRemoteLogOffsetsRequest copyFrom(NotifyRemoteLogOffsetsRequest _other) {
        this._cachedSize = -1;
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
        if (_other.hasRemoteStartOffset()) {
            setRemoteStartOffset(_other.remoteStartOffset);
        }
        if (_other.hasRemoteEndOffset()) {
            setRemoteEndOffset(_other.remoteEndOffset);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Unpooled.wrappedBuffer leaves the writer index at the array's end, so it is reset to 0
        // and writing fills the array, sized by totalSize, from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed, because a freshly wrapped buffer's readable bytes span its
        // full length.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * A value of -1 means no size is memoized; totalSize stores its result here, and setters and
     * clear reset it.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
