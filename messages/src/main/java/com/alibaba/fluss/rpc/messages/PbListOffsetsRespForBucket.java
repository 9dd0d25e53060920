/*
 * Holds the per-bucket result of an offset listing and encodes it to and parses it from
 * protobuf-style wire bytes: a required bucket id, an optional error code and error message, and
 * an optional offset. Each setter marks its field in _bitField0 and resets _cachedSize, which
 * totalSize recomputes and caches. The error message's UTF-8 byte length is kept in
 * _errorMessageLen whenever the string is set or parsed, and both totalSize and writeTo use it.
 * Encoding and parsing both require bucket_id.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** list offset response for bucket. */
public final class PbListOffsetsRespForBucket implements ApiMessage, ErrorMessage {

    /** bucket_id field. */
    private int bucketId;

    private static final int _BUCKET_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 as a varint: 1 << 3 | 0 gives 8.
     */
    private static final int _BUCKET_ID_TAG = 8;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x1;

    /** Returns {@code true} if field bucket_id is set, otherwise {@code false}. */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /** Returns the value of the bucket_id field. */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /** Sets the value of bucket_id field. */
    public PbListOffsetsRespForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the value of bucket_id field. */
    public PbListOffsetsRespForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    /** error_code field. */
    private int errorCode;

    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 0x2;

    /** error_message field. */
    private String errorMessage;

    /**
     * UTF-8 byte length of errorMessage, or -1 when no message is held; it can differ from the
     * character count.
     */
    private int _errorMessageLen = -1;

    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * Field 3, length-delimited: 3 << 3 | 2 gives 26.
     */
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 0x4;

    /** offset field. */
    private long offset;

    private static final int _OFFSET_FIELD_NUMBER = 4;
    /**
     * Field 4, varint: 4 << 3 | 0 gives 32.
     */
    private static final int _OFFSET_TAG = 32;
    private static final int _OFFSET_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_OFFSET_TAG);

    /**
     * Presence bits: 0x1 bucket_id, 0x2 error_code, 0x4 error_message, 0x8 offset.
     */
    private static final int _OFFSET_MASK = 0x8;

    /** Returns {@code true} if field offset is set, otherwise {@code false}. */
    public boolean hasOffset() {
        return (_bitField0 & _OFFSET_MASK) != 0;
    }

    /** Returns the value of the offset field. */
    public long getOffset() {
        // An unset offset throws instead of returning the leftover value.
        if (!hasOffset()) {
            throw new IllegalStateException("Field 'offset' is not set");
        }
        return offset;
    }

    /** Sets the value of offset field. */
    public PbListOffsetsRespForBucket setOffset(long offset) {
        this.offset = offset;
        _bitField0 |= _OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clears the value of offset field. */
    public PbListOffsetsRespForBucket clearOffset() {
        // Only presence is cleared; the old number stays in the field but is not encoded.
        _bitField0 &= ~_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Writes {@code PbListOffsetsRespForBucket} to the provided {@code ByteBuf}.
     *
     * @return {@code ByteBuf#writerIndex()} delta after an attempt to write to the {@code buf}.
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
        // Throws before writing if bucket_id is absent.
        checkRequiredFields();
        _w.writeVarInt(_BUCKET_ID_TAG);
        // bucket_id is required, so it is written unconditionally; the other fields are written
        // only when their bits are set.
        _w.writeVarInt(bucketId);

        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // The length prefix is the cached UTF-8 byte count, and writeString writes that many
            // bytes.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
        if (hasOffset()) {
            _w.writeVarInt(_OFFSET_TAG);
            _w.writeVarInt64(offset);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _BUCKET_ID_TAG_SIZE;
        // Example: bucket_id 3 and offset 100 with nothing else gives 1 + 1 + 1 + 1 = 4 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            // An error message "abc" adds 1 for the tag, 1 for the length prefix and 3 bytes of
            // text.
            _size += _errorMessageLen;
        }
        if (hasOffset()) {
            _size += _OFFSET_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(offset);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Always 0 for this message.
        int _size = 0;
        return _size;
    }

    /** Parses the {@code PbListOffsetsRespForBucket} from the given {@code buf}. */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first drops any earlier error message and presence bits, so only fields present
        // in the input end up set.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKET_ID_TAG:
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _ERROR_CODE_TAG:
                    _bitField0 |= _ERROR_CODE_MASK;
                    errorCode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _ERROR_MESSAGE_TAG:
                    _bitField0 |= _ERROR_MESSAGE_MASK;
                    _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _idx = _buffer.readerIndex();
                    // The string is read at an explicit index, and skipBytes then moves the reader
                    // past its bytes.
                    errorMessage = ProtoCodecUtils.readString(_buffer, _idx, _errorMessageLen);
                    _buffer.skipBytes(_errorMessageLen);
                    break;
                case _OFFSET_TAG:
                    _bitField0 |= _OFFSET_MASK;
                    offset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                default:
                    // Unknown tags are skipped, so extra fields in the input do not stop parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        checkRequiredFields();

        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Only bucket_id (0x1) is required; error code, message and offset may all be absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbListOffsetsRespForBucket clear() {
        // Dropping the string and resetting its length keeps _errorMessageLen consistent with an
        // unset message.
        errorMessage = null;
        _errorMessageLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /** Performs a deep copy of the source to this one. */
    public PbListOffsetsRespForBucket copyFrom(PbListOffsetsRespForBucket _other) {
        // Merges rather than replaces: fields unset in the source keep this object's current
        // values.
        _cachedSize = -1;
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            // Copying through setErrorMessage recomputes the UTF-8 length for this object.
            setErrorMessage(_other.getErrorMessage());
        }
        if (_other.hasOffset()) {
            setOffset(_other.offset);
        }

        return this;
    }

    /** Serializes {@code PbListOffsetsRespForBucket} to a byte array. */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Wrapped buffers start full, so the writer index is reset to 0 before writing into the
        // array sized by totalSize.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** Parses {@code PbListOffsetsRespForBucket} from a byte array. */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /** Cached size. */
    private int _cachedSize = -1;

    /** Reference to the serialized buffer. */
    private ByteBuf _parsedBuffer;

    /** Bitfields to indicate the presence of fields. */
    private int _bitField0;

    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    @Override
    public int getErrorCode() {
        // error_code is optional and reading it unset throws, so callers check hasErrorCode first.
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    @Override
    public PbListOffsetsRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbListOffsetsRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    @Override
    public PbListOffsetsRespForBucket setErrorMessage(String errorMessage) {
        // Null is rejected; clearErrorMessage is the way to remove the message.
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // The byte length is computed once here, so totalSize and writeTo need not re-encode the
        // string.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbListOffsetsRespForBucket clearErrorMessage() {
        // Unlike the numeric clears, this also drops the string and its length.
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }
}
