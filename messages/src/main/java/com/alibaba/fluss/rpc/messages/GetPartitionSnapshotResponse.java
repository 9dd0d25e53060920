/*
 * Holds a response with a table id, a partition id and a repeated list of PbSnapshotForBucket
 * entries, and encodes it in protobuf wire format. Setters record presence in a bit field and
 * reset a cached size. totalSize computes and caches the encoded length, which writeTo and
 * toByteArray use for length prefixes and buffer sizing. parseFrom clears the instance, then reads
 * tagged fields until the given byte count is consumed. Writing, sizing and parsing all require
 * both ids to be set.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class GetPartitionSnapshotResponse implements ApiMessage {
    /**
     * Presence is tracked by a bit in _bitField0, so a field set to 0 still counts as set.
     */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Gets the value of the table_id field.
     */
    public long getTableId() {
        // Reading an unset field throws instead of returning the default 0, so call hasTableId
        // first when the field may be absent.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Sets the table_id field. This field is required.
     */
    public GetPartitionSnapshotResponse setTableId(long value) {
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        // Any change to a field invalidates the cached encoded size, so the next totalSize
        // recomputes it.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the table_id field.
     */
    public GetPartitionSnapshotResponse clearTableId() {
        // Only the presence bit is dropped; the old value stays in the field but is neither
        // returned nor written, and writeTo or totalSize will throw until it is set again.
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Gets the value of the partition_id field.
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the partition_id field. This field is required.
     */
    public GetPartitionSnapshotResponse setPartitionId(long value) {
        this.partitionId = value;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the partition_id field.
     */
    public GetPartitionSnapshotResponse clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        return this;
    }

    /**
     * Gets the count of bucket_snapshots field.
     */
    public int getBucketSnapshotsCount() {
        return _bucketSnapshotsCount;
    }

    /**
     * Gets the value of the bucket_snapshots field at the given index.
     */
    public PbSnapshotForBucket getBucketSnapshotAt(int index) {
        // Only the first _bucketSnapshotsCount entries are live; the backing list may hold more
        // entries kept from before a clear, and those are rejected here.
        if (index < 0 || index >= _bucketSnapshotsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + index + " is out of the list size (" + _bucketSnapshotsCount + ")"
                            + " for field 'bucket_snapshots'");
        }
        return bucketSnapshots.get(index);
    }

    /**
     * Returns the current elements of the bucket_snapshots field as a list view.
     */
    public List<PbSnapshotForBucket> getBucketSnapshotsList() {
        if (_bucketSnapshotsCount == 0) {
            return Collections.emptyList();
        }
        // The sublist is a view backed by the internal list, so later adds or clears on this
        // message show through it.
        return bucketSnapshots.subList(0, _bucketSnapshotsCount);
    }

    /**
     * Adds a new element to the bucket_snapshots field and returns it.
     */
    public PbSnapshotForBucket addBucketSnapshot() {
        return addBucketSnapshot(new PbSnapshotForBucket());
    }

    /**
     * The backing list is reused across clears: while the count is below the list size, the slot
     * at the count is overwritten, otherwise the list grows. For example, after three adds and a
     * clear, size is 3 and count 0, so the next add sets index 0 and makes count 1.
     */
    private PbSnapshotForBucket addBucketSnapshot(PbSnapshotForBucket value) {
        if (bucketSnapshots == null) {
            bucketSnapshots = new ArrayList<>();
        }
        if (_bucketSnapshotsCount < bucketSnapshots.size()) {
            bucketSnapshots.set(_bucketSnapshotsCount, value);
        } else {
            bucketSnapshots.add(value);
        }
        _cachedSize = -1;
        // Returns the element stored at the old count, which is the value just placed there.
        return bucketSnapshots.get(_bucketSnapshotsCount++);
    }

    public GetPartitionSnapshotResponse addAllBucketSnapshots(Collection<PbSnapshotForBucket> values) {
        if (bucketSnapshots == null) {
            // When nothing has been stored yet and the argument is an ArrayList, that list becomes
            // the backing storage without copying, so later changes to it by the caller and by
            // this message are seen by both.
            if (values instanceof ArrayList) {
                bucketSnapshots = (ArrayList<PbSnapshotForBucket>) values;
                _bucketSnapshotsCount = values.size();
                _cachedSize = -1;
                return this;
            }
            // Otherwise the list is presized to the incoming count, and each value is added
            // through addBucketSnapshot, which also updates the count and cached size.
            bucketSnapshots = new ArrayList<>(values.size());
        }
        for (PbSnapshotForBucket _o : values) {
            addBucketSnapshot(_o);
        }
        return this;
    }

    /**
     * Clears the bucket_snapshots field without releasing the currently allocated memory.
     */
    public GetPartitionSnapshotResponse clearBucketSnapshots() {
        // Elements are cleared but kept in the list, so a later add can reuse their slots.
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            bucketSnapshots.get(i).clear();
        }
        _bucketSnapshotsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes written, measured as the advance of the writer index.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Required fields are checked before anything is written, so a missing id throws with the
        // output untouched.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        _w.writeVarInt(_PARTITION_ID_TAG);
        _w.writeVarInt64(partitionId);
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            PbSnapshotForBucket _item = bucketSnapshots.get(i);
            // Each bucket entry is written as tag 0x1a (field 3, length-delimited), then its
            // encoded length, then its body. The length comes from the element's totalSize, so it
            // must match what the element's writeTo emits.
            _w.writeVarInt(_BUCKET_SNAPSHOTS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // The required check runs before the cache lookup, so a cached size is not returned once a
        // required bit has been cleared.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Example: table id 5 and partition id 300 with no buckets give 1 + 1 + 1 + 2 = 5 bytes,
        // since 300 needs two varint bytes.
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        _size += _PARTITION_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            PbSnapshotForBucket _item = bucketSnapshots.get(i);
            _size += _BUCKET_SNAPSHOTS_TAG_SIZE;
            int Msgsizebucket_snapshots = _item.totalSize();
            // Each entry adds its tag, the varint size of its length, and the length itself.
            _size += ProtoCodecUtils.computeVarIntSize(Msgsizebucket_snapshots) + Msgsizebucket_snapshots;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only nested bucket entries contribute; the scalar ids add nothing to the zero-copy size.
        int _size = 0;
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            PbSnapshotForBucket _item = bucketSnapshots.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first stops values and elements from an earlier parse from carrying into this
        // one.
        clear();
        // _size bounds this message within the buffer, so reading stops at the end index even when
        // more bytes follow.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                // Tag 0x8 is field 1 with varint wire type; setting the bit marks the table id
                // present.
                case _TABLE_ID_TAG:
                {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    continue;
                }

                case _PARTITION_ID_TAG:
                {
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    continue;
                }

                case _BUCKET_SNAPSHOTS_TAG:
                {
                    // The nested element reads exactly the prefixed number of bytes from the
                    // shared buffer, which leaves the reader index at the next tag.
                    int _bucket_snapshotsSize = ProtoCodecUtils.readVarInt(_buffer);
                    addBucketSnapshot().parseFrom(_buffer, _bucket_snapshotsSize);
                    continue;
                }

                default:
                {
                    // Unknown tags are skipped according to their wire type, so fields not listed
                    // here do not stop the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // A message missing either id throws after reading, leaving this instance partly filled.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Throws an exception if any of the required fields in the message are not set.
     */
    private void checkRequiredFields() {
        // Both required bits must be set. With mask 0x3, setting only the table id gives 0x1 & 0x3
        // = 0x1, which differs from the mask and throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets all fields to their default values.
     */
    public GetPartitionSnapshotResponse clear() {
        // Unlike clearBucketSnapshots, this also drops the presence bits and the parsed buffer
        // reference.
        for (int i = 0; i < _bucketSnapshotsCount; i++) {
            bucketSnapshots.get(i).clear();
        }
        _bucketSnapshotsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Makes a deep copy of the provided message.
     */
    public GetPartitionSnapshotResponse copyFrom(GetPartitionSnapshotResponse _other) {
        // Scalars are copied only when set in the source. Source buckets are appended after any
        // already held here, since nothing is cleared first.
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        for (int i = 0; i < _other.getBucketSnapshotsCount(); i++) {
            addBucketSnapshot().copyFrom(_other.getBucketSnapshotAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly from totalSize. The writer index is reset to 0 because a
        // wrapped buffer starts with its writer index at the array end.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parse the given serialized bytes of the message to fill this instance.
     */
    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private static final int _TABLE_ID_FIELD_NUMBER = 1;

    /**
     * Table id uses bit 0 and partition id uses bit 1; together they form the required mask 0x3.
     */
    private static final int _TABLE_ID_MASK = 0x1;

    private static final int _PARTITION_ID_FIELD_NUMBER = 2;

    private static final int _PARTITION_ID_MASK = 0x2;

    private static final int _BUCKET_SNAPSHOTS_FIELD_NUMBER = 3;

    private long tableId;

    private long partitionId;

    /**
     * The backing storage may be longer than the live count; only indices below
     * _bucketSnapshotsCount are part of the message.
     */
    private List<PbSnapshotForBucket> bucketSnapshots;

    private int _bucketSnapshotsCount;

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;

    private static final int _TABLE_ID_TAG = 0x8;

    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    private static final int _PARTITION_ID_TAG = 0x10;

    private static final int _PARTITION_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    private static final int _BUCKET_SNAPSHOTS_TAG = 0x1a;

    private static final int _BUCKET_SNAPSHOTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_SNAPSHOTS_TAG);

    /**
     * -1 means the size has not been computed; any value above -1 is a valid cached size.
     */
    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
