/*
 * Encodes and decodes, in protobuf wire form, a message holding a required 64-bit table id and a
 * repeated list of nested PbFetchLogRespForBucket messages. Setters and adds mark presence in a
 * bit field and reset the cached size. totalSize computes and caches the encoded length, and
 * writeTo writes each nested bucket prefixed by its own totalSize. The bucket list is reused
 * across clear and parse: a separate count, not the list size, marks how many entries are live,
 * and later adds overwrite cleared entries. parseFrom clears first, reads tags until the given
 * byte span is used up, then requires that the table id was seen.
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

/**
 * Protobuf type {@code PbFetchLogRespForTable}
 */
public final class PbFetchLogRespForTable implements ApiMessage {

    /**
     * <code>required int64 table_id = 1;</code>
     */
    public boolean hasTableId() {
        // Presence is tracked by bit 0x1, not by the value, so a table id of 0 counts as set once
        // assigned.
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * <code>required int64 table_id = 1;</code>
     */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * <code>required int64 table_id = 1;</code>
     */
    public PbFetchLogRespForTable setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        // The varint length of tableId depends on its value, so the cached size must be
        // recomputed.
        _cachedSize = -1;
        return this;
    }

    /**
     * <code>required int64 table_id = 1;</code>
     */
    public PbFetchLogRespForTable clearTableId() {
        // The cached size is left as is; because table_id is required, totalSize and writeTo throw
        // until it is set again.
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    /**
     * <code>repeated .PbFetchLogRespForBucket buckets_resp = 2;</code>
     */
    public int getBucketsRespsCount() {
        // Counts live entries only; the backing list may hold more, kept from an earlier clear.
        return _bucketsRespsCount;
    }

    /**
     * <code>repeated .PbFetchLogRespForBucket buckets_resp = 2;</code>
     */
    public PbFetchLogRespForBucket getBucketsRespAt(int idx) {
        if (idx < 0 || idx >= _bucketsRespsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size ("
                    + _bucketsRespsCount + ") for field 'buckets_resp'");
        }
        return bucketsResps.get(idx);
    }

    /**
     * <code>repeated .PbFetchLogRespForBucket buckets_resp = 2;</code>
     */
    public List<PbFetchLogRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }

        // The view stops at the count, so stale entries past it stay hidden.
        return bucketsResps.subList(0, _bucketsRespsCount);
    }

    /**
     * <code>repeated .PbFetchLogRespForBucket buckets_resp = 2;</code>
     */
    public PbFetchLogRespForBucket addBucketsResp() {
        // Callers fill the returned bucket in place, as parseFrom and copyFrom do.
        return addBucketsResp(new PbFetchLogRespForBucket());
    }

    /**
     * <code>repeated .PbFetchLogRespForBucket buckets_resp = 2;</code>
     */
    private PbFetchLogRespForBucket addBucketsResp(PbFetchLogRespForBucket bucketsResp) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<>();
        }
        // Example: after clear with list size 3 and count 0, the next add replaces index 0 instead
        // of appending, so the list does not grow.
        if (bucketsResps.size() > _bucketsRespsCount) {
            bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;
        // The new entry sits at index count, replacing any cleared entry kept there.
        return bucketsResps.get(_bucketsRespsCount++);
    }

    /**
     * <code>repeated .PbFetchLogRespForBucket buckets_resp = 2;</code>
     */
    public PbFetchLogRespForTable addAllBucketsResps(
            Collection<PbFetchLogRespForBucket> bucketsResps) {
        if (this.bucketsResps == null) {
            // With no list held yet, an ArrayList argument becomes the backing list itself, so
            // later adds and clears on this message change that same list.
            if (bucketsResps instanceof ArrayList) {
                this.bucketsResps = (ArrayList<PbFetchLogRespForBucket>) bucketsResps;
                _bucketsRespsCount = bucketsResps.size();
                _cachedSize = -1;
                return this;
            } else {
                // Otherwise the list is presized and each element goes through addBucketsResp.
                this.bucketsResps = new ArrayList<>(bucketsResps.size());
            }
        }
        for (PbFetchLogRespForBucket _o : bucketsResps) {
            addBucketsResp(_o);
        }
        return this;
    }

    /**
     * <code>repeated .PbFetchLogRespForBucket buckets_resp = 2;</code>
     */
    public PbFetchLogRespForTable clearBucketsResp() {
        // Entries are cleared in place and kept for reuse rather than removed.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Writes the message to the given {@link ByteBuf}.
     *
     * @param _b the buffer to write to.
     * @return the number of bytes written.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before any byte is written if table_id is unset.
        checkRequiredFields();
        // Tag 8 is field 1 with wire type 0 (varint): (1 << 3) | 0.
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbFetchLogRespForBucket _item = bucketsResps.get(i);
            // Tag 18 is (2 << 3) | 2, length-delimited; the bucket's size goes first so a reader
            // knows where it ends.
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // Only this class's own mutators reset the cache, so a change made directly on a nested
        // bucket after this point is not reflected here.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        // Example: tableId 150 needs 2 varint bytes, plus 1 tag byte, so 3 bytes before any
        // bucket.
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbFetchLogRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            // Example: a 200-byte bucket costs 1 tag byte, 2 length bytes and 200 body bytes, 203
            // in all.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // The table id adds nothing; only nested buckets report zero-copy bytes.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbFetchLogRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first stops a reused instance from keeping fields of a previous message.
        clear();
        // _size bounds the read; bytes beyond it belong to whatever encloses this message.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _BUCKETS_RESP_TAG:
                    int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parser gets the bucket's length so it stops at the bucket's end.
                    addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                    break;
                default:
                    // Unknown tags are skipped, so messages carrying extra fields still parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return true;
    }

    private void checkRequiredFields() {
        // Every bit of the mask must be set; here 0x1 covers table_id alone.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbFetchLogRespForTable clear() {
        // Only the presence bit is dropped; the old tableId value stays in the field but
        // hasTableId reports false.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbFetchLogRespForTable copyFrom(PbFetchLogRespForTable _other) {
        // copyFrom merges: it does not clear, so buckets from _other are appended after existing
        // ones.
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }

        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            // Each bucket is copied into a new entry, not shared with _other.
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with the whole array readable; resetting the writer index lets
        // writeTo fill it from byte 0, exactly totalSize bytes.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    ///////////////////////////////////////////////////////////////////////////////
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    private static final int _TABLE_ID_TAG = 8;

    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 0x1;

    /**
     * Created on the first add and then reused.
     */
    private List<PbFetchLogRespForBucket> bucketsResps = null;
    private int _bucketsRespsCount = 0;
    private static final int _BUCKETS_RESP_FIELD_NUMBER = 2;
    private static final int _BUCKETS_RESP_TAG = 18;

    private static final int _BUCKETS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;
    /**
     * -1 means not computed; any value above -1 is returned as is.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
