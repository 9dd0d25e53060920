/*
 * Holds a server id and a list of per-table entries, and converts them to and from protobuf wire
 * bytes. Callers fill it through setServerId and addTablesReq or addAllTablesReqs. totalSize then
 * sizes the message, and writeTo emits the server id followed by each entry as tag, length and
 * nested body. parseFrom clears the message, reads tags until the given byte count is used up, and
 * rejects input without a server id. setServerId and the entry adders reset _cachedSize to -1 so
 * the next totalSize recomputes it, and writeTo and totalSize throw IllegalStateException while
 * the server id is unset.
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
 * api message for class <code>AdjustIsrRequest</code>.
 */
public final class AdjustIsrRequest implements ApiMessage {

    private int serverId;
    private static final int _SERVER_ID_FIELD_NUMBER = 1;
    /**
     * Protobuf key: the field number shifted left three bits, with wire type 0 (varint) in the low
     * bits, so (1 << 3) | 0 = 8, which fits in one varint byte.
     */
    private static final int _SERVER_ID_TAG =
            (_SERVER_ID_FIELD_NUMBER << 3) | 0;
    private static final int _SERVER_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SERVER_ID_TAG);
    /**
     * Bit 0 of _bitField0 records whether the server id is set; the getter, the required-field
     * check and the parser all test or set this bit.
     */
    private static final int _SERVER_ID_MASK = 0x1 << (0 % 32);
    public boolean hasServerId() {
        return (_bitField0 & _SERVER_ID_MASK) != 0;
    }

    public int getServerId() {
        if (!hasServerId()) {
            throw new IllegalStateException(
                    "Field 'serverId' is not set");
        }
        return serverId;
    }

    public AdjustIsrRequest setServerId( int serverId) {
        this.serverId = serverId;
        _bitField0 |= _SERVER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public AdjustIsrRequest clearServerId() {
        _bitField0 &= ~_SERVER_ID_MASK;
        return this;
    }
    /**
     * repeated PbAdjustIsrReqForTable tables_req = 2;
     */
    private List<PbAdjustIsrReqForTable> tablesReqs = null;
    /**
     * Number of live entries; tablesReqs may hold more objects than this after a clear, and only
     * indices below the count are read, written or sized.
     */
    private int _tablesReqsCount = 0;

    private static final int _TABLES_REQ_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18: field 2 with wire type 2, a length-delimited nested message.
     */
    private static final int _TABLES_REQ_TAG =
            (_TABLES_REQ_FIELD_NUMBER << 3) | 2;
    private static final int _TABLES_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLES_REQ_TAG);

    public int getTablesReqsCount() {
        return _tablesReqsCount;
    }

    public PbAdjustIsrReqForTable getTablesReqAt(int idx) {
        if (idx < 0 || idx >= _tablesReqsCount) {
            throw new IndexOutOfBoundsException(
                        "Index " + idx + " is out of the list size (" +
                        _tablesReqsCount + ") for field 'tables_req'");
        }
        return tablesReqs.get(idx);
    }

    public List<PbAdjustIsrReqForTable> getTablesReqsList() {
        // return immutable empty list in case of no tables_req
        if (_tablesReqsCount == 0) {
            return Collections.emptyList();
        }
        // A view over the first _tablesReqsCount slots of the backing list, so it reflects later
        // changes to those entries.
        return tablesReqs.subList(0, _tablesReqsCount);
    }

    public PbAdjustIsrReqForTable addTablesReq() {
        return addTablesReq(new PbAdjustIsrReqForTable());
    }

    /**
     * Stores the entry at the slot given by the count, overwriting a slot left over after a clear
     * instead of growing the list, then advances the count and returns the stored entry.
     */
    private PbAdjustIsrReqForTable addTablesReq( PbAdjustIsrReqForTable tablesReq) {
        if (tablesReqs == null) {
            tablesReqs = new ArrayList<>();
        }
        if (_tablesReqsCount < tablesReqs.size()) {
            tablesReqs.set(_tablesReqsCount, tablesReq);
        } else {
            tablesReqs.add(tablesReq);
        }
        _cachedSize = -1;
        return tablesReqs.get(_tablesReqsCount++);
    }

    public AdjustIsrRequest addAllTablesReqs(
            Collection<PbAdjustIsrReqForTable> tablesReqs) {
        // With no list yet, an ArrayList argument becomes the backing list itself rather than
        // being copied, so the caller and this message then share it; other collections, or a
        // message that already has entries, go through addTablesReq one by one.
        if (this.tablesReqs == null) {
            if (tablesReqs instanceof ArrayList) {
                this.tablesReqs = (ArrayList<PbAdjustIsrReqForTable>) tablesReqs;
                _tablesReqsCount = tablesReqs.size();
                _cachedSize = -1;
                return this;
            } else {
                this.tablesReqs = new ArrayList<>(tablesReqs.size());
            }
        }
        for (PbAdjustIsrReqForTable _o : tablesReqs) {
            addTablesReq(_o);
        }
        return this;
    }

    /**
     * Entries are cleared and the count reset, but the list keeps the objects; _cachedSize is reset
     * too.
     */
    public AdjustIsrRequest clearTablesReq() {
        for (int i = 0; i < _tablesReqsCount; i++) {
            tablesReqs.get(i).clear();
        }
        _tablesReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * Only the server id is required; checkRequiredFields compares the set bits against this mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _SERVER_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // Records the starting writer index so the return value is the number of bytes this
        // message appended.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        // Server id goes first, then every entry in list order; each entry is prefixed by its tag
        // and by its byte length from totalSize, which must match what its writeTo emits.
        _w.writeVarInt(_SERVER_ID_TAG);
        _w.writeVarInt(serverId);
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbAdjustIsrReqForTable _item = tablesReqs.get(i);
            _w.writeVarInt(_TABLES_REQ_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached value of -1 means stale; any non-negative cached size is returned without
        // walking the entries.
        if (_cachedSize > -1){
            return _cachedSize;
        }
        int _size = 0;
        _size += _SERVER_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(serverId);
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbAdjustIsrReqForTable _item = tablesReqs.get(i);
            _size += _TABLES_REQ_TAG_SIZE;
            int MsgsizeTablesReq = _item.totalSize();
            // Worked case: server id 5 takes 1 tag byte plus 1 value byte; one entry of 10 bytes
            // adds 1 tag byte, 1 length byte and 10, giving 14 in total.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablesReq) + MsgsizeTablesReq;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only the nested entries contribute; the server id adds nothing here.
        int _size = 0;
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbAdjustIsrReqForTable _item = tablesReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom( ByteBuf _buffer, int _size) {
        // Clearing first keeps a reused message from mixing old entries or a stale server id with
        // the parsed ones.
        clear();
        // Parsing continues while the reader index is below this absolute bound.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _SERVER_ID_TAG: {
                    _bitField0 |= _SERVER_ID_MASK;
                    // If the tag appears twice, the later value overwrites the earlier one.
                    serverId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _TABLES_REQ_TAG: {
                    int _tablesReqSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each occurrence appends a new entry and hands it the declared byte length to
                    // parse.
                    addTablesReq()
                            .parseFrom(_buffer, _tablesReqSize);
                    break;
                }
                default: {
                    // Tags of other fields are skipped, so data carrying extra fields still
                    // parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Throws if no server id tag was seen in the given range.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) !=
                _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }

    }

    public AdjustIsrRequest clear() {

        // Entries in use are cleared in place and the count drops to zero, while the presence bit,
        // buffer reference and size cache are reset as well.
        for (int i = 0; i < _tablesReqsCount; i++) {
            tablesReqs.get(i).clear();
        }
        _tablesReqsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Adds fresh copies of the other message's entries after any entries this message already
     * holds, and takes its server id only when that one is set.
     */
    public AdjustIsrRequest copyFrom( AdjustIsrRequest _other) {
        _cachedSize = -1;
        if (_other.hasServerId()) {
            setServerId(_other.serverId);
        }
        for (int i = 0; i < _other.getTablesReqsCount(); i++) {
            addTablesReq()
                    .copyFrom(_other.getTablesReqAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize gives the exact array length, and it throws before any allocation if the
        // server id is missing.
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with the writer index at the end of the array, so it is
        // moved back to 0 to let writeTo fill the array from the start.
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
