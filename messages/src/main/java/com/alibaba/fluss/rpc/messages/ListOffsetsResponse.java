/*
 * Builds, serializes and parses a response message made of a repeated list of nested per-bucket
 * results, each sent as protobuf field 1 in length-delimited form. The entries sit in an ArrayList
 * with a separate count; clearing resets the count and keeps the list, so the list can hold more
 * objects than the count. Every read, write and size method uses only the first _bucketsRespsCount
 * entries. No field is required, so an empty response serializes to zero bytes.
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

public final class ListOffsetsResponse implements ApiMessage {
    private List<PbListOffsetsRespForBucket> bucketsResps = null;
    /**
     * The logical length of the list; entries from this index onward are left over from before a
     * clear and are ignored.
     */
    private int _bucketsRespsCount = 0;
    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    private static final int _BUCKETS_RESP_TAG = 10;
    private static final int _BUCKETS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }

    public PbListOffsetsRespForBucket getBucketsRespAt(int idx) {
        if (idx >= 0 && idx < _bucketsRespsCount) {
            return bucketsResps.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _bucketsRespsCount
                        + ") for field 'buckets_resp'");
    }

    /**
     * The returned list is a view backed by the internal list, not a copy.
     */
    public List<PbListOffsetsRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        return bucketsResps.subList(0, _bucketsRespsCount);
    }

    /**
     * Added entries may take the slots of objects left over from an earlier clear, so entries
     * reached through getBucketsRespAt are only valid up to the count.
     */
    public PbListOffsetsRespForBucket addBucketsResp() {
        return addBucketsResp(new PbListOffsetsRespForBucket());
    }

    private PbListOffsetsRespForBucket addBucketsResp(PbListOffsetsRespForBucket bucketsResp) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<>();
        }
        // After clearBucketsResp(), the list still holds stale entries, so the slot at the count
        // is overwritten instead of appending past it.
        if (_bucketsRespsCount < bucketsResps.size()) {
            bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;
        return bucketsResps.get(_bucketsRespsCount++);
    }

    /**
     * The count is taken from the collection's size when it is adopted, so items added to it later
     * by the caller are not counted. When a list already exists, the items are appended one by one
     * after the current entries.
     */
    public ListOffsetsResponse addAllBucketsResps(
            Collection<PbListOffsetsRespForBucket> bucketsResps) {
        if (this.bucketsResps == null) {
            // an ArrayList is adopted as the backing list without copying
            if (bucketsResps instanceof ArrayList) {
                this.bucketsResps = (ArrayList) bucketsResps;
                _bucketsRespsCount = bucketsResps.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsResps = new ArrayList<>(bucketsResps.size());
        }
        for (PbListOffsetsRespForBucket _o : bucketsResps) {
            addBucketsResp(_o);
        }
        return this;
    }

    /**
     * Each counted entry is emptied, and the list keeps its objects, so its size stays above the
     * count until new entries overwrite those slots.
     */
    public ListOffsetsResponse clearBucketsResp() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf buf) {
        int _writeIdx = buf.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput output) {
        // Each entry is framed by tag 10 and its own size, so a reader can split consecutive
        // entries.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbListOffsetsRespForBucket _item = bucketsResps.get(i);
            output.writeVarInt(_BUCKETS_RESP_TAG);
            output.writeVarInt(_item.totalSize());
            _item.writeTo(output);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbListOffsetsRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            final int MsgsizeBucketsResp = _item.totalSize();
            // Example: two entries of 5 and 200 bytes add (1 + 1 + 5) + (1 + 2 + 200) = 210, since
            // 200 needs a 2-byte varint length.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // The total is the sum of the entries' own zero-copy sizes.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbListOffsetsRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG:
                    // The length prefix bounds the nested parse, so each entry reads exactly its
                    // own bytes.
                    final int bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                    // addBucketsResp() puts a fresh object into the next slot, so objects left
                    // over from clear() are replaced and not refilled.
                    addBucketsResp().parseFrom(_buffer, bucketsRespSize);
                    break;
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

    /**
     * Unlike the request messages, this clear() keeps the entry objects in the list rather than
     * dropping it.
     */
    public ListOffsetsResponse clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * _other's entries are appended after any this message already holds; each one is copied into
     * a new entry through its own copyFrom.
     */
    public ListOffsetsResponse copyFrom(ListOffsetsResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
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

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
