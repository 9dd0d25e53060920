/*
 * Holds a list of per-table result entries and converts it to and from protobuf wire bytes,
 * writing each entry as tag, byte length and nested body. No fields are required, so an empty
 * response is valid: totalSize is 0, writeTo emits nothing, and parsing an empty range yields zero
 * entries. addTablesResp and addAllTablesResps build the list, and totalSize caches the encoded
 * length until the next add or clear. parseFrom clears the message before reading tags up to the
 * given byte count.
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
 * api message for class <code>AdjustIsrResponse</code>.
 */
public final class AdjustIsrResponse implements ApiMessage {

    /**
     * repeated PbAdjustIsrRespForTable tables_resp = 1;
     */
    private List<PbAdjustIsrRespForTable> tablesResps = null;
    /**
     * Count of live entries; slots past it may remain in tablesResps after a clear and are ignored
     * by every reader of the list.
     */
    private int _tablesRespsCount = 0;

    private static final int _TABLES_RESP_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10: field 1 with wire type 2, a length-delimited nested message.
     */
    private static final int _TABLES_RESP_TAG =
            (_TABLES_RESP_FIELD_NUMBER << 3) | 2;
    private static final int _TABLES_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLES_RESP_TAG);

    public int getTablesRespsCount() {
        return _tablesRespsCount;
    }

    public PbAdjustIsrRespForTable getTablesRespAt(int idx) {
        if (idx < 0 || idx >= _tablesRespsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" +
                            _tablesRespsCount + ") for field 'tables_resp'");
        }
        return tablesResps.get(idx);
    }

    public List<PbAdjustIsrRespForTable> getTablesRespsList() {
        // return immutable empty list in case of no tables_resp
        if (_tablesRespsCount == 0) {
            return Collections.emptyList();
        }
        // View over only the live slots, backed by the internal list.
        return tablesResps.subList(0, _tablesRespsCount);
    }

    public PbAdjustIsrRespForTable addTablesResp() {
        return addTablesResp(new PbAdjustIsrRespForTable());
    }

    /**
     * Overwrites a slot left after a clear when one exists, otherwise appends, and in both cases
     * advances the count.
     */
    private PbAdjustIsrRespForTable addTablesResp( PbAdjustIsrRespForTable tablesResp) {
        if (tablesResps == null) {
            tablesResps = new ArrayList<>();
        }
        if (_tablesRespsCount < tablesResps.size()) {
            tablesResps.set(_tablesRespsCount, tablesResp);
        } else {
            tablesResps.add(tablesResp);
        }
        _cachedSize = -1;
        // Returns the newly added entry by index.
        return tablesResps.get(_tablesRespsCount++);
    }

    public AdjustIsrResponse addAllTablesResps(
            Collection<PbAdjustIsrRespForTable> tablesResps) {
        // An ArrayList passed while no list exists is taken over as the backing list without
        // copying, so later changes through either side are shared; any other case copies entries
        // in one at a time.
        if (this.tablesResps == null) {
            if (tablesResps instanceof ArrayList) {
                this.tablesResps = (ArrayList<PbAdjustIsrRespForTable>) tablesResps;
                _tablesRespsCount = tablesResps.size();
                _cachedSize = -1;
                return this;
            } else {
                this.tablesResps = new ArrayList<>(tablesResps.size());
            }
        }
        for (PbAdjustIsrRespForTable _o : tablesResps) {
            addTablesResp(_o);
        }
        return this;
    }

    /**
     * The count, the entries and _cachedSize are reset.
     */
    public AdjustIsrResponse clearTablesResp() {
        for (int i = 0; i < _tablesRespsCount; i++) {
            tablesResps.get(i).clear();
        }
        _tablesRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;

    /**
     * With no required fields there is no required-field check before writing, before sizing or
     * after parsing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _tablesRespsCount; i++) {
            PbAdjustIsrRespForTable _item = tablesResps.get(i);
            _w.writeVarInt(_TABLES_RESP_TAG);
            // The length prefix must equal the bytes the entry's writeTo produces, since a reader
            // uses it to bound the nested parse.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Returned as long as no add or clear has reset it to -1.
        if (_cachedSize > -1){
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _tablesRespsCount; i++) {
            PbAdjustIsrRespForTable _item = tablesResps.get(i);
            _size += _TABLES_RESP_TAG_SIZE;
            int MsgsizeTablesResp = _item.totalSize();
            // Worked case: two entries of 4 and 200 bytes cost 1+1+4 = 6 and 1+2+200 = 203 (200
            // needs a two-byte varint), 209 in all.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablesResp) + MsgsizeTablesResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _tablesRespsCount; i++) {
            PbAdjustIsrRespForTable _item = tablesResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom( ByteBuf _buffer, int _size) {
        // Starts from an empty list so reparsing a reused message does not append to old entries.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLES_RESP_TAG: {
                    int _tablesRespSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each tag occurrence adds one entry, which parses the declared length.
                    addTablesResp()
                            .parseFrom(_buffer, _tablesRespSize);
                    break;
                }
                default: {
                    // Unknown tags are skipped, so data with fields this class does not read still
                    // parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public AdjustIsrResponse clear() {

        for (int i = 0; i < _tablesRespsCount; i++) {
            tablesResps.get(i).clear();
        }
        _tablesRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends copies of the other message's entries after any existing ones.
     */
    public AdjustIsrResponse copyFrom( AdjustIsrResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getTablesRespsCount(); i++) {
            addTablesResp()
                    .copyFrom(_other.getTablesRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The writer index is reset so writing starts at the front of the wrapped array, whose
        // length totalSize fixed.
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
