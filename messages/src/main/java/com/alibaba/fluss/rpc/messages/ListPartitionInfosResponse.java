/*
 * Holds a repeated list of PbPartitionInfo messages and converts it to and from the protobuf wire
 * format as field 1. Only the first _partitionsInfosCount entries of the backing list are valid.
 * The adders, clear and parseFrom all change that count and reset _cachedSize so totalSize
 * recomputes. For each element, writeTo emits the tag, the element's totalSize as a varint, and
 * then the element's own bytes. parseFrom clears first, then appends one element per field-1 entry
 * until the given byte count is consumed.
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
 * Api message for the response {@link ListPartitionInfosRequest}.
 *
 * <p>Protobuf type {@code ListPartitionInfosResponse}
 */
public final class ListPartitionInfosResponse implements ApiMessage {
    //
    // Class fields
    //
    private List<PbPartitionInfo> partitionsInfos = null;
    /**
     * Number of valid entries. After a clear, the backing list can hold more slots than this, but
     * only indices below the count are read or written.
     */
    private int _partitionsInfosCount = 0;

    // Field descriptors
    private static final int _PARTITIONS_INFO_FIELD_NUMBER = 1;
    /**
     * Field number 1 shifted left by three, combined with wire type 2 (length-delimited): (1 << 3)
     * | 2 = 10, which fits in one varint byte.
     */
    private static final int _PARTITIONS_INFO_TAG = 10;
    private static final int _PARTITIONS_INFO_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITIONS_INFO_TAG);

    // Bitfields
    private int _bitField0;

    /**
     * Zero, because no field here is required, so no presence check is needed.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public ListPartitionInfosResponse() {}

    //
    // Getters and Setters for field: partitions_info
    //

    /** @return the number of <code>partitions_info</code> */
    public int getPartitionsInfosCount() {
        return _partitionsInfosCount;
    }

    /** @return the <code>partitions_info</code> at the given index */
    public PbPartitionInfo getPartitionsInfoAt(int idx) {
        // Bounds are checked against the valid count, not the backing list's size, so stale slots
        // left after a clear are unreachable.
        if (idx >= 0 && idx < _partitionsInfosCount) {
            return partitionsInfos.get(idx);
        } else {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _partitionsInfosCount
                            + ") for field 'partitions_info'");
        }
    }

    /** @return all partitionsInfos. */
    public List<PbPartitionInfo> getPartitionsInfosList() {
        if (_partitionsInfosCount == 0) {
            return Collections.emptyList();
        } else {
            // Returns a view over the valid prefix of the backing list rather than a copy, so
            // changes made through it reach this message.
            return partitionsInfos.subList(0, _partitionsInfosCount);
        }
    }

    /** @return a new zero-initialized {@link PbPartitionInfo} instance to be filled and added. */
    public PbPartitionInfo addPartitionsInfo() {
        return addPartitionsInfo(new PbPartitionInfo());
    }

    private PbPartitionInfo addPartitionsInfo(PbPartitionInfo partitionsInfo) {
        if (partitionsInfos == null) {
            partitionsInfos = new ArrayList<>();
        }

        // A clear keeps the old slots, so the next add overwrites the slot at the count instead of
        // appending; with 3 slots and count 0, the add replaces index 0.
        if (_partitionsInfosCount < partitionsInfos.size()) {
            partitionsInfos.set(_partitionsInfosCount, partitionsInfo);
        } else {
            partitionsInfos.add(partitionsInfo);
        }
        // Any change to the element list makes the cached encoded size stale.
        _cachedSize = -1;
        // Returns the element just stored, which sits at the old count, and then bumps the
        // count.
        return partitionsInfos.get(_partitionsInfosCount++);
    }

    /** Adds all elements from {@code partitionsInfos}. */
    public ListPartitionInfosResponse addAllPartitionsInfos(
            Collection<PbPartitionInfo> partitionsInfos) {
        if (this.partitionsInfos == null) {
            // When nothing is stored yet and an ArrayList is passed, that list itself becomes the
            // backing store and its size becomes the count, with no copying, so later changes by
            // the caller show up here.
            if (partitionsInfos instanceof ArrayList) {
                this.partitionsInfos = (ArrayList<PbPartitionInfo>) partitionsInfos;
                _partitionsInfosCount = partitionsInfos.size();
                _cachedSize = -1;
                return this;
            }

            // Otherwise elements are appended one by one through addPartitionsInfo, which also
            // handles slots left over after a clear.
            this.partitionsInfos = new ArrayList<>(partitionsInfos.size());
        }
        for (PbPartitionInfo _o : partitionsInfos) {
            addPartitionsInfo(_o);
        }
        return this;
    }

    /** Clears all elements from {@code partitions_info}. */
    public ListPartitionInfosResponse clearPartitionsInfo() {
        // Elements are cleared in place and kept in the list, and the count drops to zero;
        // _cachedSize is reset here.
        for (int i = 0; i < _partitionsInfosCount; i++) {
            partitionsInfos.get(i).clear();
        }
        _partitionsInfosCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // The number of bytes written is the change in the buffer's writer index.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _partitionsInfosCount; i++) {
            com.alibaba.fluss.rpc.messages.PbPartitionInfo _item = partitionsInfos.get(i);
            _w.writeVarInt(_PARTITIONS_INFO_TAG); // write tag field 1, type TAG_LENGTH_DELIMITED
            // Each element is prefixed with its own totalSize, so that size must match the bytes
            // its writeTo produces, or the reader loses its place.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // A value of -1 marks the cache as stale; every mutator of this message sets it back to
        // -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _partitionsInfosCount; i++) {
            com.alibaba.fluss.rpc.messages.PbPartitionInfo _item = partitionsInfos.get(i);
            _size += _PARTITIONS_INFO_TAG_SIZE;
            int MsgsizePartitionsInfo = _item.totalSize();
            // For one element whose totalSize is 5, this adds 1 tag byte, 1 length byte and 5
            // payload bytes, 7 in all.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizePartitionsInfo) + MsgsizePartitionsInfo;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _partitionsInfosCount; i++) {
            PbPartitionInfo _item = partitionsInfos.get(i);
            // Only the elements' zero-copy sizes are summed; this message contributes none of its
            // own.
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first makes parsing replace existing content instead of appending to it.
        clear();
        // The message ends _size bytes past the current reader index; bytes beyond that are left
        // for the caller.
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITIONS_INFO_TAG:
                    {
                        int _partitionsInfoSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The new element is parsed from exactly the length-prefixed number of
                        // bytes, and each repeated tag adds another element.
                        addPartitionsInfo().parseFrom(_buffer, _partitionsInfoSize);
                        break;
                    }
                default:
                    {
                        // Any other tag is skipped rather than rejected.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public ListPartitionInfosResponse clear() {

        for (int i = 0; i < _partitionsInfosCount; i++) {
            partitionsInfos.get(i).clear();
        }
        _partitionsInfosCount = 0;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListPartitionInfosResponse copyFrom(ListPartitionInfosResponse _other) {
        // Appends copies of the other message's elements after any already held, since nothing is
        // cleared first.
        _cachedSize = -1;
        for (int i = 0; i < _other.getPartitionsInfosCount(); i++) {
            addPartitionsInfo().copyFrom(_other.getPartitionsInfoAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] a = new byte[totalSize()];
        // wrappedBuffer presents the whole array as already written, so the writer index goes back
        // to 0 and writeTo fills the array, sized by totalSize, from its start.
        ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    @Override
    public void parseFrom(byte[] a) {
        ByteBuf b = Unpooled.wrappedBuffer(a);
        parseFrom(b, b.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
