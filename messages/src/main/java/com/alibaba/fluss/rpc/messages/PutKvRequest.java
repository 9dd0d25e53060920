/*
 * Holds a put request for a key-value table and encodes it to, and decodes it from, the protobuf
 * wire format by hand. The three scalar fields (acks, table id, timeout) are tracked as set or
 * unset through bits in _bitField0. All three must be set before the message is sized or written,
 * and after parsing ends. Target column indexes live in a growable int array and per-bucket
 * payloads in a list, each with its own count. The bucket list can therefore keep slots beyond its
 * count after clearing. totalSize() caches its result in _cachedSize, which setters and adders
 * reset to -1, and writeTo emits the fields in field-number order.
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

public final class PutKvRequest implements ApiMessage {
    
    /**
     * Acks setting for the writing.
     */
    private int acks;
    private static final int _ACKS_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left by three, ORed with the wire type: 1<<3|0 =
     * 8, a varint.
     */
    private static final int _ACKS_TAG = 8;
    private static final int _ACKS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACKS_TAG) ;
    /**
     * Bit 0 of _bitField0 marks acks as set; bits 0 to 2 together make up _REQUIRED_FIELDS_MASK0 =
     * 0x7.
     */
    private static final int _ACKS_MASK = 1 << 0;
    public boolean hasAcks() {
        return ((_bitField0 & _ACKS_MASK) != 0) ;
    }
    public int getAcks() {
        // An unset field throws instead of returning the default 0.
        if (!hasAcks()) {
            throw new IllegalStateException("Field 'acks' is not set");
        }
        return acks;
    }
    public PutKvRequest setAcks(int acks) {
        this.acks = acks;
        this._bitField0 |= _ACKS_MASK;
        // Invalidates the cached size so the next totalSize() recomputes it.
        this._cachedSize = -1;
        return this;
    }
    public PutKvRequest clearAcks() {
        // Only the presence bit is cleared; the old value stays in the field, and the message then
        // fails checkRequiredFields.
        this._bitField0 &= ~_ACKS_MASK;
        return this;
    }
    
    
    /**
     * The table id to put kv.
     */
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 2;
    /**
     * 2<<3|0 = 16, a varint; it is written with the 64-bit varint encoding.
     */
    private static final int _TABLE_ID_TAG = 16;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG) ;
    private static final int _TABLE_ID_MASK = 1 << 1;
    public boolean hasTableId() {
        return ((_bitField0 & _TABLE_ID_MASK) != 0) ;
    }
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }
    public PutKvRequest setTableId(long tableId) {
        this.tableId = tableId;
        this._bitField0 |= _TABLE_ID_MASK;
        this._cachedSize = -1;
        return this;
    }
    public PutKvRequest clearTableId() {
        this._bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }
    
    
    /**
     * The timeout of the put, in milliseconds.
     */
    private int timeoutMs;
    private static final int _TIMEOUT_MS_FIELD_NUMBER = 3;
    /**
     * 3<<3|0 = 24, a varint.
     */
    private static final int _TIMEOUT_MS_TAG = 24;
    private static final int _TIMEOUT_MS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TIMEOUT_MS_TAG) ;
    private static final int _TIMEOUT_MS_MASK = 1 << 2;
    public boolean hasTimeoutMs() {
        return ((_bitField0 & _TIMEOUT_MS_MASK) != 0) ;
    }
    public int getTimeoutMs() {
        if (!hasTimeoutMs()) {
            throw new IllegalStateException("Field 'timeout_ms' is not set");
        }
        return timeoutMs;
    }
    public PutKvRequest setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        this._bitField0 |= _TIMEOUT_MS_MASK;
        this._cachedSize = -1;
        return this;
    }
    public PutKvRequest clearTimeoutMs() {
        this._bitField0 &= ~_TIMEOUT_MS_MASK;
        return this;
    }
    
    
    /**
     * The indexes of target columns in a table.
     */
    private int[] targetColumns = null;
    private int _targetColumnsCount = 0;
    private static final int _TARGET_COLUMNS_FIELD_NUMBER = 4;
    /**
     * 4<<3|0 = 32 is the unpacked form, with one tag per element; parsing accepts it, but writing
     * always uses the packed form 34 = 4<<3|2, a single length-delimited run.
     */
    private static final int _TARGET_COLUMNS_TAG = 32;
    private static final int _TARGET_COLUMNS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TARGET_COLUMNS_TAG) ;
    private static final int _TARGET_COLUMNS_TAG_PACKED = 34;
    public int getTargetColumnsCount() {
        return _targetColumnsCount;
    }
    
    public int getTargetColumnAt(int idx) {
        // Bounds are checked against the count, not the array length, because the array may have
        // spare capacity.
        if (idx < 0 || idx >= _targetColumnsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _targetColumnsCount + ") for field 'target_columns'");
        }
        return targetColumns[idx];
    }
    
    /**
     * Returns the backing array itself when it has no spare capacity, so changes to the result
     * change this message; otherwise returns a trimmed copy. Null storage yields a new empty
     * array.
     */
    public int[] getTargetColumns() {
        if (targetColumns == null) {
            return new int[0];
        }
        if (_targetColumnsCount == targetColumns.length) {
            return targetColumns;
        }
        return Arrays.copyOf(targetColumns, _targetColumnsCount) ;
    }
    
    public void addTargetColumn(int targetColumn) {
        // Starts with capacity four and doubles when full; for example, the fifth add grows the
        // array from 4 to 8 slots.
        if (targetColumns == null || targetColumns.length == 0) {
            targetColumns = new int[4];
        }
        if (targetColumns.length == _targetColumnsCount) {
            targetColumns = Arrays.copyOf(targetColumns, _targetColumnsCount * 2) ;
        }
        _cachedSize = -1;
        targetColumns[_targetColumnsCount++] = targetColumn;
    }
    
    /**
     * Keeps a reference to the given array, so later changes to it show up in the message; a null
     * argument throws NullPointerException at .length.
     */
    public PutKvRequest setTargetColumns(int[] targetColumns) {
        this._cachedSize = -1;
        this._targetColumnsCount = targetColumns.length;
        this.targetColumns = targetColumns;
        return this;
    }
    
    /**
     * Like setters, this resets _cachedSize.
     */
    public PutKvRequest clearTargetColumns() {
        this._targetColumnsCount = 0;
        this.targetColumns = null;
        _cachedSize = -1;
        return this;
    }
    
    
    /**
     * The data to put for each bucket.
     */
    private List<PbPutKvReqForBucket> bucketsReqs = null;
    private int _bucketsReqsCount = 0;
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 5;
    /**
     * 5<<3|2 = 42, a length-delimited nested message.
     */
    private static final int _BUCKETS_REQ_TAG = 42;
    private static final int _BUCKETS_REQ_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG) ;
    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }
    
    public PbPutKvReqForBucket getBucketsReqAt(int idx) {
        if (idx < 0 || idx >= _bucketsReqsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _bucketsReqsCount + ") for field 'buckets_req'");
        }
        return bucketsReqs.get(idx);
    }
    
    /**
     * Returns a view backed by the internal list and limited to the active count, not a copy.
     */
    public List<PbPutKvReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }
    
    public PbPutKvReqForBucket addBucketsReq() {
        return addBucketsReq(new PbPutKvReqForBucket());
    }
    
    private PbPutKvReqForBucket addBucketsReq(PbPutKvReqForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<PbPutKvReqForBucket>();
        }
        // Slots past the count survive clearBucketsReq() and clear(), so they are overwritten in
        // place instead of appended to.
        if (bucketsReqs.size() == _bucketsReqsCount) {
            bucketsReqs.add(bucketsReq);
        } else {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        }
        _cachedSize = -1;
        // Returns the element at the old count, which is the one just placed there.
        return bucketsReqs.get(_bucketsReqsCount++);
    }
    
    /**
     * When the list is adopted, later adds on this message write into the caller's list. Otherwise
     * each element is appended through addBucketsReq, which reuses stale slots.
     */
    public PutKvRequest addAllBucketsReqs(Collection<PbPutKvReqForBucket> bucketsReqs) {
        if (this.bucketsReqs == null && bucketsReqs instanceof ArrayList) {
            // reuse the given list instead of copying it
            this.bucketsReqs = (ArrayList) bucketsReqs;
            this._bucketsReqsCount = bucketsReqs.size();
            this._cachedSize = -1;
            return this;
        } else {
            if (this.bucketsReqs == null) {
                this.bucketsReqs = new ArrayList<PbPutKvReqForBucket>(bucketsReqs.size());
            }
            for (PbPutKvReqForBucket _o : bucketsReqs) {
                addBucketsReq(_o);
            }
            return this;
        }
    }
    
    public PutKvRequest clearBucketsReq() {
        // Clears each active nested message and resets the count but keeps the list, so later adds
        // reuse its slots.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        this._bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }
    
    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes appended, measured as the growth of the writer index.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    
    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before any byte is written if acks, table id or timeout is
        // unset.
        checkRequiredFields();
        _w.writeVarInt(_ACKS_TAG);
        _w.writeVarInt(acks);
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        _w.writeVarInt(_TIMEOUT_MS_TAG);
        _w.writeVarInt(timeoutMs);
        // The packed target-columns field is written even when there are no columns: tag 34
        // followed by a zero length, two bytes in all.
        _w.writeVarInt(_TARGET_COLUMNS_TAG_PACKED);
        // The byte length must come before the values, so the sizes are summed in a first pass;
        // for columns 1 and 200 the varints take 1 and 2 bytes, giving a length of 3.
        int _targetColumnsSize = 0;
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _targetColumnsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_targetColumnsSize);
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _w.writeVarInt(_item);
        }
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbPutKvReqForBucket _item = bucketsReqs.get(i);
            // Each nested message is prefixed by its tag and by its own totalSize() as the length.
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }
    
    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cached value is returned only after the required-field check, so an incomplete
        // message still throws.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0 ;
        _size += _ACKS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(acks);
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        _size += _TIMEOUT_MS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(timeoutMs);
        // This uses the size of the unpacked tag 32, but the packed tag 34 that writeTo emits also
        // fits in one varint byte, so the count matches.
        _size += _TARGET_COLUMNS_TAG_SIZE;
        int _targetColumnsSize = 0;
        for (int i = 0; i < _targetColumnsCount; i++) {
            int _item = targetColumns[i];
            _targetColumnsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _size += ProtoCodecUtils.computeVarIntSize(_targetColumnsSize);
        _size += _targetColumnsSize;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbPutKvReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            // Each bucket adds its tag byte, the varint of its length, and the length itself; a
            // 300-byte bucket payload costs 1 + 2 + 300 = 303 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        // Sums only the nested bucket messages; the scalar fields and target columns add nothing
        // to this count.
        int _size = 0;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbPutKvReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all state first, so parsing replaces the contents rather than merging into them.
        clear();
        // Reading stops at readerIndex plus size, so bytes after this message in the buffer are
        // left unread.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACKS_TAG: {
                    _bitField0 |= _ACKS_MASK;
                    acks = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _TABLE_ID_TAG: {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _TIMEOUT_MS_TAG: {
                    _bitField0 |= _TIMEOUT_MS_MASK;
                    timeoutMs = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                // Both encodings of target columns are accepted, and repeated occurrences append
                // to the same array.
                case _TARGET_COLUMNS_TAG: {
                    addTargetColumn(ProtoCodecUtils.readVarInt(_buffer));
                    break;
                }
                case _TARGET_COLUMNS_TAG_PACKED: {
                    int _targetColumnSize = ProtoCodecUtils.readVarInt(_buffer);
                    int _targetColumnEndIdx = _buffer.readerIndex() + _targetColumnSize;
                    while (_buffer.readerIndex() < _targetColumnEndIdx) {
                        addTargetColumn(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                }
                case _BUCKETS_REQ_TAG: {
                    // The length prefix bounds the nested parse so it stops at the end of this
                    // bucket's bytes.
                    int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                    addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                    break;
                }
                default: {
                    // Tags not listed here are skipped according to their wire type instead of
                    // failing the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Required fields are checked only after the whole payload is read, since fields may
        // arrive in any order.
        checkRequiredFields();
        // Keeps a reference to the source buffer; clear() drops it.
        this._parsedBuffer = _buffer;
    }
    @Override
    public boolean isLazilyParsed() {
        return true;
    }
    
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }
    
    /**
     * Resets the presence bits and counts; the scalar values remain in their fields but read as
     * unset.
     */
    public PutKvRequest clear() {
        this._targetColumnsCount = 0;
        this.targetColumns = null;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        this._bucketsReqsCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }
    
    public PutKvRequest copyFrom(PutKvRequest _other) {
        // Merges into the current state rather than replacing it. Scalars are overwritten only
        // when set on the source, and target columns and buckets are appended, so call clear()
        // first for an exact copy.
        _cachedSize = -1;
        if (_other.hasAcks()) {
            setAcks(_other.acks);
        }
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasTimeoutMs()) {
            setTimeoutMs(_other.timeoutMs);
        }
        for (int i = 0; i < _other.getTargetColumnsCount(); i++) {
            addTargetColumn(_other.getTargetColumnAt(i));
        }
        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            // Each source bucket is copied into a fresh nested message through its copyFrom rather
            // than shared.
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray()  {
        // The array is sized exactly by totalSize(), and the writer index is reset to 0 so writing
        // fills it from the start; a missing required field throws here.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes) ;
        parseFrom(buf, buf.readableBytes());
    }
    
    /**
     * -1 means no cached size; any non-negative value is the cached total.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x7;
    
}
