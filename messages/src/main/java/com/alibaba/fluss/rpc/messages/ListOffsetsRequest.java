/*
 * Builds, serializes and parses a request message with three required varint fields, an optional
 * partition id, an optional start timestamp, and a repeated list of bucket ids. Presence of the
 * scalar fields is tracked as bits in _bitField0. The bucket ids live in a growable int array
 * together with a separate count, and the array may be longer than the count. writeTo emits the
 * fields in field-number order and always writes the bucket ids as a single packed block.
 * parseFrom accepts both packed and one-per-tag bucket ids. totalSize mirrors writeTo byte for
 * byte and caches its result until a setter, add or clear resets _cachedSize to -1.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.Arrays;

public final class ListOffsetsRequest implements ApiMessage {
    private int followerServerId;
    private static final int _FOLLOWER_SERVER_ID_FIELD_NUMBER = 1;
    /**
     * Tags follow protobuf's (field number << 3) | wire type rule: wire type 0 (varint) gives 8,
     * 16, 24, 32, 40 and 48 for fields 1 to 6.
     */
    private static final int _FOLLOWER_SERVER_ID_TAG = 8;
    private static final int _FOLLOWER_SERVER_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FOLLOWER_SERVER_ID_TAG);
    private static final int _FOLLOWER_SERVER_ID_MASK = 1;
    private int offsetType;
    private static final int _OFFSET_TYPE_FIELD_NUMBER = 2;
    private static final int _OFFSET_TYPE_TAG = 16;
    private static final int _OFFSET_TYPE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_OFFSET_TYPE_TAG);
    private static final int _OFFSET_TYPE_MASK = 2;
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 3;
    private static final int _TABLE_ID_TAG = 24;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 4;
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 4;
    private static final int _PARTITION_ID_TAG = 32;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 8;
    /**
     * Only the first _bucketIdsCount entries are meaningful; the slots past the count are spare
     * capacity.
     */
    private int[] bucketIds = null;
    private int _bucketIdsCount = 0;
    private static final int _BUCKET_ID_FIELD_NUMBER = 5;
    private static final int _BUCKET_ID_TAG = 40;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    /**
     * Field 5 with wire type 2: 5 << 3 | 2 = 42, the packed form of the same repeated field.
     */
    private static final int _BUCKET_ID_TAG_PACKED = 42;
    private long startTimestamp;
    private static final int _START_TIMESTAMP_FIELD_NUMBER = 6;
    private static final int _START_TIMESTAMP_TAG = 48;
    private static final int _START_TIMESTAMP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_START_TIMESTAMP_TAG);
    private static final int _START_TIMESTAMP_MASK = 32;
    private int _bitField0;
    /**
     * 7 sets bits 1, 2 and 4: follower server id, offset type and table id must all be set, while
     * partition id (8) and start timestamp (32) are optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 7;

    public boolean hasFollowerServerId() {
        return (_bitField0 & _FOLLOWER_SERVER_ID_MASK) != 0;
    }

    public int getFollowerServerId() {
        if (!hasFollowerServerId()) {
            throw new IllegalStateException("Field 'follower_server_id' is not set");
        }
        return followerServerId;
    }

    public ListOffsetsRequest setFollowerServerId(int followerServerId) {
        this.followerServerId = followerServerId;
        _bitField0 |= _FOLLOWER_SERVER_ID_MASK;
        // Any setter invalidates the cached size so that totalSize() recomputes it. The clear*
        // methods of optional fields reset it too.
        _cachedSize = -1;
        return this;
    }

    public ListOffsetsRequest clearFollowerServerId() {
        _bitField0 &= ~_FOLLOWER_SERVER_ID_MASK;
        return this;
    }

    public boolean hasOffsetType() {
        return (_bitField0 & _OFFSET_TYPE_MASK) != 0;
    }

    public int getOffsetType() {
        if (!hasOffsetType()) {
            throw new IllegalStateException("Field 'offset_type' is not set");
        }
        return offsetType;
    }

    public ListOffsetsRequest setOffsetType(int offsetType) {
        this.offsetType = offsetType;
        _bitField0 |= _OFFSET_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public ListOffsetsRequest clearOffsetType() {
        _bitField0 &= ~_OFFSET_TYPE_MASK;
        return this;
    }

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public ListOffsetsRequest setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public ListOffsetsRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public ListOffsetsRequest setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public ListOffsetsRequest clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public int getBucketIdsCount() {
        return _bucketIdsCount;
    }

    public int getBucketIdAt(int idx) {
        if (idx >= 0 && idx < _bucketIdsCount) {
            return bucketIds[idx];
        }
        throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _bucketIdsCount
                        + ") for field 'bucket_id'");
    }

    /**
     * When the array is exactly full, the backing array itself is returned and not a copy, so
     * writes to it change this message; otherwise a trimmed copy is returned.
     */
    public int[] getBucketIds() {
        if (bucketIds == null) {
            return new int[0];
        }
        if (_bucketIdsCount == bucketIds.length) {
            return bucketIds;
        }
        return Arrays.copyOf(bucketIds, _bucketIdsCount);
    }

    /**
     * Growth example: the first add allocates 4 slots, and the fifth add finds length 4 equal to
     * the count and grows to max(4 * 2, 4) = 8.
     */
    public void addBucketId(int bucketId) {
        if (bucketIds == null) {
            bucketIds = new int[4];
        }
        if (bucketIds.length == _bucketIdsCount) {
            bucketIds = Arrays.copyOf(bucketIds, Math.max(_bucketIdsCount * 2, 4));
        }
        _cachedSize = -1;
        bucketIds[_bucketIdsCount++] = bucketId;
    }

    /**
     * The given array is kept by reference and its whole length counts as entries; a later
     * addBucketId on a full array copies it into a larger one and stops sharing it.
     */
    public ListOffsetsRequest setBucketIds(int[] bucketIds) {
        _cachedSize = -1;
        _bucketIdsCount = bucketIds.length;
        this.bucketIds = bucketIds;
        return this;
    }

    /**
     * Dropping the array means the next addBucketId starts again at 4 slots.
     */
    public ListOffsetsRequest clearBucketId() {
        _bucketIdsCount = 0;
        bucketIds = null;
        _cachedSize = -1;
        return this;
    }

    public boolean hasStartTimestamp() {
        return (_bitField0 & _START_TIMESTAMP_MASK) != 0;
    }

    public long getStartTimestamp() {
        if (!hasStartTimestamp()) {
            throw new IllegalStateException("Field 'startTimestamp' is not set");
        }
        return startTimestamp;
    }

    public ListOffsetsRequest setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
        _bitField0 |= _START_TIMESTAMP_MASK;
        _cachedSize = -1;
        return this;
    }

    public ListOffsetsRequest clearStartTimestamp() {
        _bitField0 &= ~_START_TIMESTAMP_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput output) {
        checkRequiredFields();
        // The three required fields are written unconditionally; checkRequiredFields above
        // guarantees that they hold set values.
        output.writeVarInt(_FOLLOWER_SERVER_ID_TAG);
        output.writeVarInt(followerServerId);
        output.writeVarInt(_OFFSET_TYPE_TAG);
        output.writeVarInt(offsetType);
        output.writeVarInt(_TABLE_ID_TAG);
        output.writeVarInt64(tableId);
        if (hasPartitionId()) {
            output.writeVarInt(_PARTITION_ID_TAG);
            output.writeVarInt64(partitionId);
        }
        // bucket ids are always written in packed form
        output.writeVarInt(_BUCKET_ID_TAG_PACKED);
        // The packed payload length is the sum of each id's varint size and must be known before
        // any id is written, which is why the ids are walked twice.
        int _bucketIdsSize = 0;
        for (int i = 0; i < _bucketIdsCount; i++) {
            int _item = bucketIds[i];
            _bucketIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // Example: ids [1, 300] take 1 + 2 = 3 bytes, so the output is tag 42, length 3, then the
        // three id bytes. With no ids the output is still tag 42 followed by length 0.
        output.writeVarInt(_bucketIdsSize);
        for (int i = 0; i < _bucketIdsCount; i++) {
            int _item = bucketIds[i];
            output.writeVarInt(_item);
        }
        if (hasStartTimestamp()) {
            output.writeVarInt(_START_TIMESTAMP_TAG);
            output.writeVarInt64(startTimestamp);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _FOLLOWER_SERVER_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(followerServerId);
        _size += _OFFSET_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(offsetType);
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        // The unpacked tag constant is used for the size here while writeTo emits tag 42. Both 40
        // and 42 are below 128, so each takes one byte and the totals agree.
        _size += _BUCKET_ID_TAG_SIZE;
        int _bucketIdsSize = 0;
        for (int i = 0; i < _bucketIdsCount; i++) {
            int _item = bucketIds[i];
            _bucketIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // The length prefix counts toward the size as well: for [1, 300] that is 1 byte of tag, 1
        // byte of length and 3 bytes of ids, 5 in all.
        _size += ProtoCodecUtils.computeVarIntSize(_bucketIdsSize);
        _size += _bucketIdsSize;
        if (hasStartTimestamp()) {
            _size += _START_TIMESTAMP_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(startTimestamp);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field is a nested message or byte block, so nothing here is counted as zero-copy.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear() resets the presence bits and bucket ids, so fields absent from the input read as
        // unset and are not carried over from before.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _FOLLOWER_SERVER_ID_TAG:
                    _bitField0 |= _FOLLOWER_SERVER_ID_MASK;
                    followerServerId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _OFFSET_TYPE_TAG:
                    _bitField0 |= _OFFSET_TYPE_MASK;
                    offsetType = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _TABLE_ID_TAG:
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _PARTITION_ID_TAG:
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _BUCKET_ID_TAG:
                    // Ids sent one per tag are appended in arrival order, like the packed ones.
                    addBucketId(ProtoCodecUtils.readVarInt(_buffer));
                    break;
                case _BUCKET_ID_TAG_PACKED:
                    final int bucketIdSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The packed block ends at its own byte length, not at the message end, so
                    // fields after it are parsed normally.
                    final int bucketIdEndIdx = _buffer.readerIndex() + bucketIdSize;
                    while (_buffer.readerIndex() < bucketIdEndIdx) {
                        // Packed and unpacked entries may be mixed; both paths append to the same
                        // list.
                        addBucketId(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                case _START_TIMESTAMP_TAG:
                    _bitField0 |= _START_TIMESTAMP_MASK;
                    startTimestamp = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Input lacking any of the three required fields throws IllegalStateException after the
        // whole buffer range has been read.
        checkRequiredFields();
        // The buffer is only referenced, not copied.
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
     * The scalar values themselves are left in place; only the presence bits are zeroed, so the
     * getters throw until the fields are set again.
     */
    public ListOffsetsRequest clear() {
        _bucketIdsCount = 0;
        bucketIds = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Set fields of _other overwrite this message's values. Its bucket ids are appended after any
     * already present, since nothing is cleared first.
     */
    public ListOffsetsRequest copyFrom(ListOffsetsRequest _other) {
        _cachedSize = -1;
        if (_other.hasFollowerServerId()) {
            setFollowerServerId(_other.followerServerId);
        }
        if (_other.hasOffsetType()) {
            setOffsetType(_other.offsetType);
        }
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        for (int i = 0; i < _other.getBucketIdsCount(); i++) {
            addBucketId(_other.getBucketIdAt(i));
        }
        if (_other.hasStartTimestamp()) {
            setStartTimestamp(_other.startTimestamp);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize must be exact here, because the array is sized from it and writeTo fills it in
        // place.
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
