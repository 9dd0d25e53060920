package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * One remote log segment; all four fields are required for writing, sizing and parsing.
 */
public final class PbRemoteLogSegment
    implements
        ApiMessage {

    /** The remote log segment id. */
    private String remoteLogSegmentId;
    /**
     * UTF-8 byte length of the id, -1 when unset, used for both the length prefix and the size.
     */
    private int _remoteLogSegmentIdLen = -1;
    private static final int _REMOTE_LOG_SEGMENT_ID_FIELD_NUMBER = 1;
    // field number 1, length-delimited wire type
    private static final int _REMOTE_LOG_SEGMENT_ID_TAG = 10;
    private static final int _REMOTE_LOG_SEGMENT_ID_TAG_SIZE =
        ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_SEGMENT_ID_TAG);
    private static final int _REMOTE_LOG_SEGMENT_ID_MASK = 0x1 << 0;
    /**
     * Returns true if field 'remote_log_segment_id' is set.
     */
    public boolean hasRemoteLogSegmentId() {
        return (_bitField0 & _REMOTE_LOG_SEGMENT_ID_MASK) != 0;
    }

    /**
     * Gets the field 'remote_log_segment_id'.
     *
     * <h3>The remote log segment id.</h3>
     *
     * @throws IllegalStateException if field remote_log_segment_id is not set.
     */
    public String getRemoteLogSegmentId() {
        if (!hasRemoteLogSegmentId()) {
            throw new IllegalStateException("Field 'remote_log_segment_id' is not set");
        }
        return remoteLogSegmentId;
    }

    /**
     * Sets the field 'remote_log_segment_id'.
     *
     * <h3>The remote log segment id.</h3>
     *
     * @param remoteLogSegmentId the remote_log_segment_id to set, which must be non-<code>null</code>.
     */
    public PbRemoteLogSegment setRemoteLogSegmentId(final String remoteLogSegmentId) {
        if (remoteLogSegmentId == null) {
            throw new NullPointerException("Field 'remote_log_segment_id' cannot be null");
        }
        this.remoteLogSegmentId = remoteLogSegmentId;
        _bitField0 |= _REMOTE_LOG_SEGMENT_ID_MASK;
        
        // Caching the length lets writeTo and totalSize avoid encoding the string again.
        _remoteLogSegmentIdLen = ProtoCodecUtils.computeStringUTF8Size(remoteLogSegmentId);
        
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'remote_log_segment_id'.
     */
    public PbRemoteLogSegment clearRemoteLogSegmentId() {
        // After clearing, the message fails checkRequiredFields until the id is set again.
        _bitField0 &= ~_REMOTE_LOG_SEGMENT_ID_MASK;
        remoteLogSegmentId = null;
        _remoteLogSegmentIdLen = -1;
        return this;
    }

    /** start offset in remote storage for this remote log segment. */
    private long remoteLogStartOffset;
    private static final int _REMOTE_LOG_START_OFFSET_FIELD_NUMBER = 2;
    // field number 2, varint wire type
    private static final int _REMOTE_LOG_START_OFFSET_TAG = 16;
    private static final int _REMOTE_LOG_START_OFFSET_TAG_SIZE =
        ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_START_OFFSET_TAG);
    private static final int _REMOTE_LOG_START_OFFSET_MASK = 0x1 << 1;
    /**
     * Returns true if field 'remote_log_start_offset' is set.
     */
    public boolean hasRemoteLogStartOffset() {
        return (_bitField0 & _REMOTE_LOG_START_OFFSET_MASK) != 0;
    }

    /**
     * Gets the field 'remote_log_start_offset'.
     *
     * <h3>start offset in remote storage for this remote log segment.</h3>
     *
     * @throws IllegalStateException if field remote_log_start_offset is not set.
     */
    public long getRemoteLogStartOffset() {
        if (!hasRemoteLogStartOffset()) {
            throw new IllegalStateException("Field 'remote_log_start_offset' is not set");
        }
        return remoteLogStartOffset;
    }

    /**
     * Sets the field 'remote_log_start_offset'.
     *
     * <h3>start offset in remote storage for this remote log segment.</h3>
     *
     * @param remoteLogStartOffset the remote_log_start_offset to set.
     */
    public PbRemoteLogSegment setRemoteLogStartOffset(final long remoteLogStartOffset) {
        this.remoteLogStartOffset = remoteLogStartOffset;
        _bitField0 |= _REMOTE_LOG_START_OFFSET_MASK;
        
        
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'remote_log_start_offset'.
     */
    public PbRemoteLogSegment clearRemoteLogStartOffset() {
        _bitField0 &= ~_REMOTE_LOG_START_OFFSET_MASK;
        return this;
    }

    /** end offset in remote storage for this remote log segment. */
    private long remoteLogEndOffset;
    private static final int _REMOTE_LOG_END_OFFSET_FIELD_NUMBER = 3;
    // field number 3, varint wire type
    private static final int _REMOTE_LOG_END_OFFSET_TAG = 24;
    private static final int _REMOTE_LOG_END_OFFSET_TAG_SIZE =
        ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_END_OFFSET_TAG);
    private static final int _REMOTE_LOG_END_OFFSET_MASK = 0x1 << 2;
    /**
     * Returns true if field 'remote_log_end_offset' is set.
     */
    public boolean hasRemoteLogEndOffset() {
        return (_bitField0 & _REMOTE_LOG_END_OFFSET_MASK) != 0;
    }

    /**
     * Gets the field 'remote_log_end_offset'.
     *
     * <h3>end offset in remote storage for this remote log segment.</h3>
     *
     * @throws IllegalStateException if field remote_log_end_offset is not set.
     */
    public long getRemoteLogEndOffset() {
        if (!hasRemoteLogEndOffset()) {
            throw new IllegalStateException("Field 'remote_log_end_offset' is not set");
        }
        return remoteLogEndOffset;
    }

    /**
     * Sets the field 'remote_log_end_offset'.
     *
     * <h3>end offset in remote storage for this remote log segment.</h3>
     *
     * @param remoteLogEndOffset the remote_log_end_offset to set.
     */
    public PbRemoteLogSegment setRemoteLogEndOffset(final long remoteLogEndOffset) {
        this.remoteLogEndOffset = remoteLogEndOffset;
        _bitField0 |= _REMOTE_LOG_END_OFFSET_MASK;
        
        
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'remote_log_end_offset'.
     */
    public PbRemoteLogSegment clearRemoteLogEndOffset() {
        _bitField0 &= ~_REMOTE_LOG_END_OFFSET_MASK;
        return this;
    }

    /** size in bytes for this remote log segment. */
    private int segmentSizeInBytes;
    private static final int _SEGMENT_SIZE_IN_BYTES_FIELD_NUMBER = 4;
    // field number 4, varint wire type
    private static final int _SEGMENT_SIZE_IN_BYTES_TAG = 32;
    private static final int _SEGMENT_SIZE_IN_BYTES_TAG_SIZE =
        ProtoCodecUtils.computeVarIntSize(_SEGMENT_SIZE_IN_BYTES_TAG);
    private static final int _SEGMENT_SIZE_IN_BYTES_MASK = 0x1 << 3;
    /**
     * Returns true if field 'segment_size_in_bytes' is set.
     */
    public boolean hasSegmentSizeInBytes() {
        return (_bitField0 & _SEGMENT_SIZE_IN_BYTES_MASK) != 0;
    }

    /**
     * Gets the field 'segment_size_in_bytes'.
     *
     * <h3>size in bytes for this remote log segment.</h3>
     *
     * @throws IllegalStateException if field segment_size_in_bytes is not set.
     */
    public int getSegmentSizeInBytes() {
        if (!hasSegmentSizeInBytes()) {
            throw new IllegalStateException("Field 'segment_size_in_bytes' is not set");
        }
        return segmentSizeInBytes;
    }

    /**
     * Sets the field 'segment_size_in_bytes'.
     *
     * <h3>size in bytes for this remote log segment.</h3>
     *
     * @param segmentSizeInBytes the segment_size_in_bytes to set.
     */
    public PbRemoteLogSegment setSegmentSizeInBytes(final int segmentSizeInBytes) {
        this.segmentSizeInBytes = segmentSizeInBytes;
        _bitField0 |= _SEGMENT_SIZE_IN_BYTES_MASK;
        
        
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field 'segment_size_in_bytes'.
     */
    public PbRemoteLogSegment clearSegmentSizeInBytes() {
        _bitField0 &= ~_SEGMENT_SIZE_IN_BYTES_MASK;
        return this;
    }

    /**
     * The starting bitfield for denoting required fields.
     */
    private int _bitField0;

    /**
     * The bitmask of fields which must be set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _REMOTE_LOG_SEGMENT_ID_MASK | _REMOTE_LOG_START_OFFSET_MASK |
            _REMOTE_LOG_END_OFFSET_MASK | _SEGMENT_SIZE_IN_BYTES_MASK; 

    /** {@inheritDoc} */
    @Override
    public int writeTo(final ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(final WritableOutput _w) {
        // All fields are required, so each is written without a presence check.
        checkRequiredFields();
        
        _w.writeVarInt(_REMOTE_LOG_SEGMENT_ID_TAG);
        _w.writeVarInt(_remoteLogSegmentIdLen);
        _w.writeString(remoteLogSegmentId, _remoteLogSegmentIdLen);
        
        _w.writeVarInt(_REMOTE_LOG_START_OFFSET_TAG);
        // Offsets are longs and use 64-bit varints; a negative value takes ten bytes.
        _w.writeVarInt64(remoteLogStartOffset);
        
        _w.writeVarInt(_REMOTE_LOG_END_OFFSET_TAG);
        _w.writeVarInt64(remoteLogEndOffset);
        
        _w.writeVarInt(_SEGMENT_SIZE_IN_BYTES_TAG);
        _w.writeVarInt(segmentSizeInBytes);
    }

    /** {@inheritDoc} */
    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        _size += _REMOTE_LOG_SEGMENT_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_remoteLogSegmentIdLen);
        _size += _remoteLogSegmentIdLen;
        
        _size += _REMOTE_LOG_START_OFFSET_TAG_SIZE;
        // Example: an offset of 300 takes two varint bytes, 1 tag byte plus 2 gives 3.
        _size += ProtoCodecUtils.computeVarInt64Size(remoteLogStartOffset);
        
        _size += _REMOTE_LOG_END_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(remoteLogEndOffset);
        
        _size += _SEGMENT_SIZE_IN_BYTES_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(segmentSizeInBytes);
        _cachedSize = _size;
        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public int zeroCopySize() {
        // Segments hold only metadata, so no bytes are sent by zero copy.
        int _size = 0;
        return _size;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(final ByteBuf _buffer, final int _size) {
        // clear only resets the id and the bits; the numeric fields keep old values, but their
        // bits are cleared, so they read as unset until parsed again.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                case _REMOTE_LOG_SEGMENT_ID_TAG:
                    {
                    _bitField0 |= _REMOTE_LOG_SEGMENT_ID_MASK;
                    _remoteLogSegmentIdLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _readerIdx = _buffer.readerIndex();
                    remoteLogSegmentId = ProtoCodecUtils.readString(
                        _buffer, _readerIdx, _remoteLogSegmentIdLen);
                    // Moves past the string bytes that readString read without moving the reader
                    // index.
                    _buffer.skipBytes(_remoteLogSegmentIdLen);
                    
                    break;
                    }
                case _REMOTE_LOG_START_OFFSET_TAG:
                    {
                    _bitField0 |= _REMOTE_LOG_START_OFFSET_MASK;
                    remoteLogStartOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    
                    break;
                    }
                case _REMOTE_LOG_END_OFFSET_TAG:
                    {
                    _bitField0 |= _REMOTE_LOG_END_OFFSET_MASK;
                    remoteLogEndOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    
                    break;
                    }
                case _SEGMENT_SIZE_IN_BYTES_TAG:
                    {
                    _bitField0 |= _SEGMENT_SIZE_IN_BYTES_MASK;
                    segmentSizeInBytes = ProtoCodecUtils.readVarInt(_buffer);
                    
                    break;
                    }
                default:
                    
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // A segment missing any of the four fields fails here, which also fails the parent parse
        // that called it.
        checkRequiredFields();
        
        _parsedBuffer = _buffer;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Numeric fields are left as is; clearing the bits makes them read as unset.
     */
    public PbRemoteLogSegment clear() {
        
        remoteLogSegmentId = null;
        _remoteLogSegmentIdLen = -1;
        
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Fields unset in the source stay as they were here rather than being cleared.
     */
    public PbRemoteLogSegment copyFrom(final PbRemoteLogSegment _other) {
        _cachedSize = -1;
        if (_other.hasRemoteLogSegmentId()) {
            setRemoteLogSegmentId(_other.getRemoteLogSegmentId());
        }
        if (_other.hasRemoteLogStartOffset()) {
            setRemoteLogStartOffset(_other.remoteLogStartOffset);
        }
        if (_other.hasRemoteLogEndOffset()) {
            setRemoteLogEndOffset(_other.remoteLogEndOffset);
        }
        if (_other.hasSegmentSizeInBytes()) {
            setSegmentSizeInBytes(_other.segmentSizeInBytes);
        }
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] toByteArray() {
        final byte[] a = new byte[totalSize()];
        final ByteBuf b = Unpooled.wrappedBuffer(a).writerIndex(0);
        writeTo(b);
        return a;
    }

    /** {@inheritDoc} */
    @Override
    public void parseFrom(final byte[] a) {
        final ByteBuf b = Unpooled.wrappedBuffer(a);
        parseFrom(b, b.readableBytes());
    }

    /**
     * Cached serialized size of this message.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
