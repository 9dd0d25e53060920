/*
 * Holds a metadata update message and converts it to and from the protocol-buffer wire format. Its
 * fields are an optional coordinator server node, three repeated lists (server nodes, table
 * metadata and partition metadata) and an optional epoch number. Presence of the two optional
 * fields is kept as bits in one int. Each repeated list has its own live count, so clearing resets
 * the count without shrinking the list. Every mutator marks a cached byte size stale; totalSize
 * recomputes it on demand, and writeTo and toByteArray depend on it for length prefixes and array
 * sizing. parseFrom clears the message and then rebuilds it by dispatching on each tag it reads.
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

public final class UpdateMetadataRequest implements ApiMessage {
    // optional PbServerNode coordinator_server = 1;
    private PbServerNode coordinatorServer;
    private static final int _COORDINATOR_SERVER_FIELD_NUMBER = 1;
    // field number 1, length-delimited wire type
    private static final int _COORDINATOR_SERVER_TAG = 10;
    /**
     * The tag is below 128, so this varint size is one byte; it is computed once so totalSize does
     * not recompute it on every call.
     */
    private static final int _COORDINATOR_SERVER_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_SERVER_TAG);

    /**
     * Bit 0 of _bitField0 marks the coordinator server as present; the node object can stay
     * allocated after clearing, so presence is read from this bit rather than from a null check.
     */
    private static final int _COORDINATOR_SERVER_MASK = 1 << 0;

    public boolean hasCoordinatorServer() {
        return (_bitField0 & _COORDINATOR_SERVER_MASK) != 0;
    }

    /**
     * An unset field throws rather than returning null, so callers check hasCoordinatorServer
     * first.
     */
    public PbServerNode getCoordinatorServer() {
        if (!hasCoordinatorServer()) {
            throw new IllegalStateException("Field 'coordinator_server' is not set");
        }
        return coordinatorServer;
    }

    /**
     * Returns the existing nested node, or allocates one, and marks the field present so the
     * caller can fill it in place; parseFrom and copyFrom decode or copy straight into the child
     * this way.
     */
    public PbServerNode setCoordinatorServer() {
        if (coordinatorServer == null) {
            coordinatorServer = new PbServerNode();
        }
        _bitField0 |= _COORDINATOR_SERVER_MASK;
        _cachedSize = -1;
        return coordinatorServer;
    }

    /**
     * Stores the caller's node by reference, replacing any node allocated earlier, and marks it
     * present.
     */
    public UpdateMetadataRequest setCoordinatorServer(PbServerNode coordinatorServer) {
        this.coordinatorServer = coordinatorServer;
        _bitField0 |= _COORDINATOR_SERVER_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the node's contents before dropping the presence bit, so the same object can be
     * refilled by a later setCoordinatorServer().
     */
    public UpdateMetadataRequest clearCoordinatorServer() {
        if (hasCoordinatorServer()) {
            coordinatorServer.clear();
        }
        _bitField0 &= ~_COORDINATOR_SERVER_MASK;
        _cachedSize = -1;
        return this;
    }

    // repeated PbServerNode tablet_servers = 2;
    private List<PbServerNode> tabletServers = null;
    /**
     * Number of live entries in tabletServers; entries at or past this index remain from before a
     * clear and are never read, written or sized.
     */
    private int _tabletServersCount = 0;
    private static final int _TABLET_SERVERS_FIELD_NUMBER = 2;
    // field number 2, length-delimited wire type
    private static final int _TABLET_SERVERS_TAG = 18;
    private static final int _TABLET_SERVERS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLET_SERVERS_TAG);

    public int getTabletServersCount() {
        return _tabletServersCount;
    }

    /**
     * Bounds are checked against the live count, not the list size, so entries left over after a
     * clear stay unreachable.
     */
    public PbServerNode getTabletServerAt(int idx) {
        if (idx < 0 || idx >= _tabletServersCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _tabletServersCount
                            + ") for field 'tablet_servers'");
        }
        return tabletServers.get(idx);
    }

    /**
     * Returns a view of the live prefix backed by the internal list, not a copy; the empty case
     * returns a shared empty list because the backing list may still be null.
     */
    public List<PbServerNode> getTabletServersList() {
        if (_tabletServersCount == 0) {
            return Collections.emptyList();
        }
        return tabletServers.subList(0, _tabletServersCount);
    }

    /**
     * Appends a fresh empty node and returns it for the caller, or parseFrom, to fill.
     */
    public PbServerNode addTabletServer() {
        return addTabletServer(new PbServerNode());
    }

    /**
     * Every add goes through here, so the list and its count stay in step. The element at index
     * count is always the one just stored.
     */
    private PbServerNode addTabletServer(PbServerNode tabletServer) {
        if (tabletServers == null) {
            tabletServers = new ArrayList<>();
        }
        // A slot left by an earlier clear is overwritten instead of appending past it, so live
        // entries always sit at indices 0 to count-1. Example: after three adds and a clear the
        // list holds 3 elements with count 0; the next add sets index 0 and count becomes 1.
        if (_tabletServersCount < tabletServers.size()) {
            tabletServers.set(_tabletServersCount, tabletServer);
        } else {
            tabletServers.add(tabletServer);
        }
        _cachedSize = -1;
        return tabletServers.get(_tabletServersCount++);
    }

    /**
     * When nothing has been added yet and the argument is an ArrayList, that list itself becomes
     * the backing store and all its elements count as live, so later changes to the caller's list
     * show up in this message. Otherwise each element is appended in iteration order through
     * addTabletServer.
     */
    public UpdateMetadataRequest addAllTabletServers(Collection<PbServerNode> tabletServers) {
        if (this.tabletServers == null) {
            if (tabletServers instanceof ArrayList) {
                this.tabletServers = (ArrayList<PbServerNode>) (tabletServers);

                _tabletServersCount = tabletServers.size();
                _cachedSize = -1;
                return this;
            } else {
                // Presized to the incoming count so the list does not grow while elements are
                // appended.
                this.tabletServers = new ArrayList<>(tabletServers.size());
            }
        }

        // Elements are stored by reference, not copied.
        for (PbServerNode _o : tabletServers) {
            addTabletServer(_o);
        }
        return this;
    }

    /**
     * Clears each live entry and resets the count; the list keeps its elements, and no presence
     * bit is involved for repeated fields.
     */
    public UpdateMetadataRequest clearTabletServers() {
        for (int i = 0; i < _tabletServersCount; i++) {
            tabletServers.get(i).clear();
        }
        _tabletServersCount = 0;
        _cachedSize = -1;
        return this;
    }

    // repeated PbTableMetadata table_metadata = 3;
    private List<PbTableMetadata> tableMetadatas = null;
    private int _tableMetadatasCount = 0;
    private static final int _TABLE_METADATA_FIELD_NUMBER = 3;
    // field number 3, length-delimited wire type
    private static final int _TABLE_METADATA_TAG = 26;
    private static final int _TABLE_METADATA_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_METADATA_TAG);

    public int getTableMetadatasCount() {
        return _tableMetadatasCount;
    }

    public PbTableMetadata getTableMetadataAt(int idx) {
        if (idx < 0 || idx >= _tableMetadatasCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _tableMetadatasCount
                            + ") for field 'table_metadata'");
        }
        return tableMetadatas.get(idx);
    }

    public List<PbTableMetadata> getTableMetadatasList() {
        if (_tableMetadatasCount == 0) {
            return Collections.emptyList();
        }
        return tableMetadatas.subList(0, _tableMetadatasCount);
    }

    public PbTableMetadata addTableMetadata() {
        return addTableMetadata(new PbTableMetadata());
    }

    /**
     * Same slot rule as addTabletServer: overwrite a slot left by a clear, otherwise append, then
     * return the entry at the old count.
     */
    private PbTableMetadata addTableMetadata(PbTableMetadata tableMetadata) {
        if (tableMetadatas == null) {
            tableMetadatas = new ArrayList<>();
        }
        if (_tableMetadatasCount < tableMetadatas.size()) {
            tableMetadatas.set(_tableMetadatasCount, tableMetadata);
        } else {
            tableMetadatas.add(tableMetadata);
        }
        _cachedSize = -1;
        return tableMetadatas.get(_tableMetadatasCount++);
    }

    /**
     * Adopts an ArrayList argument as the backing list when none is allocated yet; otherwise
     * appends each element by reference.
     */
    public UpdateMetadataRequest addAllTableMetadatas(Collection<PbTableMetadata> tableMetadatas) {
        if (this.tableMetadatas == null) {
            if (tableMetadatas instanceof ArrayList) {
                this.tableMetadatas = (ArrayList<PbTableMetadata>) (tableMetadatas);

                _tableMetadatasCount = tableMetadatas.size();
                _cachedSize = -1;
                return this;
            } else {
                this.tableMetadatas = new ArrayList<>(tableMetadatas.size());
            }
        }

        for (PbTableMetadata _o : tableMetadatas) {
            addTableMetadata(_o);
        }
        return this;
    }

    /**
     * Clears each live entry in place and resets the count, keeping the list for later adds.
     */
    public UpdateMetadataRequest clearTableMetadata() {
        for (int i = 0; i < _tableMetadatasCount; i++) {
            tableMetadatas.get(i).clear();
        }
        _tableMetadatasCount = 0;
        _cachedSize = -1;
        return this;
    }

    // repeated PbPartitionMetadata partition_metadata = 4;
    private List<PbPartitionMetadata> partitionMetadatas = null;
    private int _partitionMetadatasCount = 0;
    private static final int _PARTITION_METADATA_FIELD_NUMBER = 4;
    // field number 4, length-delimited wire type
    private static final int _PARTITION_METADATA_TAG = 34;
    private static final int _PARTITION_METADATA_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_METADATA_TAG);

    public int getPartitionMetadatasCount() {
        return _partitionMetadatasCount;
    }

    public PbPartitionMetadata getPartitionMetadataAt(int idx) {
        if (idx < 0 || idx >= _partitionMetadatasCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _partitionMetadatasCount
                            + ") for field 'partition_metadata'");
        }
        return partitionMetadatas.get(idx);
    }

    public List<PbPartitionMetadata> getPartitionMetadatasList() {
        if (_partitionMetadatasCount == 0) {
            return Collections.emptyList();
        }
        return partitionMetadatas.subList(0, _partitionMetadatasCount);
    }

    public PbPartitionMetadata addPartitionMetadata() {
        return addPartitionMetadata(new PbPartitionMetadata());
    }

    /**
     * Same slot rule as addTabletServer, keeping live partition entries at indices 0 to count-1.
     */
    private PbPartitionMetadata addPartitionMetadata(PbPartitionMetadata partitionMetadata) {
        if (partitionMetadatas == null) {
            partitionMetadatas = new ArrayList<>();
        }
        if (_partitionMetadatasCount < partitionMetadatas.size()) {
            partitionMetadatas.set(_partitionMetadatasCount, partitionMetadata);
        } else {
            partitionMetadatas.add(partitionMetadata);
        }
        _cachedSize = -1;
        return partitionMetadatas.get(_partitionMetadatasCount++);
    }

    /**
     * Adopts an ArrayList argument as the backing list when none is allocated yet; otherwise
     * appends each element by reference.
     */
    public UpdateMetadataRequest addAllPartitionMetadatas(
            Collection<PbPartitionMetadata> partitionMetadatas) {
        if (this.partitionMetadatas == null) {
            if (partitionMetadatas instanceof ArrayList) {
                this.partitionMetadatas = (ArrayList<PbPartitionMetadata>) (partitionMetadatas);

                _partitionMetadatasCount = partitionMetadatas.size();
                _cachedSize = -1;
                return this;
            } else {
                this.partitionMetadatas = new ArrayList<>(partitionMetadatas.size());
            }
        }

        for (PbPartitionMetadata _o : partitionMetadatas) {
            addPartitionMetadata(_o);
        }
        return this;
    }

    public UpdateMetadataRequest clearPartitionMetadata() {
        for (int i = 0; i < _partitionMetadatasCount; i++) {
            partitionMetadatas.get(i).clear();
        }
        _partitionMetadatasCount = 0;
        _cachedSize = -1;
        return this;
    }

    // optional int32 coordinator_epoch = 5;
    private int coordinatorEpoch;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 5;
    // field number 5, varint wire type
    private static final int _COORDINATOR_EPOCH_TAG = 40;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);

    /**
     * Bit 4 marks the epoch as set; an int has no null, so without this bit an unset epoch and an
     * epoch of 0 could not be told apart.
     */
    private static final int _COORDINATOR_EPOCH_MASK = 1 << 4;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public UpdateMetadataRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only drops the presence bit; the stored int remains but is ignored, because writing, sizing
     * and reading all check the bit first.
     */
    public UpdateMetadataRequest clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    // Mask of all required field numbers.
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    @Override
    public int writeTo(ByteBuf _b) {
        // The starting writer index is saved so the return value is the number of bytes this
        // message appended, whatever the buffer already held.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public void writeTo(WritableOutput _w) {
        // Fields are written in field-number order, and each nested message is prefixed by its tag
        // and then its byte length as a varint, so the child's totalSize must match what its
        // writeTo emits.
        if (hasCoordinatorServer()) {
            _w.writeVarInt(_COORDINATOR_SERVER_TAG);
            PbServerNode _item = coordinatorServer;
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        // Each repeated entry gets its own tag and length, so N entries produce N records on the
        // wire and parseFrom appends one entry per record.
        for (int i = 0; i < _tabletServersCount; i++) {
            PbServerNode _item = tabletServers.get(i);
            _w.writeVarInt(_TABLET_SERVERS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _tableMetadatasCount; i++) {
            PbTableMetadata _item = tableMetadatas.get(i);
            _w.writeVarInt(_TABLE_METADATA_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _partitionMetadatasCount; i++) {
            PbPartitionMetadata _item = partitionMetadatas.get(i);
            _w.writeVarInt(_PARTITION_METADATA_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        // The epoch is a bare varint after its tag, with no length prefix. Example: an epoch of 5
        // writes the bytes 40 then 5.
        if (hasCoordinatorEpoch()) {
            _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
            _w.writeVarInt(coordinatorEpoch);
        }
    }

    @Override
    public int totalSize() {
        // A cached value of -1 means stale, and every mutator in this class sets it back to -1.
        // Edits made directly on a child returned by an add or set method do not reset it, so the
        // message should be fully built before totalSize is called.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Each nested entry costs the tag size plus the varint size of its length plus the length
        // itself. Example: a 200-byte coordinator node adds 1 + 2 + 200 = 203, since 200 needs two
        // varint bytes.
        if (hasCoordinatorServer()) {
            _size += _COORDINATOR_SERVER_TAG_SIZE;
            PbServerNode _item = coordinatorServer;
            int MsgsizeCoordinatorServer = _item.totalSize();
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizeCoordinatorServer)
                            + MsgsizeCoordinatorServer;
        }
        for (int i = 0; i < _tabletServersCount; i++) {
            PbServerNode _item = tabletServers.get(i);
            _size += _TABLET_SERVERS_TAG_SIZE;
            int MsgsizeTabletServers = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTabletServers) + MsgsizeTabletServers;
        }
        for (int i = 0; i < _tableMetadatasCount; i++) {
            PbTableMetadata _item = tableMetadatas.get(i);
            _size += _TABLE_METADATA_TAG_SIZE;
            int MsgsizeTableMetadata = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableMetadata) + MsgsizeTableMetadata;
        }
        for (int i = 0; i < _partitionMetadatasCount; i++) {
            PbPartitionMetadata _item = partitionMetadatas.get(i);
            _size += _PARTITION_METADATA_TAG_SIZE;
            int MsgsizePartitionMetadata = _item.totalSize();
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizePartitionMetadata)
                            + MsgsizePartitionMetadata;
        }
        // Example: an epoch of 5 adds 1 byte of tag plus 1 byte of value, 2 in all.
        if (hasCoordinatorEpoch()) {
            _size += _COORDINATOR_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        }
        _cachedSize = _size;
        return _size;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasCoordinatorServer()) {
            PbServerNode _item = coordinatorServer;
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _tabletServersCount; i++) {
            PbServerNode _item = tabletServers.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _tableMetadatasCount; i++) {
            PbTableMetadata _item = tableMetadatas.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _partitionMetadatasCount; i++) {
            PbPartitionMetadata _item = partitionMetadatas.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first so fields absent from the input do not keep values from an earlier use of
        // this object.
        clear();
        // _size bounds the read to this message's bytes, so a parent can parse this message from
        // the middle of a larger buffer and keep reading after it.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // Each pass reads one tag and consumes exactly that field's bytes, leaving the reader
            // index at the next tag.
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COORDINATOR_SERVER_TAG:
                    {
                        _bitField0 |= _COORDINATOR_SERVER_MASK;
                        // The nested node reads only its length-prefixed bytes, so its parse
                        // cannot run into the fields that follow.
                        int coordinatorServerSize = ProtoCodecUtils.readVarInt(_buffer);
                        setCoordinatorServer().parseFrom(_buffer, coordinatorServerSize);
                        break;
                    }
                case _TABLET_SERVERS_TAG:
                    {
                        int _tabletServersSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each record appends a new entry, so repeated entries keep their wire
                        // order.
                        addTabletServer().parseFrom(_buffer, _tabletServersSize);
                        break;
                    }
                case _TABLE_METADATA_TAG:
                    {
                        int _tableMetadataSize = ProtoCodecUtils.readVarInt(_buffer);
                        addTableMetadata().parseFrom(_buffer, _tableMetadataSize);
                        break;
                    }
                case _PARTITION_METADATA_TAG:
                    {
                        int _partitionMetadataSize = ProtoCodecUtils.readVarInt(_buffer);
                        addPartitionMetadata().parseFrom(_buffer, _partitionMetadataSize);
                        break;
                    }
                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        // The varint is read straight into the int field.
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped rather than rejected, so input carrying extra
                        // fields still parses.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Holds a reference to the source buffer until the next clear; all fields are already
        // decoded, as isLazilyParsed reports.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Resets to the empty state while keeping the allocated lists and coordinator node object;
     * nested objects are cleared in place rather than dropped.
     */
    public UpdateMetadataRequest clear() {
        if (hasCoordinatorServer()) {
            coordinatorServer.clear();
        }
        for (int i = 0; i < _tabletServersCount; i++) {
            tabletServers.get(i).clear();
        }
        _tabletServersCount = 0;
        for (int i = 0; i < _tableMetadatasCount; i++) {
            tableMetadatas.get(i).clear();
        }
        _tableMetadatasCount = 0;
        for (int i = 0; i < _partitionMetadatasCount; i++) {
            partitionMetadatas.get(i).clear();
        }
        _partitionMetadatasCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges into the current contents without clearing: optional fields set in the other message
     * overwrite this one's, while repeated entries are appended after any already held. Each
     * nested value is copied through the child's own copyFrom into a new or existing child instead
     * of being shared by reference.
     */
    public UpdateMetadataRequest copyFrom(UpdateMetadataRequest _other) {
        _cachedSize = -1;
        if (_other.hasCoordinatorServer()) {
            setCoordinatorServer().copyFrom(_other.coordinatorServer);
        }

        for (int i = 0; i < _other.getTabletServersCount(); i++) {
            addTabletServer().copyFrom(_other.getTabletServerAt(i));
        }

        for (int i = 0; i < _other.getTableMetadatasCount(); i++) {
            addTableMetadata().copyFrom(_other.getTableMetadataAt(i));
        }

        for (int i = 0; i < _other.getPartitionMetadatasCount(); i++) {
            addPartitionMetadata().copyFrom(_other.getPartitionMetadataAt(i));
        }

        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize gives the exact encoded length, so the array is filled completely. Netty's
        // wrappedBuffer starts with its writer index at the end of the array, so it is reset to 0
        // before writing.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as one message, since the wrapper's readable bytes equal the
        // array length.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    /**
     * -1 marks the size as not yet computed; totalSize replaces it and every mutator restores it.
     */
    private int _cachedSize = -1;
    /**
     * Set by parseFrom and reset to null by clear.
     */
    private ByteBuf _parsedBuffer;
}
