/*
 * Encodes and decodes a per-bucket log fetch request as a protobuf message with four varint
 * fields: an optional partition id, and a required bucket id, fetch offset and maximum fetch
 * bytes. Each setter stores its value, sets its bit in _bitField0 and drops the cached size.
 * totalSize and writeTo both call checkRequiredFields first, so a message missing a required field
 * can be neither sized nor written. parseFrom resets the message, reads tagged fields in any order
 * until the declared length is consumed, skips unknown tags, then applies the same required-field
 * check.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** 拉取单个表桶日志的请求. */
public final class PbFetchLogReqForBucket implements ApiMessage {
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * 1<<3 | 0 = 8: field 1 with the varint wire type, so the tag fits in one byte.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * This bit is left out of _REQUIRED_FIELDS_MASK0 (0xe), which makes partition_id the one
     * optional field.
     */
    private static final int _PARTITION_ID_MASK = 0x1;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbFetchLogReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the presence bit and the cached size; the value remains but is no longer counted.
     */
    public PbFetchLogReqForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    /**
     * 2<<3 | 0 = 16, field 2 as a varint.
     */
    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    /**
     * The bits of the three required fields, 0x2, 0x4 and 0x8, together form 0xe.
     */
    private static final int _BUCKET_ID_MASK = 0x2;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbFetchLogReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbFetchLogReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private long fetchOffset;
    private static final int _FETCH_OFFSET_FIELD_NUMBER = 3;
    /**
     * 3<<3 | 0 = 24, field 3 as a varint.
     */
    private static final int _FETCH_OFFSET_TAG = 24;
    private static final int _FETCH_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_FETCH_OFFSET_TAG);
    private static final int _FETCH_OFFSET_MASK = 0x4;

    public boolean hasFetchOffset() {
        return (_bitField0 & _FETCH_OFFSET_MASK) != 0;
    }

    public long getFetchOffset() {
        if (!hasFetchOffset()) {
            throw new IllegalStateException("Field 'fetch_offset' is not set");
        }
        return fetchOffset;
    }

    public PbFetchLogReqForBucket setFetchOffset(long fetchOffset) {
        this.fetchOffset = fetchOffset;
        _bitField0 |= _FETCH_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbFetchLogReqForBucket clearFetchOffset() {
        _bitField0 &= ~_FETCH_OFFSET_MASK;
        return this;
    }

    private int maxFetchBytes;
    private static final int _MAX_FETCH_BYTES_FIELD_NUMBER = 4;
    /**
     * 4<<3 | 0 = 32, field 4 as a varint.
     */
    private static final int _MAX_FETCH_BYTES_TAG = 32;
    private static final int _MAX_FETCH_BYTES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MAX_FETCH_BYTES_TAG);
    private static final int _MAX_FETCH_BYTES_MASK = 0x8;

    public boolean hasMaxFetchBytes() {
        return (_bitField0 & _MAX_FETCH_BYTES_MASK) != 0;
    }

    public int getMaxFetchBytes() {
        if (!hasMaxFetchBytes()) {
            throw new IllegalStateException("Field 'max_fetch_bytes' is not set");
        }
        return maxFetchBytes;
    }

    public PbFetchLogReqForBucket setMaxFetchBytes(int maxFetchBytes) {
        this.maxFetchBytes = maxFetchBytes;
        _bitField0 |= _MAX_FETCH_BYTES_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbFetchLogReqForBucket clearMaxFetchBytes() {
        _bitField0 &= ~_MAX_FETCH_BYTES_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        // Only the optional field is guarded; the other three are known to be set once
        // checkRequiredFields returns. Fields go out in ascending field-number order.
        if (hasPartitionId()) {
            // write tag of field 'partition_id'
            _w.writeVarInt(_PARTITION_ID_TAG);

            // write field 'partition_id'
            _w.writeVarInt64(partitionId);
        }

        // write tag of field 'bucket_id'
        _w.writeVarInt(_BUCKET_ID_TAG);

        // write field 'bucket_id'
        _w.writeVarInt(bucketId);

        // write tag of field 'fetch_offset'
        _w.writeVarInt(_FETCH_OFFSET_TAG);

        // write field 'fetch_offset'
        _w.writeVarInt64(fetchOffset);

        // write tag of field 'max_fetch_bytes'
        _w.writeVarInt(_MAX_FETCH_BYTES_TAG);

        // write field 'max_fetch_bytes'
        _w.writeVarInt(maxFetchBytes);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached value is reused until a setter resets it to -1. Example: no partition, bucket
        // 5, fetch offset 1000 and max 1048576 give 1+1 + 1+2 + 1+3 = 9 bytes.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // partition_id's tag and value are counted only when the field is set, matching the guard
        // in writeTo so the size equals the bytes written.
        if (hasPartitionId()) {
            // compute size of partition_id
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        // compute size of bucket_id
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        // compute size of fetch_offset
        _size += _FETCH_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(fetchOffset);

        // compute size of max_fetch_bytes
        _size += _MAX_FETCH_BYTES_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(maxFetchBytes);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Every field is a plain varint, so nothing here is written zero-copy.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Reading stops at readerIndex + _size, so only this message's bytes are consumed even
        // when the buffer continues.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        // parse field 'partition_id'
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        // parse field 'bucket_id'
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _FETCH_OFFSET_TAG:
                    {
                        _bitField0 |= _FETCH_OFFSET_MASK;
                        // parse field 'fetch_offset'
                        fetchOffset = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _MAX_FETCH_BYTES_TAG:
                    {
                        _bitField0 |= _MAX_FETCH_BYTES_MASK;
                        // parse field 'max_fetch_bytes'
                        maxFetchBytes = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped according to their wire type so the loop can
                        // continue to the next field.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws IllegalStateException if bucket_id, fetch_offset or max_fetch_bytes never
        // appeared; partition_id may be absent.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        // All three required bits must be set. With only bucket_id and fetch_offset set, the
        // masked value is 0x6 rather than 0xe, so this throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Resets only the presence bits, the cache and the buffer reference. The old field values stay
     * in place, but getters check the bits, and writeTo and totalSize refuse to run until the
     * required bits are set again.
     */
    public PbFetchLogReqForBucket clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: only fields set in _other are copied through the setters, so a
     * field set here but unset there keeps its value.
     */
    public PbFetchLogReqForBucket copyFrom(PbFetchLogReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }

        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }

        if (_other.hasFetchOffset()) {
            setFetchOffset(_other.fetchOffset);
        }

        if (_other.hasMaxFetchBytes()) {
            setMaxFetchBytes(_other.maxFetchBytes);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized by totalSize and wrapped with writerIndex 0, so writeTo fills exactly
        // its full length.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The array is wrapped without copying, and all of its bytes are parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 marks the size as not computed; totalSize stores its result here.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0xe;
}
