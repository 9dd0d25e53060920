/*
 * Encodes and decodes a message with a required nested PbTableBucket plus an optional int32 error
 * code and an optional UTF-8 error message; the error accessors implement ErrorMessage. Presence
 * is tracked in _bitField0, and only the bucket bit is required, so writeTo and totalSize emit the
 * error fields only when their bits are set. The error message's UTF-8 byte length is worked out
 * once, either in setErrorMessage or while parsing, and kept in _errorMessageLen for writeTo and
 * totalSize to reuse. parseFrom clears the object, reads tagged fields up to the given byte count,
 * skips unknown tags and checks that the bucket arrived.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Format of PbStopReplicaRespForBucket. */
public final class PbStopReplicaRespForBucket
        implements ApiMessage, ErrorMessage {

    // required PbTableBucket table_bucket = 1;
    private PbTableBucket tableBucket;
    private static final int _TABLE_BUCKET_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10, where wire type 2 marks a length-prefixed nested message.
     */
    private static final int _TABLE_BUCKET_TAG = 10;
    private static final int _TABLE_BUCKET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
    private static final int _TABLE_BUCKET_MASK = 0x00000001;

    public boolean hasTableBucket() {
        return (_bitField0 & _TABLE_BUCKET_MASK) != 0;
    }

    public PbTableBucket getTableBucket() {
        if (!hasTableBucket()) {
            throw new IllegalStateException("Field 'table_bucket' is not set");
        }
        return tableBucket;
    }

    /**
     * Creates the child only once and returns it for in-place filling. parseFrom reuses it through
     * this call.
     */
    public PbTableBucket setTableBucket() {
        if (tableBucket == null) {
            tableBucket = new PbTableBucket();
        }
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return tableBucket;
    }

    /**
     * Stores the given instance by plain assignment, so later changes to it show up in this
     * message.
     */
    public PbStopReplicaRespForBucket setTableBucket(PbTableBucket tableBucket) {
        this.tableBucket = tableBucket;
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the child's presence bits so a later setTableBucket() starts from an empty child.
     */
    public PbStopReplicaRespForBucket clearTableBucket() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        _bitField0 &= ~_TABLE_BUCKET_MASK;
        return this;
    }

    // optional int32 error_code = 2;
    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 0 = 16, a varint field.
     */
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 0x00000002;

    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    @Override
    public PbStopReplicaRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbStopReplicaRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional string error_message = 3;
    private String errorMessage;
    /**
     * UTF-8 byte length of errorMessage, or -1 while unset. Keeping it means size and write do not
     * have to re-encode the string.
     */
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 2 = 26, because strings are length-prefixed like nested messages.
     */
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 0x00000004;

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
    public PbStopReplicaRespForBucket setErrorMessage(String errorMessage) {
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // The length counts UTF-8 bytes, not chars: "é" is one char but two bytes.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbStopReplicaRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * 0x1: only table_bucket is required, and the error code and message may be absent.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x00000001;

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

        // Field tableBucket: PbTableBucket
        _w.writeVarInt(_TABLE_BUCKET_TAG);
        // The length prefix lets a reader know where the nested bucket ends.
        _w.writeVarInt(tableBucket.totalSize());
        tableBucket.writeTo(_w);

        // Field errorCode: int32
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }

        // Field errorMessage: string
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // The length prefix reuses the byte count from set or parse, so writeString must write
            // exactly that many bytes.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    @Override
    public int totalSize() {

        // The check runs before the cache lookup, so a missing bucket throws even after an earlier
        // size was cached.
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
        int MsgsizeTableBucket = tableBucket.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableBucket) + MsgsizeTableBucket;

        // Example: with error code 5 and message "abc", this adds 1 + 1 for the code and 1 + 1 + 3
        // for the message on top of the bucket's bytes.
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }

        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // PbTableBucket.zeroCopySize returns 0, so this sum is 0 with the current nested type.
        int _size = 0;
        if (hasTableBucket()) {
            _size += tableBucket.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets presence and the string state, so fields missing from the input read as unset.
        clear();

        // _size is measured from the current reader index, so the message can be parsed from
        // inside a larger buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_BUCKET_TAG:
                    {
                        // Parse tableBucket: PbTableBucket
                        _bitField0 |= _TABLE_BUCKET_MASK;
                        int tableBucketSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Reuses the existing child, whose parseFrom clears it first, so a
                        // repeated tag replaces the earlier bucket instead of merging.
                        setTableBucket().parseFrom(_buffer, tableBucketSize);
                        break;
                    }
                case _ERROR_CODE_TAG:
                    {
                        // Parse errorCode: int32
                        _bitField0 |= _ERROR_CODE_MASK;
                        // If the tag repeats, the later value overwrites the earlier one.
                        errorCode = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ERROR_MESSAGE_TAG:
                    {
                        // Parse errorMessage: string
                        _bitField0 |= _ERROR_MESSAGE_MASK;
                        // The length is stored in _errorMessageLen, so a parsed message can be
                        // written back without recomputing it.
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _errorMessage_idx = _buffer.readerIndex();
                        // The string is read at an explicit index, and skipBytes then moves the
                        // reader index past its bytes. Without that step the loop would read the
                        // string's bytes as tags.
                        errorMessage =
                                ProtoCodecUtils.readString(
                                        _buffer, _errorMessage_idx, _errorMessageLen);
                        _buffer.skipBytes(_errorMessageLen);
                        break;
                    }
                default:
                    // Unknown tags are skipped, so input that carries extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Only the bucket is checked, so input with no error fields is valid.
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
     * Also drops the error string and its length. The error code value stays behind its cleared
     * bit.
     */
    public PbStopReplicaRespForBucket clear() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        errorMessage = null;
        _errorMessageLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other and leaves this message's other fields as they are. The
     * bucket is copied into this message's own child.
     */
    public PbStopReplicaRespForBucket copyFrom(PbStopReplicaRespForBucket _other) {
        _cachedSize = -1;
        if (_other.hasTableBucket()) {
            setTableBucket().copyFrom(_other.tableBucket);
        }
        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            // Goes through setErrorMessage, so the UTF-8 length is recomputed for this instance.
            setErrorMessage(_other.getErrorMessage());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer places the writer index at the array's end. Resetting it to 0 lets writeTo
        // fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Treats the whole array as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    // Cached serialization size
    private int _cachedSize = -1;

    // Parsed zero-copy data backing buffer
    private ByteBuf _parsedBuffer;
}
