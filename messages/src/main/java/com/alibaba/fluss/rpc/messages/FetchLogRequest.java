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

public final class FetchLogRequest implements ApiMessage {
    public FetchLogRequest clear() {
        // Entries are cleared and kept, and only the count drops to 0, so later addTablesReq calls
        // take the places of the retained objects.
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
     * Merges into this request: scalar fields are copied only when _other has them, and _other's
     * table entries are appended after any entries already here, each as a fresh object filled by
     * copyFrom.
     */
    public FetchLogRequest copyFrom(FetchLogRequest _other) {

        _cachedSize = -1;
        if (_other.hasFollowerServerId()) {
            setFollowerServerId(_other.followerServerId);
        }

        if (_other.hasMaxBytes()) {
            setMaxBytes(_other.maxBytes);
        }

        for (int i = 0; i < _other.getTablesReqsCount(); i++) {
            addTablesReq().copyFrom(_other.getTablesReqAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Wrapping the exact-size array and rewinding its writer index to 0 lets writeTo fill it
        // from the front.
        byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;

    public boolean hasFollowerServerId() {
        return (_bitField0 & _FOLLOWER_SERVER_ID_MASK) != 0;
    }

    public int getFollowerServerId() {
        if (!hasFollowerServerId()) {
            throw new IllegalStateException("Field 'follower_server_id' is not set");
        }
        return followerServerId;
    }

    public FetchLogRequest setFollowerServerId(int followerServerId) {
        this.followerServerId = followerServerId;
        _bitField0 |= _FOLLOWER_SERVER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public FetchLogRequest clearFollowerServerId() {
        _bitField0 &= ~_FOLLOWER_SERVER_ID_MASK;

        return this;
    }

    public boolean hasMaxBytes() {
        return (_bitField0 & _MAX_BYTES_MASK) != 0;
    }

    public int getMaxBytes() {
        if (!hasMaxBytes()) {
            throw new IllegalStateException("Field 'max_bytes' is not set");
        }
        return maxBytes;
    }

    public FetchLogRequest setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
        _bitField0 |= _MAX_BYTES_MASK;
        _cachedSize = -1;
        return this;
    }

    public FetchLogRequest clearMaxBytes() {
        _bitField0 &= ~_MAX_BYTES_MASK;

        return this;
    }

    public int getTablesReqsCount() {
        return _tablesReqsCount;
    }

    public PbFetchLogReqForTable getTablesReqAt(int idx) {
        if (idx < 0 || idx >= _tablesReqsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _tablesReqsCount
                            + ") for field 'tables_req'");
        }
        return tablesReqs.get(idx);
    }

    /**
     * Returns a live view of the first _tablesReqsCount entries, or an immutable empty list when
     * there are none.
     */
    public List<PbFetchLogReqForTable> getTablesReqsList() {
        if (_tablesReqsCount == 0) {
            return Collections.emptyList();
        }
        return tablesReqs.subList(0, _tablesReqsCount);
    }

    public PbFetchLogReqForTable addTablesReq() {
        return addTablesReq(new PbFetchLogReqForTable());
    }

    private PbFetchLogReqForTable addTablesReq(PbFetchLogReqForTable tablesReq) {
        if (tablesReqs == null) {
            tablesReqs = new ArrayList<>();
        }
        // A slot left over from an earlier clear() is overwritten with the new entry; otherwise
        // the list grows.
        if (_tablesReqsCount < tablesReqs.size()) {
            tablesReqs.set(_tablesReqsCount, tablesReq);
        } else {
            tablesReqs.add(tablesReq);
        }
        _cachedSize = -1;
        // Returns the element at the old count, which is the one just added.
        return tablesReqs.get(_tablesReqsCount++);
    }

    /**
     * When no list exists yet and the argument is an ArrayList, that list becomes the backing list
     * itself, not a copy, so both sides share it; any other collection, or a call after a list
     * exists, appends each element one by one.
     */
    public FetchLogRequest addAllTablesReqs(Collection<PbFetchLogReqForTable> tablesReqs) {
        if (this.tablesReqs == null) {
            if (tablesReqs instanceof ArrayList) {
                this.tablesReqs = (ArrayList<PbFetchLogReqForTable>) tablesReqs;
                this._tablesReqsCount = tablesReqs.size();
                _cachedSize = -1;
                return this;
            } else {
                this.tablesReqs = new ArrayList<>(tablesReqs.size());
            }
        }
        for (PbFetchLogReqForTable _o : tablesReqs) {
            addTablesReq(_o);
        }
        return this;
    }

    /**
     * Like setters, this resets _cachedSize.
     */
    public FetchLogRequest clearTablesReq() {
        for (int i = 0; i < _tablesReqsCount; i++) {
            tablesReqs.get(i).clear();
        }

        _tablesReqsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int followerServerId;

    private static final int _FOLLOWER_SERVER_ID_FIELD_NUMBER = 1;

    /**
     * Tags 8, 16 and 26 are field numbers 1, 2 and 3 shifted left by three bits, with wire type 0
     * (varint) for the two ints and 2 (length-delimited) for table entries.
     */
    private static final int _FOLLOWER_SERVER_ID_TAG = 8;

    private static final int _FOLLOWER_SERVER_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FOLLOWER_SERVER_ID_TAG);

    private static final int _FOLLOWER_SERVER_ID_MASK = 1;
    private int maxBytes;

    private static final int _MAX_BYTES_FIELD_NUMBER = 2;

    private static final int _MAX_BYTES_TAG = 16;

    private static final int _MAX_BYTES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MAX_BYTES_TAG);

    private static final int _MAX_BYTES_MASK = 2;
    /**
     * Only indexes below _tablesReqsCount are in use; later indexes may hold cleared entries kept
     * for reuse.
     */
    private List<PbFetchLogReqForTable> tablesReqs = null;
    private int _tablesReqsCount = 0;

    private static final int _TABLES_REQ_FIELD_NUMBER = 3;

    private static final int _TABLES_REQ_TAG = 26;

    private static final int _TABLES_REQ_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLES_REQ_TAG);
    private int _bitField0;

    /**
     * The repeated list is not in this mask, so a request with zero table entries is still valid.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _FOLLOWER_SERVER_ID_MASK
                    | _MAX_BYTES_MASK;

    @Override
    public int writeTo(ByteBuf buf) {
        final int _writeIdx = buf.writerIndex();
        final ByteBufWritableOutput output = new ByteBufWritableOutput(buf);
        writeTo(output);
        return buf.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput output) {
        checkRequiredFields();

        output.writeVarInt(_FOLLOWER_SERVER_ID_TAG);
        output.writeVarInt(followerServerId);

        output.writeVarInt(_MAX_BYTES_TAG);
        output.writeVarInt(maxBytes);

        // Each entry is written as tag 26, its byte length, then its body, in list order; with no
        // entries nothing follows the two scalars.
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbFetchLogReqForTable _item = tablesReqs.get(i);
            output.writeVarInt(_TABLES_REQ_TAG);
            output.writeVarInt(_item.totalSize());
            _item.writeTo(output);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;

        // For example, follower id 5 and maxBytes 1048576 with no entries give 1 + 1 + 1 + 3 = 6
        // bytes, since 2^20 needs 21 bits and so three 7-bit varint groups.
        _size += _FOLLOWER_SERVER_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(followerServerId);
        _size += _MAX_BYTES_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(maxBytes);
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbFetchLogReqForTable _item = tablesReqs.get(i);
            _size += _TABLES_REQ_TAG_SIZE;
            final int MsgsizeTablesReq = _item.totalSize();
            // Each entry adds its tag byte, the varint size of its length, and the length itself,
            // matching what writeTo emits.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablesReq) + MsgsizeTablesReq;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // Sums only the entries' own zero-copy sizes; the two int fields add nothing here.
        for (int i = 0; i < _tablesReqsCount; i++) {
            PbFetchLogReqForTable _item = tablesReqs.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _FOLLOWER_SERVER_ID_TAG:
                    _bitField0 |= _FOLLOWER_SERVER_ID_MASK;
                    // A repeated scalar tag overwrites the earlier value, so the last one in the
                    // input wins.
                    followerServerId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _MAX_BYTES_TAG:
                    _bitField0 |= _MAX_BYTES_MASK;
                    maxBytes = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _TABLES_REQ_TAG:
                    {
                        // message size
                        final int _tablesReqSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each occurrence of tag 26 appends one more entry, parsed from exactly
                        // the next _tablesReqSize bytes.
                        addTablesReq().parseFrom(_buffer, _tablesReqSize);
                        break;
                    }
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Checked only after the whole range is read, so the scalar fields may appear in any order
        // or after the entries.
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
}
