/*
 * Holds a put response made of a repeated list of per-bucket results, and encodes it to and from
 * the protobuf wire format. There is only one field, so no presence or required-field checks are
 * made, and an empty response sizes and writes to zero bytes. Bucket entries live in a list with a
 * separate count, so slots past the count survive clearing and are reused. totalSize() caches its
 * result in _cachedSize until an add, clear or copy resets it to -1.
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

public final class PutKvResponse implements ApiMessage {
    
    private List<PbPutKvRespForBucket> bucketsResps = null;
    private int _bucketsRespsCount = 0;
    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    /**
     * 1<<3|2 = 10: field 1, a length-delimited nested message.
     */
    private static final int _BUCKETS_RESP_TAG = 10;
    private static final int _BUCKETS_RESP_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG) ;
    public int getBucketsRespsCount() {
        return _bucketsRespsCount;
    }
    
    public PbPutKvRespForBucket getBucketsRespAt(int idx) {
        if (idx < 0 || idx >= _bucketsRespsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _bucketsRespsCount + ") for field 'buckets_resp'");
        }
        return bucketsResps.get(idx);
    }
    
    public List<PbPutKvRespForBucket> getBucketsRespsList() {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view backed by the internal list and limited to the active count, not a copy.
        return bucketsResps.subList(0, _bucketsRespsCount);
    }
    
    public PbPutKvRespForBucket addBucketsResp() {
        return addBucketsResp(new PbPutKvRespForBucket());
    }
    
    private PbPutKvRespForBucket addBucketsResp(PbPutKvRespForBucket bucketsResp) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<PbPutKvRespForBucket>();
        }
        // A slot left over from before a clear is overwritten in place; otherwise the list grows
        // by one.
        if (_bucketsRespsCount < bucketsResps.size()) {
            bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;
        // Returns the element at the old count, which is the one just stored there.
        return bucketsResps.get(_bucketsRespsCount++);
    }
    
    /**
     * When the list is adopted, later adds on this response write into the caller's list.
     * Otherwise each element is appended through addBucketsResp.
     */
    public PutKvResponse addAllBucketsResps(Collection<PbPutKvRespForBucket> bucketsResps) {
        if (this.bucketsResps == null && bucketsResps instanceof ArrayList) {
            // reuse the given list instead of copying it
            this.bucketsResps = (ArrayList) bucketsResps;
            this._bucketsRespsCount = bucketsResps.size();
            this._cachedSize = -1;
            return this;
        } else {
            if (this.bucketsResps == null) {
                this.bucketsResps = new ArrayList<PbPutKvRespForBucket>(bucketsResps.size());
            }
            for (PbPutKvRespForBucket _o : bucketsResps) {
                addBucketsResp(_o);
            }
            return this;
        }
    }
    
    public PutKvResponse clearBucketsResp() {
        // Clears each active entry and resets the count, keeping the list for reuse.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        this._bucketsRespsCount = 0;
        this._cachedSize = -1;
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
        // Only bucket entries are written, each as a tag, the entry's totalSize() as the length,
        // and then its body.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbPutKvRespForBucket _item = bucketsResps.get(i);
            _w.writeVarInt(_BUCKETS_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }
    
    @Override
    public int totalSize() {
        // Unlike the request, there is no required-field check before the cache is used.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0 ;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbPutKvRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            // An entry whose body is 5 bytes costs 1 tag byte + 1 length byte + 5 = 7 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }
        _cachedSize = _size;
        return _size;
    }
    
    @Override
    public int zeroCopySize() {
        // The total is the sum of the nested entries' own zero-copy sizes.
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbPutKvRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }
    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets first, so parsing replaces the contents rather than merging into them.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG: {
                    int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The length prefix bounds the nested parse to this entry's bytes.
                    addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // No required-field check follows, because the required mask is zero.
        this._parsedBuffer = _buffer;
    }
    @Override
    public boolean isLazilyParsed() {
        return false;
    }
    
    public PutKvResponse clear() {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        this._bucketsRespsCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }
    
    public PutKvResponse copyFrom(PutKvResponse _other) {
        // Appends copies of the source entries to any entries already held; call clear() first for
        // an exact copy.
        _cachedSize = -1;
        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }
    
    @Override
    public byte[] toByteArray()  {
        // The array is sized exactly by totalSize(), and the writer index is reset to 0 so writing
        // fills it from the start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes) ;
        parseFrom(buf, buf.readableBytes());
    }
    
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;
    
}
