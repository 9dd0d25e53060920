/*
 * Holds a lake tiering heartbeat as three repeated lists of PbHeartbeatReqForTable (tiering,
 * finished and failed tables) plus an optional boolean, and converts it to and from protobuf wire
 * format. Each list is a lazily created ArrayList with a separate live count, so clearing resets
 * the count and keeps the old element objects for later adds to overwrite. Presence of the boolean
 * is tracked by a bit in _bitField0. Each mutator sets _cachedSize to -1 so that totalSize
 * recomputes, and writeTo relies on totalSize of nested items to write their length prefixes.
 * parseFrom clears first and then refills the same structures field by field.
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

/** lake tiering heartbeat request. */
public final class LakeTieringHeartbeatRequest implements ApiMessage {
    /**
     * Stays null until the first add; slots at or beyond _tieringTablesCount may hold stale,
     * cleared elements left by an earlier clear.
     */
    private List<PbHeartbeatReqForTable> tieringTables = null;
    /**
     * Number of live elements, which can be smaller than tieringTables.size(); every reader and
     * writer iterates up to this count, not the list size.
     */
    private int _tieringTablesCount = 0;
    private static final int _TIERING_TABLES_FIELD_NUMBER = 1;
    /**
     * Protobuf tag (field number << 3) | wire type: 1 << 3 | 2 = 10, where wire type 2 marks a
     * length-delimited nested message.
     */
    private static final int _TIERING_TABLES_TAG = 10;
    /**
     * Tag values below 128 encode as a single varint byte, so this is 1 for each tag in this
     * class.
     */
    private static final int _TIERING_TABLES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TIERING_TABLES_TAG);

    public int getTieringTablesCount() {
        return _tieringTablesCount;
    }

    /**
     * Bounds are checked against the live count, so an index that falls on a stale slot past the
     * count throws instead of returning a cleared element.
     */
    public PbHeartbeatReqForTable getTieringTableAt(int idx) {
        if (idx >= 0 && idx < _tieringTablesCount) {
            return tieringTables.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _tieringTablesCount
                        + ") for field 'tiering_tables'");
    }

    /**
     * Returns an ArrayList subList view of the live prefix, so later changes to this message show
     * through it; with a count of zero a fresh empty list is returned, even when tieringTables is
     * still null.
     */
    public List<PbHeartbeatReqForTable> getTieringTablesList() {
        if (_tieringTablesCount == 0) {
            return Collections.emptyList();
        }
        return tieringTables.subList(0, _tieringTablesCount);
    }

    public PbHeartbeatReqForTable addTieringTable() {
        return addTieringTable(new PbHeartbeatReqForTable());
    }

    /**
     * Reuses the list position at the count when a stale slot exists, otherwise appends; for
     * example after clearing three items, the next add overwrites index 0 rather than growing the
     * list to four.
     */
    private PbHeartbeatReqForTable addTieringTable(PbHeartbeatReqForTable tieringTable) {
        if (tieringTables == null) {
            tieringTables = new ArrayList<>();
        }
        if (_tieringTablesCount < tieringTables.size()) {
            tieringTables.set(_tieringTablesCount, tieringTable);
        } else {
            tieringTables.add(tieringTable);
        }
        _cachedSize = -1;
        // Returns the element at the old count. If a clear left stale slots, the new element
        // takes the slot at the count, so this returns the object just added.
        return tieringTables.get(_tieringTablesCount++);
    }

    public LakeTieringHeartbeatRequest addAllTieringTables(
            Collection<PbHeartbeatReqForTable> tieringTables) {
        if (this.tieringTables == null) {
            // When nothing has been added yet and the argument is an ArrayList, it is stored
            // directly as the backing list, not copied, so the caller's list and this message
            // share the same elements afterwards.
            if (tieringTables instanceof ArrayList) {
                this.tieringTables = (ArrayList<PbHeartbeatReqForTable>) tieringTables;
                _tieringTablesCount = tieringTables.size();
                _cachedSize = -1;
                return this;
            } else {
                this.tieringTables = new ArrayList<>(tieringTables.size());
            }
        }
        // Any other case, including an already populated message, appends each element after the
        // current live ones through the single-item add.
        for (PbHeartbeatReqForTable _o : tieringTables) {
            addTieringTable(_o);
        }
        return this;
    }

    public LakeTieringHeartbeatRequest clearTieringTables() {
        // Elements are cleared in place and kept for reuse rather than dropped. The cached size is
        // reset here.
        for (int i = 0; i < _tieringTablesCount; i++) {
            tieringTables.get(i).clear();
        }
        _tieringTablesCount = 0;
        _cachedSize = -1;
        return this;
    }

    private List<PbHeartbeatReqForTable> finishedTables = null;
    private int _finishedTablesCount = 0;
    private static final int _FINISHED_TABLES_FIELD_NUMBER = 2;
    /**
     * Field number 2 with wire type 2: 2 << 3 | 2 = 18.
     */
    private static final int _FINISHED_TABLES_TAG = 18;
    private static final int _FINISHED_TABLES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FINISHED_TABLES_TAG);

    public int getFinishedTablesCount() {
        return _finishedTablesCount;
    }

    public PbHeartbeatReqForTable getFinishedTableAt(int idx) {
        if (idx >= 0 && idx < _finishedTablesCount) {
            return finishedTables.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _finishedTablesCount
                        + ") for field 'finished_tables'");
    }

    public List<PbHeartbeatReqForTable> getFinishedTablesList() {
        if (_finishedTablesCount == 0) {
            return Collections.emptyList();
        }
        return finishedTables.subList(0, _finishedTablesCount);
    }

    public PbHeartbeatReqForTable addFinishedTable() {
        return addFinishedTable(new PbHeartbeatReqForTable());
    }

    /**
     * Same slot-reuse scheme as the tiering-table add, applied to the finished list and its own
     * count.
     */
    private PbHeartbeatReqForTable addFinishedTable(PbHeartbeatReqForTable finishedTable) {
        if (finishedTables == null) {
            finishedTables = new ArrayList<>();
        }
        if (_finishedTablesCount < finishedTables.size()) {
            finishedTables.set(_finishedTablesCount, finishedTable);
        } else {
            finishedTables.add(finishedTable);
        }
        _cachedSize = -1;
        return finishedTables.get(_finishedTablesCount++);
    }

    public LakeTieringHeartbeatRequest addAllFinishedTables(
            Collection<PbHeartbeatReqForTable> finishedTables) {
        // Adopts a caller's ArrayList directly only while finishedTables is still null; otherwise
        // elements are appended one by one.
        if (this.finishedTables == null) {
            if (finishedTables instanceof ArrayList) {
                this.finishedTables = (ArrayList<PbHeartbeatReqForTable>) finishedTables;
                _finishedTablesCount = finishedTables.size();
                _cachedSize = -1;
                return this;
            } else {
                this.finishedTables = new ArrayList<>(finishedTables.size());
            }
        }
        for (PbHeartbeatReqForTable _o : finishedTables) {
            addFinishedTable(_o);
        }
        return this;
    }

    public LakeTieringHeartbeatRequest clearFinishedTables() {
        // Clears elements in place and keeps them for reuse.
        for (int i = 0; i < _finishedTablesCount; i++) {
            finishedTables.get(i).clear();
        }
        _finishedTablesCount = 0;
        _cachedSize = -1;
        return this;
    }

    private List<PbHeartbeatReqForTable> failedTables = null;
    private int _failedTablesCount = 0;
    private static final int _FAILED_TABLES_FIELD_NUMBER = 3;
    /**
     * Field number 3 with wire type 2: 3 << 3 | 2 = 26.
     */
    private static final int _FAILED_TABLES_TAG = 26;
    private static final int _FAILED_TABLES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FAILED_TABLES_TAG);

    public int getFailedTablesCount() {
        return _failedTablesCount;
    }

    public PbHeartbeatReqForTable getFailedTableAt(int idx) {
        if (idx >= 0 && idx < _failedTablesCount) {
            return failedTables.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _failedTablesCount
                        + ") for field 'failed_tables'");
    }

    public List<PbHeartbeatReqForTable> getFailedTablesList() {
        if (_failedTablesCount == 0) {
            return Collections.emptyList();
        }
        return failedTables.subList(0, _failedTablesCount);
    }

    public PbHeartbeatReqForTable addFailedTable() {
        return addFailedTable(new PbHeartbeatReqForTable());
    }

    private PbHeartbeatReqForTable addFailedTable(PbHeartbeatReqForTable failedTable) {
        if (failedTables == null) {
            failedTables = new ArrayList<>();
        }
        if (_failedTablesCount < failedTables.size()) {
            failedTables.set(_failedTablesCount, failedTable);
        } else {
            failedTables.add(failedTable);
        }
        _cachedSize = -1;
        return failedTables.get(_failedTablesCount++);
    }

    public LakeTieringHeartbeatRequest addAllFailedTables(
            Collection<PbHeartbeatReqForTable> failedTables) {
        // Adopts a caller's ArrayList directly only while failedTables is still null; otherwise
        // elements are appended one by one.
        if (this.failedTables == null) {
            if (failedTables instanceof ArrayList) {
                this.failedTables = (ArrayList<PbHeartbeatReqForTable>) failedTables;
                _failedTablesCount = failedTables.size();
                _cachedSize = -1;
                return this;
            } else {
                this.failedTables = new ArrayList<>(failedTables.size());
            }
        }
        for (PbHeartbeatReqForTable _o : failedTables) {
            addFailedTable(_o);
        }
        return this;
    }

    public LakeTieringHeartbeatRequest clearFailedTables() {
        // Clears elements in place and keeps them for reuse.
        for (int i = 0; i < _failedTablesCount; i++) {
            failedTables.get(i).clear();
        }
        _failedTablesCount = 0;
        _cachedSize = -1;
        return this;
    }

    private boolean requestTable;
    private static final int _REQUEST_TABLE_FIELD_NUMBER = 4;
    /**
     * Field number 4 with wire type 0 (varint): 4 << 3 | 0 = 32.
     */
    private static final int _REQUEST_TABLE_TAG = 32;
    private static final int _REQUEST_TABLE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REQUEST_TABLE_TAG);
    /**
     * Bit 3 of _bitField0 records whether requestTable was set; the stored boolean is only
     * meaningful while this bit is on.
     */
    private static final int _REQUEST_TABLE_MASK = 0x8;

    public boolean hasRequestTable() {
        return (_bitField0 & _REQUEST_TABLE_MASK) != 0;
    }

    /**
     * Reading an unset field throws rather than returning the default false, so callers should
     * check hasRequestTable first.
     */
    public boolean isRequestTable() {
        if (!hasRequestTable()) {
            throw new IllegalStateException("Field 'request_table' is not set");
        }
        return requestTable;
    }

    /**
     * Sets the presence bit along with the value, so even false is serialized once set.
     */
    public LakeTieringHeartbeatRequest setRequestTable(boolean requestTable) {
        this.requestTable = requestTable;
        _bitField0 |= _REQUEST_TABLE_MASK;
        _cachedSize = -1;
        return this;
    }

    public LakeTieringHeartbeatRequest clearRequestTable() {
        // Only the presence bit is dropped, and the stored value stays. _cachedSize is reset so
        // the size no longer counts this field.
        _bitField0 &= ~_REQUEST_TABLE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Presence bits for optional scalar fields; only the request_table bit is used, and clear
     * resets the whole word to zero.
     */
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    @Override
    public int writeTo(ByteBuf _b) {
        // Remembers the start position so the return value is the number of bytes this call
        // appended.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fields are emitted in field-number order: each nested item is written as tag, varint
        // length, then its own bytes.
        for (int i = 0; i < _tieringTablesCount; i++) {
            PbHeartbeatReqForTable _item = tieringTables.get(i);
            _w.writeVarInt(_TIERING_TABLES_TAG);
            // The length prefix comes from the item's totalSize, which must match what the item's
            // writeTo then emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _finishedTablesCount; i++) {
            PbHeartbeatReqForTable _item = finishedTables.get(i);
            _w.writeVarInt(_FINISHED_TABLES_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _failedTablesCount; i++) {
            PbHeartbeatReqForTable _item = failedTables.get(i);
            _w.writeVarInt(_FAILED_TABLES_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        // An unset boolean is omitted entirely; a set one is tag 32 followed by one byte.
        if (hasRequestTable()) {
            _w.writeVarInt(_REQUEST_TABLE_TAG);
            _w.writeBoolean(requestTable);
        }
    }

    @Override
    public int totalSize() {
        // Returns the cached value until a mutator resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _tieringTablesCount; i++) {
            PbHeartbeatReqForTable _item = tieringTables.get(i);
            _size += _TIERING_TABLES_TAG_SIZE;
            int MsgsizeTieringTables = _item.totalSize();
            // Each nested item costs tag byte + varint length size + payload; an item of 5 bytes
            // adds 1 + 1 + 5 = 7 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTieringTables) + MsgsizeTieringTables;
        }
        for (int i = 0; i < _finishedTablesCount; i++) {
            PbHeartbeatReqForTable _item = finishedTables.get(i);
            _size += _FINISHED_TABLES_TAG_SIZE;
            int MsgsizeFinishedTables = _item.totalSize();
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizeFinishedTables)
                            + MsgsizeFinishedTables;
        }
        for (int i = 0; i < _failedTablesCount; i++) {
            PbHeartbeatReqForTable _item = failedTables.get(i);
            _size += _FAILED_TABLES_TAG_SIZE;
            int MsgsizeFailedTables = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeFailedTables) + MsgsizeFailedTables;
        }
        if (hasRequestTable()) {
            _size += _REQUEST_TABLE_TAG_SIZE;
            // A protobuf boolean varint is always one byte, so tag plus value adds 2; one 5-byte
            // tiering table plus request_table set gives 7 + 2 = 9.
            _size += 1;
        }
        // Stores the result so repeated calls, for example from a parent computing its length
        // prefix, skip the loops.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only nested items contribute; the boolean field adds nothing to the zero-copy size.
        int _size = 0;
        for (int i = 0; i < _tieringTablesCount; i++) {
            PbHeartbeatReqForTable _item = tieringTables.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _finishedTablesCount; i++) {
            PbHeartbeatReqForTable _item = finishedTables.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _failedTablesCount; i++) {
            PbHeartbeatReqForTable _item = failedTables.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets counts and presence bits first, so parsing into a reused message replaces old
        // content while reusing cleared element objects.
        clear();
        // The field loop stops at this absolute reader index, so _size must cover exactly this
        // message's bytes in the buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TIERING_TABLES_TAG:
                    {
                        int _tieringTablesSize = ProtoCodecUtils.readVarInt(_buffer);
                        // A new or reused slot is taken and then parsed from the next
                        // _tieringTablesSize bytes, which advances the shared reader index.
                        addTieringTable().parseFrom(_buffer, _tieringTablesSize);
                        break;
                    }
                case _FINISHED_TABLES_TAG:
                    {
                        int _finishedTablesSize = ProtoCodecUtils.readVarInt(_buffer);
                        addFinishedTable().parseFrom(_buffer, _finishedTablesSize);
                        break;
                    }
                case _FAILED_TABLES_TAG:
                    {
                        int _failedTablesSize = ProtoCodecUtils.readVarInt(_buffer);
                        addFailedTable().parseFrom(_buffer, _failedTablesSize);
                        break;
                    }
                case _REQUEST_TABLE_TAG:
                    {
                        // Parsing a present boolean sets its bit, so hasRequestTable reports true
                        // after a round trip.
                        _bitField0 |= _REQUEST_TABLE_MASK;
                        // Reads the value as a varint and treats only exactly 1 as true; any other
                        // value becomes false.
                        requestTable = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        break;
                    }
                default:
                    {
                        // Unrecognized tags are skipped by their wire type, so messages carrying
                        // extra fields still parse.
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

    public LakeTieringHeartbeatRequest clear() {
        // Each live element is cleared in place before its count is zeroed, keeping the objects
        // for reuse by later adds or parses.
        for (int i = 0; i < _tieringTablesCount; i++) {
            tieringTables.get(i).clear();
        }
        _tieringTablesCount = 0;
        for (int i = 0; i < _finishedTablesCount; i++) {
            finishedTables.get(i).clear();
        }
        _finishedTablesCount = 0;
        for (int i = 0; i < _failedTablesCount; i++) {
            failedTables.get(i).clear();
        }
        _failedTablesCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Does not clear first: items from _other are appended after any current ones, each
     * deep-copied into a new or reused slot via its own copyFrom.
     */
    public LakeTieringHeartbeatRequest copyFrom(LakeTieringHeartbeatRequest _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getTieringTablesCount(); i++) {
            addTieringTable().copyFrom(_other.getTieringTableAt(i));
        }
        for (int i = 0; i < _other.getFinishedTablesCount(); i++) {
            addFinishedTable().copyFrom(_other.getFinishedTableAt(i));
        }
        for (int i = 0; i < _other.getFailedTablesCount(); i++) {
            addFailedTable().copyFrom(_other.getFailedTableAt(i));
        }
        if (_other.hasRequestTable()) {
            // The boolean and its presence bit are copied only when set in _other; an existing
            // value here is kept otherwise.
            setRequestTable(_other.requestTable);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly from totalSize, so the write must produce exactly that many
        // bytes.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer makes the whole array readable; resetting the writer index to 0 lets
        // writeTo fill it from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is treated as one message, so its readable length is the parse bound.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
