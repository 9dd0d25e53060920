/*
 * Holds one bucket's result of a put-KV call and converts it to and from protobuf wire bytes. The
 * result is a required bucket id plus an optional partition id, error code and error message. Each
 * setter stores its value, sets that field's bit in _bitField0 and drops the cached size; has*
 * reads the bit, and get* throws when the bit is clear. totalSize and writeTo both call
 * checkRequiredFields, so a message without bucket_id can be neither sized nor written, and
 * parseFrom runs the same check after reading. The error message's UTF-8 length is computed once,
 * when the message is set, and is reused by both sizing and writing.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** This is a protobuf message. */
public final class PbPutKvRespForBucket implements ApiMessage, ErrorMessage {

    /**
     * The wire tag is built from this number, so changing it makes bytes encoded before the change
     * unreadable.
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
        // Presence comes only from the bit, not from the value, so a partition id of 0 that was
        // set still reads as present.
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * @return the value of {@link #partitionId} if {@link #hasPartitionId()} is <code>true</code>,
     *     otherwise an {@link IllegalStateException} is thrown.
     */
    public long getPartitionId() {
        // An unset field fails here instead of returning the default 0, so callers test
        // hasPartitionId first.
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    public PbPutKvRespForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        // Any change to a set value invalidates the cached encoded size.
        _cachedSize = -1;
        return this;
    }

    /** @see #_PARTITION_ID_FIELD_NUMBER */
    public PbPutKvRespForBucket clearPartitionId() {
        // Only the bit is cleared; the old value stays in the field, but every read and write is
        // guarded by the bit, so it is never used.
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _BUCKET_ID_FIELD_NUMBER = 2;

    // required int32 bucket_id = 2;
    private int bucketId;
    /**
     * 2 << 3 | 0: field 2 as a varint.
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
    public PbPutKvRespForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** @see #_BUCKET_ID_FIELD_NUMBER */
    public PbPutKvRespForBucket clearBucketId() {
        // Once the required bucket id is cleared, totalSize, writeTo and toByteArray all throw
        // until it is set again.
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private static final int _ERROR_CODE_FIELD_NUMBER = 3;

    // optional int32 error_code = 3;
    private int errorCode;
    /**
     * 3 << 3 | 0: field 3 as a varint.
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
    public PbPutKvRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    /** @see #_ERROR_CODE_FIELD_NUMBER */
    @Override
    public PbPutKvRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 4;

    // optional string error_message = 4;
    private String errorMessage;
    /**
     * Byte length of errorMessage in UTF-8, or -1 when no message is set; the setter, the clear
     * methods and parseFrom keep it in step with errorMessage.
     */
    private int _errorMessageLen = -1;
    /**
     * 4 << 3 | 2: field 4 is length-delimited, so its value is preceded by a byte count.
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
    public PbPutKvRespForBucket setErrorMessage(String errorMessage) {
        // Nulls are rejected because the UTF-8 length is computed right away and has no meaning
        // for null.
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // The UTF-8 length is cached here so that totalSize and writeTo stay consistent without
        // encoding the string twice.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(this.errorMessage);
        _cachedSize = -1;
        return this;
    }

    /** @see #_ERROR_MESSAGE_FIELD_NUMBER */
    @Override
    public PbPutKvRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        _cachedSize = -1;
        // The string and its cached length are dropped together, so totalSize cannot count a stale
        // length.
        errorMessage = null;
        _errorMessageLen = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The writer index is saved first so the method can report how many bytes this message
        // added, even when the buffer already held data.
        final int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The check runs before anything is written, so a message missing bucket_id never puts
        // partial bytes into the output.
        checkRequiredFields();
        // Fields go out in field-number order, each as its tag followed by its value; an optional
        // field whose bit is clear produces no bytes.
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        // bucket_id is written without a bit test because checkRequiredFields has already proved
        // it is set.
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // The prefix is the UTF-8 byte count, not the character count; "déjà" has 4 characters
            // but 6 bytes.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    @Override
    public int totalSize() {
        // The required check comes before the cache lookup, so a cached size is never returned for
        // a message that has lost its bucket id.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        // Example: bucket_id 300 alone gives 1 tag byte plus 2 value bytes, because 300 needs two
        // 7-bit groups, for a total of 3.
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            // A negative error code counts as 10 bytes, because computeVarIntSize sign-extends it
            // to 64 bits.
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            // A length-delimited field costs its tag, the varint of its byte length and the bytes
            // themselves; "ok" adds 1 + 1 + 2 = 4.
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }
        // Later calls return this stored value directly until a setter or clear resets it to -1.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Every field is copied inline.
        return 0;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resetting first makes any field absent from the bytes read as unset, instead of keeping
        // a value from an earlier use of this object.
        clear();
        // _size is counted from the current reader index, so the message may sit inside a larger
        // buffer; reading stops at its end and leaves later bytes unread.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            // If a tag appears more than once, each occurrence overwrites the previous value, so
            // the last one wins.
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    _bitField0 |= _PARTITION_ID_MASK;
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
                    // After the length is read, the reader index sits on the first string byte.
                    _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _strIdx = _buffer.readerIndex();
                    errorMessage = ProtoCodecUtils.readString(_buffer, _strIdx, _errorMessageLen);
                    // readString decodes by absolute index without moving the reader, so the bytes
                    // are skipped here; otherwise the next pass would read string bytes as a tag.
                    _buffer.skipBytes(_errorMessageLen);
                    break;
                }
                // Unknown field numbers are skipped by wire type, so bytes carrying extra fields
                // still parse.
                default: ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Input without bucket_id is rejected with an IllegalStateException, but only after all of
        // it has been consumed.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /** Only bit 0x2 (bucket_id) is required. */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x2;

    private void checkRequiredFields() {
        // Every bit in the mask must be set; since the mask holds only 0x2, the other three fields
        // never affect this check.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Only the bits, the string, its length and the cache are reset; the numeric fields keep their
     * old values but read as unset because their bits are 0.
     */
    public PbPutKvRespForBucket clear() {
        errorMessage = null;
        _errorMessageLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbPutKvRespForBucket copyFrom(PbPutKvRespForBucket _other) {
        // Only fields set in _other are copied, each through its setter so bits and lengths
        // follow; fields unset in _other keep whatever this message already holds.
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
            // The setter recomputes the UTF-8 length instead of taking _other's stored one.
            setErrorMessage(_other.getErrorMessage());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, which also fails here, before anything is
        // allocated, when bucket_id is missing.
        byte[] bytes = new byte[totalSize()];
        // A wrapped buffer starts with its writer index at the end of the array, so it is reset to
        // 0 so that writing begins at the front.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(byteBuf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);
        // The whole array is taken as one message, from its first byte to its last.
        parseFrom(byteBuf, byteBuf.readableBytes());
    }

    /** Bit flags record which fields are set: 0x1 partition_id through 0x8 error_message. */
    private int _bitField0;
    /** A value of -1 means the size must be recomputed by totalSize(). */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
