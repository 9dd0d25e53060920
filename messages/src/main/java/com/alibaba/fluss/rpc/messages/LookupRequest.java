/*
 * Holds a lookup request made of a required 64-bit table id and a repeated list of nested
 * per-bucket entries, and encodes and decodes it in the protobuf wire format. Callers set the id,
 * add entries through addBucketsReq and fill each returned entry, then call totalSize or writeTo.
 * A presence bit in _bitField0 marks the table id, and writeTo, totalSize and parseFrom all throw
 * while it is unset. totalSize caches its result in _cachedSize, which setTableId and the add and
 * clear methods reset to -1.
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

public final class LookupRequest implements ApiMessage {
    // [required] table id of the lookup values
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Protobuf key for field 1 with varint wire type: (1 << 3) | 0 = 8, which fits in one varint
     * byte.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    private static final int _TABLE_ID_MASK = 0x1;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public LookupRequest setTableId(long value) {
        this.tableId = value;
        // Marking the field present and dropping the cached size keeps totalSize from returning
        // the length computed for an older value.
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public LookupRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // PbLookupReqForBucket buckets_req = 2;
    private List<PbLookupReqForBucket> bucketsReqs = null;
    /**
     * Number of live entries; the list can hold more slots than this after a clear, and only the
     * first _bucketsReqsCount are part of the message.
     */
    private int _bucketsReqsCount = 0;

    private static final int _BUCKETS_REQ_FIELD_NUMBER = 2;
    /**
     * Key for field 2 with length-delimited wire type: (2 << 3) | 2 = 18.
     */
    private static final int _BUCKETS_REQ_TAG = 18;
    private static final int _BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);

    public int getBucketsReqsCount() {
        return _bucketsReqsCount;
    }

    public PbLookupReqForBucket getBucketsReqAt(int idx) {
        if (idx >= 0 && idx < _bucketsReqsCount) {
            return bucketsReqs.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _bucketsReqsCount
                        + ") for field 'buckets_req'");
    }

    public List<PbLookupReqForBucket> getBucketsReqsList() {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        // A view over the live prefix only, so slots beyond the count left from an earlier clear
        // are hidden; changes made through the view reach the backing list.
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }

    public PbLookupReqForBucket addBucketsReq() {
        return addBucketsReq(new PbLookupReqForBucket());
    }

    private PbLookupReqForBucket addBucketsReq(PbLookupReqForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<>();
        }
        // After a clear the list still holds old slots, so the slot at the count is overwritten
        // instead of growing the list.
        if (bucketsReqs.size() == _bucketsReqsCount) {
            bucketsReqs.add(bucketsReq);
        } else {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        }
        _cachedSize = -1;
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    public LookupRequest addAllBucketsReqs(Collection<PbLookupReqForBucket> c) {
        if (bucketsReqs == null) {
            // With no backing list yet, a passed ArrayList is taken as the storage itself rather
            // than copied, and every element becomes live at once.
            if (c instanceof ArrayList) {
                bucketsReqs = (ArrayList<PbLookupReqForBucket>) c;
                _bucketsReqsCount = c.size();
                _cachedSize = -1;
                return this;
            }
            bucketsReqs = new ArrayList<>(c.size());
        }
        for (PbLookupReqForBucket _o : c) {
            addBucketsReq(_o);
        }
        return this;
    }

    // required field checker
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    /** Methods for nested types */
    public LookupRequest clearBucketsReq() {
        // Entries are cleared and kept for reuse rather than removed. Only the count drops to
        // zero. _cachedSize is reset so the next totalSize recomputes it.
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /** Serialization Methods */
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

        for (int i = 0; i < _bucketsReqsCount; i++) {
            final PbLookupReqForBucket _item = bucketsReqs.get(i);
            _w.writeVarInt(_BUCKETS_REQ_TAG);
            // Each nested entry is written as key, varint length, then body; its totalSize must
            // match what its writeTo emits, or a reader will misframe the fields that follow.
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
            PbLookupReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            // Example: an entry of 200 bytes costs 1 key byte, 2 length bytes since 200 exceeds
            // 127, and 200 body bytes, so 203; adding table id 5 (1 key byte plus 1 value byte)
            // gives 205.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbLookupReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all state first so fields from an earlier parse do not carry over; the loop then
        // stops at readerIndex plus _size rather than at the buffer's end.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKETS_REQ_TAG:
                    {
                        final int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The entry is handed exactly the length read above, so it parses only its
                        // own bytes.
                        addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                        break;
                    }
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws if no table_id key was found in the data.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /** Private helper methods */
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public LookupRequest clear() {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public LookupRequest copyFrom(LookupRequest _other) {
        // Appends the other message's entries after any already here rather than replacing them;
        // the table id is copied only when it is set there.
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
        byte[] bytes = new byte[totalSize()];
        // The array is sized by totalSize, and resetting the writer index to zero makes writeTo
        // fill it from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // optimization related
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
