/*
 * Encodes and decodes a protobuf-style message with one required int epoch and a repeated list of
 * nested per-bucket messages. Callers build it with the setter and the add methods. totalSize then
 * sizes it, and writeTo emits each field as a varint tag followed by its value, with nested
 * entries length-prefixed. parseFrom reverses this, and each nested entry parses its own bytes.
 * Presence is tracked in _bitField0 and the encoded size is memoized in _cachedSize, which the
 * setter, the add methods and the list-clearing methods reset to -1. Encoding and sizing both call
 * checkRequiredFields first, so the epoch must be set before either.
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

public final class NotifyLeaderAndIsrRequest implements ApiMessage {
    private int coordinatorEpoch;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 1;
    /**
     * Wire tag for field 1 with the varint wire type: (1 << 3) | 0 = 8, which fits in one varint
     * byte.
     */
    private static final int _COORDINATOR_EPOCH_TAG = 8;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    /**
     * Bit for the epoch in _bitField0. It is also the only bit in _REQUIRED_FIELDS_MASK0, so the
     * epoch is the one required field.
     */
    private static final int _COORDINATOR_EPOCH_MASK = 0x1 << 0;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /**
     * Throws rather than returning the default 0 when the epoch was never set or was cleared, so
     * callers must check hasCoordinatorEpoch first if the field may be absent.
     */
    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public NotifyLeaderAndIsrRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only drops the presence bit. The stored value stays but can no longer be read, and a later
     * writeTo or totalSize will fail the required-field check.
     */
    public NotifyLeaderAndIsrRequest clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    /**
     * After a clear the backing list may hold more objects than _notifyBucketsLeaderReqsCount.
     * Only the first count entries are live, and every accessor bounds itself by the count rather
     * than by the list size.
     */
    private List<PbNotifyLeaderAndIsrReqForBucket> notifyBucketsLeaderReqs = null;
    private int _notifyBucketsLeaderReqsCount = 0;
    private static final int _NOTIFY_BUCKETS_LEADER_REQ_FIELD_NUMBER = 2;
    /**
     * Field 2 with the length-delimited wire type: (2 << 3) | 2 = 18.
     */
    private static final int _NOTIFY_BUCKETS_LEADER_REQ_TAG = 18;
    private static final int _NOTIFY_BUCKETS_LEADER_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_NOTIFY_BUCKETS_LEADER_REQ_TAG);

    /** The number of elements in the notify_buckets_leader_req. */
    public int getNotifyBucketsLeaderReqsCount() {
        return _notifyBucketsLeaderReqsCount;
    }

    /**
     * Get the element at the index in the notify_buckets_leader_req.
     *
     * @param idx the index of the element to return.
     * @return the element at the index.
     */
    public PbNotifyLeaderAndIsrReqForBucket getNotifyBucketsLeaderReqAt(int idx) {
        // Checks against the live count, not the list size, so stale slots left by a clear cannot
        // be reached.
        if (idx >= 0 && idx < _notifyBucketsLeaderReqsCount) {
            return notifyBucketsLeaderReqs.get(idx);
        } else {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _notifyBucketsLeaderReqsCount
                            + ") for field 'notify_buckets_leader_req'");
        }
    }

    /** get the notify_buckets_leader_req. */
    public List<PbNotifyLeaderAndIsrReqForBucket> getNotifyBucketsLeaderReqsList() {
        if (_notifyBucketsLeaderReqsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view over the live prefix, backed by the internal list rather than copied.
        return notifyBucketsLeaderReqs.subList(0, _notifyBucketsLeaderReqsCount);
    }

    /**
     * add an element to the notify_buckets_leader_req and return it. The new element is a default
     * instance of {@link PbNotifyLeaderAndIsrReqForBucket}.
     */
    public PbNotifyLeaderAndIsrReqForBucket addNotifyBucketsLeaderReq() {
        return addNotifyBucketsLeaderReq(new PbNotifyLeaderAndIsrReqForBucket());
    }

    /**
     * Adds the element to the notify_buckets_leader_req.
     *
     * @param notifyBucketsLeaderReq the element to add to the list
     */
    private PbNotifyLeaderAndIsrReqForBucket addNotifyBucketsLeaderReq(
            PbNotifyLeaderAndIsrReqForBucket notifyBucketsLeaderReq) {
        if (notifyBucketsLeaderReqs == null) {
            notifyBucketsLeaderReqs = new ArrayList<>();
        }
        // After a clear the list still has old slots, so the next add overwrites slot count
        // instead of growing the list. For example, count 0 with size 3 sets index 0.
        if (notifyBucketsLeaderReqs.size() > _notifyBucketsLeaderReqsCount) {
            notifyBucketsLeaderReqs.set(_notifyBucketsLeaderReqsCount, notifyBucketsLeaderReq);
        } else {
            notifyBucketsLeaderReqs.add(notifyBucketsLeaderReq);
        }
        _cachedSize = -1;
        // The post-increment returns the entry just stored at the old count, then advances the
        // count.
        return notifyBucketsLeaderReqs.get(_notifyBucketsLeaderReqsCount++);
    }

    /** Add all the elements in the collection to the notify_buckets_leader_req. */
    public NotifyLeaderAndIsrRequest addAllNotifyBucketsLeaderReqs(
            Collection<PbNotifyLeaderAndIsrReqForBucket> notifyBucketsLeaderReqs) {
        // When nothing has been added yet and the argument is an ArrayList, that list itself
        // becomes the backing store without copying, and all of its elements count as live.
        if (this.notifyBucketsLeaderReqs == null
                && notifyBucketsLeaderReqs instanceof ArrayList<?>) {
            this.notifyBucketsLeaderReqs = (ArrayList) notifyBucketsLeaderReqs;
            this._notifyBucketsLeaderReqsCount = notifyBucketsLeaderReqs.size();
            this._cachedSize = -1;
            return this;
        } else if (this.notifyBucketsLeaderReqs == null) {
            // Presizes the new list to the incoming size before the elements are appended one by
            // one.
            this.notifyBucketsLeaderReqs = new ArrayList<>(notifyBucketsLeaderReqs.size());
        }
        for (PbNotifyLeaderAndIsrReqForBucket _o : notifyBucketsLeaderReqs) {
            addNotifyBucketsLeaderReq(_o);
        }
        return this;
    }

    /** Clear the notify_buckets_leader_req. */
    public NotifyLeaderAndIsrRequest clearNotifyBucketsLeaderReq() {
        // Resets each live entry but keeps the objects in the list. Dropping the count makes them
        // invisible.
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            notifyBucketsLeaderReqs.get(i).clear();
        }
        _notifyBucketsLeaderReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes this call wrote, measured as how far the writer index
        // advanced.
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException before any byte is written if the epoch is unset, so a
        // partial encoding is never emitted.
        checkRequiredFields();
        // write the field coordinator_epoch if needed
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        // write the field notify_buckets_leader_req if needed
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            PbNotifyLeaderAndIsrReqForBucket _item = notifyBucketsLeaderReqs.get(i);
            // Each entry is written as tag 18, then its byte length from totalSize, then its own
            // fields, matching the size computed in totalSize.
            _w.writeVarInt(_NOTIFY_BUCKETS_LEADER_REQ_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        checkRequiredFields();
        // Returns the memo from an earlier call unless a mutator of this message has reset it to
        // -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // compute the size of coordinator_epoch if needed
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        // Example: epoch 5 with one 12-byte entry costs 1 tag byte + 1 value byte for the epoch.
        // The entry adds 1 tag byte, 1 length byte and 12 body bytes, for 16 in total.
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        // compute the size of notify_buckets_leader_req if needed
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            PbNotifyLeaderAndIsrReqForBucket _item = notifyBucketsLeaderReqs.get(i);
            _size += _NOTIFY_BUCKETS_LEADER_REQ_TAG_SIZE;
            int MsgsizenotifyBucketsLeaderReq = _item.totalSize();
            // Each entry costs its tag, the varint size of its length prefix, and the body itself.
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizenotifyBucketsLeaderReq)
                            + MsgsizenotifyBucketsLeaderReq;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Sums only the entries' zero-copy sizes; the epoch field adds nothing here.
        int _size = 0;
        // compute zero copy size of notify_buckets_leader_req if needed
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            PbNotifyLeaderAndIsrReqForBucket _item = notifyBucketsLeaderReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets prior state, so parsing into a reused message starts with an empty list and no
        // presence bits.
        clear();
        // Reads fields until the reader index reaches the start index plus _size, so this message
        // stops at its own boundary inside a larger buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COORDINATOR_EPOCH_TAG:
                    _bitField0 |= _COORDINATOR_EPOCH_MASK;
                    coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _NOTIFY_BUCKETS_LEADER_REQ_TAG:
                    {
                        int _notifyBucketsLeaderReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Reads the length prefix, then appends a fresh entry that consumes
                        // exactly that many bytes.
                        addNotifyBucketsLeaderReq().parseFrom(_buffer, _notifyBucketsLeaderReqSize);
                        break;
                    }
                // Tags other than the two known ones are skipped, so fields this class does not
                // handle do not stop parsing.
                default:
                    // Unknown field or wired-type, skip it.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Throws if no epoch tag appeared in the input, which happens after the list has already
        // been filled.
        checkRequiredFields();
        _parsedBuffer = _buffer;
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

    public NotifyLeaderAndIsrRequest clear() {
        for (int i = 0; i < _notifyBucketsLeaderReqsCount; i++) {
            notifyBucketsLeaderReqs.get(i).clear();
        }
        _notifyBucketsLeaderReqsCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public NotifyLeaderAndIsrRequest copyFrom(NotifyLeaderAndIsrRequest _other) {
        this._cachedSize = -1;
        // Copies the epoch only when the source has it set. Entries are appended after any already
        // present, since nothing is cleared first.
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        for (int i = 0; i < _other.getNotifyBucketsLeaderReqsCount(); i++) {
            addNotifyBucketsLeaderReq().copyFrom(_other.getNotifyBucketsLeaderReqAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly to totalSize, which also runs the required-field check.
        byte[] bytes = new byte[totalSize()];
        // Unpooled.wrappedBuffer marks the whole array as readable, so the writer index is moved
        // back to 0 to make writes start at the array's first byte.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The wrapped buffer's readable bytes equal the array length, so the whole array is parsed
        // as one message.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    private ByteBuf _parsedBuffer;
}
