/*
 * Holds the per-table results of a lake table snapshot commit as a repeated list of
 * PbCommitLakeTableSnapshotRespForTable entries, encoded in protobuf wire format. Entries are
 * appended through addTableResp or addAllTableResps. Only the first _tableRespsCount list slots
 * are live, so clearing keeps the list and resets the count. Serialization writes each entry as a
 * length-delimited field 1, using the entry's own totalSize as the length prefix. Parsing clears
 * the message and rebuilds the list by appending one entry for each field-1 record found.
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

/** Commit lake table snapshot response. */
public final class CommitLakeTableSnapshotResponse implements ApiMessage {
    // Repeated field.
    private List<PbCommitLakeTableSnapshotRespForTable> tableResps = null;
    /**
     * Number of live entries; tableResps may hold more slots left over from before a clear, and
     * every read and write stops at this count rather than at the list size.
     */
    private int _tableRespsCount = 0;
    private static final int _TABLE_RESP_FIELD_NUMBER = 1;
    // Field 1, length-delimited wire type.
    private static final int _TABLE_RESP_TAG = 10;
    /**
     * The tag 10 is (1 << 3) | 2; being below 128 it encodes as a single varint byte, so this size
     * is 1.
     */
    private static final int _TABLE_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_RESP_TAG);
    private int _bitField0;
    /**
     * No field here is required, so the mask is zero and _bitField0 is only ever reset, never
     * tested.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public int getTableRespsCount() {
        return _tableRespsCount;
    }

    public PbCommitLakeTableSnapshotRespForTable getTableRespAt(int idx) {
        if (idx >= 0 && idx < _tableRespsCount) {
            return tableResps.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _tableRespsCount
                        + ") for field 'table_resp'");
    }

    /**
     * The returned subList is a view over the backing list, so it reflects later adds or clears;
     * with no entries it returns an immutable empty list without touching a possibly null backing
     * list.
     */
    public List<PbCommitLakeTableSnapshotRespForTable> getTableRespsList() {
        if (_tableRespsCount == 0) {
            return Collections.emptyList();
        }
        return tableResps.subList(0, _tableRespsCount);
    }

    /**
     * Each call allocates a fresh entry, appends it and returns it so the caller can fill it in
     * place.
     */
    public PbCommitLakeTableSnapshotRespForTable addTableResp() {
        return addTableResp(new PbCommitLakeTableSnapshotRespForTable());
    }

    /**
     * After a clear the count is below the list size, so the new entry overwrites the stale slot
     * at the count instead of growing the list; either way the size cache is invalidated.
     */
    private PbCommitLakeTableSnapshotRespForTable addTableResp(
            PbCommitLakeTableSnapshotRespForTable tableResp) {
        if (tableResps == null) {
            tableResps = new ArrayList<>();
        }
        if (_tableRespsCount < tableResps.size()) {
            tableResps.set(_tableRespsCount, tableResp);
        } else {
            tableResps.add(tableResp);
        }
        _cachedSize = -1;
        return tableResps.get(_tableRespsCount++);
    }

    /**
     * When nothing has been added yet and the argument is an ArrayList, that list itself becomes
     * the backing list with no copy, so the caller's later changes to it show through; otherwise
     * each element is appended one by one.
     */
    public CommitLakeTableSnapshotResponse addAllTableResps(
            Collection<PbCommitLakeTableSnapshotRespForTable> tableResps) {
        if (this.tableResps == null) {
            if (tableResps instanceof ArrayList) {
                this.tableResps = (ArrayList<PbCommitLakeTableSnapshotRespForTable>) tableResps;
                _tableRespsCount = tableResps.size();
                _cachedSize = -1;
                return this;
            }
            this.tableResps = new ArrayList<>(tableResps.size());
        }
        for (PbCommitLakeTableSnapshotRespForTable _o : tableResps) {
            addTableResp(_o);
        }
        return this;
    }

    /**
     * Each live entry is cleared before the count drops to zero, so the slots can be overwritten
     * by later adds.
     */
    public CommitLakeTableSnapshotResponse clearTableResp() {
        for (int i = 0; i < _tableRespsCount; i++) {
            tableResps.get(i).clear();
        }
        _tableRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The length prefix must equal the bytes the entry then writes, which is why it uses the
        // entry's totalSize.
        for (int i = 0; i < _tableRespsCount; i++) {
            PbCommitLakeTableSnapshotRespForTable _item = tableResps.get(i);
            _w.writeVarInt(_TABLE_RESP_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    /**
     * Memoized in _cachedSize until a mutator resets it to -1. For one entry whose totalSize is 5:
     * 1 tag byte + 1 length byte + 5 = 7.
     */
    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _tableRespsCount; i++) {
            PbCommitLakeTableSnapshotRespForTable _item = tableResps.get(i);

            _size += _TABLE_RESP_TAG_SIZE;
            int MsgsizeTableResp = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableResp) + MsgsizeTableResp;
        }

        _cachedSize = _size;
        return _size;
    }

    /**
     * Sums the entries' zero-copy sizes; this message adds none of its own.
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _tableRespsCount; i++) {
            PbCommitLakeTableSnapshotRespForTable _item = tableResps.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    /**
     * Reads records until the reader index reaches its start plus _size; unknown tags are skipped
     * so fields this class does not know do not stop the parse.
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_RESP_TAG:
                    {
                        int _tableRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        addTableResp().parseFrom(_buffer, _tableRespSize);
                        break;
                    }
                default:
                    {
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

    public CommitLakeTableSnapshotResponse clear() {
        for (int i = 0; i < _tableRespsCount; i++) {
            tableResps.get(i).clear();
        }
        _tableRespsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Appends copies of the other message's entries after any already present here; it does not
     * clear first.
     */
    public CommitLakeTableSnapshotResponse copyFrom(CommitLakeTableSnapshotResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getTableRespsCount(); i++) {
            addTableResp().copyFrom(_other.getTableRespAt(i));
        }
        return this;
    }

    /**
     * wrappedBuffer exposes the whole array as already written, so the writer index is reset to 0
     * to let writeTo fill the array from its start.
     */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
