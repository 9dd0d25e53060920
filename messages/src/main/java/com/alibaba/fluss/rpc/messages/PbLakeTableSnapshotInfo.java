/*
 * Holds one lake-table snapshot record and converts it to and from protobuf-style wire bytes: an
 * optional table id, a required snapshot id, and a repeated list of nested per-bucket offset
 * messages. Setters record presence in _bitField0 and reset _cachedSize. totalSize computes and
 * caches the encoded length, which toByteArray uses to size its array and which nested messages
 * supply for their length prefixes in writeTo. parseFrom clears the object, then fills it tag by
 * tag. Encoding and parsing both demand snapshot_id, so callers must set it before totalSize,
 * writeTo or toByteArray.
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

/** lake table snapshot info. */
public final class PbLakeTableSnapshotInfo implements ApiMessage {

    /** table_id field. */
    private long tableId;

    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * A tag is (field number << 3) | wire type: 1 << 3 | 0 gives 8, a varint field.
     */
    private static final int _TABLE_ID_TAG = 8;
    /**
     * Encoded tag length, computed once; a tag of 8 fits in a single varint byte.
     */
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Presence bit for table_id within _bitField0; snapshot_id uses 0x2.
     */
    private static final int _TABLE_ID_MASK = 0x1;

    /** Returns {@code true} if field table_id is set, otherwise {@code false}. */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /** Returns the value of the table_id field. */
    public long getTableId() {
        // A cleared or never-set field throws rather than returning the stale or default value
        // still held in tableId.
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /** Sets the value of table_id field. */
    public PbLakeTableSnapshotInfo setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        // -1 marks the cached encoded size as unknown, so the next totalSize recomputes it.
        _cachedSize = -1;
        return this;
    }

    /** Clears the value of table_id field. */
    public PbLakeTableSnapshotInfo clearTableId() {
        // Only the presence bit is dropped; the old value stays in tableId but is neither written
        // nor returned.
        _bitField0 &= ~_TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** snapshot_id field. */
    private long snapshotId;

    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 2;
    private static final int _SNAPSHOT_ID_TAG = 16;
    private static final int _SNAPSHOT_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);
    private static final int _SNAPSHOT_ID_MASK = 0x2;

    /** Returns {@code true} if field snapshot_id is set, otherwise {@code false}. */
    public boolean hasSnapshotId() {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }

    /** Returns the value of the snapshot_id field. */
    public long getSnapshotId() {
        if (!hasSnapshotId()) {
            throw new IllegalStateException("Field 'snapshot_id' is not set");
        }
        return snapshotId;
    }

    /** Sets the value of snapshot_id field. */
    public PbLakeTableSnapshotInfo setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the value of snapshot_id field. */
    public PbLakeTableSnapshotInfo clearSnapshotId() {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        return this;
    }

    /** buckets_req field. */
    private List<PbLakeTableOffsetForBucket> bucketsReqs = null;

    /**
     * Number of live entries; the backing list may hold more slots left from before a clear, which
     * are ignored and overwritten by later adds.
     */
    private int _bucketsReqsCount = 0;
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 3;
    /**
     * Field 3 with wire type 2 (length-delimited): 3 << 3 | 2 gives 26.
     */
    private static final int _BUCKETS_REQ_TAG = 26;
    private static final int _BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);

    /** Returns the size of buckets_req field. */
    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    /** Returns the value of the buckets_req field at the given {@code idx}. */
    public PbLakeTableOffsetForBucket getBucketsReqAt(int idx) {
        // Bounds are checked against the live count, not the backing list size, so leftover slots
        // past the count are unreachable.
        if (idx < 0 || idx >= _bucketsReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketsReqsCount
                            + ") for field 'buckets_req'");
        }
        return bucketsReqs.get(idx);
    }

    /** Returns the list of buckets_req field. */
    public List<PbLakeTableOffsetForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }

        // Returns a view backed by the internal list and limited to the live entries, so changes
        // made through it reach this message.
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }

    /** Adds and returns a new buckets_req field. */
    public PbLakeTableOffsetForBucket addBucketsReq() {
        return addBucketsReq(new PbLakeTableOffsetForBucket());
    }

    /** Adds the given value to buckets_req field. */
    private PbLakeTableOffsetForBucket addBucketsReq(PbLakeTableOffsetForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<>();
        }
        // Overwrites a slot kept from before a clear; otherwise grows the list.
        if (_bucketsReqsCount < bucketsReqs.size()) {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        } else {
            bucketsReqs.add(bucketsReq);
        }

        _cachedSize = -1;
        // Returns the stored element and only then advances the count, which keeps the count and
        // the list in step.
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    /** Adds the given value(s) to buckets_req field. */
    public PbLakeTableSnapshotInfo addAllBucketsReqs(Collection<PbLakeTableOffsetForBucket> values) {
        if (bucketsReqs == null) {
            // When nothing has been added yet and the argument is an ArrayList, that list itself
            // becomes the backing store with no per-element copy, so later changes to it by the
            // caller show up here.
            if (values instanceof ArrayList) {
                bucketsReqs = (ArrayList<PbLakeTableOffsetForBucket>) values;
                _bucketsReqsCount = values.size();
                _cachedSize = -1;
                return this;
            }
            // Other collections, or a list that already exists, go through addBucketsReq one
            // element at a time, which also resets the cached size.
            bucketsReqs = new ArrayList<>(values.size());
        }

        for (PbLakeTableOffsetForBucket _o : values) {
            addBucketsReq(_o);
        }

        return this;
    }

    /** Clears the values of buckets_req field. */
    public PbLakeTableSnapshotInfo clearBucketsReq() {
        // Each live nested message is cleared and the count is reset, but the list keeps its slots
        // for later adds to reuse.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Writes {@code PbLakeTableSnapshotInfo} to the provided {@code ByteBuf}.
     *
     * @return {@code ByteBuf#writerIndex()} delta after an attempt to write to the {@code buf}.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // The change in writer index is the number of bytes written.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails before writing anything if snapshot_id is absent.
        checkRequiredFields();
        if (hasTableId()) {
            _w.writeVarInt(_TABLE_ID_TAG);
            // table_id is optional and emitted only when set; snapshot_id is required and always
            // emitted.
            _w.writeVarInt64(tableId);
        }
        _w.writeVarInt(_SNAPSHOT_ID_TAG);
        _w.writeVarInt64(snapshotId);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLakeTableOffsetForBucket _item = bucketsReqs.get(i);
            // Each nested message is framed as tag, varint body length, then body; the length
            // comes from the nested totalSize.
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // The required check runs even when a cached size exists, so an unset snapshot_id throws
        // here too.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if (hasTableId()) {
            _size += _TABLE_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        }
        // Example with table_id 5, snapshot_id 300 and no buckets: 1 + 1 bytes for table_id and 1
        // + 2 for snapshot_id (300 needs two base-128 bytes), 5 in total.
        _size += _SNAPSHOT_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(snapshotId);

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLakeTableOffsetForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            // A nested entry with a 10-byte body adds 1 for the tag, 1 for the length prefix and
            // 10 for the body, so 12 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLakeTableOffsetForBucket _item = bucketsReqs.get(i);
            // Sums only the nested messages' own values; this message's scalar fields contribute
            // nothing.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    /** Parses the {@code PbLakeTableSnapshotInfo} from the given {@code buf}. */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Starting from clear means fields absent from the input read as unset rather than keeping
        // older values.
        clear();
        // _size bounds this message inside a larger buffer, and parsing stops once the reader
        // reaches this end index.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _SNAPSHOT_ID_TAG:
                    _bitField0 |= _SNAPSHOT_ID_MASK;
                    snapshotId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _BUCKETS_REQ_TAG:
                    {
                        // The nested length prefix bounds how much of the buffer the nested
                        // parseFrom consumes.
                        int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                        break;
                    }
                default:
                    // Unrecognised tags are skipped, so input carrying extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Input without snapshot_id throws after it has been read.
        checkRequiredFields();

        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Only bit 0x2, snapshot_id, is required; with _bitField0 of 0x1 the masked value is 0, not
     * 0x2, so the check throws.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x2;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets presence bits, the cache and the buffer reference, and empties the bucket list as
     * clearBucketsReq does.
     */
    public PbLakeTableSnapshotInfo clear() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /** Performs a deep copy of the source to this one. */
    public PbLakeTableSnapshotInfo copyFrom(PbLakeTableSnapshotInfo _other) {
        // Merges rather than replaces: fields unset in the source keep this object's values, and
        // the source's bucket entries are appended after any existing ones, each copied into a
        // fresh nested message.
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasSnapshotId()) {
            setSnapshotId(_other.snapshotId);
        }

        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }

        return this;
    }

    /** Serializes {@code PbLakeTableSnapshotInfo} to a byte array. */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts with its writer index at the end, so it is reset to 0 to let
        // writeTo fill the array from the start; sizing by totalSize makes the array fit exactly.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** Parses {@code PbLakeTableSnapshotInfo} from a byte array. */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /** Cached size. */
    private int _cachedSize = -1;

    /** Reference to the serialized buffer. */
    private ByteBuf _parsedBuffer;

    /** Bitfields to indicate the presence of fields. */
    private int _bitField0;
}
