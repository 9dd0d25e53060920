/*
 * Encodes and decodes, in protobuf wire form, a message with an optional 64-bit partition id, a
 * required 32-bit bucket id and an optional 64-bit log offset. Optional fields are written and
 * counted only when their presence bit is set; the bucket id always is, and totalSize and writeTo
 * throw if it is missing. totalSize caches its result, and setters reset the cache, as do the
 * clears of the two optional fields. parseFrom clears, reads tags within the given span and then
 * checks that the bucket id was seen.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Protobuf type {@code PbLakeSnapshotForBucket}
 */
public final class PbLakeSnapshotForBucket implements ApiMessage {

    /**
     * <code>optional int64 partition_id = 1;</code>
     */
    public boolean hasPartitionId() {
        // Presence is bit 0x1; bucket id uses 0x2 and log offset 0x4.
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * <code>optional int64 partition_id = 1;</code>
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            // Unset fields throw rather than returning 0, so callers check hasPartitionId first.
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /**
     * <code>optional int64 partition_id = 1;</code>
     */
    public PbLakeSnapshotForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * <code>optional int64 partition_id = 1;</code>
     */
    public PbLakeSnapshotForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        // Clearing an optional field removes it from the output, so the size must be recomputed.
        _cachedSize = -1;
        return this;
    }

    /**
     * <code>required int32 bucket_id = 2;</code>
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * <code>required int32 bucket_id = 2;</code>
     */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /**
     * <code>required int32 bucket_id = 2;</code>
     */
    public PbLakeSnapshotForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * <code>required int32 bucket_id = 2;</code>
     */
    public PbLakeSnapshotForBucket clearBucketId() {
        // The cached size is left as is; bucket_id is required, so totalSize and writeTo throw
        // until it is set again.
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    /**
     * <code>optional int64 log_offset = 3;</code>
     */
    public boolean hasLogOffset() {
        return (_bitField0 & _LOG_OFFSET_MASK) != 0;
    }

    /**
     * <code>optional int64 log_offset = 3;</code>
     */
    public long getLogOffset() {
        if (!hasLogOffset()) {
            throw new IllegalStateException("Field 'log_offset' is not set");
        }
        return logOffset;
    }

    /**
     * <code>optional int64 log_offset = 3;</code>
     */
    public PbLakeSnapshotForBucket setLogOffset(long logOffset) {
        this.logOffset = logOffset;
        _bitField0 |= _LOG_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * <code>optional int64 log_offset = 3;</code>
     */
    public PbLakeSnapshotForBucket clearLogOffset() {
        _bitField0 &= ~_LOG_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Writes the message to the given {@link ByteBuf}.
     *
     * @param _b the buffer to write to.
     * @return the number of bytes written.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        // An absent optional field is omitted entirely, which is how a reader sees it as unset.
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        if (hasLogOffset()) {
            _w.writeVarInt(_LOG_OFFSET_TAG);
            _w.writeVarInt64(logOffset);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Example: no partition, bucketId 3, logOffset 300 give 0 plus 1+1 plus 1+2, 5 bytes.
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if (hasLogOffset()) {
            _size += _LOG_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logOffset);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only fixed-width numbers are held, so no bytes are zero-copy.
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    // The presence bit is set as soon as the tag is read, before the value.
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                // Tag 16 is field 2 with wire type 0: (2 << 3) | 0.
                case _BUCKET_ID_TAG:
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _LOG_OFFSET_TAG:
                    _bitField0 |= _LOG_OFFSET_MASK;
                    logOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Only bucket_id is required; a message with just that field parses.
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

    public PbLakeSnapshotForBucket clear() {
        // Only the presence bits are reset; old values stay in the fields but every has method
        // reports false.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbLakeSnapshotForBucket copyFrom(PbLakeSnapshotForBucket _other) {
        // copyFrom merges: fields unset in _other keep this instance's values.
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }

        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }

        if (_other.hasLogOffset()) {
            setLogOffset(_other.logOffset);
        }

        return this;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Resetting the writer index lets writeTo fill the array from byte 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    ///////////////////////////////////////////////////////////////////////////////
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * Tag 8 is field 1 with wire type 0: (1 << 3) | 0.
     */
    private static final int _PARTITION_ID_TAG = 8;

    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 0x1;

    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = 16;

    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x2;

    private long logOffset;
    private static final int _LOG_OFFSET_FIELD_NUMBER = 3;
    /**
     * Tag 24 is field 3 with wire type 0: (3 << 3) | 0.
     */
    private static final int _LOG_OFFSET_TAG = 24;

    private static final int _LOG_OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LOG_OFFSET_TAG);
    private static final int _LOG_OFFSET_MASK = 0x4;

    private int _bitField0;
    /**
     * 0x2 is the bucket id bit alone, so both optional fields may be missing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x2;
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
