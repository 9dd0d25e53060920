/*
 * Request with a required table path and an optional partial partition spec, encoded to and
 * decoded from the protobuf wire format through ProtoCodecUtils. One bit in bitField0 tracks
 * whether each field is present. checkRequiredFields throws IllegalStateException when the table
 * path is absent, and it runs before sizing, before writing and after parsing. totalSize caches
 * its result in cachedSize, which the setters reset. Nested objects survive clear and are reused
 * by the no-argument setters.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * message ListPartitionInfosRequest { required PbTablePath
 * table_path = 1; optional PbPartitionSpec partial_partition_spec = 2; }
 */
public final class ListPartitionInfosRequest implements ApiMessage {
    /**
     * Stays allocated when its presence bit is cleared, so setTablePath() can reuse it.
     */
    private PbTablePath tablePath;

    public boolean hasTablePath() {
        return (bitField0 & TABLE_PATH_MASK) != 0;
    }

    public PbTablePath getTablePath() {
        // Presence is decided by the bit alone, so a leftover object after clear still makes this
        // throw.
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Sets the presence bit and returns the nested message for the caller to fill, reusing any
     * existing instance.
     */
    public PbTablePath setTablePath() {
        if (this.tablePath == null) {
            this.tablePath = new PbTablePath();
        }
        this.bitField0 |= TABLE_PATH_MASK;
        this.cachedSize = -1;

        return this.tablePath;
    }

    /**
     * Stores the given instance as is, replacing any reused one; the presence bit is set whatever
     * value is passed.
     */
    public ListPartitionInfosRequest setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        this.bitField0 |= TABLE_PATH_MASK;
        this.cachedSize = -1;

        return this;
    }

    public ListPartitionInfosRequest clearTablePath() {
        // Only a present field is cleared; the object is kept for later reuse.
        if (hasTablePath()) {
            this.tablePath.clear();
        }
        this.bitField0 &= ~TABLE_PATH_MASK;

        return this;
    }

    private static final int TABLE_PATH_FIELD_NUMBER = 1;

    /**
     * Field 1 with wire type 2: 1<<3 | 2 = 10.
     */
    private static final int TABLE_PATH_TAG = 10;

    private static final int TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(TABLE_PATH_TAG);

    private static final int TABLE_PATH_MASK = 0x1;

    private PbPartitionSpec partialPartitionSpec;

    public boolean hasPartialPartitionSpec() {
        return (bitField0 & PARTIAL_PARTITION_SPEC_MASK) != 0;
    }

    public PbPartitionSpec getPartialPartitionSpec() {
        if (!hasPartialPartitionSpec()) {
            throw new IllegalStateException("Field 'partial_partition_spec' is not set");
        }
        return partialPartitionSpec;
    }

    public PbPartitionSpec setPartialPartitionSpec() {
        if (this.partialPartitionSpec == null) {
            this.partialPartitionSpec = new PbPartitionSpec();
        }
        this.bitField0 |= PARTIAL_PARTITION_SPEC_MASK;
        this.cachedSize = -1;

        return this.partialPartitionSpec;
    }

    public ListPartitionInfosRequest setPartialPartitionSpec(PbPartitionSpec partialPartitionSpec) {
        this.partialPartitionSpec = partialPartitionSpec;
        this.bitField0 |= PARTIAL_PARTITION_SPEC_MASK;
        this.cachedSize = -1;

        return this;
    }

    public ListPartitionInfosRequest clearPartialPartitionSpec() {
        if (hasPartialPartitionSpec()) {
            this.partialPartitionSpec.clear();
        }
        this.bitField0 &= ~PARTIAL_PARTITION_SPEC_MASK;
        cachedSize = -1;

        return this;
    }

    private static final int PARTIAL_PARTITION_SPEC_FIELD_NUMBER = 2;

    /**
     * Field 2 with wire type 2: 2<<3 | 2 = 18, still a single varint byte.
     */
    private static final int PARTIAL_PARTITION_SPEC_TAG = 18;

    private static final int PARTIAL_PARTITION_SPEC_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(PARTIAL_PARTITION_SPEC_TAG);

    private static final int PARTIAL_PARTITION_SPEC_MASK = 0x2;

    /**
     * Only table_path is required; the partial_partition_spec bit lies outside this mask.
     */
    private static final int REQUIRED_FIELDS_MASK0 = TABLE_PATH_MASK;

    /**
     * Bit 0x1 marks table_path as set and bit 0x2 marks partial_partition_spec.
     */
    private int bitField0;

    @Override
    public int writeTo(ByteBuf buffer) {
        int writeIdx = buffer.writerIndex();
        ByteBufWritableOutput writer = new ByteBufWritableOutput(buffer);
        writeTo(writer);
        return buffer.writerIndex() - writeIdx;
    }

    @Override
    public void writeTo(WritableOutput writer) {
        // Throws before any byte is written when table_path is missing, which is why its tag below
        // is written without a presence check.
        checkRequiredFields();

        // Write table_path (field number = 1).
        writer.writeVarInt(TABLE_PATH_TAG);
        writer.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(writer);
        // Write partial_partition_spec (field number = 2).
        if (hasPartialPartitionSpec()) {
            writer.writeVarInt(PARTIAL_PARTITION_SPEC_TAG);
            writer.writeVarInt(partialPartitionSpec.totalSize());
            partialPartitionSpec.writeTo(writer);
        }
    }

    @Override
    public int totalSize() {
        // The required check runs before the cache lookup, so an absent table_path fails even when
        // a size is cached.
        checkRequiredFields();

        if (cachedSize > -1) {
            return cachedSize;
        }

        int size = 0;
        // Compute size for table_path (field number = 1).
        size += ProtoCodecUtils.computeVarIntSize(TABLE_PATH_TAG);
        int tablePathMsgSize = tablePath.totalSize();
        // Example: a 20-byte table path gives 1 tag byte + 1 length byte + 20 = 22. Adding a
        // 3-byte spec adds 1 + 1 + 3, for 27 in total.
        size += ProtoCodecUtils.computeVarIntSize(tablePathMsgSize) + tablePathMsgSize;
        // Compute size for partial_partition_spec (field number = 2).
        if (hasPartialPartitionSpec()) {
            size += ProtoCodecUtils.computeVarIntSize(PARTIAL_PARTITION_SPEC_TAG);
            int partialPartitionSpecMsgSize = partialPartitionSpec.totalSize();
            size +=
                    ProtoCodecUtils.computeVarIntSize(partialPartitionSpecMsgSize)
                            + partialPartitionSpecMsgSize;
        }

        cachedSize = size;
        return size;
    }

    @Override
    public int zeroCopySize() {
        int size = 0;
        // Compute zero copy size for table_path (field number = 1).
        if (hasTablePath()) {
            size += tablePath.zeroCopySize();
        }
        // Compute zero copy size for partial_partition_spec (field number = 2).
        if (hasPartialPartitionSpec()) {
            size += partialPartitionSpec.zeroCopySize();
        }

        return size;
    }

    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        // Clearing first keeps fields from an earlier parse from carrying over.
        clear();

        int endIdx = buffer.readerIndex() + size;
        while (buffer.readerIndex() < endIdx) {
            int tag = ProtoCodecUtils.readVarInt(buffer);
            switch (tag) {
                case TABLE_PATH_TAG:
                    {
                        // Parse table_path (field number = 1).
                        bitField0 |= TABLE_PATH_MASK;
                        int length = ProtoCodecUtils.readVarInt(buffer);
                        // setTablePath() reuses the kept nested object and sets the same bit, and
                        // the nested parse reads exactly length bytes.
                        setTablePath().parseFrom(buffer, length);
                        break;
                    }
                case PARTIAL_PARTITION_SPEC_TAG:
                    {
                        // Parse partial_partition_spec (field number = 2).
                        bitField0 |= PARTIAL_PARTITION_SPEC_MASK;
                        int length = ProtoCodecUtils.readVarInt(buffer);
                        setPartialPartitionSpec().parseFrom(buffer, length);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so input with fields this class does not
                        // define still parses.
                        ProtoCodecUtils.skipUnknownField(tag, buffer);
                    }
            }
        }

        // Throws after the loop when no table_path tag was seen in the input.
        checkRequiredFields();
        parsedBuffer = buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((bitField0 & REQUIRED_FIELDS_MASK0) != REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public ListPartitionInfosRequest clear() {
        // Only present nested objects are cleared; resetting bitField0 then marks every field
        // absent.
        if (hasTablePath()) {
            tablePath.clear();
        }
        if (hasPartialPartitionSpec()) {
            partialPartitionSpec.clear();
        }
        parsedBuffer = null;
        cachedSize = -1;
        this.bitField0 = 0;

        return this;
    }

    /**
     * Only fields present in other are copied. A field absent there leaves this message's own
     * value and bit unchanged.
     */
    public ListPartitionInfosRequest copyFrom(ListPartitionInfosRequest other) {
        this.cachedSize = -1;
        if (other.hasTablePath()) {
            setTablePath().copyFrom(other.tablePath);
        }
        if (other.hasPartialPartitionSpec()) {
            setPartialPartitionSpec().copyFrom(other.partialPartitionSpec);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize throws when table_path is missing, before the array is allocated.
        byte[] result = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(result).writerIndex(0);
        writeTo(buf);

        return result;
    }

    @Override
    public void parseFrom(byte[] buf) {
        // The whole array is parsed as one message.
        ByteBuf wrapped = Unpooled.wrappedBuffer(buf);
        parseFrom(wrapped, wrapped.readableBytes());
    }

    private int cachedSize = -1;

    private ByteBuf parsedBuffer;
}
