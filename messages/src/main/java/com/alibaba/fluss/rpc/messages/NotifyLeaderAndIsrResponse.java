/*
 * Encodes and decodes a message whose only field is a repeated list of nested per-bucket
 * responses. Each entry is written as a varint tag, a varint length and the nested message's own
 * bytes. Entries are created by the add methods and filled by the caller, or created and filled by
 * parseFrom. The live count is tracked separately from the backing list so cleared slots can be
 * overwritten. totalSize memoizes the encoded size in _cachedSize, which the add and clear methods
 * reset, and writeTo uses the same per-entry totalSize for the length prefixes. No field is
 * required, so an empty message encodes to zero bytes.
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

public final class NotifyLeaderAndIsrResponse implements ApiMessage {
    private List<PbNotifyLeaderAndIsrRespForBucket> notifyBucketsLeaderResps = null;
    private int _notifyBucketsLeaderRespsCount = 0;
    private static final int _NOTIFY_BUCKETS_LEADER_RESP_FIELD_NUMBER = 1;
    /**
     * Field 1 with the length-delimited wire type: (1 << 3) | 2 = 10.
     */
    private static final int _NOTIFY_BUCKETS_LEADER_RESP_TAG = 10;
    private static final int _NOTIFY_BUCKETS_LEADER_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_NOTIFY_BUCKETS_LEADER_RESP_TAG);

    /** The number of elements in the notify_buckets_leader_resp. */
    public int getNotifyBucketsLeaderRespsCount() {
        return _notifyBucketsLeaderRespsCount;
    }

    /**
     * Get the element at the index in the notify_buckets_leader_resp.
     *
     * @param idx the index of the element to return.
     * @return the element at the index.
     */
    public PbNotifyLeaderAndIsrRespForBucket getNotifyBucketsLeaderRespAt(int idx) {
        if (idx >= 0 && idx < _notifyBucketsLeaderRespsCount) {
            return notifyBucketsLeaderResps.get(idx);
        } else {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _notifyBucketsLeaderRespsCount
                            + ") for field 'notify_buckets_leader_resp'");
        }
    }

    /** get the notify_buckets_leader_resp. */
    public List<PbNotifyLeaderAndIsrRespForBucket> getNotifyBucketsLeaderRespsList() {
        if (_notifyBucketsLeaderRespsCount == 0) {
            return Collections.emptyList();
        }
        return notifyBucketsLeaderResps.subList(0, _notifyBucketsLeaderRespsCount);
    }

    /**
     * add an element to the notify_buckets_leader_resp and return it. The new element is a default
     * instance of {@link PbNotifyLeaderAndIsrRespForBucket}.
     */
    public PbNotifyLeaderAndIsrRespForBucket addNotifyBucketsLeaderResp() {
        return addNotifyBucketsLeaderResp(new PbNotifyLeaderAndIsrRespForBucket());
    }

    /**
     * Adds the element to the notify_buckets_leader_resp.
     *
     * @param notifyBucketsLeaderResp the element to add to the list
     */
    private PbNotifyLeaderAndIsrRespForBucket addNotifyBucketsLeaderResp(
            PbNotifyLeaderAndIsrRespForBucket notifyBucketsLeaderResp) {
        if (notifyBucketsLeaderResps == null) {
            notifyBucketsLeaderResps = new ArrayList<>();
        }
        // Reuses a slot left by an earlier clear when one exists, otherwise appends. The returned
        // entry is the one at the old count.
        if (_notifyBucketsLeaderRespsCount < notifyBucketsLeaderResps.size()) {
            notifyBucketsLeaderResps.set(_notifyBucketsLeaderRespsCount, notifyBucketsLeaderResp);
        } else {
            notifyBucketsLeaderResps.add(notifyBucketsLeaderResp);
        }
        _cachedSize = -1;
        return notifyBucketsLeaderResps.get(_notifyBucketsLeaderRespsCount++);
    }

    /** Add all the elements in the collection to the notify_buckets_leader_resp. */
    public NotifyLeaderAndIsrResponse addAllNotifyBucketsLeaderResps(
            Collection<PbNotifyLeaderAndIsrRespForBucket> notifyBucketsLeaderResps) {
        // If no list exists yet and the argument is an ArrayList, it is adopted as the backing
        // list itself rather than copied, with all its elements live.
        if (this.notifyBucketsLeaderResps == null
                && notifyBucketsLeaderResps instanceof ArrayList<?>) {
            this.notifyBucketsLeaderResps = (ArrayList) notifyBucketsLeaderResps;
            this._notifyBucketsLeaderRespsCount = notifyBucketsLeaderResps.size();
            this._cachedSize = -1;
            return this;
        } else if (this.notifyBucketsLeaderResps == null) {
            this.notifyBucketsLeaderResps = new ArrayList<>(notifyBucketsLeaderResps.size());
        }
        for (PbNotifyLeaderAndIsrRespForBucket _o : notifyBucketsLeaderResps) {
            addNotifyBucketsLeaderResp(_o);
        }
        return this;
    }

    /** Clear the notify_buckets_leader_resp. */
    public NotifyLeaderAndIsrResponse clearNotifyBucketsLeaderResp() {
        // Clears each live entry in place and drops the count, keeping the objects in the list.
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            notifyBucketsLeaderResps.get(i).clear();
        }
        _notifyBucketsLeaderRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Zero mask: no field is required, so writeTo, totalSize and parseFrom make no required-field
     * check.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // write the field notify_buckets_leader_resp if needed
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            // The length prefix comes from each entry's totalSize, so it matches the bytes the
            // entry then writes.
            PbNotifyLeaderAndIsrRespForBucket _item = notifyBucketsLeaderResps.get(i);
            _w.writeVarInt(_NOTIFY_BUCKETS_LEADER_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    private int _cachedSize = -1;

    @Override
    public int totalSize() {
        // For an empty response the loop adds nothing and the size is 0, which is still memoized
        // because it is greater than -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // compute the size of notify_buckets_leader_resp if needed
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            PbNotifyLeaderAndIsrRespForBucket _item = notifyBucketsLeaderResps.get(i);
            // Example: entries of 5 and 200 bytes cost 1+1+5 and 1+2+200, 210 in total, since 200
            // needs a two-byte varint.
            _size += _NOTIFY_BUCKETS_LEADER_RESP_TAG_SIZE;
            int MsgsizenotifyBucketsLeaderResp = _item.totalSize();
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizenotifyBucketsLeaderResp)
                            + MsgsizenotifyBucketsLeaderResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Adds up only the nested entries' zero-copy sizes; this message contributes none of its
        // own.
        int _size = 0;
        // compute zero copy size of notify_buckets_leader_resp if needed
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            PbNotifyLeaderAndIsrRespForBucket _item = notifyBucketsLeaderResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Empties the list first, so a reused message holds only what this buffer contains.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        // Stops at the start index plus _size, leaving any following bytes in the buffer for the
        // caller.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _NOTIFY_BUCKETS_LEADER_RESP_TAG:
                    {
                        // Each entry's length prefix bounds how many bytes its own parseFrom
                        // consumes.
                        int _notifyBucketsLeaderRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        addNotifyBucketsLeaderResp().parseFrom(_buffer, _notifyBucketsLeaderRespSize);
                        break;
                    }
                // Any other tag is passed to ProtoCodecUtils.skipUnknownField, so unknown fields
                // do not stop decoding.
                default:
                    // Unknown field or wired-type, skip it.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public NotifyLeaderAndIsrResponse clear() {
        // Resets live entries in place, zeroes the count, the cached size and the presence bits,
        // and drops the parsed buffer reference.
        for (int i = 0; i < _notifyBucketsLeaderRespsCount; i++) {
            notifyBucketsLeaderResps.get(i).clear();
        }
        _notifyBucketsLeaderRespsCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public NotifyLeaderAndIsrResponse copyFrom(NotifyLeaderAndIsrResponse _other) {
        this._cachedSize = -1;
        // Appends a new entry for each source entry and copies into it, after any entries already
        // present.
        for (int i = 0; i < _other.getNotifyBucketsLeaderRespsCount(); i++) {
            addNotifyBucketsLeaderResp().copyFrom(_other.getNotifyBucketsLeaderRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The buffer wraps an array of exactly totalSize bytes. writerIndex(0) is needed because a
        // wrapped array starts out fully written.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed, with its length taken from the wrapped buffer's readable
        // bytes.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    private ByteBuf _parsedBuffer;
}
