/*
 * Holds the per-table part of a fetch-log request as a hand-encoded protobuf message: a table id,
 * a projection-pushdown flag, a list of projected field indexes and a list of per-bucket
 * sub-requests. Setters record presence in a shared bit field and reset the cached encoded size.
 * totalSize computes and caches the byte length, and writeTo uses the nested messages' sizes as
 * their length prefixes. Encoding and parsing both need the two scalar fields set, or they throw
 * IllegalStateException. Each list keeps a live count apart from its backing storage, so clearing
 * can keep what was allocated.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PbFetchLogReqForTable implements ApiMessage {
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Protobuf key (field number << 3 | wire type): 1 << 3 | 0 gives 8, a varint field that
     * encodes in one byte.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Bit in _bitField0 that marks table_id as present; the flag field uses bit 2.
     */
    private static final int _TABLE_ID_MASK = 1;

    /** Check if field 'table_id' is set */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /** Get field 'table_id' */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /** Set field 'table_id' */
    public PbFetchLogReqForTable setTableId(long tableId) {
        this.tableId = tableId;
        this._bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear field 'table_id' */
    public PbFetchLogReqForTable clearTableId() {
        // Only the presence bit is dropped; the stored value stays, and a later encode fails the
        // required-field check until the field is set again.
        this._bitField0 &= (~_TABLE_ID_MASK);
        return this;
    }

    private boolean projectionPushdownEnabled;
    private static final int _PROJECTION_PUSHDOWN_ENABLED_FIELD_NUMBER = 2;
    /**
     * 2 << 3 | 0 gives 16; the boolean travels as a varint.
     */
    private static final int _PROJECTION_PUSHDOWN_ENABLED_TAG = 16;
    private static final int _PROJECTION_PUSHDOWN_ENABLED_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PROJECTION_PUSHDOWN_ENABLED_TAG);
    private static final int _PROJECTION_PUSHDOWN_ENABLED_MASK = 2;

    /** Check if field 'projection_pushdown_enabled' is set */
    public boolean hasProjectionPushdownEnabled() {
        return (_bitField0 & _PROJECTION_PUSHDOWN_ENABLED_MASK) != 0;
    }

    /** Get field 'projection_pushdown_enabled' */
    public boolean isProjectionPushdownEnabled() {
        if (!hasProjectionPushdownEnabled()) {
            throw new IllegalStateException("Field 'projection_pushdown_enabled' is not set");
        }
        return projectionPushdownEnabled;
    }

    /** Set field 'projection_pushdown_enabled' */
    public PbFetchLogReqForTable setProjectionPushdownEnabled(boolean projectionPushdownEnabled) {
        this.projectionPushdownEnabled = projectionPushdownEnabled;
        this._bitField0 |= _PROJECTION_PUSHDOWN_ENABLED_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear field 'projection_pushdown_enabled' */
    public PbFetchLogReqForTable clearProjectionPushdownEnabled() {
        this._bitField0 &= (~_PROJECTION_PUSHDOWN_ENABLED_MASK);
        return this;
    }

    /**
     * Backing array may be longer than the live list; only the first _projectedFieldsCount slots
     * are elements.
     */
    private int[] projectedFields = null;
    private int _projectedFieldsCount = 0;
    private static final int _PROJECTED_FIELDS_FIELD_NUMBER = 3;
    private static final int _PROJECTED_FIELDS_TAG = 24;
    private static final int _PROJECTED_FIELDS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PROJECTED_FIELDS_TAG);
    /**
     * Same field number with wire type 2: 3 << 3 | 2 gives 26, the length-delimited packed form
     * that writeTo always emits.
     */
    private static final int _PROJECTED_FIELDS_TAG_PACKED = 26;

    /** Get count of field 'projected_field' */
    public int getProjectedFieldsCount() {
        return _projectedFieldsCount;
    }

    /**
     * Get element by index of field 'projected_field'. Throws IndexOutOfBoundsException if the
     * index is out of range.
     */
    public int getProjectedFieldAt(int idx) {
        if (idx < 0 || idx >= _projectedFieldsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _projectedFieldsCount
                            + ") for field 'projected_fields'");
        }
        return projectedFields[idx];
    }

    /**
     * Get all elements of list field 'projected_field'. The method creates a new array if the
     * elements doesn't fit to an existing array.
     */
    public int[] getProjectedFields() {
        // With no array yet, callers get a fresh empty array rather than null.
        if (projectedFields == null) {
            return new int[0];
        } else if (_projectedFieldsCount == projectedFields.length) {
            // When the array is exactly full it is returned as-is, so writes by the caller change
            // this message's contents.
            return projectedFields;
        } else {
            return Arrays.copyOf(projectedFields, _projectedFieldsCount);
        }
    }

    /** Add new element to list field 'projected_field'. */
    public void addProjectedField(int projectedField) {
        // First add allocates four slots; a full array then doubles, e.g. the fifth add grows 4
        // slots to 8.
        if (projectedFields == null || projectedFields.length == 0) {
            projectedFields = new int[4];
        }
        if (projectedFields.length == _projectedFieldsCount) {
            projectedFields = Arrays.copyOf(projectedFields, _projectedFieldsCount * 2);
        }
        _cachedSize = -1;
        projectedFields[_projectedFieldsCount++] = projectedField;
    }

    /** Set array as 'projected_fields'. Note the array instance may be stored in the message. */
    public PbFetchLogReqForTable setProjectedFields(int[] projectedFields) {
        // The caller's array becomes the backing store and its whole length counts, so later
        // changes to that array show up in this message.
        this._cachedSize = -1;
        this._projectedFieldsCount = projectedFields.length;
        this.projectedFields = projectedFields;
        return this;
    }

    /**
     * Clear list 'projected_fields'. Note that this call doesn't free or destroy elements or arrays
     * stored in the list.
     */
    public PbFetchLogReqForTable clearProjectedFields() {
        this._projectedFieldsCount = 0;
        this.projectedFields = null;
        _cachedSize = -1;
        return this;
    }

    private List<PbFetchLogReqForBucket> bucketsReqs = null;
    private int _bucketsReqsCount = 0;
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 4;
    /**
     * 4 << 3 | 2 gives 34: each bucket request is written as a length-delimited embedded message.
     */
    private static final int _BUCKETS_REQ_TAG = 34;
    private static final int _BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);

    /** Get count of field 'buckets_req' */
    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    /**
     * Get element by index of field 'buckets_req'. Throws IndexOutOfBoundsException if the index
     * is out of range.
     */
    public PbFetchLogReqForBucket getBucketsReqAt(int idx) {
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

    /** Get list of field 'buckets_req'. */
    public List<PbFetchLogReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        } else {
            // A view of the live prefix of the backing list, which can hold extra cleared slots
            // past the count.
            return bucketsReqs.subList(0, _bucketsReqsCount);
        }
    }

    /** Add new element to list field 'buckets_req'. */
    public PbFetchLogReqForBucket addBucketsReq() {
        return addBucketsReq(new PbFetchLogReqForBucket());
    }

    /** Add element to list field 'buckets_req'. */
    private PbFetchLogReqForBucket addBucketsReq(PbFetchLogReqForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<>();
        }
        // After a clear the backing list can be longer than the count; the slot at the count is
        // then replaced instead of appending, so the list does not keep growing.
        if (bucketsReqs.size() > _bucketsReqsCount) {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        } else {
            bucketsReqs.add(bucketsReq);
        }
        _cachedSize = -1;
        // Returns the element now stored at the old count, i.e. the one just added, then advances
        // the count.
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    /**
     * Add all elements of list 'bucketsReqs' to field 'buckets_req'. If the field is still empty
     * and the given collection is an ArrayList, that list instance is stored in the message.
     */
    public PbFetchLogReqForTable addAllBucketsReqs(
            Collection<PbFetchLogReqForBucket> bucketsReqs) {
        if (this.bucketsReqs == null) {
            // Only when nothing is stored yet is an ArrayList adopted directly; later additions
            // then also change the caller's list.
            if (bucketsReqs instanceof ArrayList) {
                this.bucketsReqs = (ArrayList<PbFetchLogReqForBucket>) bucketsReqs;
                _bucketsReqsCount = bucketsReqs.size();
                _cachedSize = -1;
                return this;
            }
            // Other collections, or a list already in use, are added element by element through
            // the private add method.
            this.bucketsReqs = new ArrayList<PbFetchLogReqForBucket>(bucketsReqs.size());
        }
        for (PbFetchLogReqForBucket _o : bucketsReqs) {
            addBucketsReq(_o);
        }
        return this;
    }

    /**
     * Clear list 'bucketsReqs'. Note that this call calls clear() on each of its element. So the
     * underlying arrays or messages are reused to store new future elements without new
     * allocations.
     */
    public PbFetchLogReqForTable clearBucketsReq() {
        // The bucket elements are cleared and kept in the backing list. Later additions take the
        // slots from the live count onward, while getBucketsReqAt and getBucketsReqsList stay
        // limited to _bucketsReqsCount.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        this._bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf b) {
        // Remember the start so the bytes written can be returned as the change in writer index.
        int writeIdx = b.writerIndex();
        ByteBufWritableOutput w = new ByteBufWritableOutput(b);
        writeTo(w);
        return b.writerIndex() - writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before any byte is written if table_id or the flag is unset.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        _w.writeVarInt(_PROJECTION_PUSHDOWN_ENABLED_TAG);
        _w.writeBoolean(projectionPushdownEnabled);
        // The packed projected-fields entry is written even for an empty list; it is then followed
        // by a zero length.
        _w.writeVarInt(_PROJECTED_FIELDS_TAG_PACKED);
        // Payload length first needs the varint size of each element, e.g. {1, 200} is 1 + 2 = 3
        // bytes, since 200 exceeds 127.
        int _projectedFieldsSize = 0;
        for (int i = 0; i < _projectedFieldsCount; i++) {
            int _item = projectedFields[i];
            _projectedFieldsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_projectedFieldsSize);
        for (int i = 0; i < _projectedFieldsCount; i++) {
            int _item = projectedFields[i];
            _w.writeVarInt(_item);
        }
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbFetchLogReqForBucket _item = bucketsReqs.get(i);
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            // The nested message's length prefix comes from its own totalSize, which must match
            // what its writeTo emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // The required-field check runs before the cache lookup, so a message missing a field
        // throws even if a size was cached.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        _size += _PROJECTION_PUSHDOWN_ENABLED_TAG_SIZE;
        // A boolean varint always takes one byte.
        _size += 1;
        _size += _PROJECTED_FIELDS_TAG_SIZE;
        int _projectedFieldsSize = 0;
        for (int i = 0; i < _projectedFieldsCount; i++) {
            int _item = projectedFields[i];
            _projectedFieldsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // Length prefix plus payload; with {1, 200} that is 1 + 3 bytes on top of the one-byte
        // key.
        _size += ProtoCodecUtils.computeVarIntSize(_projectedFieldsSize);
        _size += _projectedFieldsSize;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbFetchLogReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            // Each bucket costs its key, the varint of its size, and the size itself.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }
        // Cache stays valid until a setter, add or clear sets it back to -1.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only the bucket sub-requests contribute; this message's own fields add nothing to the
        // zero-copy total.
        int _size = 0;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbFetchLogReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Start from an empty state so fields from an earlier parse or setters do not mix with the
        // new data.
        clear();
        // Parsing is bounded by the given size from the current reader index, not by the end of
        // the buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    continue;
                case _PROJECTION_PUSHDOWN_ENABLED_TAG:
                    _bitField0 |= _PROJECTION_PUSHDOWN_ENABLED_MASK;
                    // Any value other than 1 reads as false.
                    projectionPushdownEnabled = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    continue;
                // The unpacked form, one key per element, is accepted as well as the packed one
                // that writeTo produces.
                case _PROJECTED_FIELDS_TAG:
                    {
                        addProjectedField(ProtoCodecUtils.readVarInt(_buffer));
                        continue;
                    }
                case _PROJECTED_FIELDS_TAG_PACKED:
                    {
                        int _projectedFieldSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Elements are read until the packed payload's end, whatever their count.
                        int _projectedFieldEndIdx = _buffer.readerIndex() + _projectedFieldSize;
                        while (_buffer.readerIndex() < _projectedFieldEndIdx) {
                            addProjectedField(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        continue;
                    }
                case _BUCKETS_REQ_TAG:
                    {
                        int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse is bounded by the length prefix read just before, then
                        // reading resumes after it.
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                        continue;
                    }
                default:
                    // Unrecognized keys are skipped so that data carrying extra fields still
                    // parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    continue;
            }
        }
        // Fails after reading if table_id or the flag never appeared in the data.
        checkRequiredFields();
        // Keeps a reference to the buffer last parsed from; clear sets it back to null.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Both scalar fields are required: 1 | 2 gives 3, and every bit must be set in _bitField0.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _TABLE_ID_MASK | _PROJECTION_PUSHDOWN_ENABLED_MASK;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbFetchLogReqForTable clear() {
        this._projectedFieldsCount = 0;
        this.projectedFields = null;
        // Bucket elements are cleared and left in the backing list, while the projected-fields
        // array is dropped.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        this._bucketsReqsCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        // Resetting the bits marks every scalar field as unset, so the required check fails until
        // both are set again.
        this._bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: scalars are copied only when set in the source, and both lists
     * are appended to existing elements.
     */
    public PbFetchLogReqForTable copyFrom(PbFetchLogReqForTable _other) {
        this._cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasProjectionPushdownEnabled()) {
            setProjectionPushdownEnabled(_other.projectionPushdownEnabled);
        }
        for (int i = 0; i < _other.getProjectedFieldsCount(); i++) {
            addProjectedField(_other.getProjectedFieldAt(i));
        }
        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            // Each bucket request is deep-copied into a new element instead of sharing the
            // source's object.
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The wrapped array starts out readable in full, so the writer index is reset to 0 for the
        // write to fill it from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means the encoded size must be recomputed; any other value is the last result of
     * totalSize.
     */
    private int _cachedSize = -1;

    private int _bitField0;

    private ByteBuf _parsedBuffer;
}
