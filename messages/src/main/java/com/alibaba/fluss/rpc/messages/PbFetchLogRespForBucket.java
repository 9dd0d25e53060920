/*
 * Holds one bucket's fetch-log response (partition, bucket, error, watermark, log start offset,
 * remote fetch info and raw record bytes) and converts it to and from the protobuf wire format.
 * Each field has a presence bit in _bitField0, set by its setter or by parseFrom and cleared by
 * its clear method; getters throw when that bit is off. totalSize computes the encoded length and
 * caches it in _cachedSize, and every setter resets that cache to -1. parseFrom reads the scalar
 * fields eagerly but leaves records in the source buffer, keeping only its index and length.
 * writeTo later emits records either from a BytesView set by a setter or from that retained
 * buffer.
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
public final class PbFetchLogRespForBucket implements ApiMessage, ErrorMessage {

    /**
     * Protobuf field numbers; each tag below is the field number shifted left three bits, ORed
     * with the wire type, so partition_id is 1<<3|0 = 8.
     */
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;

    // optional int64 partition_id = 1;
    private long partitionId;
    /**
     * Varint wire type 0; all tags here are under 128, so each computed tag size is one byte.
     */
    private static final int _PARTITION_ID_TAG = 8;
    /** @see #_PARTITION_ID_FIELD_NUMBER */
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    private static final int _PARTITION_ID_MASK = 0x1;

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * @return the value of {@link #partitionId} if {@link #hasPartitionId()} is <code>true</code>,
     *     otherwise an {@link IllegalStateException} is thrown.
     */
    public long getPartitionId() {
        // Presence is judged only by the bit, since a primitive field keeps its last value after
        // clear().
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    public PbFetchLogRespForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        // Invalidates the cached encoded length, because a varint's byte count depends on the
        // value.
        _cachedSize = -1;
        return this;
    }

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    public PbFetchLogRespForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _BUCKET_ID_FIELD_NUMBER = 2;

    // required int32 bucket_id = 2;
    private int bucketId;
    /**
     * 2<<3|0 = 16; bucket_id is the only field in _REQUIRED_FIELDS_MASK0, so it must be set before
     * writeTo or totalSize.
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
    public PbFetchLogRespForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** @see #_BUCKET_ID_FIELD_NUMBER */
    public PbFetchLogRespForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private static final int _ERROR_CODE_FIELD_NUMBER = 3;

    // optional int32 error_code = 3;
    private int errorCode;
    /**
     * 3<<3|0 = 24.
     */
    private static final int _ERROR_CODE_TAG = 24;
    /** @see #_ERROR_CODE_FIELD_NUMBER */
    private static final int _ERROR_CODE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);

    /** @see #_ERROR_CODE_FIELD_NUMBER */
    private static final int _ERROR_CODE_MASK = 0x4;

    /** @see #_ERROR_CODE_FIELD_NUMBER */
    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    /**
     * @return the value of {@link #errorCode} if {@link #hasErrorCode()} is <code>true</code>,
     *     otherwise an {@link IllegalStateException} is thrown.
     */
    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    /** @see #_ERROR_CODE_FIELD_NUMBER */
    @Override
    public PbFetchLogRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    /** @see #_ERROR_CODE_FIELD_NUMBER */
    @Override
    public PbFetchLogRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 4;

    // optional string error_message = 4;
    private String errorMessage;
    /**
     * Cached UTF-8 byte length of errorMessage, -1 while unset; both totalSize and writeTo use it
     * as the length prefix.
     */
    private int _errorMessageLen = -1;
    /**
     * 4<<3|2 = 34, the length-delimited wire type.
     */
    private static final int _ERROR_MESSAGE_TAG = 34;
    /** @see #_ERROR_MESSAGE_FIELD_NUMBER */
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);

    /** @see #_ERROR_MESSAGE_FIELD_NUMBER */
    private static final int _ERROR_MESSAGE_MASK = 0x8;

    /** @see #_ERROR_MESSAGE_FIELD_NUMBER */
    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    /**
     * @return the value of {@link #errorMessage} if {@link #hasErrorMessage()} is
     *     <code>true</code>, otherwise an {@link IllegalStateException} is thrown.
     */
    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    /** @see #_ERROR_MESSAGE_FIELD_NUMBER */
    @Override
    public PbFetchLogRespForBucket setErrorMessage(String errorMessage) {
        // Nulls are rejected here, so a set bit always pairs with a non-null string.
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // Computed once so sizing and writing agree; for example "é" counts as 2 UTF-8 bytes, not
        // 1 char.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(this.errorMessage);
        _cachedSize = -1;
        return this;
    }

    /** @see #_ERROR_MESSAGE_FIELD_NUMBER */
    @Override
    public PbFetchLogRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        // The string reference is dropped as well as the bit, so the cleared value can be garbage
        // collected.
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    private static final int _HIGH_WATERMARK_FIELD_NUMBER = 5;

    // optional int64 high_watermark = 5;
    private long highWatermark;
    /**
     * 5<<3|0 = 40.
     */
    private static final int _HIGH_WATERMARK_TAG = 40;
    /** @see #_HIGH_WATERMARK_FIELD_NUMBER */
    private static final int _HIGH_WATERMARK_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_HIGH_WATERMARK_TAG);

    /** @see #_HIGH_WATERMARK_FIELD_NUMBER */
    private static final int _HIGH_WATERMARK_MASK = 0x10;

    /** @see #_HIGH_WATERMARK_FIELD_NUMBER */
    public boolean hasHighWatermark() {
        return (_bitField0 & _HIGH_WATERMARK_MASK) != 0;
    }

    /**
     * @return the value of {@link #highWatermark} if {@link #hasHighWatermark()} is
     *     <code>true</code>, otherwise an {@link IllegalStateException} is thrown.
     */
    public long getHighWatermark() {
        if (!hasHighWatermark()) {
            throw new IllegalStateException("Field 'high_watermark' is not set");
        }
        return highWatermark;
    }

    /** @see #_HIGH_WATERMARK_FIELD_NUMBER */
    public PbFetchLogRespForBucket setHighWatermark(long highWatermark) {
        this.highWatermark = highWatermark;
        _bitField0 |= _HIGH_WATERMARK_MASK;
        _cachedSize = -1;
        return this;
    }

    /** @see #_HIGH_WATERMARK_FIELD_NUMBER */
    public PbFetchLogRespForBucket clearHighWatermark() {
        _bitField0 &= ~_HIGH_WATERMARK_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _LOG_START_OFFSET_FIELD_NUMBER = 6;

    // optional int64 log_start_offset = 6;
    private long logStartOffset;
    /**
     * 6<<3|0 = 48.
     */
    private static final int _LOG_START_OFFSET_TAG = 48;
    /** @see #_LOG_START_OFFSET_FIELD_NUMBER */
    private static final int _LOG_START_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LOG_START_OFFSET_TAG);

    /** @see #_LOG_START_OFFSET_FIELD_NUMBER */
    private static final int _LOG_START_OFFSET_MASK = 0x20;

    /** @see #_LOG_START_OFFSET_FIELD_NUMBER */
    public boolean hasLogStartOffset() {
        return (_bitField0 & _LOG_START_OFFSET_MASK) != 0;
    }

    /**
     * @return the value of {@link #logStartOffset} if {@link #hasLogStartOffset()} is
     *     <code>true</code>, otherwise an {@link IllegalStateException} is thrown.
     */
    public long getLogStartOffset() {
        if (!hasLogStartOffset()) {
            throw new IllegalStateException("Field 'log_start_offset' is not set");
        }
        return logStartOffset;
    }

    /** @see #_LOG_START_OFFSET_FIELD_NUMBER */
    public PbFetchLogRespForBucket setLogStartOffset(long logStartOffset) {
        this.logStartOffset = logStartOffset;
        _bitField0 |= _LOG_START_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /** @see #_LOG_START_OFFSET_FIELD_NUMBER */
    public PbFetchLogRespForBucket clearLogStartOffset() {
        _bitField0 &= ~_LOG_START_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _REMOTE_LOG_FETCH_INFO_FIELD_NUMBER = 7;

    // optional .PbRemoteLogFetchInfo remote_log_fetch_info = 7;
    private PbRemoteLogFetchInfo remoteLogFetchInfo;
    /**
     * 7<<3|2 = 58; the nested message is written as a length prefix followed by its own encoding.
     */
    private static final int _REMOTE_LOG_FETCH_INFO_TAG = 58;
    /** @see #_REMOTE_LOG_FETCH_INFO_FIELD_NUMBER */
    private static final int _REMOTE_LOG_FETCH_INFO_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_FETCH_INFO_TAG);

    /** @see #_REMOTE_LOG_FETCH_INFO_FIELD_NUMBER */
    private static final int _REMOTE_LOG_FETCH_INFO_MASK = 0x40;

    /** @see #_REMOTE_LOG_FETCH_INFO_FIELD_NUMBER */
    public boolean hasRemoteLogFetchInfo() {
        return (_bitField0 & _REMOTE_LOG_FETCH_INFO_MASK) != 0;
    }

    /**
     * @return the value of {@link #remoteLogFetchInfo} if {@link #hasRemoteLogFetchInfo()} is
     *     <code>true</code>, otherwise an {@link IllegalStateException} is thrown.
     */
    public PbRemoteLogFetchInfo getRemoteLogFetchInfo() {
        if (!hasRemoteLogFetchInfo()) {
            throw new IllegalStateException("Field 'remote_log_fetch_info' is not set");
        }
        return remoteLogFetchInfo;
    }

    /** @see #_REMOTE_LOG_FETCH_INFO_FIELD_NUMBER */
    public PbRemoteLogFetchInfo setRemoteLogFetchInfo() {
        // Reuses an existing nested instance instead of allocating a new one; parseFrom and
        // copyFrom both fill the returned object in place.
        if (remoteLogFetchInfo == null) remoteLogFetchInfo = new PbRemoteLogFetchInfo();
        _bitField0 |= _REMOTE_LOG_FETCH_INFO_MASK;
        _cachedSize = -1;
        return remoteLogFetchInfo;
    }

    /** @see #_REMOTE_LOG_FETCH_INFO_FIELD_NUMBER */
    public PbFetchLogRespForBucket setRemoteLogFetchInfo(PbRemoteLogFetchInfo remoteLogFetchInfo) {
        // Stores the caller's instance by reference, so later changes to it are seen by this
        // message.
        this.remoteLogFetchInfo = remoteLogFetchInfo;
        _bitField0 |= _REMOTE_LOG_FETCH_INFO_MASK;
        _cachedSize = -1;
        return this;
    }

    /** @see #_REMOTE_LOG_FETCH_INFO_FIELD_NUMBER */
    public PbFetchLogRespForBucket clearRemoteLogFetchInfo() {
        // Empties the nested object but keeps it, so a later setRemoteLogFetchInfo() can reuse it.
        if (hasRemoteLogFetchInfo()) remoteLogFetchInfo.clear();
        _bitField0 &= ~_REMOTE_LOG_FETCH_INFO_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _RECORDS_FIELD_NUMBER = 8;

    // optional bytes records = 8;
    private BytesView records = null;
    /**
     * Start of the record bytes inside _parsedBuffer after parsing, or -1 when records came from a
     * setter; writeTo and zeroCopySize pick the source by this value.
     */
    private int _recordsIdx = -1;
    /**
     * Byte length of the records, used both as the length prefix and as the slice size.
     */
    private int _recordsLen = -1;
    /**
     * 8<<3|2 = 66.
     */
    private static final int _RECORDS_TAG = 66;
    /** @see #_RECORDS_FIELD_NUMBER */
    private static final int _RECORDS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_RECORDS_TAG);

    /** @see #_RECORDS_FIELD_NUMBER */
    private static final int _RECORDS_MASK = 0x80;

    /** @see #_RECORDS_FIELD_NUMBER */
    public boolean hasRecords() {
        return (_bitField0 & _RECORDS_MASK) != 0;
    }

    /**
     * Returns the stored length without touching the bytes, so it works for file-backed views too.
     */
    public int getRecordsSize() {
        if (!hasRecords()) {
            throw new IllegalStateException("Field 'records' is not set");
        }
        return _recordsLen;
    }

    /**
     * Copies the slice into a new array, so the result stays valid after the parsed buffer is
     * released or reused.
     */
    public byte[] getRecords() {
        final ByteBuf _b = getRecordsSlice();
        final byte[] res = new byte[_b.readableBytes()];
        _b.getBytes(0, res);
        return res;
    }

    /**
     * The returned slice shares memory with its source rather than copying it.
     */
    public ByteBuf getRecordsSlice() {
        if (!hasRecords()) {
            throw new IllegalStateException("Field 'records' is not set");
        } else if (records == null) {
            // After parseFrom the bytes still live in the buffer passed to it, so that buffer must
            // stay readable while this slice is in use.
            return _parsedBuffer.slice(_recordsIdx, _recordsLen);
        } else {
            final ByteBuf _b = records.getByteBuf();
            return _b.slice(0, _recordsLen);
        }
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbFetchLogRespForBucket setRecords(byte[] records) {
        // Each overload wraps its source in a BytesView and routes through setRecordsBytesView, so
        // all setters share one bookkeeping path.
        return setRecordsBytesView(new ByteBufBytesView(records));
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbFetchLogRespForBucket setRecords(ByteBuf records) {
        return setRecordsBytesView(new ByteBufBytesView(records));
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbFetchLogRespForBucket setRecords(MemorySegment records, int position, int size) {
        return setRecordsBytesView(new MemorySegmentBytesView(records, position, size));
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbFetchLogRespForBucket setRecords(FileChannel records, long position, int size) {
        return setRecordsBytesView(new FileRegionBytesView(records, position, size));
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbFetchLogRespForBucket setRecordsBytesView(BytesView records) {
        this.records = records;
        _bitField0 |= _RECORDS_MASK;
        // Resetting the index to -1 makes writeTo and zeroCopySize use the view instead of any
        // previously parsed buffer.
        _recordsIdx = -1;
        // The length is taken from the view once, at set time.
        _recordsLen = records.getBytesLength();
        _cachedSize = -1;

        return this;
    }

    /** @see #_RECORDS_FIELD_NUMBER */
    public PbFetchLogRespForBucket clearRecords() {
        _bitField0 &= ~_RECORDS_MASK;
        records = null;
        _recordsIdx = -1;
        _recordsLen = -1;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Remembers the start so the return value is the number of bytes this message appended.
        final int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before any byte is written if bucket_id is missing, so a partial message is never
        // emitted.
        checkRequiredFields();
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        // Written unconditionally, since checkRequiredFields has already guaranteed it is present.
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
        if (hasHighWatermark()) {
            _w.writeVarInt(_HIGH_WATERMARK_TAG);
            _w.writeVarInt64(highWatermark);
        }
        if (hasLogStartOffset()) {
            _w.writeVarInt(_LOG_START_OFFSET_TAG);
            _w.writeVarInt64(logStartOffset);
        }
        if (hasRemoteLogFetchInfo()) {
            _w.writeVarInt(_REMOTE_LOG_FETCH_INFO_TAG);
            // The nested size must precede its body, so totalSize on the nested message runs
            // before it writes itself.
            _w.writeVarInt(remoteLogFetchInfo.totalSize());
            remoteLogFetchInfo.writeTo(_w);
        }
        if (hasRecords()) {
            _w.writeVarInt(_RECORDS_TAG);
            _w.writeVarInt(_recordsLen);
            // -1 means the records came from a setter and are emitted through the BytesView;
            // otherwise they are copied from the retained parse buffer at the saved offset.
            if (_recordsIdx == -1) {
                _w.writeBytes(records);
            } else {
                _w.writeByteBuf(_parsedBuffer, _recordsIdx, _recordsLen);
            }
        }
    }

    @Override
    public int totalSize() {
        // The required-field check runs even on a cache hit, so a cleared bucket_id still fails
        // here.
        checkRequiredFields();
        // Any setter or clear resets _cachedSize to -1, forcing a recount on the next call.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        // For example, bucket_id 5 adds one tag byte plus one value byte, 2 in total.
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }
        if (hasHighWatermark()) {
            _size += _HIGH_WATERMARK_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(highWatermark);
        }
        if (hasLogStartOffset()) {
            _size += _LOG_START_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logStartOffset);
        }
        if (hasRemoteLogFetchInfo()) {
            _size += _REMOTE_LOG_FETCH_INFO_TAG_SIZE;
            // The nested size is computed once and used both for its varint prefix and its body.
            final int MsgsizeRemoteLogFetchInfo = remoteLogFetchInfo.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeRemoteLogFetchInfo)
                    + MsgsizeRemoteLogFetchInfo;
        }
        if (hasRecords()) {
            _size += _RECORDS_TAG_SIZE;
            // For example, 300 record bytes add 1 tag byte, 2 length-prefix bytes and 300 data
            // bytes, 303 in total.
            _size +=
                    ProtoCodecUtils.computeVarIntSize(_recordsLen)
                            + _recordsLen;
        }

        _cachedSize = _size;

        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Counts bytes that a WritableOutput may send without copying into the frame: the nested
        // message's share plus the records view length.
        int _size = 0;
        _size += hasRemoteLogFetchInfo() ? remoteLogFetchInfo.zeroCopySize() : 0;
        // Records read by parseFrom live in the parse buffer, so they are not counted here.
        _size += hasRecords() && _recordsIdx == -1
                ? records.getZeroCopyLength() : 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Starts from an empty message, so fields absent from the input do not keep earlier
        // values.
        clear();
        // The end bound is absolute, so reading stops after _size bytes even if the buffer holds
        // more, for example a following sibling message.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    _bitField0 |= _PARTITION_ID_MASK;
                    // A field seen twice keeps the last value, since each case simply overwrites.
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _BUCKET_ID_TAG:
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _ERROR_CODE_TAG:
                    _bitField0 |= _ERROR_CODE_MASK;
                    errorCode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _ERROR_MESSAGE_TAG: {
                    _bitField0 |= _ERROR_MESSAGE_MASK;
                    _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _strIdx = _buffer.readerIndex();
                    // Decodes from the current index and then skips the same count, so the reader
                    // lands on the next tag.
                    errorMessage = ProtoCodecUtils.readString(_buffer, _strIdx, _errorMessageLen);
                    _buffer.skipBytes(_errorMessageLen);
                    break;
                }
                case _HIGH_WATERMARK_TAG:
                    _bitField0 |= _HIGH_WATERMARK_MASK;
                    highWatermark = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _LOG_START_OFFSET_TAG:
                    _bitField0 |= _LOG_START_OFFSET_MASK;
                    logStartOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _REMOTE_LOG_FETCH_INFO_TAG: {
                    _bitField0 |= _REMOTE_LOG_FETCH_INFO_MASK;
                    final int remoteLogFetchInfoSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parse consumes exactly its declared length from the same buffer,
                    // advancing the shared reader index.
                    setRemoteLogFetchInfo().parseFrom(_buffer, remoteLogFetchInfoSize);
                    break;
                }
                case _RECORDS_TAG: {
                    _bitField0 |= _RECORDS_MASK;
                    _recordsLen = ProtoCodecUtils.readVarInt(_buffer);
                    // Only the position is recorded and the bytes are skipped, so large record
                    // payloads are not copied during parsing.
                    _recordsIdx = _buffer.readerIndex();
                    _buffer.skipBytes(_recordsLen);
                    break;
                }
               // Tags of other field numbers are skipped, so input with extra fields still parses.
               default: ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Fails if bucket_id never appeared; _parsedBuffer is then left null from clear(), so no
        // slice can reach stale bytes.
        checkRequiredFields();
        // Kept so getRecordsSlice and writeTo can read the record bytes later; the caller must not
        // release or overwrite this buffer while they are needed.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Reports that parsed records still point into the input buffer.
        return true;
    }

    /**
     * Only the bucket_id bit, 0x2, is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x2;

    private void checkRequiredFields() {
        // Compares the masked bits to the full mask, so every required bit must be set, not just
        // one.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbFetchLogRespForBucket clear() {
        // Primitive fields are left as they are; clearing _bitField0 is enough to make their
        // getters throw.
        errorMessage = null;
        _errorMessageLen = -1;
        if (hasRemoteLogFetchInfo()) remoteLogFetchInfo.clear();
        records = null;
        _recordsIdx = -1;
        _recordsLen = -1;
        // Drops the reference to the parsed buffer so this message no longer holds the parsed
        // input.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: fields unset in the other message keep this message's current
     * values.
     */
    public PbFetchLogRespForBucket copyFrom(PbFetchLogRespForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            setErrorMessage(_other.getErrorMessage());
        }
        if (_other.hasHighWatermark()) {
            setHighWatermark(_other.highWatermark);
        }
        if (_other.hasLogStartOffset()) {
            setLogStartOffset(_other.logStartOffset);
        }
        if (_other.hasRemoteLogFetchInfo()) {
            setRemoteLogFetchInfo().copyFrom(_other.remoteLogFetchInfo);
        }
        if (_other.hasRecords()) {
            // Records are copied into a fresh array, so this message does not depend on the other
            // one's parse buffer.
            setRecords(_other.getRecords());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped array starts with its writer index at the array length, so it is reset to 0 to
        // write from the start; totalSize sizes the array exactly.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(byteBuf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed; any records then slice this array's wrapper, so the array
        // must not be modified while they are in use.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);
        parseFrom(byteBuf, byteBuf.readableBytes());
    }

    /**
     * One bit per field, from 0x1 for partition_id through 0x80 for records.
     */
    private int _bitField0;
    /**
     * Encoded length from the last totalSize call, or -1 when it must be recomputed.
     */
    private int _cachedSize = -1;
    /**
     * Buffer from the last parseFrom, or null; record reads use it whenever _recordsIdx is not -1.
     */
    private ByteBuf _parsedBuffer;
}
