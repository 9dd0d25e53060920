/*
 * Holds a metadata reply (an optional coordinator server node plus repeated lists of tablet server
 * nodes, table metadata and partition metadata) and encodes it to and from protobuf wire format.
 * Callers fill it through the set and add methods. totalSize() and writeTo() then emit each field
 * as a tag, a varint length and the nested bytes, while parseFrom() clears the message and
 * rebuilds it from such bytes. Presence of the single node is tracked in a bit field, and each
 * list keeps a separate count so cleared elements can stay in place. Every mutator resets a cached
 * size that totalSize() recomputes on demand.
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

public final class MetadataResponse implements ApiMessage {
    private PbServerNode coordinatorServer;

    private static final int _COORDINATOR_SERVER_FIELD_NUMBER = 1;

    /**
     * Wire tag for field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _COORDINATOR_SERVER_TAG = 10;

    /**
     * The tag's varint byte count, computed once; 10 is below 128, so this is one byte.
     */
    private static final int _COORDINATOR_SERVER_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_SERVER_TAG);

    /**
     * Bit in _bitField0 that marks the coordinator node as present; the node object alone does not
     * decide presence.
     */
    private static final int _COORDINATOR_SERVER_MASK = 0x1;

    public boolean hasCoordinatorServer() {
        return (_bitField0 & _COORDINATOR_SERVER_MASK) != 0;
    }

    /**
     * Throws when the bit is unset, even if a node object is still held from before a clear.
     */
    public PbServerNode getCoordinatorServer() {
        if (!hasCoordinatorServer()) {
            throw new IllegalStateException("Field 'coordinator_server' is not set");
        }
        return coordinatorServer;
    }

    /**
     * Creates the node only on first use and otherwise returns the held one, so a node cleared
     * earlier is reused; the caller fills the returned node in place.
     */
    public PbServerNode setCoordinatorServer() {
        if (coordinatorServer == null) {
            this.coordinatorServer = new PbServerNode();
        }
        _bitField0 |= _COORDINATOR_SERVER_MASK;
        _cachedSize = -1;
        return coordinatorServer;
    }

    /**
     * Stores the given reference itself, so later changes the caller makes to that node show up in
     * this message.
     */
    public MetadataResponse setCoordinatorServer(PbServerNode coordinatorServer) {
        this.coordinatorServer = coordinatorServer;
        _bitField0 |= _COORDINATOR_SERVER_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the nested node but keeps the reference, so a later setCoordinatorServer() reuses it.
     * _cachedSize is reset here.
     */
    public MetadataResponse clearCoordinatorServer() {
        if (hasCoordinatorServer()) {
            coordinatorServer.clear();
        }
        _bitField0 &= ~_COORDINATOR_SERVER_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Allocated on the first add; after a clear it can hold more elements than the live count.
     */
    private List<PbServerNode> tabletServers = null;

    /**
     * Number of live entries; only indices below this are read, written, sized or copied.
     */
    private int _tabletServersCount = 0;

    private static final int _TABLET_SERVERS_FIELD_NUMBER = 2;

    /**
     * (2 << 3) | 2 = 18, a length-delimited field 2.
     */
    private static final int _TABLET_SERVERS_TAG = 18;

    private static final int _TABLET_SERVERS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLET_SERVERS_TAG);

    public int getTabletServersCount() {
        return _tabletServersCount;
    }

    public PbServerNode getTabletServerAt(int idx) {
        // Bounds are checked against the live count, not the list size. After a clear that leaves
        // 3 slots, index 0 throws.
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

    public List<PbServerNode> getTabletServersList() {
        if (_tabletServersCount == 0) {
            return Collections.emptyList();
        }

        // Returns a view backed by the internal list and capped at the count, so stale slots stay
        // hidden and writes through the view change this message.
        return tabletServers.subList(0, _tabletServersCount);
    }

    public PbServerNode addTabletServer() {
        // Always wraps a fresh node, so a stale slot left by a clear is replaced rather than
        // reused.
        return addTabletServer(new PbServerNode());
    }

    /**
     * The element is placed at index _tabletServersCount. After a clear, it replaces the stale
     * element kept at that index, so get(count) returns the node just added.
     */
    private PbServerNode addTabletServer(PbServerNode tabletServer) {
        if (tabletServers == null) {
            tabletServers = new ArrayList<>();
        }
        if (_tabletServersCount < tabletServers.size()) {
            tabletServers.set(_tabletServersCount, tabletServer);
        } else {
            tabletServers.add(tabletServer);
        }

        _cachedSize = -1;
        // Reads the slot at the old count, then increments. With count 2, the node goes to slot 2,
        // is returned, and count becomes 3.
        return tabletServers.get(_tabletServersCount++);
    }

    @SuppressWarnings("unchecked")
    public MetadataResponse addAllTabletServers(Collection<PbServerNode> tabletServers) {
        // Adoption happens only when no list exists yet. Otherwise every element is appended after
        // the current count.
        if (this.tabletServers == null) {
            if (tabletServers instanceof ArrayList) {
                // Keeps the caller's ArrayList without copying, so later adds or clears through
                // this message change that same list, and changes to it change this message.
                this.tabletServers = (ArrayList<PbServerNode>) tabletServers;
                _tabletServersCount = tabletServers.size();
                _cachedSize = -1;
                return this;
            }
            // A non-ArrayList collection is copied into a list presized to its size, one element
            // at a time through addTabletServer.
            this.tabletServers = new ArrayList<>(tabletServers.size());
        }
        for (PbServerNode _o : tabletServers) {
            addTabletServer(_o);
        }
        return this;
    }

    /**
     * Only the first _tabletServersCount elements are cleared and kept. _cachedSize is reset.
     */
    public MetadataResponse clearTabletServers() {
        for (int i = 0; i < _tabletServersCount; i++) {
            tabletServers.get(i).clear();
        }
        _tabletServersCount = 0;
        _cachedSize = -1;
        return this;
    }

    private List<PbTableMetadata> tableMetadatas = null;

    private int _tableMetadatasCount = 0;

    private static final int _TABLE_METADATA_FIELD_NUMBER = 3;

    /**
     * (3 << 3) | 2 = 26, a length-delimited field 3.
     */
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
     * Same slot-reuse rule as addTabletServer: a slot at the count left by a clear is overwritten,
     * otherwise the list grows.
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

    @SuppressWarnings("unchecked")
    public MetadataResponse addAllTableMetadatas(Collection<PbTableMetadata> tableMetadatas) {
        if (this.tableMetadatas == null) {
            // Same adoption rule as addAllTabletServers: the caller's ArrayList becomes the
            // backing list when none exists yet.
            if (tableMetadatas instanceof ArrayList) {
                this.tableMetadatas = (ArrayList<PbTableMetadata>) tableMetadatas;
                _tableMetadatasCount = tableMetadatas.size();
                _cachedSize = -1;
                return this;
            }
            this.tableMetadatas = new ArrayList<>(tableMetadatas.size());
        }
        for (PbTableMetadata _o : tableMetadatas) {
            addTableMetadata(_o);
        }
        return this;
    }

    public MetadataResponse clearTableMetadata() {
        // Clears live elements in place and keeps their slots; the list itself is not shrunk.
        for (int i = 0; i < _tableMetadatasCount; i++) {
            tableMetadatas.get(i).clear();
        }
        _tableMetadatasCount = 0;
        _cachedSize = -1;
        return this;
    }

    private List<PbPartitionMetadata> partitionMetadatas = null;

    private int _partitionMetadatasCount = 0;

    private static final int _PARTITION_METADATA_FIELD_NUMBER = 4;

    /**
     * (4 << 3) | 2 = 34, a length-delimited field 4.
     */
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
     * Same slot-reuse rule as the other two lists, keyed on _partitionMetadatasCount.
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

    @SuppressWarnings("unchecked")
    public MetadataResponse addAllPartitionMetadatas(
            Collection<PbPartitionMetadata> partitionMetadatas) {
        if (this.partitionMetadatas == null) {
            // Same adoption of the caller's ArrayList as the other addAll methods.
            if (partitionMetadatas instanceof ArrayList) {
                this.partitionMetadatas = (ArrayList<PbPartitionMetadata>) partitionMetadatas;
                _partitionMetadatasCount = partitionMetadatas.size();
                _cachedSize = -1;
                return this;
            }
            this.partitionMetadatas = new ArrayList<>(partitionMetadatas.size());
        }
        for (PbPartitionMetadata _o : partitionMetadatas) {
            addPartitionMetadata(_o);
        }
        return this;
    }

    public MetadataResponse clearPartitionMetadata() {
        // Keeps the cleared elements in their slots; only the count drops to zero.
        for (int i = 0; i < _partitionMetadatasCount; i++) {
            partitionMetadatas.get(i).clear();
        }
        _partitionMetadatasCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Records the writer index first so the result is just the bytes this call appends,
        // whatever the buffer already held.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        if (hasCoordinatorServer()) {
            _w.writeVarInt(_COORDINATOR_SERVER_TAG);
            // The length prefix comes from the nested totalSize(), which must match the byte count
            // the nested writeTo() then produces.
            _w.writeVarInt(coordinatorServer.totalSize());
            coordinatorServer.writeTo(_w);
        }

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
    }

    @Override
    public int totalSize() {
        // A value of -1 marks the cache as stale. Only this object's mutators reset it, so nested
        // nodes should be finished before the size is taken.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if (hasCoordinatorServer()) {
            _size += _COORDINATOR_SERVER_TAG_SIZE;
            int MsgsizeCoordinatorServer = coordinatorServer.totalSize();
            // Each field costs tag bytes plus the varint of its length plus its body. A 20-byte
            // node adds 1 + 1 + 20 = 22, while a 200-byte node needs a 2-byte length and adds 1 +
            // 2 + 200 = 203.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeCoordinatorServer)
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

        // Cached so that writeTo's length prefixes and toByteArray's allocation don't recompute
        // nested sizes.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasCoordinatorServer()) {
            _size += coordinatorServer.zeroCopySize();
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
        // Clears first so entries from an earlier parse don't survive; the lists keep their slots.
        clear();
        // The end index is absolute. With the reader at 100 and _size 40, the loop stops at 140,
        // leaving any bytes after that for the caller.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COORDINATOR_SERVER_TAG:
                    {
                        // The presence bit is set before the nested parse; setCoordinatorServer()
                        // sets it again as well.
                        _bitField0 |= _COORDINATOR_SERVER_MASK;
                        int coordinatorServerSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Parses into the held node if one exists, so a repeated coordinator tag
                        // decodes into the same object.
                        setCoordinatorServer().parseFrom(_buffer, coordinatorServerSize);
                        break;
                    }
                case _TABLET_SERVERS_TAG:
                    {
                        int _tabletServersSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each occurrence of the tag appends one entry, so the order on the wire
                        // becomes the list order.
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
                default:
                    {
                        // Tags that match no known field are skipped by ProtoCodecUtils, so
                        // unrecognised fields don't stop the loop.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Keeps a reference to the source buffer after parsing; clear() drops it.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded eagerly inside parseFrom.
        return false;
    }

    /**
     * Nested objects are cleared but kept and the lists keep their slots. Zeroing _bitField0 makes
     * the coordinator read as absent.
     */
    public MetadataResponse clear() {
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
     * Nothing is cleared first: the coordinator is copied into this message's own node (created or
     * reused), and repeated entries are appended after any already held.
     */
    public MetadataResponse copyFrom(MetadataResponse _other) {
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

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly from totalSize(), so writeTo fills it completely.
        byte[] bytes = new byte[totalSize()];
        // A wrapped buffer starts with its writer index at the end of the array, so it is reset to
        // 0 to write from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Treats the whole array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * Bit 0 (_COORDINATOR_SERVER_MASK) records whether the coordinator node is set.
     */
    private int _bitField0;

    /**
     * Zero, so no field bit is marked as required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

    /**
     * Starts at -1, meaning no size has been computed yet.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
