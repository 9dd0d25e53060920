/*
 * Carries a coordinator epoch and a repeated list of per-bucket entries, and converts them to and
 * from the protobuf wire format. The list is paired with a separate count, and only the first
 * _notifyBucketsReqsCount items are live. Clearing clears each item and resets the count, but the
 * list keeps its slots. Each bucket entry is written as a length-delimited submessage whose length
 * comes from its own totalSize, and parsing reads that length and hands exactly those bytes to a
 * new entry. The epoch is the only required field, checked before writing, before sizing and after
 * parsing.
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

/** Generated protobuf message {@code NotifyLakeTableOffsetRequest} */
public final class NotifyLakeTableOffsetRequest implements ApiMessage {
    private int coordinatorEpoch;

    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 1;
    private static final int _COORDINATOR_EPOCH_TAG = 8;

    /** <p>required int32 coordinator_epoch = 1; */
    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /** <p>required int32 coordinator_epoch = 1; */
    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    /** <p>required int32 coordinator_epoch = 1; */
    public NotifyLakeTableOffsetRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** <p>required int32 coordinator_epoch = 1; */
    public NotifyLakeTableOffsetRequest clearCoordinatorEpoch() {
        _bitField0 = (_bitField0 & ~_COORDINATOR_EPOCH_MASK);
        return this;
    }

    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    private static final int _COORDINATOR_EPOCH_MASK = 1 << (0 % 32);
    /**
     * Created on the first add. After a clear it may hold more elements than the count, and those
     * extra slots are not part of the message.
     */
    private List<PbNotifyLakeTableOffsetReqForBucket> notifyBucketsReqs = null;
    /**
     * Number of live items; reads, writes and sizing look only at indexes below it.
     */
    private int _notifyBucketsReqsCount = 0;

    private static final int _NOTIFY_BUCKETS_REQ_FIELD_NUMBER = 2;
    /**
     * Tag 18 = 2 << 3 | 2, field 2 with the length-delimited wire type, so each item is preceded
     * by its byte length.
     */
    private static final int _NOTIFY_BUCKETS_REQ_TAG = 18;

    /**
     * repeated PbNotifyLakeTableOffsetReqForBucket notify_buckets_req = 2;
     *
     * @return the number of items in {@code notifyBucketsReqs}
     */
    public int getNotifyBucketsReqsCount() {
        return _notifyBucketsReqsCount;
    }

    /**
     * @param idx index of the item to return
     * @return the element at the specified position in {@code notifyBucketsReqs}
     */
    public PbNotifyLakeTableOffsetReqForBucket getNotifyBucketsReqAt(int idx) {
        // Bounds are checked against the live count rather than the list size, so a slot left over
        // from a clear cannot be reached.
        if (idx < 0 || idx >= _notifyBucketsReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _notifyBucketsReqsCount
                            + ") for field 'notify_buckets_req'");
        }
        return notifyBucketsReqs.get(idx);
    }

    /** @return the underlying list of {@code notifyBucketsReqs} */
    public List<PbNotifyLakeTableOffsetReqForBucket> getNotifyBucketsReqsList() {
        if (_notifyBucketsReqsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view of the live part of the list, not a copy. It is empty when the count is
        // 0, even if the list still holds old slots.
        return notifyBucketsReqs.subList(0, _notifyBucketsReqsCount);
    }

    /**
     * Each call creates a new entry, stores it and returns it for the caller to fill in.
     */
    public PbNotifyLakeTableOffsetReqForBucket addNotifyBucketsReq() {
        return addNotifyBucketsReq(new PbNotifyLakeTableOffsetReqForBucket());
    }

    private PbNotifyLakeTableOffsetReqForBucket addNotifyBucketsReq(
            PbNotifyLakeTableOffsetReqForBucket notifyBucketsReq) {
        if (notifyBucketsReqs == null) {
            notifyBucketsReqs = new ArrayList<PbNotifyLakeTableOffsetReqForBucket>();
        }
        // When the list holds exactly count elements, the entry is appended. Otherwise a slot
        // beyond the count exists and is overwritten.
        if (notifyBucketsReqs.size() == _notifyBucketsReqsCount) {
            notifyBucketsReqs.add(notifyBucketsReq);
        } else {
            notifyBucketsReqs.set(_notifyBucketsReqsCount, notifyBucketsReq);
        }
        _cachedSize = -1;
        // Counts the new item; a slot left over from a clear is replaced rather than appended
        // after.
        return notifyBucketsReqs.get(_notifyBucketsReqsCount++);
    }

    public NotifyLakeTableOffsetRequest addAllNotifyBucketsReqs(
            Collection<PbNotifyLakeTableOffsetReqForBucket> notifyBucketsReqs) {
        if (this.notifyBucketsReqs == null) {
            // With no list yet, a passed ArrayList is adopted as is. This message then shares that
            // list with the caller, and all its elements become live at once.
            if (notifyBucketsReqs instanceof ArrayList) {
                this.notifyBucketsReqs =
                        (ArrayList<PbNotifyLakeTableOffsetReqForBucket>) notifyBucketsReqs;
                _notifyBucketsReqsCount = notifyBucketsReqs.size();
                _cachedSize = -1;
                return this;
            }
            // Other collections are added element by element into a new list sized for them.
            this.notifyBucketsReqs =
                    new ArrayList<PbNotifyLakeTableOffsetReqForBucket>(notifyBucketsReqs.size());
        }
        for (PbNotifyLakeTableOffsetReqForBucket _o : notifyBucketsReqs) {
            // Each element goes through the single-item add, so slots left by a clear are
            // overwritten in order.
            addNotifyBucketsReq(_o);
        }
        return this;
    }

    public NotifyLakeTableOffsetRequest clearNotifyBucketsReq() {
        for (int i = 0; i < _notifyBucketsReqsCount; i++) {
            // Items are cleared and the count reset, but they stay in the list; the following add
            // replaces them slot by slot.
            notifyBucketsReqs.get(i).clear();
        }
        _notifyBucketsReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private static final int _NOTIFY_BUCKETS_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_NOTIFY_BUCKETS_REQ_TAG);
    private int _bitField0;
    /**
     * Only coordinator_epoch (bit 0) is required, so a message with an empty bucket list is valid.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1 << (0 % 32);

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
        // Only items below the count are written, each as tag, item length, then item bytes.
        for (int i = 0; i < _notifyBucketsReqsCount; i++) {
            PbNotifyLakeTableOffsetReqForBucket _item = notifyBucketsReqs.get(i);
            _w.writeVarInt(_NOTIFY_BUCKETS_REQ_TAG);
            // The length prefix must equal the number of bytes the item writes next; both come
            // from the same item state.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // As in other messages, the required check runs before the cache is consulted, so a
        // missing epoch always throws.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        for (int i = 0; i < _notifyBucketsReqsCount; i++) {
            PbNotifyLakeTableOffsetReqForBucket _item = notifyBucketsReqs.get(i);
            _size += _NOTIFY_BUCKETS_REQ_TAG_SIZE;
            int _itemSize = _item.totalSize();
            // Example: a 10-byte item adds 1 tag byte, 1 length byte and 10 body bytes, 12 in all.
            // A 200-byte item needs a 2-byte length.
            _size += ProtoCodecUtils.computeVarIntSize(_itemSize) + _itemSize;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Sums the live items' zero-copy sizes; the epoch contributes none.
        for (int i = 0; i < _notifyBucketsReqsCount; i++) {
            PbNotifyLakeTableOffsetReqForBucket _item = notifyBucketsReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _NOTIFY_BUCKETS_REQ_TAG:
                    {
                        // The length prefix bounds the nested parse, so the item reads exactly its
                        // own bytes before the loop continues.
                        int _notifyBucketsReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // After clear the count is 0, so parsed items fill the list from the start
                        // and overwrite old slots.
                        addNotifyBucketsReq().parseFrom(_buffer, _notifyBucketsReqSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws IllegalStateException when no epoch was read, even if bucket entries were parsed.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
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

    public NotifyLakeTableOffsetRequest clear() {
        // Clears each live item, then resets the count, so the list keeps its slots for later adds
        // to overwrite.
        for (int i = 0; i < _notifyBucketsReqsCount; i++) {
            notifyBucketsReqs.get(i).clear();
        }
        _notifyBucketsReqsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public NotifyLakeTableOffsetRequest copyFrom(NotifyLakeTableOffsetRequest _other) {
        // Bucket entries from _other are appended after any live ones here, each as a new entry
        // filled by its own copyFrom. The epoch is copied only if it is set in _other.
        _cachedSize = -1;
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        for (int i = 0; i < _other.getNotifyBucketsReqsCount(); i++) {
            addNotifyBucketsReq().copyFrom(_other.getNotifyBucketsReqAt(i));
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

    /**
     * -1 tells totalSize to recompute the size instead of reusing it.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
