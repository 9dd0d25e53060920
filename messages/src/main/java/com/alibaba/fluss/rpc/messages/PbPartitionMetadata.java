/*
 * Holds one partition's table id, partition name, partition id and a repeated list of bucket
 * metadata messages, and encodes them in protobuf wire format. Each setter records presence in
 * _bitField0 and drops the cached size. totalSize computes and caches the encoded length, and
 * writeTo emits the fields in field-number order, prefixing each nested bucket message with its
 * own totalSize. parseFrom clears the object, reads tag/value pairs up to the given length, skips
 * unknown tags and then requires all three scalar fields. writeTo and totalSize throw
 * IllegalStateException unless table id, partition name and partition id are all set.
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

/** Metadata of a partition: table id, partition name, partition id and its buckets. */
public final class PbPartitionMetadata implements ApiMessage {

    /** The required table id. */
    private long tableId;

    private static final int _TABLE_ID_FIELD_NUMBER = 1;

    /**
     * A protobuf tag is (field number << 3) | wire type, so field 1 with varint wire type 0 gives
     * 1 << 3 | 0 = 8.
     */
    private static final int _TABLE_ID_TAG = 8;

    /** The size of the tag of table_id in bytes. */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    /**
     * Presence bit of table_id in _bitField0. Together with the partition name bit 2 and the
     * partition id bit 4 it sums to the required mask 7.
     */
    private static final int _TABLE_ID_MASK = 1;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /** Return the table id. */
    public long getTableId() {
        // An unset field throws instead of returning the default 0. This also holds after
        // clearTableId, even though the old value is still stored.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Sets the table id.
     *
     * @param tableId the table id to set
     * @return this
     */
    public PbPartitionMetadata setTableId(long tableId) {
        this.tableId = tableId;
        // Setting the bit marks the field present, and the -1 forces the next totalSize to
        // recompute instead of returning a stale cached length.
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the table id. Only the presence flag is reset; the stored value is kept.
     *
     * @return this
     */
    public PbPartitionMetadata clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    /** The required partition name. */
    private String partitionName;

    /**
     * UTF-8 byte length of partitionName. It is computed once in the setter or read from the wire,
     * so totalSize and writeTo need not re-encode the string. It is -1 while the field is unset.
     */
    private int _partitionNameLen = -1;

    private static final int _PARTITION_NAME_FIELD_NUMBER = 2;

    /**
     * Field 2 with length-delimited wire type 2 gives 2 << 3 | 2 = 18.
     */
    private static final int _PARTITION_NAME_TAG = 18;

    /** The size of the tag of partition_name in bytes. */
    private static final int _PARTITION_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_NAME_TAG);

    private static final int _PARTITION_NAME_MASK = 2;

    public boolean hasPartitionName() {
        return (_bitField0 & _PARTITION_NAME_MASK) != 0;
    }

    /** Return the partition name. */
    public String getPartitionName() {
        if (!hasPartitionName()) {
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
    public PbPartitionMetadata setPartitionName(String partitionName) {
        if (partitionName == null) {
            throw new NullPointerException("Field 'partition_name' cannot be null");
        }
        this.partitionName = partitionName;
        _bitField0 |= _PARTITION_NAME_MASK;
        // The length counts UTF-8 bytes, not chars: "p1" is 2, while a single "é" is also 2.
        _partitionNameLen = ProtoCodecUtils.computeStringUTF8Size(partitionName);

        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the partition name.
     *
     * @return this
     */
    public PbPartitionMetadata clearPartitionName() {
        _bitField0 &= ~_PARTITION_NAME_MASK;
        partitionName = null;
        _partitionNameLen = -1;
        return this;
    }

    /** The required partition id. */
    private long partitionId;

    private static final int _PARTITION_ID_FIELD_NUMBER = 3;

    /**
     * Field 3 with varint wire type 0 gives 3 << 3 | 0 = 24.
     */
    private static final int _PARTITION_ID_TAG = 24;

    /** The size of the tag of partition_id in bytes. */
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    private static final int _PARTITION_ID_MASK = 4;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /** Return the partition id. */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * Sets the partition id.
     *
     * @param partitionId the partition id to set
     * @return this
     */
    public PbPartitionMetadata setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the partition id. Only the presence flag is reset; the stored value is kept.
     *
     * @return this
     */
    public PbPartitionMetadata clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        return this;
    }

    /** Metadata of the buckets in this partition; only the first count entries are in use. */
    private List<PbBucketMetadata> bucketMetadatas = null;

    /**
     * Number of in-use entries in bucketMetadatas. After clear the list keeps its old, cleared
     * entries and only this count drops to 0, so the list can be longer than the count.
     */
    private int _bucketMetadatasCount = 0;

    private static final int _BUCKET_METADATA_FIELD_NUMBER = 4;

    /**
     * Field 4 with length-delimited wire type 2 gives 4 << 3 | 2 = 34, because each bucket is an
     * embedded message.
     */
    private static final int _BUCKET_METADATA_TAG = 34;

    /** The size of the tag of bucket_metadata in bytes. */
    private static final int _BUCKET_METADATA_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_METADATA_TAG);

    /** Bit flags marking which fields are set. */
    private int _bitField0;

    /**
     * 7 = 1 | 2 | 4, covering table_id, partition_name and partition_id; all three must be
     * present.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 7;

    public int getBucketMetadatasCount() {
        return _bucketMetadatasCount;
    }

    public PbBucketMetadata getBucketMetadataAt(int idx) {
        // The bound is the in-use count, not the list size, so leftover entries past the count are
        // never returned.
        if (idx < 0 || idx >= _bucketMetadatasCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketMetadatasCount
                            + ") for field 'bucket_metadata'");
        }
        return bucketMetadatas.get(idx);
    }

    public List<PbBucketMetadata> getBucketMetadatasList() {
        if (_bucketMetadatasCount == 0) {
            return Collections.emptyList();
        }
        // Returns a subList view of the in-use prefix, backed by the internal list rather than
        // copied.
        return bucketMetadatas.subList(0, _bucketMetadatasCount);
    }

    /**
     * Appends a fresh empty message and returns it, so the caller fills it in place; parseFrom and
     * copyFrom rely on this.
     */
    public PbBucketMetadata addBucketMetadata() {
        return addBucketMetadata(new PbBucketMetadata());
    }

    /**
     * Stores the item at the old count, replacing a leftover entry or appending, and returns it.
     */
    private PbBucketMetadata addBucketMetadata(PbBucketMetadata bucketMetadata) {
        if (bucketMetadatas == null) {
            bucketMetadatas = new ArrayList<>();
        }
        // When cleared entries remain past the count, the slot at the count is overwritten instead
        // of growing the list.
        if (bucketMetadatas.size() > _bucketMetadatasCount) {
            bucketMetadatas.set(_bucketMetadatasCount, bucketMetadata);
        } else {
            bucketMetadatas.add(bucketMetadata);
        }
        _cachedSize = -1;
        // The post-increment returns the item just stored at the old count, then advances the
        // count.
        return bucketMetadatas.get(_bucketMetadatasCount++);
    }

    public PbPartitionMetadata addAllBucketMetadatas(
            Collection<PbBucketMetadata> bucketMetadatas) {
        if (this.bucketMetadatas == null) {
            // an ArrayList is adopted as is instead of being copied
            if (bucketMetadatas instanceof ArrayList) {
                // From here on this message and the caller shares the same list, so later adds
                // also appear in the caller's collection.
                this.bucketMetadatas = (ArrayList<PbBucketMetadata>) bucketMetadatas;
                _bucketMetadatasCount = bucketMetadatas.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketMetadatas = new ArrayList<>(bucketMetadatas.size());
        }
        // When a list already exists, or the input is not an ArrayList, the items are appended one
        // by one after the in-use entries.
        for (PbBucketMetadata _o : bucketMetadatas) {
            addBucketMetadata(_o);
        }
        return this;
    }

    public PbPartitionMetadata clearBucketMetadata() {
        // Nested entries are cleared in place and stay in the list; only the count is reset.
        for (int i = 0; i < _bucketMetadatasCount; i++) {
            bucketMetadatas.get(i).clear();
        }
        _bucketMetadatasCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Bytes written are measured as the change in the buffer's writer index.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The check runs before any byte is written, so a missing required field throws without
        // leaving partial output.
        checkRequiredFields();

        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        _w.writeVarInt(_PARTITION_NAME_TAG);
        _w.writeVarInt(_partitionNameLen);
        // The precomputed UTF-8 length is both the length prefix and the byte count passed to
        // writeString.
        _w.writeString(partitionName, _partitionNameLen);
        _w.writeVarInt(_PARTITION_ID_TAG);
        _w.writeVarInt64(partitionId);
        for (int i = 0; i < _bucketMetadatasCount; i++) {
            PbBucketMetadata _item = bucketMetadatas.get(i);

            _w.writeVarInt(_BUCKET_METADATA_TAG);
            // The length prefix comes from the item's totalSize, which must equal the bytes
            // item.writeTo then emits, or the reader would misalign.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required-field check still runs before the cached value is returned.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Worked example with tableId 5, partitionName "p1" and partitionId 300: (1+1) + (1+1+2) +
        // (1+2) = 9 bytes, since 300 needs two varint bytes.
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        _size += _PARTITION_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_partitionNameLen);
        _size += _partitionNameLen;
        _size += _PARTITION_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(partitionId);

        for (int i = 0; i < _bucketMetadatasCount; i++) {
            PbBucketMetadata _item = bucketMetadatas.get(i);
            _size += _BUCKET_METADATA_TAG_SIZE;
            int MsgsizeBucketMetadata = _item.totalSize();
            // Each bucket costs tag + varint length + body. A 130-byte body gives 1 + 2 + 130 =
            // 133.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketMetadata) + MsgsizeBucketMetadata;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only the nested buckets can contribute; this message's own scalar and string fields add
        // nothing.
        int _size = 0;

        for (int i = 0; i < _bucketMetadatasCount; i++) {
            PbBucketMetadata _item = bucketMetadatas.get(i);
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first keeps fields of a previous parse from leaking in and restarts the bucket
        // count at 0.
        clear();
        // _size is relative to the current reader index, so the message may sit anywhere inside a
        // larger buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {

                        _bitField0 |= _TABLE_ID_MASK;
                        // A repeated tag overwrites the earlier value, so the last occurrence
                        // wins.
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        continue;
                    }
                case _PARTITION_NAME_TAG:
                    {

                        _bitField0 |= _PARTITION_NAME_MASK;

                        _partitionNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _index = _buffer.readerIndex();
                        partitionName =
                                ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _partitionNameLen);
                        // readString is given an explicit index, and skipBytes then moves the
                        // reader past the string's bytes.
                        _buffer.skipBytes(_partitionNameLen);
                        continue;
                    }
                case _PARTITION_ID_TAG:
                    {

                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        continue;
                    }
                case _BUCKET_METADATA_TAG:
                    {
                        int _bucketMetadataSize = ProtoCodecUtils.readVarInt(_buffer);

                        // Each occurrence appends one entry, and the nested parse is bounded by
                        // its own length prefix.
                        addBucketMetadata().parseFrom(_buffer, _bucketMetadataSize);
                        continue;
                    }
                default:
                    // Tags of other fields are skipped rather than rejected, so the loop continues
                    // with the next field.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    continue;
            }
        }
        // Input lacking any required field throws here, after the fields that were present have
        // already been stored.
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

    public PbPartitionMetadata clear() {
        // tableId and partitionId keep their values; resetting _bitField0 below makes their
        // getters throw until they are set again.
        partitionName = null;
        _partitionNameLen = -1;

        for (int i = 0; i < _bucketMetadatasCount; i++) {
            bucketMetadatas.get(i).clear();
        }
        _bucketMetadatasCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: fields unset in _other keep their current values, and _other's
     * buckets are deep-copied after the existing ones.
     */
    public PbPartitionMetadata copyFrom(PbPartitionMetadata _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }

        if (_other.hasPartitionName()) {
            setPartitionName(_other.getPartitionName());
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        for (int i = 0; i < _other.getBucketMetadatasCount(); i++) {
            addBucketMetadata().copyFrom(_other.getBucketMetadataAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize. wrappedBuffer starts with the writer index at
        // the array's end, so it is reset to 0 before writing.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as a single message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means unknown; setters and bucket additions reset it, and totalSize fills it.
     */
    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
