/*
 * Builds the per-table entry of an ISR-adjust request: a required table_id plus a repeated list of
 * PbAdjustIsrReqForBucket children, each encoded as a length-delimited submessage. The child list
 * is reused. _bucketsReqsCount marks how many children are live, clear() clears the children and
 * resets the count without dropping them, and addBucketsReq fills the slot at the count. writeTo
 * emits table_id, then for each child its tag, its totalSize and its bytes. parseFrom hands each
 * length-prefixed block to the child's parseFrom.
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

public final class PbAdjustIsrReqForTable implements ApiMessage {
    // Field table_id
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    private static final int _TABLE_ID_TAG = 8; // ((1 << 3) | 0);

    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    // presence bit for table_id
    private static final int _TABLE_ID_MASK = 1 << 0;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public PbAdjustIsrReqForTable setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForTable clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // Field buckets_req
    private List<PbAdjustIsrReqForBucket> bucketsReqs = null;
    private int _bucketsReqsCount = 0;
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 (length-delimited), which gives 2<<3|2 = 18.
     */
    private static final int _BUCKETS_REQ_TAG = 18; // ((2 << 3) | 2);

    private static final int _BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);

    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    public PbAdjustIsrReqForBucket getBucketsReqAt(int idx) {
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

    /**
     * The subList view is backed by the internal list, so changes made through it reach this
     * message; with no live children an immutable empty list is returned.
     */
    public List<PbAdjustIsrReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }

        return bucketsReqs.subList(0, _bucketsReqsCount);
    }

    /**
     * Creates a fresh child, stores it and returns that same stored object, so the caller fills it
     * in through its setters.
     */
    public PbAdjustIsrReqForBucket addBucketsReq() {
        return addBucketsReq(new PbAdjustIsrReqForBucket());
    }

    private PbAdjustIsrReqForBucket addBucketsReq(PbAdjustIsrReqForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<PbAdjustIsrReqForBucket>();
        }

        // Slots past the count hold children kept by an earlier clear, and these are overwritten
        // instead of growing the list. For example, after clearing 3 children the next add
        // replaces index 0.
        if (_bucketsReqsCount < bucketsReqs.size()) {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        } else {
            bucketsReqs.add(bucketsReq);
        }
        _cachedSize = -1;
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    /**
     * When nothing is stored yet and the argument is an ArrayList, that list is adopted by
     * reference with the count set to its size, so this message and the caller share it. Otherwise
     * each element is appended through addBucketsReq.
     */
    public PbAdjustIsrReqForTable addAllBucketsReqs(
            Collection<PbAdjustIsrReqForBucket> bucketsReqs) {
        if (this.bucketsReqs == null) {
            if (bucketsReqs instanceof ArrayList<?>) {
                this.bucketsReqs = (ArrayList<PbAdjustIsrReqForBucket>) bucketsReqs;
                _bucketsReqsCount = bucketsReqs.size();
                _cachedSize = -1;
                return this;
            }

            this.bucketsReqs = new ArrayList<PbAdjustIsrReqForBucket>(bucketsReqs.size());
        }

        for (PbAdjustIsrReqForBucket _o : bucketsReqs) {
            addBucketsReq(_o);
        }
        return this;
    }

    /**
     * Children are cleared and kept in the list for reuse by later adds.
     */
    public PbAdjustIsrReqForTable clearBucketsReq() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        // Each child's totalSize is written before its bytes; that call also runs the child's
        // required-field check, so an incomplete child throws here.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbAdjustIsrReqForBucket _item = bucketsReqs.get(i);
            _w.writeVarInt(_BUCKETS_REQ_TAG);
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

        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbAdjustIsrReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            // Each child costs its tag, a varint length prefix and its own encoded size.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only the children can hold zero-copy data, so their sizes are summed and table_id adds
        // nothing.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbAdjustIsrReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear keeps the child objects, and addBucketsReq puts a new one in the first slot past
        // the count, so the list does not grow across repeated parses.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        continue;
                    }
                case _BUCKETS_REQ_TAG:
                    {
                        int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The child's parse is bounded by this length prefix, so it stops at its
                        // own end and the loop here resumes with the next tag.
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                        continue;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // table_id may appear anywhere in the input; it is checked only once all bytes are read.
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

    public PbAdjustIsrReqForTable clear() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges: table_id is overwritten only if _other has it, and copies of _other's children are
     * appended after any already present. Each copy is a new object, so later edits to _other do
     * not reach this message.
     */
    public PbAdjustIsrReqForTable copyFrom(PbAdjustIsrReqForTable _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, and the writer index is reset to 0 because a
        // wrapped buffer starts out full.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
