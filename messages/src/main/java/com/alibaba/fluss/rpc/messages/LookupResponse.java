/*
 * Holds a lookup response made only of a repeated list of nested per-bucket result entries and
 * encodes and decodes it in the protobuf wire format. Callers add entries with addBucketsResp and
 * fill each returned entry before calling totalSize or writeTo; each entry is written as key,
 * varint length taken from its own totalSize, then its body. No field is required, so an empty
 * response encodes to zero bytes and parsing never rejects missing data. totalSize caches its
 * result in _cachedSize, which the add and clear methods reset to -1.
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

public final class LookupResponse implements ApiMessage {
    // PbLookupRespForBucket buckets_resp = 1;
    private List<PbLookupRespForBucket> bucketsResps = null;
    /**
     * Count of live entries; after a clear the list may hold extra slots, and only the first
     * _bucketsRespsCount are encoded or returned.
     */
    private int _bucketsRespsCount = 0;

    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    /**
     * Key for field 1 with length-delimited wire type: (1 << 3) | 2 = 10, one varint byte.
     */
    private static final int _BUCKETS_RESP_TAG = 10;
    private static final int _BUCKETS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);

    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }

    public PbLookupRespForBucket getBucketsRespAt(int idx) {
        if (idx >= 0 && idx < _bucketsRespsCount) {
            return bucketsResps.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _bucketsRespsCount
                        + ") for field 'buckets_resp'");
    }

    public List<PbLookupRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        // A view over the live prefix, hiding any leftover slots beyond the count.
        return bucketsResps.subList(0, _bucketsRespsCount);
    }

    public PbLookupRespForBucket addBucketsResp() {
        return addBucketsResp(new PbLookupRespForBucket());
    }

    private PbLookupRespForBucket addBucketsResp(PbLookupRespForBucket bucketsResp) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<>();
        }
        // A slot left by an earlier clear is overwritten; otherwise the list grows by one.
        if (_bucketsRespsCount < bucketsResps.size()) {
            bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;
        return bucketsResps.get(_bucketsRespsCount++);
    }

    public LookupResponse addAllBucketsResps(Collection<PbLookupRespForBucket> c) {
        if (bucketsResps == null) {
            // A passed ArrayList becomes the backing storage itself, with no copy, when no list
            // exists yet.
            if (c instanceof ArrayList) {
                bucketsResps = (ArrayList<PbLookupRespForBucket>) c;
                _bucketsRespsCount = c.size();
                _cachedSize = -1;
                return this;
            }
            bucketsResps = new ArrayList<>(c.size());
        }
        for (PbLookupRespForBucket _o : c) {
            addBucketsResp(_o);
        }
        return this;
    }

    // required field checker
    private int _bitField0;
    /**
     * A zero mask means no fields are required, so nothing here validates presence before writing
     * or after parsing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    /** Methods for nested types */
    public LookupResponse clearBucketsResp() {
        // Clears and keeps entries for reuse. The cached size is reset here.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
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
        for (int i = 0; i < _bucketsRespsCount; i++) {
            final PbLookupRespForBucket _item = bucketsResps.get(i);
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            // The length prefix comes from the entry's totalSize, so it must match the bytes its
            // writeTo emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbLookupRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            // Example: two entries of 50 and 300 bytes give (1 + 1 + 50) + (1 + 2 + 300) = 355,
            // since 300 needs a two-byte varint.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbLookupRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops entries from an earlier parse; the loop reads keys until
        // readerIndex reaches the start plus _size, skipping unknown keys.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG:
                    {
                        // The nested entry parses exactly the length read here.
                        final int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                        break;
                    }
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public LookupResponse clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public LookupResponse copyFrom(LookupResponse _other) {
        // Appends copies of the other response's entries after the existing ones; nothing here is
        // removed.
        _cachedSize = -1;
        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize and the writer index is reset so writeTo fills it from
        // offset zero.
        byte[] bytes = new byte[totalSize()];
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
