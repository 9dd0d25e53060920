/*
 * Holds one bucket's lookup response in protobuf wire format: an optional partition id, a required
 * bucket id, an optional error code and error message, and a repeated list of nested PbValue
 * messages. Each setter records presence in _bitField0 and resets _cachedSize. totalSize sums tag,
 * length and payload sizes and caches the result. writeTo emits the fields in field-number order
 * and prefixes each PbValue with its own totalSize. parseFrom clears the message, then reads tags
 * until the given length is consumed and hands each value to PbValue.parseFrom. The values list
 * survives clear calls: _valuesCount, not the list size, marks how many entries are live.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PbLookupRespForBucket implements ApiMessage, ErrorMessage {
    private long partitionId;
    /* optional */ private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * The tags are partition 8, bucket 16, error code 24, error message (4 << 3) | 2 = 34 and
     * values (5 << 3) | 2 = 42, and each takes one byte.
     */
    private static final int _PARTITION_ID_TAG = (_PARTITION_ID_FIELD_NUMBER << 3) | 0;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 1 << 0;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbLookupRespForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbLookupRespForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int bucketId;
    /* required */ private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = (_BUCKET_ID_FIELD_NUMBER << 3) | 0;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1 << 1;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public PbLookupRespForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbLookupRespForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private int errorCode;
    /* optional */ private static final int _ERROR_CODE_FIELD_NUMBER = 3;
    private static final int _ERROR_CODE_TAG = (_ERROR_CODE_FIELD_NUMBER << 3) | 0;
    private static final int _ERROR_CODE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    /**
     * The presence bits are partition bit 0, bucket bit 1, error code bit 2 and error message bit
     * 3.
     */
    private static final int _ERROR_CODE_MASK = 1 << 2;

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
    public PbLookupRespForBucket setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbLookupRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    private String errorMessage;
    /**
     * Holds -1 while no message is set, otherwise the UTF-8 byte count, which is computed once so
     * that sizing and writing reuse it.
     */
    private int _errorMessageLen = -1;
    /* optional */ private static final int _ERROR_MESSAGE_FIELD_NUMBER = 4;
    private static final int _ERROR_MESSAGE_TAG = (_ERROR_MESSAGE_FIELD_NUMBER << 3) | 2;
    private static final int _ERROR_MESSAGE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 1 << 3;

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
    public PbLookupRespForBucket setErrorMessage(String errorMessage) {
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;
        // The UTF-8 length can exceed the char count: "é" is one char but two bytes, which is why
        // the length prefix uses this value.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbLookupRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    private List<PbValue> values = null;
    /**
     * Entries past _valuesCount are stale objects left by clearValues or clear and are never
     * written or returned.
     */
    private int _valuesCount = 0;
    /* repeated */ private static final int _VALUES_FIELD_NUMBER = 5;
    private static final int _VALUES_TAG = (_VALUES_FIELD_NUMBER << 3) | 2;
    private static final int _VALUES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_VALUES_TAG);
    private int _bitField0;

    public int getValuesCount() {
        return _valuesCount;
    }

    public PbValue getValueAt(int idx) {
        if (idx < 0 || idx >= _valuesCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _valuesCount + ") for field 'values'");
        } else {
            return values.get(idx);
        }
    }

    /**
     * The result is a view backed by the internal list over the live range only, so later changes
     * show through it. When the count is 0, an empty immutable list is returned.
     */
    public List<PbValue> getValuesList() {
        if (_valuesCount == 0) {
            return Collections.emptyList();
        } else {
            return values.subList(0, _valuesCount);
        }
    }

    public PbValue addValue() {
        // This always allocates a fresh PbValue instead of reusing a stale entry.
        return addValue(new PbValue());
    }

    /**
     * Stores the given value at the logical end, replacing any stale entry left by clearValues or
     * clear, and returns it.
     */
    private PbValue addValue(PbValue value) {
        if (values == null) {
            values = new ArrayList<>();
        }
        // Example: after three adds and a clearValues, the count is 0 and the list size is 3, so
        // the next add overwrites slot 0 instead of appending.
        if (_valuesCount < values.size()) {
            values.set(_valuesCount, value);
        } else {
            values.add(value);
        }
        _cachedSize = -1;
        return values.get(_valuesCount++);
    }

    public PbLookupRespForBucket addAllValues(Collection<PbValue> values) {

        if (this.values == null) {
            if (values instanceof ArrayList) {
                // When no list exists yet and the argument is an ArrayList, that list itself
                // becomes the storage, so later changes on either side affect both. Otherwise the
                // elements are added one by one through addValue.
                this.values = (ArrayList<PbValue>) values;
                _valuesCount = values.size();
                _cachedSize = -1;
                return this;
            } else {
                this.values = new ArrayList<>(values.size());
            }
        }

        for (PbValue _o : values) {
            addValue(_o);
        }
        return this;
    }

    public PbLookupRespForBucket clearValues() {
        // The entries are cleared but kept in the list, and later adds replace them.
        for (int i = 0; i < _valuesCount; i++) {
            values.get(i).clear();
        }
        _valuesCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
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

        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);

        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }

        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // The length prefix is the cached UTF-8 byte count from setErrorMessage or from
            // parsing, which matches the bytes writeString emits.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }

        for (int i = 0; i < _valuesCount; i++) {
            PbValue _item = values.get(i);
            _w.writeVarInt(_VALUES_TAG);
            // The byte length goes before the body because the reader uses it to bound the nested
            // parse.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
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
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        _size += _BUCKET_ID_TAG_SIZE;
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

        for (int i = 0; i < _valuesCount; i++) {
            PbValue _item = values.get(i);
            _size += _VALUES_TAG_SIZE;
            // Example: a nested value of 130 bytes costs 1 tag byte, plus 2 bytes for its varint
            // length (130 needs two 7-bit groups), plus 130, which totals 133.
            final int MsgsizeValues = _item.totalSize();
            _size +=
                    ProtoCodecUtils.computeVarIntSize(MsgsizeValues)
                            + MsgsizeValues;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // Only the nested values contribute, because the scalar and string fields here add nothing
        // zero-copy.
        for (int i = 0; i < _valuesCount; i++) {
            PbValue _item = values.get(i);
            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first makes the parse replace the previous content. Stale list entries are then
        // overwritten as values are read.
        clear();

        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ERROR_CODE_TAG:
                    {
                        _bitField0 |= _ERROR_CODE_MASK;
                        errorCode = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ERROR_MESSAGE_TAG:
                    {
                        _bitField0 |= _ERROR_MESSAGE_MASK;
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        // The text is decoded from this explicit start position, and skipBytes
                        // then moves the reader past it.
                        final int _stringIdx = _buffer.readerIndex();
                        errorMessage =
                                ProtoCodecUtils.readString(_buffer, _stringIdx, _errorMessageLen);
                        _buffer.skipBytes(_errorMessageLen);
                        break;
                    }
                case _VALUES_TAG:
                    {
                        final int _valuesSize = ProtoCodecUtils.readVarInt(_buffer);
                        // A fresh PbValue parses exactly _valuesSize bytes in place, and the loop
                        // then continues with the next tag.
                        addValue().parseFrom(_buffer, _valuesSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }

        // The check runs after all tags because the bucket id may come after other fields.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Parsing is eager: every field, nested values included, is decoded inside parseFrom.
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    private static final int _REQUIRED_FIELDS_MASK0 = _BUCKET_ID_MASK;

    public PbLookupRespForBucket clear() {
        // Scalar values stay in their fields, but zeroing _bitField0 below makes them unreadable.
        errorMessage = null;
        _errorMessageLen = -1;
        for (int i = 0; i < _valuesCount; i++) {
            values.get(i).clear();
        }
        _valuesCount = 0;
        this._parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: fields set in _other overwrite this message's fields, and each
     * of its values is appended as a new PbValue filled by copyFrom.
     */
    public PbLookupRespForBucket copyFrom(PbLookupRespForBucket _other) {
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

        for (int i = 0; i < _other.getValuesCount(); i++) {
            addValue().copyFrom(_other.getValueAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer puts the writer index at the array's end, so it is reset to 0 to
        // write from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
