/*
 * Carries one bucket's lake offset data, an optional partition id, a required bucket id and
 * optional log start and end offsets, and encodes or decodes it as protobuf varint fields. Each
 * field's presence is one bit of _bitField0; writeTo and totalSize emit only fields whose bit is
 * set, except the bucket id, which checkRequiredFields forces to be present. totalSize caches its
 * sum in _cachedSize until a setter resets it. parseFrom resets the presence bits, reads tags up
 * to the given size and throws if no bucket id was seen.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class PbLakeTableOffsetForBucket implements ApiMessage {
    
    
    /**
     * Meaningful only while its presence bit is set; the value itself is left in place when the
     * bit is cleared.
     */
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * Varint wire type is 0, so this tag is (1 << 3) | 0 = 8, one byte.
     */
    private static final int _PARTITION_ID_TAG =
          (_PARTITION_ID_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _PARTITION_ID_TAG_SIZE
        = ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * The four fields use bits 0 to 3 of _bitField0 in declaration order.
     */
    private static final int _PARTITION_ID_MASK = 0x1 << (0 % 32);
    
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }
    
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }
    
    public PbLakeTableOffsetForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public PbLakeTableOffsetForBucket clearPartitionId() {
        // Only the presence bit is dropped; the old value stays in the field but is no longer
        // written or returned, and _cachedSize is reset.
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        
        return this;
    }
    
    
    /**
     * The only required field of this message.
     */
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG =
          (_BUCKET_ID_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _BUCKET_ID_TAG_SIZE
        = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x1 << (1 % 32);
    
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }
    
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }
    
    public PbLakeTableOffsetForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }
    
    /**
     * Because bucket_id is required, writeTo, totalSize and toByteArray throw after this until it
     * is set again.
     */
    public PbLakeTableOffsetForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        
        return this;
    }
    
    
    /**
     * Both log offsets are optional and written as 64-bit varints.
     */
    private long logStartOffset;
    private static final int _LOG_START_OFFSET_FIELD_NUMBER = 3;
    private static final int _LOG_START_OFFSET_TAG =
          (_LOG_START_OFFSET_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _LOG_START_OFFSET_TAG_SIZE
        = ProtoCodecUtils.computeVarIntSize(_LOG_START_OFFSET_TAG);
    private static final int _LOG_START_OFFSET_MASK = 0x1 << (2 % 32);
    
    public boolean hasLogStartOffset() {
        return (_bitField0 & _LOG_START_OFFSET_MASK) != 0;
    }
    
    public long getLogStartOffset() {
        if (!hasLogStartOffset()) {
            throw new IllegalStateException("Field 'log_start_offset' is not set");
        }
        return logStartOffset;
    }
    
    public PbLakeTableOffsetForBucket setLogStartOffset(long logStartOffset) {
        this.logStartOffset = logStartOffset;
        _bitField0 |= _LOG_START_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public PbLakeTableOffsetForBucket clearLogStartOffset() {
        _bitField0 &= ~_LOG_START_OFFSET_MASK;
        _cachedSize = -1;
        
        return this;
    }
    
    
    private long logEndOffset;
    private static final int _LOG_END_OFFSET_FIELD_NUMBER = 4;
    private static final int _LOG_END_OFFSET_TAG =
          (_LOG_END_OFFSET_FIELD_NUMBER << 3)
        | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _LOG_END_OFFSET_TAG_SIZE
        = ProtoCodecUtils.computeVarIntSize(_LOG_END_OFFSET_TAG);
    private static final int _LOG_END_OFFSET_MASK = 0x1 << (3 % 32);
    
    public boolean hasLogEndOffset() {
        return (_bitField0 & _LOG_END_OFFSET_MASK) != 0;
    }
    
    public long getLogEndOffset() {
        if (!hasLogEndOffset()) {
            throw new IllegalStateException("Field 'log_end_offset' is not set");
        }
        return logEndOffset;
    }
    
    public PbLakeTableOffsetForBucket setLogEndOffset(long logEndOffset) {
        this.logEndOffset = logEndOffset;
        _bitField0 |= _LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public PbLakeTableOffsetForBucket clearLogEndOffset() {
        _bitField0 &= ~_LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        
        return this;
    }
    

    private int _bitField0;
    /**
     * Only the bucket bit is required, so partition id and both offsets may be absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 
          _BUCKET_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // The return value is the number of bytes written, measured as the change in the writer
        // index.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        // Written unconditionally because checkRequiredFields has already ensured it is present.
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        if (hasLogStartOffset()) {
            _w.writeVarInt(_LOG_START_OFFSET_TAG);
            _w.writeVarInt64(logStartOffset);
        }
        if (hasLogEndOffset()) {
            _w.writeVarInt(_LOG_END_OFFSET_TAG);
            _w.writeVarInt64(logEndOffset);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            // For partition id 300, bucket id 3 and no offsets: 1 tag byte plus 2 varint bytes,
            // then 1 plus 1, giving 5.
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if (hasLogStartOffset()) {
            _size += _LOG_START_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logStartOffset);
        }
        if (hasLogEndOffset()) {
            _size += _LOG_END_OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(logEndOffset);
        }
        
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field holds bytes or nested messages, so there are no zero-copy bytes.
        int _size = 0;
        return _size;
    }

    
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Only presence bits and caches are reset, so fields absent from the input read as unset
        // even though old values remain stored.
        clear();
        // The end is an absolute reader index, so parsing stops at this message's boundary even
        // inside a larger buffer.
        final int _endIdx = _buffer.readerIndex() + _size;
        
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch(_tag) {
                
                case _PARTITION_ID_TAG:
                    _bitField0 |= _PARTITION_ID_MASK;
                    this.partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                
                case _BUCKET_ID_TAG:
                    _bitField0 |= _BUCKET_ID_MASK;
                    // A repeated tag overwrites the earlier value, so the last occurrence wins.
                    this.bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                
                case _LOG_START_OFFSET_TAG:
                    _bitField0 |= _LOG_START_OFFSET_MASK;
                    this.logStartOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                
                case _LOG_END_OFFSET_TAG:
                    _bitField0 |= _LOG_END_OFFSET_MASK;
                    this.logEndOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                 
                default:
                    // Tags not listed above are skipped, so unknown fields do not stop parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Throws IllegalStateException when the input carried no bucket id, after the whole input
        // is consumed.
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
    
    
    
    /**
     * Drops all presence bits, so every getter throws afterwards, while the stored numbers stay in
     * their fields.
     */
    public PbLakeTableOffsetForBucket clear() {
        
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }
    
     /**
      * Merges: each field set on the source is copied through its setter, and fields unset there
      * leave this message's values and bits unchanged.
      */
     public PbLakeTableOffsetForBucket copyFrom(PbLakeTableOffsetForBucket _other) {
         _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasLogStartOffset()) {
            setLogStartOffset(_other.logStartOffset);
        }
        if (_other.hasLogEndOffset()) {
            setLogEndOffset(_other.logEndOffset);
        }
        return this;
     }
     
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with the writer index at the array's end, so it is set back
        // to 0 before writing into the array sized exactly by totalSize.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // cached size of this message.
    private int _cachedSize = -1;

    // only not-null when this PbRequest is readFrom ByteBuf.
    private ByteBuf _parsedBuffer;
}
