/*
 * Carries one bucket's portion of a put-kv request: an optional partition id, a required bucket id
 * and a required block of record bytes, all in protobuf wire format. Setters store a value, set
 * its bit in _bitField0 and reset _cachedSize, so totalSize recomputes what writeTo will emit.
 * Caller-supplied records are held in a BytesView. Parsed records are left in the source buffer
 * and kept only as an offset and a length, and _recordsIdx == -1 tells getRecordsSlice and writeTo
 * which source to use. Encoding and sizing both require bucket_id and records, and parseFrom
 * checks them after consuming the bytes.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.memory.MemorySegment;
import com.alibaba.fluss.record.bytesview.ByteBufBytesView;
import com.alibaba.fluss.record.bytesview.BytesView;
import com.alibaba.fluss.record.bytesview.FileRegionBytesView;
import com.alibaba.fluss.record.bytesview.MemorySegmentBytesView;
import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.nio.channels.FileChannel;

/** This is a protobuf message. */
public final class PbPutKvReqForBucket implements ApiMessage {

    /**
     * Field number 1, giving tag 8 with the varint wire type. Being optional, its bit 0x1 is left
     * out of the required mask.
     */
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;

    // optional int64 partition_id = 1;
    private long partitionId;
    /**
     * This is the protobuf key (field_number << 3 | wire_type). For example, 1 << 3 | 0 (varint)
     * gives 8, and 7 << 3 | 2 (length-delimited) gives 58.
     */
    private static final int _PARTITION_ID_TAG = 8;
    /** @see #_PARTITION_ID_FIELD_NUMBER */
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    private static final int _PARTITION_ID_MASK = 0x1;

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    public boolean hasPartitionId() {
        // Presence comes only from the bit, because 0 is a valid partition id.
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * @return the value of {@link #partitionId} if {@link #hasPartitionId()} is <code>true</code>,
     *     otherwise an {@link IllegalStateException} is thrown.
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    public PbPutKvReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        // The bit makes writeTo and totalSize include the field.
        _bitField0 |= _PARTITION_ID_MASK;
        // Any change to a set value invalidates the cached encoded size.
        _cachedSize = -1;
        return this;
    }

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    public PbPutKvReqForBucket clearPartitionId() {
        // Clears only the flag. The long is kept, but getPartitionId throws and writeTo omits it.
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _BUCKET_ID_FIELD_NUMBER = 2;

    // required int32 bucket_id = 2;
    private int bucketId;
    /**
     * 2 << 3 | 0: field 2 with the varint wire type.
     */
    private static final int _BUCKET_ID_TAG = 16;
    /** @see #_BUCKET_ID_FIELD_NUMBER */
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);

    /** @see #_BUCKET_ID_FIELD_NUMBER */
    private static final int _BUCKET_ID_MASK = 0x2;

    /** @see #_BUCKET_ID_FIELD_NUMBER */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * @return the value of {@link #bucketId} if {@link #hasBucketId()} is <code>true</code>,
     *     otherwise an {@link IllegalStateException} is thrown.
     */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /** @see #_BUCKET_ID_FIELD_NUMBER */
    public PbPutKvReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        // Bit 0x2 is one of the two bits checkRequiredFields requires before any encoding.
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** @see #_BUCKET_ID_FIELD_NUMBER */
    public PbPutKvReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private static final int _RECORDS_FIELD_NUMBER = 3;

    // required bytes records = 3;
    private BytesView records = null;
    /**
     * -1 means the records view is the source. Otherwise it holds an absolute reader offset into
     * _parsedBuffer recorded by parseFrom.
     */
    private int _recordsIdx = -1;
    /**
     * Payload length in bytes, from the view at set time or from the parsed length prefix; -1 when
     * unset.
     */
    private int _recordsLen = -1;
    /**
     * 3 << 3 | 2: field 3 with the length-delimited wire type, so a varint length follows the tag.
     */
    private static final int _RECORDS_TAG = 26;
    /** @see #_RECORDS_FIELD_NUMBER */
    private static final int _RECORDS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_RECORDS_TAG);

    /** @see #_RECORDS_FIELD_NUMBER */
    private static final int _RECORDS_MASK = 0x4;

    /** @see #_RECORDS_FIELD_NUMBER */
    public boolean hasRecords() {
        return (_bitField0 & _RECORDS_MASK) != 0;
    }

    /**
     * Returns the stored length without reading the bytes, for parsed and set records alike.
     */
    public int getRecordsSize() {
        if (!hasRecords()) {
            throw new IllegalStateException("Field 'records' is not set");
        }
        return _recordsLen;
    }

    public byte[] getRecords() {
        final ByteBuf _b = getRecordsSlice();
        // This returns a fresh heap copy, unlike getRecordsSlice, which shares memory.
        final byte[] res = new byte[_b.readableBytes()];
        _b.getBytes(0, res);
        return res;
    }

    public ByteBuf getRecordsSlice() {
        if (!hasRecords()) {
            throw new IllegalStateException("Field 'records' is not set");
        } else if (records == null) {
            // A record field that came from parseFrom has a null view, so it is read from the
            // retained parse buffer at the offset noted while parsing. The slice shares memory
            // with that buffer and stays valid only while the buffer does.
            return _parsedBuffer.slice(_recordsIdx, _recordsLen);
        } else {
            final ByteBuf _b = records.getByteBuf();
            // The slice is limited to the length recorded at set time, even if the view's buffer
            // holds more readable bytes.
            return _b.slice(0, _recordsLen);
        }
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbPutKvReqForBucket setRecords(byte[] records) {
        // Every setRecords overload wraps its input in a BytesView and passes it to
        // setRecordsBytesView, which updates the flag, the length and the cache.
        return setRecordsBytesView(new ByteBufBytesView(records));
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbPutKvReqForBucket setRecords(ByteBuf records) {
        return setRecordsBytesView(new ByteBufBytesView(records));
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbPutKvReqForBucket setRecords(MemorySegment records, int position, int size) {
        return setRecordsBytesView(new MemorySegmentBytesView(records, position, size));
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbPutKvReqForBucket setRecords(FileChannel records, long position, int size) {
        return setRecordsBytesView(new FileRegionBytesView(records, position, size));
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbPutKvReqForBucket setRecordsBytesView(BytesView records) {
        this.records = records;
        _bitField0 |= _RECORDS_MASK;
        // Setting a view drops any earlier parsed location, so writeTo and getRecordsSlice use the
        // new view instead of _parsedBuffer.
        _recordsIdx = -1;
        // The length is fixed when the view is set. A later change in the view's size is not
        // reflected in the encoded length prefix.
        _recordsLen = records.getBytesLength();
        _cachedSize = -1;

        return this;
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbPutKvReqForBucket clearRecords() {
        _bitField0 &= ~_RECORDS_MASK;
        // The view reference is dropped so the field no longer holds on to the file, segment or
        // buffer behind it.
        records = null;
        _recordsIdx = -1;
        _recordsLen = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The starting writer index lets the method return only the count of bytes it appended.
        final int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Runs before any output, so a message lacking bucket_id or records throws and writes
        // nothing.
        checkRequiredFields();
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        // Written in field-number order. bucket_id and records need no presence test because the
        // check above ensured both are set.
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_RECORDS_TAG);
        // This is the same _recordsLen that totalSize counts, so the computed size and the written
        // bytes match.
        _w.writeVarInt(_recordsLen);
        // An index of -1 means the bytes were set through a BytesView. Any other index points into
        // the buffer this message was parsed from.
        if (_recordsIdx == -1) {
            _w.writeBytes(records);
        } else {
            _w.writeByteBuf(_parsedBuffer, _recordsIdx, _recordsLen);
        }
    }

    @Override
    public int totalSize() {
        // The required check applies even when a cached size is returned.
        checkRequiredFields();
        // A value of -1 means stale. Setters set it to -1, and the next call stores the fresh sum.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _size += _RECORDS_TAG_SIZE;
        // Example: partition id 7, bucketId 0 and 300 record bytes give 1 + 1, 1 + 1, 1 for the
        // records tag, 2 for the length varint (300 needs two bytes) and 300, so 307.
        _size += ProtoCodecUtils.computeVarIntSize(_recordsLen) + _recordsLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only records held as a view count toward zero-copy length. Parsed records are copied out
        // of _parsedBuffer by writeTo, so they are not counted.
        return hasRecords() && _recordsIdx == -1 ? records.getZeroCopyLength() : 0;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // All fields are reset first, so nothing from an earlier parse or set survives.
        clear();
        // Absolute end index: exactly _size bytes are consumed and later bytes in the buffer are
        // left for the caller.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // Tags are matched in full, so a known field number with a different wire type reaches
            // default and is skipped.
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _BUCKET_ID_TAG:
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _RECORDS_TAG: {
                    _bitField0 |= _RECORDS_MASK;
                    _recordsLen = ProtoCodecUtils.readVarInt(_buffer);
                    // Only the offset and length are kept; the bytes are read lazily from the
                    // buffer, which is kept in _parsedBuffer after the loop.
                    _recordsIdx = _buffer.readerIndex();
                    // Advances past the payload so the next loop pass reads the following tag.
                    _buffer.skipBytes(_recordsLen);
                    break;
                }
                // Unlisted tags are skipped according to their wire type, so extra fields do not
                // stop parsing.
                default: ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // A missing required field throws here, before the buffer is kept, so a failed parse
        // leaves _parsedBuffer null from clear().
        checkRequiredFields();
        // Stored by reference. Parsed records stay valid only while the caller keeps this buffer
        // alive and unchanged.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // true because the records are not copied out of the source buffer during parseFrom.
        return true;
    }

    /** Bits 0x2 (bucket_id) and 0x4 (records) are required. */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x6;

    private void checkRequiredFields() {
        // Both bits are needed. For example, a bit field of 0x5 gives 0x5 & 0x6 = 0x4, which is
        // not 0x6, so this throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Once _bitField0 is zero every has method returns false, and the getters no longer expose the
     * leftover primitive values.
     */
    public PbPutKvReqForBucket clear() {
        records = null;
        _recordsIdx = -1;
        _recordsLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges: fields set in _other overwrite this message's values, and fields unset there keep
     * whatever this message already holds.
     */
    public PbPutKvReqForBucket copyFrom(PbPutKvReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasRecords()) {
            // Deep-copied, so the copy does not depend on the other message's buffer or view.
            setRecords(_other.getRecords());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Sized by totalSize, which equals what writeTo emits, so the array is filled exactly.
        byte[] bytes = new byte[totalSize()];
        // The writer index of a wrapped array starts at its end. Setting it to 0 makes writeTo
        // write from the first byte.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(byteBuf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The wrapped array becomes _parsedBuffer, so parsed records point into the caller's
        // array.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);
        parseFrom(byteBuf, byteBuf.readableBytes());
    }

    /** Bit flags record which fields are set: 0x1 partition_id, 0x2 bucket_id, 0x4 records. */
    private int _bitField0;
    /** A value of -1 means the size must be recomputed by totalSize(). */
    private int _cachedSize = -1;
    /** The buffer from the last parseFrom, which parsed records are read from. */
    private ByteBuf _parsedBuffer;
}
