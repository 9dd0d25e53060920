/*
 * Carries a repeated list of per-bucket stop-replica results and encodes them in protobuf wire
 * format through ProtoCodecUtils. Add methods append entries and drop the cached size, and
 * totalSize computes the length used for nested length prefixes. parseFrom clears the object and
 * reads tag by tag until the given length is consumed, filling entries reused from earlier clears.
 * No field is required, so an empty response encodes to zero bytes and parses from an empty
 * buffer.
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

public final class StopReplicaResponse implements ApiMessage {

    // ==================== stop_replicas_resp Field ====================
    private List<PbStopReplicaRespForBucket> stopReplicasResps = null;
    /**
     * Count of live entries; list slots beyond it hold cleared objects waiting to be reused.
     */
    private int _stopReplicasRespsCount = 0;

    private static final int _STOP_REPLICAS_RESP_FIELD_NUMBER = 1;
    /**
     * Field 1 with length-delimited wire type 2 gives 1 << 3 | 2 = 10, one byte on the wire.
     */
    private static final int _STOP_REPLICAS_RESP_TAG = 10;
    private static final int _STOP_REPLICAS_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_STOP_REPLICAS_RESP_TAG);

    public int getStopReplicasRespsCount() {
        return _stopReplicasRespsCount;
    }

    public PbStopReplicaRespForBucket getStopReplicasRespAt(int idx) {
        // Bounds use the logical count, not the list size, so leftover cleared entries cannot be
        // read.
        if (idx < 0 || idx >= _stopReplicasRespsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _stopReplicasRespsCount
                            + ") for field 'stop_replicas_resp'");
        }
        return stopReplicasResps.get(idx);
    }

    public List<PbStopReplicaRespForBucket> getStopReplicasRespsList() {
        if (_stopReplicasRespsCount == 0) {
            return Collections.emptyList();
        }
        // The returned view is backed by the internal list and ends at the count.
        return stopReplicasResps.subList(0, _stopReplicasRespsCount);
    }

    public PbStopReplicaRespForBucket addStopReplicasResp() {
        return addStopReplicasResp(new PbStopReplicaRespForBucket());
    }

    /**
     * Stores the element at the old count, replacing a cleared entry left in the list if there is
     * one, and returns it.
     */
    private PbStopReplicaRespForBucket addStopReplicasResp(
            PbStopReplicaRespForBucket stopReplicasResp) {
        if (stopReplicasResps == null) {
            stopReplicasResps = new ArrayList<>();
        }
        if (stopReplicasResps.size() > _stopReplicasRespsCount) {
            stopReplicasResps.set(_stopReplicasRespsCount, stopReplicasResp);
        } else {
            stopReplicasResps.add(stopReplicasResp);
        }
        _cachedSize = -1;
        // Returns the entry just placed at the old count, then advances the count.
        return stopReplicasResps.get(_stopReplicasRespsCount++);
    }

    public StopReplicaResponse addAllStopReplicasResps(
            Collection<PbStopReplicaRespForBucket> stopReplicasResps) {
        if (this.stopReplicasResps == null) {
            // An ArrayList passed before any entry exists becomes the backing list itself, shared
            // with the caller rather than copied.
            if (stopReplicasResps instanceof ArrayList) {
                this.stopReplicasResps = (ArrayList<PbStopReplicaRespForBucket>) stopReplicasResps;
                _stopReplicasRespsCount = stopReplicasResps.size();
                _cachedSize = -1;
                return this;
            }
            // Pre-sizes the new list to the incoming collection, then appends its elements one by
            // one.
            this.stopReplicasResps = new ArrayList<>(stopReplicasResps.size());
        }
        for (PbStopReplicaRespForBucket _o : stopReplicasResps) {
            addStopReplicasResp(_o);
        }
        return this;
    }

    public StopReplicaResponse clearStopReplicasResp() {
        for (int i = 0; i < _stopReplicasRespsCount; i++) {
            // Entries are cleared in place and kept, so adds after this reuse them.
            stopReplicasResps.get(i).clear();
        }
        this._stopReplicasRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    // ==================== Serialization Methods ====================
    private int _bitField0;

    /**
     * With no required field, this message has no required-field check.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0 /* none */;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _stopReplicasRespsCount; i++) {
            PbStopReplicaRespForBucket _item = stopReplicasResps.get(i);
            _w.writeVarInt(_STOP_REPLICAS_RESP_TAG);
            // The varint length prefix comes from the entry's totalSize, so it must match what the
            // entry then writes.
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

        // Example: three entries of 20 bytes each add 1 tag byte, 1 length byte and 20 content
        // bytes, for 66 in total; with no entries the size is 0.
        for (int i = 0; i < _stopReplicasRespsCount; i++) {
            PbStopReplicaRespForBucket _item = stopReplicasResps.get(i);
            _size += _STOP_REPLICAS_RESP_TAG_SIZE;
            int MsgsizestopReplicasResp = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizestopReplicasResp);
            _size += MsgsizestopReplicasResp;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _stopReplicasRespsCount; i++) {
            PbStopReplicaRespForBucket _item = stopReplicasResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first, so a reused object does not keep entries from earlier content.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _STOP_REPLICAS_RESP_TAG:
                    {
                        int _stopReplicasRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each nested entry parses exactly its prefixed length, leaving the reader
                        // at the next tag.
                        addStopReplicasResp().parseFrom(_buffer, _stopReplicasRespSize);
                        continue;
                    }
                default:
                    {
                        // Tags other than 10 are skipped rather than rejected.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // No required-field check follows, since nothing is required.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public StopReplicaResponse clear() {
        for (int i = 0; i < _stopReplicasRespsCount; i++) {
            stopReplicasResps.get(i).clear();
        }
        this._stopReplicasRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public StopReplicaResponse copyFrom(StopReplicaResponse _other) {
        // Does not clear first, so the other message's entries are appended to any already
        // present.
        _cachedSize = -1;
        for (int i = 0; i < _other.getStopReplicasRespsCount(); i++) {
            addStopReplicasResp().copyFrom(_other.getStopReplicasRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Resetting the writer index lets writeTo fill the exact-size array from offset 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // ==================== Size Caching ====================
    private int _cachedSize = -1;

    // ==================== Parsed Buffer ====================
    private ByteBuf _parsedBuffer;
}
