/*
 * Holds a log-produce request with three required scalars (acks, table id, timeout) and a repeated
 * list of per-bucket sub-requests, and encodes it in protobuf wire format. Setters and adders mark
 * presence in a shared bit field and reset the cached encoded size. totalSize computes and caches
 * that size, and writeTo emits the fields in field-number order, prefixing each bucket entry with
 * its own totalSize. parseFrom clears the object, decodes tagged fields until the given byte count
 * is used up, skips unknown tags, and then requires all three scalars.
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

public final  class ProduceLogRequest
        implements
            ApiMessage {
    private int acks;
    private static final int _ACKS_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left three bits, ORed with the wire type: (1 <<
     * 3) | 0 = 8, a varint.
     */
    private static final int _ACKS_TAG = 8;
    private static final int _ACKS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACKS_TAG);
    /**
     * Each scalar owns one presence bit in _bitField0: acks 0x1, table id 0x2, timeout 0x4.
     */
    private static final int _ACKS_MASK = 0x1;

    public boolean hasAcks () {
        return (_bitField0 & _ACKS_MASK) != 0;
    }

    public int getAcks () {
        if (!hasAcks()) {
            throw new IllegalStateException("Field 'acks' is not set");
        }
        return acks;
    }

    public ProduceLogRequest setAcks (int acks) {
        this.acks = acks;
        _bitField0 |= _ACKS_MASK;
        _cachedSize = -1;
        return this;
    }

    public ProduceLogRequest clearAcks () {
        _bitField0 &= ~_ACKS_MASK;
        return this;
    }

    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 2;
    private static final int _TABLE_ID_TAG = 16;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 0x2;

    public boolean hasTableId () {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId () {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public ProduceLogRequest setTableId (long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public ProduceLogRequest clearTableId () {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private int timeoutMs;
    private static final int _TIMEOUT_MS_FIELD_NUMBER = 3;
    private static final int _TIMEOUT_MS_TAG = 24;
    private static final int _TIMEOUT_MS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TIMEOUT_MS_TAG);
    private static final int _TIMEOUT_MS_MASK = 0x4;

    public boolean hasTimeoutMs () {
        return (_bitField0 & _TIMEOUT_MS_MASK) != 0;
    }

    public int getTimeoutMs () {
        if (!hasTimeoutMs()) {
            throw new IllegalStateException("Field 'timeout_ms' is not set");
        }
        return timeoutMs;
    }

    public ProduceLogRequest setTimeoutMs (int timeoutMs) {
        this.timeoutMs = timeoutMs;
        _bitField0 |= _TIMEOUT_MS_MASK;
        _cachedSize = -1;
        return this;
    }

    public ProduceLogRequest clearTimeoutMs () {
        _bitField0 &= ~_TIMEOUT_MS_MASK;
        return this;
    }

    /**
     * The backing list may hold more entries than are live. Only the first _bucketsReqsCount
     * entries belong to the message, so readers must go by the count rather than by the list size.
     */
    private List<PbProduceLogReqForBucket> bucketsReqs = null;
    private int _bucketsReqsCount = 0;
    private static final int _BUCKETS_REQ_FIELD_NUMBER = 4;
    /**
     * (4 << 3) | 2 = 34 marks a length-delimited field: each entry is written as its tag, its
     * varint byte length, then its bytes.
     */
    private static final int _BUCKETS_REQ_TAG = 34;
    private static final int _BUCKETS_REQ_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_REQ_TAG);
    private int _bitField0;

    public int getBucketsReqsCount () {
        return _bucketsReqsCount;
    }

    /**
     * The bound is the logical count, so cleared entries still in the backing list cannot be
     * reached.
     */
    public PbProduceLogReqForBucket getBucketsReqAt (int idx) {
        if (idx < 0 || idx >= _bucketsReqsCount) {
            throw new IndexOutOfBoundsException(
                "Index " +idx + " is out of the list size (" +_bucketsReqsCount + ") for field 'buckets_req'"
            );
        }
        return bucketsReqs.get(idx);
    }

    /**
     * Returns a subList view over the backing list, so later adds and clears show through it; with
     * no entries it returns the immutable empty list.
     */
    public List<PbProduceLogReqForBucket> getBucketsReqsList () {
        if (_bucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        return bucketsReqs.subList(0, _bucketsReqsCount);
    }

    public PbProduceLogReqForBucket addBucketsReq () {
        return addBucketsReq(new PbProduceLogReqForBucket());
    }

    private PbProduceLogReqForBucket addBucketsReq (PbProduceLogReqForBucket bucketsReq) {
        if (bucketsReqs == null) {
            bucketsReqs = new ArrayList<>();
        }
        // The entry is stored at the logical count, replacing an emptied entry left by a clear,
        // or appended when the list holds no spare entry.
        if (_bucketsReqsCount < bucketsReqs.size()) {
            bucketsReqs.set(_bucketsReqsCount, bucketsReq);
        } else {
            bucketsReqs.add(bucketsReq);
        }
        _cachedSize = -1;
        return bucketsReqs.get(_bucketsReqsCount++);
    }

    /**
     * If nothing has been added yet and the argument is an ArrayList, that list becomes the
     * backing list without copying, so changes to either list show in the other. Otherwise each
     * element is appended through addBucketsReq.
     */
    public ProduceLogRequest addAllBucketsReqs (Collection<PbProduceLogReqForBucket> bucketsReqs) {
        if (this.bucketsReqs == null) {
            if (bucketsReqs instanceof ArrayList) {
                this.bucketsReqs = (ArrayList<PbProduceLogReqForBucket>) bucketsReqs;
                _bucketsReqsCount = bucketsReqs.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsReqs = new ArrayList<>(bucketsReqs.size());
        }
        for (PbProduceLogReqForBucket _o : bucketsReqs) {
            addBucketsReq(_o);
        }
        return this;
    }

    /**
     * Scalars and their presence bits are left untouched; the cleared entries stay in the backing
     * list.
     */
    public ProduceLogRequest clearBucketsReq () {
        for (int i = 0; i < _bucketsReqsCount; i++) {
            bucketsReqs.get(i).clear();
        }
        _bucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo (ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo (WritableOutput output) {
        // The check runs before any bytes are written, so a missing scalar throws
        // IllegalStateException with nothing partial in the output.
        checkRequiredFields();
        output.writeVarInt(_ACKS_TAG);
        output.writeVarInt(acks);
        output.writeVarInt(_TABLE_ID_TAG);
        output.writeVarInt64(tableId);
        output.writeVarInt(_TIMEOUT_MS_TAG);
        output.writeVarInt(timeoutMs);
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbProduceLogReqForBucket _item = bucketsReqs.get(i);
            output.writeVarInt(_BUCKETS_REQ_TAG);
            // The length prefix must equal what the entry's writeTo then emits, or a reader would
            // split entries at the wrong offsets.
            output.writeVarInt(_item.totalSize());
            _item.writeTo(output);
        }
    }

    @Override
    public int totalSize () {
        checkRequiredFields();
        // -1 means not computed. Setters, adds, copyFrom, clearBucketsReq and clear reset it to
        // -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _ACKS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(acks);
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        _size += _TIMEOUT_MS_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(timeoutMs);
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbProduceLogReqForBucket _item = bucketsReqs.get(i);
            _size += _BUCKETS_REQ_TAG_SIZE;
            int MsgsizeBucketsReq = _item.totalSize();
            // Each entry costs its tag byte, the varint size of its length, and the length itself.
            // A 200-byte entry adds 1 + 2 + 200 = 203, because 200 needs two 7-bit groups. With
            // acks 1, table id 300 and timeout 30000, the scalars alone take 1+1 + 1+2 + 1+3 = 9
            // bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsReq) + MsgsizeBucketsReq;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize () {
        int _size = 0;
        for (int i = 0; i < _bucketsReqsCount; i++) {
            PbProduceLogReqForBucket _item = bucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom (ByteBuf _buffer, int _size) {
        // Clearing first drops earlier entries and presence bits, so the result holds only what
        // this buffer contains.
        clear();
        // Decoding stops at readerIndex + _size rather than at the buffer end, so the message can
        // sit inside a larger buffer. A scalar tag seen twice keeps the last value read.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _ACKS_TAG:
                    _bitField0 |= _ACKS_MASK;
                    acks = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _TABLE_ID_TAG:
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _TIMEOUT_MS_TAG:
                    _bitField0 |= _TIMEOUT_MS_MASK;
                    timeoutMs = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _BUCKETS_REQ_TAG:
                    int _bucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each entry is parsed from exactly its declared length, leaving the reader at
                    // the next tag.
                    addBucketsReq().parseFrom(_buffer, _bucketsReqSize);
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // The check comes after the loop, so scalars may arrive in any order. A message missing
        // one still throws, even after its entries were decoded.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed () {
        return true;
    }

    private static final int _REQUIRED_FIELDS_MASK0 = 0x7;

    private void checkRequiredFields () {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public ProduceLogRequest clear () {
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
     * Copies only the fields set on _other and appends copies of its entries after any already
     * held. Nothing is cleared first, so call clear beforehand for an exact copy.
     */
    public ProduceLogRequest copyFrom (ProduceLogRequest _other) {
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
        for (int i = 0; i < _other.getBucketsReqsCount(); i++) {
            addBucketsReq().copyFrom(_other.getBucketsReqAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray () {
        // totalSize also validates the required fields. writerIndex(0) is needed because a wrapped
        // array starts with its writer index at the end, which would leave no room to write.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom (byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
