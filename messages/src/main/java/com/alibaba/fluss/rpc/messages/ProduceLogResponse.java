/*
 * Holds a log-produce response made of a repeated list of per-bucket results, encoded in protobuf
 * wire format as one length-delimited entry per bucket. Adders reset the cached encoded size, and
 * totalSize computes and caches it. writeTo emits each entry as its tag, a varint length taken
 * from the entry's totalSize, then the entry's bytes. parseFrom clears the object and decodes
 * entries until the given byte count is used up. No field is required, so an empty response
 * encodes to zero bytes.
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

public final  class ProduceLogResponse
        implements
            ApiMessage {
    /**
     * Only the first _bucketsRespsCount entries are live. Entries past that stay in the list after
     * a clear and are replaced by later adds.
     */
    private List<PbProduceLogRespForBucket> bucketsResps = null;
    private int _bucketsRespsCount = 0;
    private static final int _BUCKETS_RESP_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10: field 1 with the length-delimited wire type.
     */
    private static final int _BUCKETS_RESP_TAG = 10;
    private static final int _BUCKETS_RESP_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKETS_RESP_TAG);

    public int getBucketsRespsCount () {
        return _bucketsRespsCount;
    }

    public PbProduceLogRespForBucket getBucketsRespAt (int idx) {
        if (idx < 0 || idx >= _bucketsRespsCount) {
            throw new IndexOutOfBoundsException(
                "Index " +idx + " is out of the list size (" +_bucketsRespsCount + ") for field 'buckets_resp'"
            );
        }
        return bucketsResps.get(idx);
    }

    /**
     * A subList view, so later adds and clears show through it; with no entries the immutable
     * empty list is returned instead.
     */
    public List<PbProduceLogRespForBucket> getBucketsRespsList () {
        if (_bucketsRespsCount == 0) {
            return Collections.emptyList();
        }
        return bucketsResps.subList(0, _bucketsRespsCount);
    }

    public PbProduceLogRespForBucket addBucketsResp () {
        return addBucketsResp(new PbProduceLogRespForBucket());
    }

    private PbProduceLogRespForBucket addBucketsResp (PbProduceLogRespForBucket bucketsResp) {
        if (bucketsResps == null) {
            bucketsResps = new ArrayList<>();
        }
        if (_bucketsRespsCount < bucketsResps.size()) {
            bucketsResps.set(_bucketsRespsCount, bucketsResp);
        } else {
            bucketsResps.add(bucketsResp);
        }
        _cachedSize = -1;
        // The entry is placed and returned at the logical count, which may be below the list
        // size after a clear.
        return bucketsResps.get(_bucketsRespsCount++);
    }

    /**
     * An ArrayList passed before any add becomes the backing list itself, without copying, so
     * changes to either list show in the other. Any other collection is appended element by
     * element.
     */
    public ProduceLogResponse addAllBucketsResps (Collection<PbProduceLogRespForBucket> bucketsResps) {
        if (this.bucketsResps == null) {
            if (bucketsResps instanceof ArrayList) {
                this.bucketsResps = (ArrayList<PbProduceLogRespForBucket>) bucketsResps;
                _bucketsRespsCount = bucketsResps.size();
                _cachedSize = -1;
                return this;
            }
            this.bucketsResps = new ArrayList<>(bucketsResps.size());
        }
        for (PbProduceLogRespForBucket _o : bucketsResps) {
            addBucketsResp(_o);
        }
        return this;
    }

    /**
     * Entries are cleared but kept in the backing list; only the logical count drops to zero.
     */
    public ProduceLogResponse clearBucketsResp () {
        for (int i = 0; i < _bucketsRespsCount; i++) {
            bucketsResps.get(i).clear();
        }
        _bucketsRespsCount = 0;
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
        // With no entries nothing is written, which matches totalSize returning 0.
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbProduceLogRespForBucket _item = bucketsResps.get(i);
            output.writeVarInt(_BUCKETS_RESP_TAG);
            output.writeVarInt(_item.totalSize());
            _item.writeTo(output);
        }
    }

    @Override
    public int totalSize () {
        // -1 means not computed; adds, copyFrom and the clear methods set it back to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbProduceLogRespForBucket _item = bucketsResps.get(i);
            _size += _BUCKETS_RESP_TAG_SIZE;
            int MsgsizeBucketsResp = _item.totalSize();
            // An entry of 5 bytes adds 1 tag byte + 1 length byte + 5 = 7, so three such entries
            // make a 21-byte response.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketsResp) + MsgsizeBucketsResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize () {
        int _size = 0;
        for (int i = 0; i < _bucketsRespsCount; i++) {
            PbProduceLogRespForBucket _item = bucketsResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom (ByteBuf _buffer, int _size) {
        // Clearing first drops earlier entries. The end index bounds decoding, so the message can
        // sit inside a larger buffer.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKETS_RESP_TAG:
                    int _bucketsRespSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each entry reads exactly its declared length, leaving the reader at the next
                    // tag.
                    addBucketsResp().parseFrom(_buffer, _bucketsRespSize);
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed () {
        return false;
    }

    public ProduceLogResponse clear () {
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
     * Appends copies of _other's entries after any already held, without clearing first.
     */
    public ProduceLogResponse copyFrom (ProduceLogResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getBucketsRespsCount(); i++) {
            addBucketsResp().copyFrom(_other.getBucketsRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray () {
        // The wrapped array's writer index starts at its end, so it is reset to 0 to let writeTo
        // fill the array from the start.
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
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;
}
