/*
 * Holds a coordinator epoch and a repeated list of per-bucket stop-replica entries, and encodes
 * them in protobuf wire format through ProtoCodecUtils and a WritableOutput. Setters and add
 * methods mark presence in _bitField0 and drop the cached size. totalSize then computes and caches
 * the byte count, and writeTo writes each nested entry's size as a length prefix. parseFrom resets
 * the object with clear, then reads tag by tag until the given length is consumed, reusing nested
 * entries kept from earlier use. The epoch is required: writeTo, totalSize and parseFrom each
 * throw IllegalStateException when it is absent.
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

public final class StopReplicaRequest implements ApiMessage {

    // ==================== coordinator_epoch Field ====================
    private int coordinatorEpoch;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 1;
    /**
     * The protobuf tag is the field number shifted left three bits plus the wire type, so 1 << 3 |
     * 0 gives 8 for a varint field; being below 128 it encodes in one byte.
     */
    private static final int _COORDINATOR_EPOCH_TAG = 8;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    /**
     * Bit in _bitField0 recording that the epoch was set; it is also the only bit in
     * _REQUIRED_FIELDS_MASK0.
     */
    private static final int _COORDINATOR_EPOCH_MASK = 1;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    public int getCoordinatorEpoch() {
        // A default zero is never returned for an unset epoch, so callers should check
        // hasCoordinatorEpoch first when the field may be absent.
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public StopReplicaRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public StopReplicaRequest clearCoordinatorEpoch() {
        // Only the presence bit is cleared and the stored value stays; with the bit off,
        // checkRequiredFields fails on the next write or size call.
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    // ==================== stop_replicas_req Field ====================
    private List<PbStopReplicaReqForBucket> stopReplicasReqs = null;
    /**
     * Logical length of the list; entries at or beyond this index are cleared leftovers kept for
     * reuse and are never written or returned.
     */
    private int _stopReplicasReqsCount = 0;

    private static final int _STOP_REPLICAS_REQ_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 (length-delimited) gives 2 << 3 | 2 = 18.
     */
    private static final int _STOP_REPLICAS_REQ_TAG = 18;
    private static final int _STOP_REPLICAS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_STOP_REPLICAS_REQ_TAG);

    public int getStopReplicasReqsCount() {
        return _stopReplicasReqsCount;
    }

    public PbStopReplicaReqForBucket getStopReplicasReqAt(int idx) {
        if (idx < 0 || idx >= _stopReplicasReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _stopReplicasReqsCount
                            + ") for field 'stop_replicas_req'");
        }
        return stopReplicasReqs.get(idx);
    }

    public List<PbStopReplicaReqForBucket> getStopReplicasReqsList() {
        if (_stopReplicasReqsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view limited to the live entries and backed by the internal list, so leftover
        // entries past the count stay hidden.
        return stopReplicasReqs.subList(0, _stopReplicasReqsCount);
    }

    public PbStopReplicaReqForBucket addStopReplicasReq() {
        // Creates a fresh entry on each call; parseFrom fills the returned entry in place.
        return addStopReplicasReq(new PbStopReplicaReqForBucket());
    }

    /**
     * The list may hold more objects than the logical count after a clear. This stores the given
     * object at the old count, replacing a kept object if one is there, and returns it.
     */
    private PbStopReplicaReqForBucket addStopReplicasReq(
            PbStopReplicaReqForBucket stopReplicasReq) {
        if (stopReplicasReqs == null) {
            stopReplicasReqs = new ArrayList<>();
        }
        if (_stopReplicasReqsCount < stopReplicasReqs.size()) {
            stopReplicasReqs.set(_stopReplicasReqsCount, stopReplicasReq);
        } else {
            stopReplicasReqs.add(stopReplicasReq);
        }
        _cachedSize = -1;
        // The post-increment returns the entry just stored at the old count and then grows the
        // count by one.
        return stopReplicasReqs.get(_stopReplicasReqsCount++);
    }

    public StopReplicaRequest addAllStopReplicasReqs(
            Collection<PbStopReplicaReqForBucket> stopReplicasReqs) {
        if (this.stopReplicasReqs == null) {
            // When nothing has been added yet, an ArrayList argument is adopted as the backing
            // list without copying, so later changes through either reference are seen by both.
            if (stopReplicasReqs instanceof ArrayList) {
                this.stopReplicasReqs = (ArrayList<PbStopReplicaReqForBucket>) stopReplicasReqs;
                _stopReplicasReqsCount = stopReplicasReqs.size();
                _cachedSize = -1;
                return this;
            }
            // Other collection types, or a list that already exists, go through the add path one
            // element at a time, appending after the current count.
            this.stopReplicasReqs = new ArrayList<>(stopReplicasReqs.size());
        }
        for (PbStopReplicaReqForBucket _o : stopReplicasReqs) {
            addStopReplicasReq(_o);
        }
        return this;
    }

    public StopReplicaRequest clearStopReplicasReq() {
        for (int i = 0; i < _stopReplicasReqsCount; i++) {
            // Each live entry is cleared and kept, so later adds can reuse its slot.
            stopReplicasReqs.get(i).clear();
        }
        this._stopReplicasReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    // ==================== Serialization Methods ====================
    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 1;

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
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        // Each entry is written as tag 18, then its byte length as a varint, then its own bytes,
        // so a reader can bound its parse.
        for (int i = 0; i < _stopReplicasReqsCount; i++) {
            PbStopReplicaReqForBucket _item = stopReplicasReqs.get(i);
            _w.writeVarInt(_STOP_REPLICAS_REQ_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached value is only valid while nothing has changed, because every setter and add
        // resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        // Example: epoch 5 takes 1 tag byte plus 1 value byte; two entries of 12 bytes each add 1
        // + 1 + 12 = 14 apiece, for a total of 30.
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);

        for (int i = 0; i < _stopReplicasReqsCount; i++) {
            PbStopReplicaReqForBucket _item = stopReplicasReqs.get(i);
            _size += _STOP_REPLICAS_REQ_TAG_SIZE;
            int MsgsizestopReplicasReq = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizestopReplicasReq);
            _size += MsgsizestopReplicasReq;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Sums the nested entries' own zero-copy sizes, since the epoch adds nothing here.
        for (int i = 0; i < _stopReplicasReqsCount; i++) {
            PbStopReplicaReqForBucket _item = stopReplicasReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resetting first means fields left over from a previous parse or set do not survive into
        // the new content.
        clear();
        // Parsing stops at the reader index plus the given size, so bytes following this message
        // in the buffer are left unread.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COORDINATOR_EPOCH_TAG:
                    {
                        this._bitField0 |= _COORDINATOR_EPOCH_MASK;
                        // If the tag appears more than once, the last value read wins.
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        continue;
                    }
                case _STOP_REPLICAS_REQ_TAG:
                    {
                        int _stopReplicasReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        addStopReplicasReq().parseFrom(_buffer, _stopReplicasReqSize);
                        continue;
                    }
                default:
                    {
                        // Tags this class does not know are passed over instead of failing the
                        // parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // Throws if no epoch tag was seen in the input.
        checkRequiredFields();
        // Keeps a reference to the source buffer until the next clear.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((this._bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public StopReplicaRequest clear() {
        for (int i = 0; i < _stopReplicasReqsCount; i++) {
            stopReplicasReqs.get(i).clear();
        }
        this._stopReplicasReqsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        // Dropping every bit makes the epoch absent again.
        this._bitField0 = 0;
        return this;
    }

    public StopReplicaRequest copyFrom(StopReplicaRequest _other) {
        // Existing entries are not cleared, so copying into a non-empty message appends the other
        // message's entries after the current ones.
        _cachedSize = -1;
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        for (int i = 0; i < _other.getStopReplicasReqsCount(); i++) {
            addStopReplicasReq().copyFrom(_other.getStopReplicasReqAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Wrapping sets the writer index to the array length, so it is reset to 0 so that writeTo
        // fills the array, sized exactly by totalSize, from the start.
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
