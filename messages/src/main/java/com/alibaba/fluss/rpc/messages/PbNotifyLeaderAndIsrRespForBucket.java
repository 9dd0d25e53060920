/*
 * Holds one bucket's entry in a leader-and-ISR notify response: a required nested table bucket,
 * plus an optional error code and an optional error message. It encodes and decodes that entry in
 * the protobuf wire format. Setters record presence in the _bitField0 bit mask and reset the
 * cached size, which totalSize recomputes and caches. writeTo emits each present field as a tag
 * followed by a varint value or a length-prefixed payload. parseFrom clears the object, reads tags
 * until the given byte count is used up and skips unknown tags, and every path that encodes, sizes
 * or finishes decoding throws IllegalStateException unless the table bucket is set.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class PbNotifyLeaderAndIsrRespForBucket
        implements ApiMessage,
                ErrorMessage {

    // pb1: required message table_bucket = 1;
    private PbTableBucket tableBucket;
    private static final int _TABLE_BUCKET_FIELD_NUMBER = 1;
    /**
     * Tag 10 is (field 1 << 3) | wire type 2, so the nested message is sent as a length prefix
     * followed by its bytes.
     */
    private static final int _TABLE_BUCKET_TAG = 10;
    /**
     * Precomputed once; a tag below 128 fits in a one-byte varint.
     */
    private static final int _TABLE_BUCKET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
    /**
     * Presence bit for the table bucket in _bitField0; it is also the only bit in the required
     * mask.
     */
    private static final int _TABLE_BUCKET_MASK = 0x1;

    /**
     * Verifies that the {@code table_bucket} field is set.
     */
    public boolean hasTableBucket() {
        return (_bitField0 & _TABLE_BUCKET_MASK) != 0;
    }

    /**
     * Gets the {@code table_bucket} field.
     */
    public PbTableBucket getTableBucket() {
        if (!hasTableBucket()) {
            throw new IllegalStateException("Field 'table_bucket' is not set");
        }
        return this.tableBucket;
    }

    /**
     * Lazily initializes and gets the {@code table_bucket} field.
     */
    public PbTableBucket setTableBucket() {
        // Reuses an existing nested instance, so parseFrom and copyFrom fill it in place; the
        // presence bit is set even if the caller never fills the returned object.
        if (this.tableBucket == null) {
            this.tableBucket = new PbTableBucket();
        }
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this.tableBucket;
    }

    /**
     * Sets the {@code table_bucket} field.
     */
    public PbNotifyLeaderAndIsrRespForBucket setTableBucket(PbTableBucket tableBucket) {
        // Resetting _cachedSize to -1 makes the next totalSize call recompute instead of returning
        // a stale length.
        this.tableBucket = tableBucket;
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code table_bucket} field.
     */
    public PbNotifyLeaderAndIsrRespForBucket clearTableBucket() {
        if (hasTableBucket()) {
            // Empties the nested message but keeps the instance, so a later setTableBucket() call
            // hands back the same object.
            this.tableBucket.clear();
        }
        _bitField0 &= ~_TABLE_BUCKET_MASK;
        return this;
    }

    // pb2: optional int32 error_code = 2;
    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    /**
     * Tag 16 is (field 2 << 3) | wire type 0, a plain varint.
     */
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 0x2;

    /**
     * Verifies that the {@code error_code} field is set.
     */
    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    /**
     * Gets the {@code error_code} field.
     */
    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return this.errorCode;
    }

    /**
     * Sets the {@code error_code} field.
     */
    @Override
    public PbNotifyLeaderAndIsrRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code error_code} field.
     */
    @Override
    public PbNotifyLeaderAndIsrRespForBucket clearErrorCode() {
        // Only the presence bit and the cached size are reset.
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    // pb3: optional string error_message = 3;
    private String errorMessage;
    /**
     * UTF-8 byte length cached when the string is set, so totalSize and writeTo need not re-encode
     * it; -1 while unset.
     */
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * Tag 26 is (field 3 << 3) | wire type 2, a length-delimited string.
     */
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 0x4;

    /**
     * One presence bit per field: 0x1 table bucket, 0x2 error code, 0x4 error message.
     */
    private int _bitField0;

    /**
     * Verifies that the {@code error_message} field is set.
     */
    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    /**
     * Gets the {@code error_message} field.
     */
    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return this.errorMessage;
    }

    /**
     * Sets the {@code error_message} field.
     */
    @Override
    public PbNotifyLeaderAndIsrRespForBucket setErrorMessage(String errorMessage) {
        // Rejecting null keeps the rule that a set presence bit always comes with a non-null
        // string and a valid cached length.
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // For example, "abc" gives 3, which later becomes the length prefix written before the
        // string bytes.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code error_message} field.
     */
    @Override
    public PbNotifyLeaderAndIsrRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        this.errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only bit 0x1 (table bucket) is required, so checkRequiredFields ignores both error fields.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    @Override
    public int writeTo(ByteBuf _b) {
        // The start index is saved so the return value is the number of bytes this message
        // appended, not the buffer's total.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checked before any byte is written, so a missing table bucket throws without leaving
        // partial output.
        checkRequiredFields();

        if ((_bitField0 & _TABLE_BUCKET_MASK) != 0) {
            _w.writeVarInt(_TABLE_BUCKET_TAG);
            // The nested length must come before the nested bytes, so the nested totalSize (which
            // it caches) is computed first.
            _w.writeVarInt(this.tableBucket.totalSize());
            this.tableBucket.writeTo(_w);
        }
        if ((_bitField0 & _ERROR_CODE_MASK) != 0) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(this.errorCode);
        }
        if ((_bitField0 & _ERROR_MESSAGE_MASK) != 0) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // Uses the length cached by the setter or by parseFrom, matching what totalSize
            // counted.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // Any value above -1 is a cached size; every setter and clear reset it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Counted without a presence check because checkRequiredFields above guarantees the table
        // bucket is set. If the nested size is 5, this field adds 1 tag byte + 1 length byte + 5 =
        // 7.
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
        int MsgsizeTableBucket = this.tableBucket.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableBucket) + MsgsizeTableBucket;
        if ((_bitField0 & _ERROR_CODE_MASK) != 0) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(this.errorCode);
        }
        if ((_bitField0 & _ERROR_MESSAGE_MASK) != 0) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            // For a 3-byte message this adds 1 tag byte + 1 length byte + 3 = 5 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only the nested message can contribute; the error code and error message add nothing
        // here.
        int _size = 0;
        if ((_bitField0 & _TABLE_BUCKET_MASK) != 0) {
            _size += tableBucket.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first stops fields from an earlier parse from surviving into this one.
        clear();
        // Absolute reader index where this message ends; the loop stops there, so when parsing is
        // nested each message consumes only its own bytes.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_BUCKET_TAG:
                    {
                        _bitField0 |= _TABLE_BUCKET_MASK;
                        final int tableBucketSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse is bounded by the length prefix just read.
                        setTableBucket().parseFrom(_buffer, tableBucketSize);
                        break;
                    }
                case _ERROR_CODE_TAG:
                    {
                        _bitField0 |= _ERROR_CODE_MASK;
                        this.errorCode = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ERROR_MESSAGE_TAG:
                    {
                        _bitField0 |= _ERROR_MESSAGE_MASK;
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        _buffer.readerIndex();
                        // The string is read starting at the current reader index, and skipBytes
                        // then moves the reader past its bytes.
                        this.errorMessage =
                                ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _errorMessageLen);
                        _buffer.skipBytes(_errorMessageLen);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped rather than rejected, so extra fields in the
                        // input do not stop decoding.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // A message without field 1 throws here, after all bytes are consumed.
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
     * Resets every presence bit at once; the nested bucket is emptied but kept, and errorCode
     * keeps its old value, which can't be read while its bit is clear.
     */
    public PbNotifyLeaderAndIsrRespForBucket clear() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        this.errorMessage = null;
        this._errorMessageLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbNotifyLeaderAndIsrRespForBucket copyFrom(PbNotifyLeaderAndIsrRespForBucket _other) {
        // Merges rather than replaces: fields unset in _other keep their current values here.
        _cachedSize = -1;
        if (_other.hasTableBucket()) {
            // Copies into this object's own nested instance instead of sharing _other's reference.
            setTableBucket().copyFrom(_other.tableBucket);
        }
        if (_other.hasErrorCode()) {
            setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            setErrorMessage(_other.errorMessage);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly from totalSize. wrappedBuffer starts with the writer index at
        // the end of the array, so it is reset to 0 to write from the first byte.
        final byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is treated as one message.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means the size is not computed yet.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
