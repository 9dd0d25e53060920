/*
 * Encodes a repeated list of PbLakeTableSnapshotInfo entries in protobuf wire format, writing each
 * as tag 10 (field 1, length-delimited), then a varint length, then the entry's bytes. A backing
 * list is paired with _tablesReqsCount, and only the first count slots are live. clearTablesReq
 * and clear reset the count, so later adds overwrite old slots. Mutators set _cachedSize to -1 so
 * that totalSize recomputes it, and writeTo uses each entry's totalSize as its length prefix.
 * parseFrom clears first, then appends one entry per tag-10 field until it reaches the given
 * length.
 */
package com.alibaba.fluss.rpc.messages;

import java.util.Collection;
import java.util.List;

/** Api message for commit lake snapshot. */
public final class CommitLakeTableSnapshotRequest implements ApiMessage {

    /**
     * Created on the first add; it may be the very ArrayList passed to addAllTablesReqs.
     */
    private List<PbLakeTableSnapshotInfo> tablesReqs = null;
    /**
     * Live entry count; list slots at or past it are stale.
     */
    private int _tablesReqsCount = 0;
    private static final int _TABLES_REQ_FIELD_NUMBER = 1;
    private static final int _TABLES_REQ_TAG = 10;
    /**
     * One byte, since tag 10 fits in a single varint byte.
     */
    private static final int _TABLES_REQ_TAG_SIZE =
            com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(_TABLES_REQ_TAG);

    public CommitLakeTableSnapshotRequest() {}

    /** Gets the number of repeated property 'tables_req'. */
    public int getTablesReqsCount() {
        return _tablesReqsCount;
    }

    /** Gets the repeated component 'tables_req' at the given index. */
    public PbLakeTableSnapshotInfo getTablesReqAt(int idx) {
        // Checked against the live count, not the list size, so stale slots cannot be reached.
        if (idx >= 0 && idx < _tablesReqsCount) {
            return tablesReqs.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _tablesReqsCount
                        + ") for field 'tables_req'");
    }

    /**
     * Gets the list for repeated property 'tables_req'.
     *
     * <p>The returned list represents the current size of the list.
     */
    public java.util.List<PbLakeTableSnapshotInfo> getTablesReqsList() {
        if (_tablesReqsCount == 0) {
            return java.util.Collections.emptyList();
        }
        // A view of the live prefix; a zero count returns the shared empty list instead of
        // touching a backing list that may be null.
        return tablesReqs.subList(0, _tablesReqsCount);
    }

    /** Adds a new element to repeated field 'tables_req', and returns the added element. */
    public PbLakeTableSnapshotInfo addTablesReq() {
        return addTablesReq(new PbLakeTableSnapshotInfo());
    }

    /** Adds the given element to repeated field 'tables_req'. */
    private PbLakeTableSnapshotInfo addTablesReq(PbLakeTableSnapshotInfo tablesReq) {
        if (tablesReqs == null) {
            tablesReqs = new java.util.ArrayList<>();
        }
        // Appends when every slot is live, otherwise overwrites the stale slot at the count.
        // Example: after clearing 2 entries the size is 2 and the count 0, so the next add sets
        // slot 0 and the count becomes 1.
        if (tablesReqs.size() == _tablesReqsCount) {
            tablesReqs.add(tablesReq);
        } else {
            tablesReqs.set(_tablesReqsCount, tablesReq);
        }
        _cachedSize = -1;
        // Returns the entry just placed at the pre-increment count.
        return tablesReqs.get(_tablesReqsCount++);
    }

    /** Sets the data of repeated field 'tables_req' in bulk. */
    public CommitLakeTableSnapshotRequest addAllTablesReqs(
            Collection<PbLakeTableSnapshotInfo> tablesReqs) {
        if (this.tablesReqs == null) {
            // When nothing is stored yet, an ArrayList argument is taken as the backing list
            // without copying and the count becomes its size; any later add writes into that same
            // list.
            if (tablesReqs instanceof java.util.ArrayList) {
                this.tablesReqs = (java.util.ArrayList<PbLakeTableSnapshotInfo>) tablesReqs;
                this._tablesReqsCount = tablesReqs.size();
                _cachedSize = -1;
                return this;
            }
            // Other collections go into a list presized to their size and are added one by one.
            this.tablesReqs = new java.util.ArrayList<>(tablesReqs.size());
        }
        for (PbLakeTableSnapshotInfo _o : tablesReqs) {
            addTablesReq(_o);
        }
        return this;
    }

    /** Clears the existing data of the repeated field 'tables_req'. */
    public CommitLakeTableSnapshotRequest clearTablesReq() {
        for (int i = 0; i < _tablesReqsCount; i++) {
            // Entries are cleared in place and kept for reuse by later adds.
            tablesReqs.get(i).clear();
        }
        _tablesReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * No required fields, so nothing is checked before writing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    @Override
    public int writeTo(com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        com.alibaba.fluss.record.send.ByteBufWritableOutput _w =
                new com.alibaba.fluss.record.send.ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns how far the writer index advanced, which is the number of bytes this message
        // wrote.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(com.alibaba.fluss.record.send.WritableOutput _w) {
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbLakeTableSnapshotInfo _item = tablesReqs.get(i);
            _w.writeVarInt(_TABLES_REQ_TAG);
            // The length prefix is the entry's totalSize, which must match the bytes its writeTo
            // emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // A non-negative cache is trusted; only the mutators here reset it.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbLakeTableSnapshotInfo _item = tablesReqs.get(i);
            _size += _TABLES_REQ_TAG_SIZE;
            int MsgsizeTablesReq = _item.totalSize();
            // Per entry this adds a tag byte, the varint of its size, then its size. Two entries
            // of 200 and 3 bytes give (1+2+200)+(1+1+3) = 208.
            _size += com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(MsgsizeTablesReq)
                    + MsgsizeTablesReq;
        }
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbLakeTableSnapshotInfo _item = tablesReqs.get(i);
            // Sum of the entries' zero-copy sizes.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _buffer, int _size) {
        clear();
        // Stops at readerIndex + _size, so the buffer may hold further data after this message.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLES_REQ_TAG:
                    {
                        int _tablesReqSize =
                                com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                        // The new entry parses exactly the length read just before it.
                        addTablesReq().parseFrom(_buffer, _tablesReqSize);
                        break;
                    }
                default:
                    {
                        // Unknown fields are skipped so that parsing continues.
                        com.alibaba.fluss.utils.ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public CommitLakeTableSnapshotRequest clear() {
        for (int i = 0; i < _tablesReqsCount; i++) {
            // Live entries are cleared, and the count, buffer, cache and bits are reset so the
            // message is empty.
            tablesReqs.get(i).clear();
        }
        _tablesReqsCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copy from _other CommitLakeTableSnapshotRequest; make sure call target message clear() method
     * before copying if needed.
     */
    public CommitLakeTableSnapshotRequest copyFrom(CommitLakeTableSnapshotRequest _other) {
        _cachedSize = -1;

        for (int i = 0; i < _other.getTablesReqsCount(); i++) {
            // Each source entry is copied into a new element appended after the existing entries.
            addTablesReq().copyFrom(_other.getTablesReqAt(i));
        }
        return this;
    }

    /** Converts this api message to byte array. */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes)
                        .writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** Decode the given byte array to this api message. */
    @Override
    public void parseFrom(byte[] bytes) {
        com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes);
        // The whole array is treated as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means the size has not been computed yet.
     */
    private int _cachedSize = -1;
    private com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _parsedBuffer;
}
