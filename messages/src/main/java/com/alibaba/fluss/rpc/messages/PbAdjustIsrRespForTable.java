/*
 * Encodes a per-table response holding a required 64-bit table id and a list of nested
 * PbAdjustIsrRespForBucket messages, each written as a length-delimited entry. The list is an
 * ArrayList paired with a separate live count, so clear empties the nested items and resets the
 * count while keeping the list and its objects. totalSize sums each nested item's own totalSize
 * plus its tag and length prefix, and caches the result until a setter, add or clear resets
 * _cachedSize to -1. parseFrom clears first, then for each bucket entry appends a new item and
 * hands it the exact byte range to parse.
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

public final class PbAdjustIsrRespForTable implements ApiMessage {
    // required int64 table_id = 1;
    private long tableId;

    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with varint wire type: 1 << 3 | 0 = 8. The value is encoded as a 64-bit varint.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 1; // 1 << (0 % 32)

    /** Check if `table_id` field is set. */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /** Get value of `table_id` field. */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /** Set value of `table_id` field. */
    public PbAdjustIsrRespForTable setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear value of `table_id` field. */
    public PbAdjustIsrRespForTable clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // repeated PbAdjustIsrRespForBucket buckets_resp = 2;
    private List<PbAdjustIsrRespForBucket> bucketsResps = null;
    /**
     * Count of live items. bucketsResps may hold more entries beyond it, and getters, sizing and
     * encoding ignore those.
     */
    private int _bucketsRespsCount = 0;

    private static final int _BUCKETS_RESP_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 (length-delimited): 2 << 3 | 2 = 18.
     */
    private static final int _BUCKETS_RESP_TAG = 18;
    private static final int _BUCKETS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);

    /** Get size of `buckets_resp` list. */
    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }

    /** Get an item in `buckets_resp` list at the given `idx`. */
    public PbAdjustIsrRespForBucket getBucketsRespAt(int idx) {
        if (idx < 0 || idx >= _bucketsRespsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _bucketsRespsCount
                            + ") for field 'buckets_resp'");
        }

        return bucketsResps.get(idx);
    }

    /** Get a list of items in `buckets_resp`. */
    public List<PbAdjustIsrRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }

        // Returns a subList view over the backing list, not a copy, limited to the live count.
        return bucketsResps.subList(0, _bucketsRespsCount);
    }

    /** Add an item in `buckets_resp`. */
    public PbAdjustIsrRespForBucket addBucketsResp() {
        // Always creates a new item. When a spare slot exists, the new item replaces the old
        // object rather than reusing it.
        return addBucketsResp(new PbAdjustIsrRespForBucket());
    }

    /** Internally used to add an item in `buckets_resp`. */
    private PbAdjustIsrRespForBucket addBucketsResp(PbAdjustIsrRespForBucket bucketsResp) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<>();
        }

        // slots beyond the count may still hold items left over from a clear
        if (_bucketsRespsCount < bucketsResps.size()) {
            bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;
        // Returns the stored item and then advances the count, so callers fill in the item after
        // it is already part of the list.
        return bucketsResps.get(_bucketsRespsCount++);
    }

    /** Add a collection of `bucketsResps`. */
    public PbAdjustIsrRespForTable addAllBucketsResps(
            Collection<PbAdjustIsrRespForBucket> bucketsResps) {
        // When no list exists yet and the caller passes an ArrayList, that list object is adopted
        // as the backing storage without copying, and its size becomes the count.
        if (this.bucketsResps == null) {
            if (bucketsResps instanceof ArrayList) {
                this.bucketsResps = (ArrayList<PbAdjustIsrRespForBucket>) bucketsResps;
                this._bucketsRespsCount = bucketsResps.size();
                _cachedSize = -1;
                return this;
            }

            // Otherwise items are appended one by one, with the new list presized to the
            // collection's size.
            this.bucketsResps = new ArrayList<>(bucketsResps.size());
        }

        for (PbAdjustIsrRespForBucket _o : bucketsResps) {
            addBucketsResp(_o);
        }

        return this;
    }

    /** Clear `buckets_resp` list. */
    public PbAdjustIsrRespForTable clearBucketsResp() {
        // Each live item is cleared in place, and the list and its objects stay allocated.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _cachedSize = -1;

        return this;
    }

    private int _bitField0;

    /**
     * Only table_id is required. buckets_resp is repeated and has no required bit.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1; // (1 << 1) -1

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();

        // write required field `table_id = 1;`
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);

        // write field `buckets_resp = 2;`
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbAdjustIsrRespForBucket _item = bucketsResps.get(i);
            _w.writeVarInt(_BUCKETS_RESP_TAG);

            // write size-prefix for `_item`
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Example: tableId 3 and one bucket entry whose totalSize is 10. That is tag 1 + value 1,
        // then tag 1 + length prefix 1 + 10 bytes, giving 14.
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbAdjustIsrRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // This message adds no zero-copy bytes of its own, so the result is the sum over the live
        // nested items.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbAdjustIsrRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first resets the count, so parsed entries fill slots from index zero.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKETS_RESP_TAG:
                    {
                        // read size-prefix for `PbAdjustIsrRespForBucket buckets_resp = 2;`
                        int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse reads exactly _bucketsRespSize bytes from the current
                        // reader index, leaving the buffer at the next tag.
                        addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                        break;
                    }
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // A missing table_id throws IllegalStateException. The check runs only after all fields
        // are read, because their order is not fixed.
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

    /**
     * Resets the message for reuse: nested items are cleared in place and kept, the count and
     * presence bits drop to zero, and the cached size goes stale.
     */
    public PbAdjustIsrRespForTable clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    public PbAdjustIsrRespForTable copyFrom(PbAdjustIsrRespForTable _other) {
        // Nothing is cleared first. A set table id overwrites the current one, and each copied
        // bucket entry is appended after existing entries as a new item filled by its own
        // copyFrom.
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }

        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is reset to 0 because a wrapped array starts fully written. totalSize
        // fixes the array length, so the encoding fills it exactly.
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
