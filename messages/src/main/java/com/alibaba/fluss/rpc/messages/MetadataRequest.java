package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class MetadataRequest implements ApiMessage {
    private List<PbTablePath> tablePaths = null;
    private int tablePathsCount = 0;
    private static final int TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Tag = (field number << 3) | wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int TABLE_PATH_TAG = 10;
    private static final int TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(TABLE_PATH_TAG);

    /**
     * Gets the number of elements of the repeated field "table_path".
     */
    public int getTablePathsCount() {
        return tablePathsCount;
    }

    /**
     * Gets the element at the given index of the repeated field "table_path".
     */
    public PbTablePath getTablePathAt(int idx) {
        if (idx >= 0 && idx < tablePathsCount) {
            return tablePaths.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + tablePathsCount
                        + ") for field 'table_path'");
    }

    /**
     * Gets the underlying list of the repeated field "table_path".
     */
    public List<PbTablePath> getTablePathsList() {
        if (this.tablePathsCount == 0) {
            return Collections.emptyList();
        }
        return tablePaths.subList(0, tablePathsCount);
    }

    /**
     * Adds an element to the repeated field "table_path"
     */
    public PbTablePath addTablePath() {
        return addTablePath(new PbTablePath());
    }

    /**
     * Adds an element to the repeated field "table_path"
     */
    private PbTablePath addTablePath(PbTablePath tablePath) {
        if (this.tablePaths == null) {
            this.tablePaths = new ArrayList<>();
        }
        if (tablePathsCount < this.tablePaths.size()) {
            this.tablePaths.set(tablePathsCount, tablePath);
        } else {
            this.tablePaths.add(tablePath);
        }
        this.cachedSize = -1;
        // The count, not the list size, marks which elements are live. After a clear, list entries
        // past the count remain in the list, so a new add replaces the entry at the count instead
        // of appending, and get(count) returns the item just added.
        return this.tablePaths.get(tablePathsCount++);
    }

    /**
     * Adds all elements of the collection to the repeated field: table_path.
     */
    public MetadataRequest addAllTablePaths(Collection<PbTablePath> tablePaths) {
        if (this.tablePaths == null) {
            if (tablePaths instanceof ArrayList) {
                // An ArrayList argument is adopted without copying, so later changes to it by the
                // caller show up in this message and the other way round. Other collections are
                // copied element by element.
                this.tablePaths = (ArrayList<PbTablePath>) tablePaths;
                this.tablePathsCount = tablePaths.size();
                this.cachedSize = -1;
                return this;
            }
            this.tablePaths = new ArrayList<>(tablePaths.size());
        }
        for (PbTablePath tablePath : tablePaths) {
            this.addTablePath(tablePath);
        }
        return this;
    }

    /**
     * Clears the list containing all elements of the repeated field.
     */
    public MetadataRequest clearTablePath() {
        // Items are cleared but not removed, and the backing list is kept; the next adds replace
        // them in order.
        for (int i = 0; i < tablePathsCount; ++i) {
            tablePaths.get(i).clear();
        }
        this.tablePathsCount = 0;
        this.cachedSize = -1;
        return this;
    }

    private List<PbPhysicalTablePath> partitionsPaths = null;
    private int partitionsPathsCount = 0;
    private static final int PARTITIONS_PATH_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 2 = 18, length-delimited.
     */
    private static final int PARTITIONS_PATH_TAG = 18;
    private static final int PARTITIONS_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(PARTITIONS_PATH_TAG);

    /**
     * Gets the number of elements of the repeated field "partitions_path".
     */
    public int getPartitionsPathsCount() {
        return partitionsPathsCount;
    }

    /**
     * Gets the element at the given index of the repeated field "partitions_path".
     */
    public PbPhysicalTablePath getPartitionsPathAt(int idx) {
        if (idx >= 0 && idx < partitionsPathsCount) {
            return partitionsPaths.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + partitionsPathsCount
                        + ") for field 'partitions_path'");
    }

    /**
     * Gets the underlying list of the repeated field "partitions_path".
     */
    public List<PbPhysicalTablePath> getPartitionsPathsList() {
        if (this.partitionsPathsCount == 0) {
            return Collections.emptyList();
        }
        return partitionsPaths.subList(0, partitionsPathsCount);
    }

    /**
     * Adds an element to the repeated field "partitions_path"
     */
    public PbPhysicalTablePath addPartitionsPath() {
        return addPartitionsPath(new PbPhysicalTablePath());
    }

    /**
     * Adds an element to the repeated field "partitions_path"
     */
    private PbPhysicalTablePath addPartitionsPath(PbPhysicalTablePath partitionsPath) {
        if (this.partitionsPaths == null) {
            this.partitionsPaths = new ArrayList<>();
        }
        if (partitionsPathsCount < this.partitionsPaths.size()) {
            this.partitionsPaths.set(partitionsPathsCount, partitionsPath);
        } else {
            this.partitionsPaths.add(partitionsPath);
        }
        this.cachedSize = -1;
        return this.partitionsPaths.get(partitionsPathsCount++);
    }

    /**
     * Adds all elements of the collection to the repeated field: partitions_path.
     */
    public MetadataRequest addAllPartitionsPaths(Collection<PbPhysicalTablePath> partitionsPaths) {
        if (this.partitionsPaths == null) {
            if (partitionsPaths instanceof ArrayList) {
                this.partitionsPaths = (ArrayList<PbPhysicalTablePath>) partitionsPaths;
                this.partitionsPathsCount = partitionsPaths.size();
                this.cachedSize = -1;
                return this;
            }
            this.partitionsPaths = new ArrayList<>(partitionsPaths.size());
        }
        for (PbPhysicalTablePath partitionsPath : partitionsPaths) {
            this.addPartitionsPath(partitionsPath);
        }
        return this;
    }

    /**
     * Clears the list containing all elements of the repeated field.
     */
    public MetadataRequest clearPartitionsPath() {
        for (int i = 0; i < partitionsPathsCount; ++i) {
            partitionsPaths.get(i).clear();
        }
        this.partitionsPathsCount = 0;
        this.cachedSize = -1;
        return this;
    }

    private long[] partitionsIds = null;
    private int partitionsIdsCount = 0;
    private static final int PARTITIONS_ID_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 0 = 24, the unpacked varint form; the packed form is (3 << 3) | 2 = 26.
     */
    private static final int PARTITIONS_ID_TAG = 24;
    private static final int PARTITIONS_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(PARTITIONS_ID_TAG);
    private static final int PARTITIONS_ID_TAG_PACKED = 26;
    private int bitField0;
    /**
     * No field is required, so the mask is 0 and bitField0 is only reset by clear.
     */
    private static final int REQUIRED_FIELDS_MASK0 = 0;

    /**
     * Gets the number of elements of the repeated field "partitions_id".
     */
    public int getPartitionsIdsCount() {
        return partitionsIdsCount;
    }

    /**
     * Gets the element at the given index of the repeated field "partitions_id".
     */
    public long getPartitionsIdAt(int idx) {
        if (idx >= 0 && idx < partitionsIdsCount) {
            return partitionsIds[idx];
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + partitionsIdsCount
                        + ") for field 'partitions_id'");
    }

    /**
     * Gets the elements of the repeated field "partitions_id" as an array.
     */
    public long[] getPartitionsIds() {
        // Returns an empty array when unset. When the array is exactly full the backing array
        // itself is returned, so writes to it change this message; otherwise a trimmed copy is
        // returned.
        if (partitionsIds == null) {
            return new long[0];
        }
        if (partitionsIdsCount == partitionsIds.length) {
            return partitionsIds;
        }
        return Arrays.copyOf(partitionsIds, partitionsIdsCount);
    }

    /**
     * Adds an element to the repeated field "partitions_id"
     */
    public void addPartitionsId(long partitionsId) {
        if (partitionsIds == null || partitionsIds.length == 0) {
            // Starts at 4 and doubles when full, e.g. 4 -> 8 -> 16, so n adds cost amortized
            // constant time each.
            partitionsIds = new long[4];
        }
        if (partitionsIds.length == partitionsIdsCount) {
            partitionsIds = Arrays.copyOf(partitionsIds, partitionsIdsCount * 2);
        }
        this.cachedSize = -1;
        partitionsIds[partitionsIdsCount++] = partitionsId;
    }

    /**
     * Replaces all elements of the repeated field: partitions_id.
     */
    public MetadataRequest setPartitionsIds(long[] partitionsIds) {
        this.cachedSize = -1;
        // The given array is adopted as-is, with its whole length counted; a null argument throws
        // NullPointerException here.
        this.partitionsIdsCount = partitionsIds.length;
        this.partitionsIds = partitionsIds;
        return this;
    }

    /**
     * Clears the list containing all elements of the repeated field.
     */
    public MetadataRequest clearPartitionsId() {
        // Unlike the path fields, the id array is dropped, so the next add allocates a fresh
        // 4-slot array.
        this.partitionsIdsCount = 0;
        this.partitionsIds = null;
        this.cachedSize = -1;
        return this;
    }

    /**
     * The internal writeTo method for Netty ByteBuf path.
     */
    @Override
    public int writeTo(ByteBuf buffer) {
        int writeIndex = buffer.writerIndex();
        ByteBufWritableOutput output = new ByteBufWritableOutput(buffer);
        writeTo(output);
        // Returns only the bytes written by this call, measured from the writer index at entry, so
        // a buffer that already holds data reports just this message's length.
        return buffer.writerIndex() - writeIndex;
    }

    /**
     * The internal writeTo method for generic WritableOutput.
     */
    @Override
    public void writeTo(WritableOutput output) {
        for (int i = 0; i < tablePathsCount; ++i) {
            PbTablePath item = tablePaths.get(i);
            output.writeVarInt(TABLE_PATH_TAG);
            // The length prefix comes from totalSize, which may return a cached value, so it must
            // agree with the bytes item.writeTo then emits.
            output.writeVarInt(item.totalSize());
            item.writeTo(output);
        }
        for (int i = 0; i < partitionsPathsCount; ++i) {
            PbPhysicalTablePath item = partitionsPaths.get(i);
            output.writeVarInt(PARTITIONS_PATH_TAG);
            output.writeVarInt(item.totalSize());
            item.writeTo(output);
        }
        // The packed tag and length are written even when there are no ids, so an empty request
        // still emits this field with length 0; totalSize counts the same bytes, so changing one
        // means changing the other.
        output.writeVarInt(PARTITIONS_ID_TAG_PACKED);
        int partitionsIdsSize = 0;
        for (int i = 0; i < partitionsIdsCount; ++i) {
            long item = partitionsIds[i];
            partitionsIdsSize += ProtoCodecUtils.computeVarInt64Size(item);
        }
        output.writeVarInt(partitionsIdsSize);
        for (int i = 0; i < partitionsIdsCount; ++i) {
            long item = partitionsIds[i];
            output.writeVarInt64(item);
        }
    }

    /**
     * The internal totalSize method to calculate the byte size of the message.
     */
    @Override
    public int totalSize() {
        // The cache is valid only while every mutator resets cachedSize to -1; nested items
        // edited through returned references do not, so the cached value can be stale after those.
        if (cachedSize > -1) {
            return cachedSize;
        }
        int size = 0;
        for (int i = 0; i < tablePathsCount; ++i) {
            PbTablePath item = tablePaths.get(i);
            size += TABLE_PATH_TAG_SIZE;
            int tablePathSize = item.totalSize();
            size += ProtoCodecUtils.computeVarIntSize(tablePathSize) + tablePathSize;
        }
        for (int i = 0; i < partitionsPathsCount; ++i) {
            PbPhysicalTablePath item = partitionsPaths.get(i);
            size += PARTITIONS_PATH_TAG_SIZE;
            int partitionsPathSize = item.totalSize();
            size += ProtoCodecUtils.computeVarIntSize(partitionsPathSize) + partitionsPathSize;
        }
        // Mirrors writeTo: the packed tag is always counted. PARTITIONS_ID_TAG_SIZE is used here
        // because tags 24 and 26 both fit in one varint byte, so the two sizes are the same.
        size += PARTITIONS_ID_TAG_SIZE;
        int partitionsIdsSize = 0;
        for (int i = 0; i < partitionsIdsCount; ++i) {
            long item = partitionsIds[i];
            partitionsIdsSize += ProtoCodecUtils.computeVarInt64Size(item);
        }
        size += ProtoCodecUtils.computeVarIntSize(partitionsIdsSize);
        size += partitionsIdsSize;
        this.cachedSize = size;
        return size;
    }

    /**
     * The internal zeroCopySize method to calculate the zero-copy byte size of the message.
     */
    @Override
    public int zeroCopySize() {
        // Only the nested path messages count towards zero-copy size; ids are always copied
        // inline.
        int size = 0;
        for (int i = 0; i < tablePathsCount; ++i) {
            PbTablePath item = tablePaths.get(i);
            size += item.zeroCopySize();
        }
        for (int i = 0; i < partitionsPathsCount; ++i) {
            PbPhysicalTablePath item = partitionsPaths.get(i);
            size += item.zeroCopySize();
        }
        return size;
    }

    /**
     * The internal parseFrom method on the whole message from the protocol buffer.
     */
    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        // Resets first so parsing into a reused message replaces its contents rather than
        // appending to them.
        clear();
        int endIndex = buffer.readerIndex() + size;
        while (buffer.readerIndex() < endIndex) {
            int tag = ProtoCodecUtils.readVarInt(buffer);
            switch (tag) {
                case TABLE_PATH_TAG:
                    {
                        int tablePathSize = ProtoCodecUtils.readVarInt(buffer);
                        this.addTablePath().parseFrom(buffer, tablePathSize);
                        break;
                    }
                case PARTITIONS_PATH_TAG:
                    {
                        int partitionsPathSize = ProtoCodecUtils.readVarInt(buffer);
                        this.addPartitionsPath().parseFrom(buffer, partitionsPathSize);
                        break;
                    }
                // Accepts the unpacked form (one varint per tag) as well as the packed form below,
                // so both encodings of partitions_id parse into the same array.
                case PARTITIONS_ID_TAG:
                    this.addPartitionsId(ProtoCodecUtils.readVarInt64(buffer));
                    break;
                case PARTITIONS_ID_TAG_PACKED:
                    {
                        int partitionsIdSize = ProtoCodecUtils.readVarInt(buffer);
                        // Ids are read until this end index, so a length that splits a varint
                        // would read past the packed region; there is no check here.
                        int partitionsIdEndIndex = buffer.readerIndex() + partitionsIdSize;
                        while (buffer.readerIndex() < partitionsIdEndIndex) {
                            this.addPartitionsId(ProtoCodecUtils.readVarInt64(buffer));
                        }
                        break;
                    }
                default:
                    // Unknown tags are skipped, so fields added by a newer peer do not stop
                    // parsing.
                    ProtoCodecUtils.skipUnknownField(tag, buffer);
                    break;
            }
        }
        // Keeps a reference to the source buffer; the buffer is not copied here.
        parsedBuffer = buffer;
    }

    /**
     * The internal lazily parse the message.
     */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Clears and resets all fields.
     */
    public MetadataRequest clear() {
        for (int i = 0; i < tablePathsCount; ++i) {
            tablePaths.get(i).clear();
        }
        this.tablePathsCount = 0;
        for (int i = 0; i < partitionsPathsCount; ++i) {
            partitionsPaths.get(i).clear();
        }
        this.partitionsPathsCount = 0;
        this.partitionsIdsCount = 0;
        this.partitionsIds = null;
        this.parsedBuffer = null;
        this.cachedSize = -1;
        this.bitField0 = 0;
        return this;
    }

    /**
     * Deeply copies all field values of the provided message to this message.
     */
    public MetadataRequest copyFrom(MetadataRequest other) {
        // Fields are appended, not replaced; call clear first to get an exact copy.
        this.cachedSize = -1;
        for (int i = 0; i < other.getTablePathsCount(); ++i) {
            this.addTablePath().copyFrom(other.getTablePathAt(i));
        }
        for (int i = 0; i < other.getPartitionsPathsCount(); ++i) {
            this.addPartitionsPath().copyFrom(other.getPartitionsPathAt(i));
        }
        for (int i = 0; i < other.getPartitionsIdsCount(); ++i) {
            this.addPartitionsId(other.getPartitionsIdAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized from totalSize and the buffer's writer index is set to 0, so writeTo
        // fills it from the start; a size that disagreed with writeTo would make the write fail or
        // leave trailing zeros.
        byte[] bytes = new byte[this.totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        this.writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        this.parseFrom(buf, buf.readableBytes());
    }

    private int cachedSize = -1;
    private ByteBuf parsedBuffer;
}
