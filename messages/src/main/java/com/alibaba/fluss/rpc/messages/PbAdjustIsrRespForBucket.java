/*
 * Holds one bucket's result in an adjust-ISR response and converts it to and from protobuf wire
 * format by hand. Each scalar field has a bit in _bitField0. Setters and parseFrom raise that bit,
 * clear methods lower it, and the has methods test it; getters throw when it is down. totalSize
 * must match writeTo byte for byte, because toByteArray allocates exactly totalSize bytes before
 * writing. That size is cached in _cachedSize, which every mutator resets to -1. bucket_id is the
 * only required field, and sizing, writing and parsing all throw IllegalStateException without it.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.Arrays;

/**
 * Instances are mutable and carry no synchronization; parseFrom resets the object through clear
 * before reading into it.
 */
public final class PbAdjustIsrRespForBucket
        implements ApiMessage, com.alibaba.fluss.rpc.messages.ErrorMessage {
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;

    /**
     * Each tag is the protobuf key (field number << 3) | wire type; here 1 << 3 | 0 gives 8, wire
     * type 0 meaning varint.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    /**
     * Presence bits are partition_id 0x1, bucket_id 0x2 and so on; isr has no bit, since its
     * presence is just its element count.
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

    public PbAdjustIsrRespForBucket setPartitionId(long value) {
        partitionId = value;
        _bitField0 |= _PARTITION_ID_MASK;
        // Any field change invalidates the cached size so the next totalSize recomputes it.
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the presence bit is lowered; the old value stays in the field but getPartitionId throws
     * and writeTo skips it.
     */
    public PbAdjustIsrRespForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;

    private static final int _BUCKET_ID_TAG = 16;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);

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

    public PbAdjustIsrRespForBucket setBucketId(int value) {
        bucketId = value;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 3;

    private static final int _ERROR_CODE_TAG = 24;
    private static final int _ERROR_CODE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);

    private static final int _ERROR_CODE_MASK = 0x4;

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
    public PbAdjustIsrRespForBucket setErrorCode(int value) {
        errorCode = value;
        _bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbAdjustIsrRespForBucket clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    private String errorMessage;
    /**
     * UTF-8 byte length of errorMessage, kept in step with the string by the setter, clear methods
     * and parseFrom; -1 when unset.
     */
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 4;

    /**
     * Field 4 with wire type 2 (length-delimited): 4 << 3 | 2 gives 34.
     */
    private static final int _ERROR_MESSAGE_TAG = 34;
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);

    private static final int _ERROR_MESSAGE_MASK = 0x8;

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
    public PbAdjustIsrRespForBucket setErrorMessage(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }

        errorMessage = value;
        _bitField0 |= _ERROR_MESSAGE_MASK;

        // The UTF-8 byte count is computed once here so totalSize and writeTo can reuse it; a
        // single "é" counts as 2 bytes, not 1 char.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    @Override
    public PbAdjustIsrRespForBucket clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        _cachedSize = -1;
        // Unlike the scalar clear methods, the string and its length are dropped as well as the
        // bit.
        errorMessage = null;
        _errorMessageLen = -1;
        return this;
    }

    private int leaderId;
    private static final int _LEADER_ID_FIELD_NUMBER = 5;

    private static final int _LEADER_ID_TAG = 40;
    private static final int _LEADER_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_ID_TAG);

    private static final int _LEADER_ID_MASK = 0x10;

    public boolean hasLeaderId() {
        return (_bitField0 & _LEADER_ID_MASK) != 0;
    }

    public int getLeaderId() {
        if (!hasLeaderId()) {
            throw new IllegalStateException("Field 'leader_id' is not set");
        }
        return leaderId;
    }

    public PbAdjustIsrRespForBucket setLeaderId(int value) {
        leaderId = value;
        _bitField0 |= _LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearLeaderId() {
        _bitField0 &= ~_LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    private int leaderEpoch;
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 6;

    private static final int _LEADER_EPOCH_TAG = 48;
    private static final int _LEADER_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);

    private static final int _LEADER_EPOCH_MASK = 0x20;

    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    public PbAdjustIsrRespForBucket setLeaderEpoch(int value) {
        leaderEpoch = value;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Values live in isrs[0.._isrsCount); after addIsr grows the array it can be longer than the
     * count.
     */
    private int[] isrs = null;
    private int _isrsCount = 0;
    private static final int _ISR_FIELD_NUMBER = 7;

    /**
     * Field 7 as single varints (7 << 3 | 0); parseFrom accepts this form.
     */
    private static final int _ISR_TAG = 56;
    private static final int _ISR_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ISR_TAG);

    /**
     * Field 7 packed into one length-delimited run (7 << 3 | 2). Both tags encode to one byte, so
     * _ISR_TAG_SIZE also fits this packed tag that writeTo emits.
     */
    private static final int _ISR_TAG_PACKED = 58;

    public int getIsrsCount() {
        return _isrsCount;
    }

    /**
     * Bounds are checked against the count, not the array length, so slots past the count are
     * never returned.
     */
    public int getIsrAt(int index) {
        if (index < 0 || index >= _isrsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + index
                            + " is out of the list size ("
                            + _isrsCount
                            + ") for field 'isr'");
        }
        return isrs[index];
    }

    /**
     * Gives a new empty array when nothing was added. It returns the backing array itself when
     * that is exactly full, so caller changes show through then; otherwise it returns a trimmed
     * copy.
     */
    public int[] getIsrs() {
        if (isrs == null) {
            return new int[0];
        }

        if (_isrsCount == isrs.length) {
            return isrs;
        }
        return Arrays.copyOf(isrs, _isrsCount);
    }

    /**
     * Capacity starts at 4 and doubles when full: the fifth add grows 4 to 8, and the ninth grows
     * 8 to 16.
     */
    public void addIsr(int value) {
        if (isrs == null) {
            isrs = new int[4];
        }

        if (isrs.length == _isrsCount) {
            isrs = Arrays.copyOf(isrs, Math.max(4, _isrsCount * 2));
        }
        _cachedSize = -1;
        isrs[_isrsCount++] = value;
    }

    /**
     * Stores the given array itself, not a copy, and counts all of its elements; a null array
     * throws NullPointerException at values.length.
     */
    public PbAdjustIsrRespForBucket setIsrs(int[] values) {
        _cachedSize = -1;
        _isrsCount = values.length;
        isrs = values;
        return this;
    }

    public PbAdjustIsrRespForBucket clearIsr() {
        _cachedSize = -1;

        _isrsCount = 0;
        isrs = null;
        return this;
    }

    private int bucketEpoch;
    private static final int _BUCKET_EPOCH_FIELD_NUMBER = 8;

    private static final int _BUCKET_EPOCH_TAG = 64;
    private static final int _BUCKET_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_EPOCH_TAG);

    private static final int _BUCKET_EPOCH_MASK = 0x80;

    public boolean hasBucketEpoch() {
        return (_bitField0 & _BUCKET_EPOCH_MASK) != 0;
    }

    public int getBucketEpoch() {
        if (!hasBucketEpoch()) {
            throw new IllegalStateException("Field 'bucket_epoch' is not set");
        }
        return bucketEpoch;
    }

    public PbAdjustIsrRespForBucket setBucketEpoch(int value) {
        bucketEpoch = value;
        _bitField0 |= _BUCKET_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearBucketEpoch() {
        _bitField0 &= ~_BUCKET_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    private int coordinatorEpoch;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 9;

    private static final int _COORDINATOR_EPOCH_TAG = 72;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);

    private static final int _COORDINATOR_EPOCH_MASK = 0x100;
    /**
     * Presence bits for the scalar fields, one mask each; isr is not tracked here.
     */
    private int _bitField0;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public PbAdjustIsrRespForBucket setCoordinatorEpoch(int value) {
        coordinatorEpoch = value;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrRespForBucket clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes appended, measured as the change in writerIndex around the
        // write.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checked before anything is written, so a message lacking bucket_id throws without
        // leaving partial bytes in the output.
        checkRequiredFields();
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }

        // No presence test is needed, because checkRequiredFields has already ensured bucket_id is
        // set.
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);

        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }

        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // The length prefix is the cached UTF-8 byte count, not the char count.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }

        if (hasLeaderId()) {
            _w.writeVarInt(_LEADER_ID_TAG);
            _w.writeVarInt(leaderId);
        }

        if (hasLeaderEpoch()) {
            _w.writeVarInt(_LEADER_EPOCH_TAG);
            _w.writeVarInt(leaderEpoch);
        }

        // isr is always written in packed form, even when empty
        _w.writeVarInt(_ISR_TAG_PACKED);

        // The packed payload length must precede the values, so their sizes are summed first:
        // values 1 and 300 take 1 + 2 = 3 bytes.
        int _isrsSize = 0;
        for (int i = 0; i < _isrsCount; i++) {
            int _item = isrs[i];
            _isrsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_isrsSize);
        for (int i = 0; i < _isrsCount; i++) {
            int _item = isrs[i];
            _w.writeVarInt(_item);
        }

        if (hasBucketEpoch()) {
            _w.writeVarInt(_BUCKET_EPOCH_TAG);
            _w.writeVarInt(bucketEpoch);
        }

        if (hasCoordinatorEpoch()) {
            _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
            _w.writeVarInt(coordinatorEpoch);
        }
    }

    @Override
    public int totalSize() {
        // Required fields are checked even when a cached size exists, so a message without
        // bucket_id always throws here.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if (hasPartitionId()) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }

        // Counted without a presence test, matching writeTo, which always writes bucket_id.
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

        if (hasLeaderId()) {
            _size += _LEADER_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderId);
        }

        if (hasLeaderEpoch()) {
            _size += _LEADER_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);
        }

        // Example: bucketId 3 and isrs {1, 2} with nothing else give 1 tag + 1 value for
        // bucket_id, plus 1 tag + 1 length + 2 values for isr, for a total of 6.
        _size += _ISR_TAG_SIZE;
        int _isrsSize = 0;
        for (int i = 0; i < _isrsCount; i++) {
            int _item = isrs[i];
            _isrsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // The varint length prefix of the packed run is counted here; with no values it is a
        // single zero byte, so an empty list still costs 2 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(_isrsSize);
        _size += _isrsSize;

        if (hasBucketEpoch()) {
            _size += _BUCKET_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(bucketEpoch);
        }

        if (hasCoordinatorEpoch()) {
            _size += _COORDINATOR_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Always 0, as no field in this message contributes zero-copy bytes.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // clear resets the presence bits, string, list and caches; old scalar values remain but
        // read as unset.
        clear();
        // _size bounds this message within the buffer, so parsing stops at _endIdx even if more
        // bytes follow.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    {
                        // Presence bits are raised as tags appear; a repeated scalar tag
                        // overwrites the earlier value.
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

                        // The length is read from the wire and kept in _errorMessageLen, so sizing
                        // or rewriting this message reuses it without recounting.
                        _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                        final int _strIdx = _buffer.readerIndex();
                        errorMessage = ProtoCodecUtils.readString(_buffer, _strIdx, _errorMessageLen);
                        // The string is read from the explicit start index, and skipBytes then
                        // moves the reader past its bytes before the next tag.
                        _buffer.skipBytes(_errorMessageLen);
                        break;
                    }
                case _LEADER_ID_TAG:
                    {
                        _bitField0 |= _LEADER_ID_MASK;
                        leaderId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _LEADER_EPOCH_TAG:
                    {
                        _bitField0 |= _LEADER_EPOCH_MASK;
                        leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _ISR_TAG:
                    {
                        // Unpacked form: one value per tag, appended to the list.
                        addIsr(ProtoCodecUtils.readVarInt(_buffer));
                        break;
                    }
                case _ISR_TAG_PACKED:
                    {
                        // Packed form: a byte length, then varints until that many bytes are
                        // consumed. Both forms append, so they can mix within one message.
                        int _isrSize = ProtoCodecUtils.readVarInt(_buffer);
                        final int _isrEndIdx = _buffer.readerIndex() + _isrSize;
                        while (_buffer.readerIndex() < _isrEndIdx) {
                            addIsr(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        break;
                    }
                case _BUCKET_EPOCH_TAG:
                    {
                        _bitField0 |= _BUCKET_EPOCH_MASK;
                        bucketEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    // Tags not listed here are passed to skipUnknownField rather than rejected.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Checked only after the loop, so bucket_id may appear anywhere among the fields.
        checkRequiredFields();
        // Keeps a reference to the source buffer; clear drops it again.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * 0x2 is bucket_id's bit, so bucket_id is the only required field.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x2;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Scalar values are not zeroed; dropping all presence bits alone makes them unset.
     */
    public PbAdjustIsrRespForBucket clear() {

        errorMessage = null;
        _errorMessageLen = -1;
        _isrsCount = 0;
        isrs = null;

        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;

        return this;
    }

    /**
     * Merges rather than replaces: fields unset in _other keep this object's values, and _other's
     * isr values are appended after any already present.
     */
    public PbAdjustIsrRespForBucket copyFrom(PbAdjustIsrRespForBucket _other) {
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

        if (_other.hasLeaderId()) {
            setLeaderId(_other.leaderId);
        }

        if (_other.hasLeaderEpoch()) {
            setLeaderEpoch(_other.leaderEpoch);
        }

        for (int i = 0; i < _other.getIsrsCount(); i++) {
            addIsr(_other.getIsrAt(i));
        }

        if (_other.hasBucketEpoch()) {
            setBucketEpoch(_other.bucketEpoch);
        }

        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly from totalSize, so sizing and writing must agree for the
        // write to fit.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer makes the whole array readable with writerIndex at its length; resetting
        // it to 0 lets writeTo fill from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is taken as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means not yet computed; totalSize fills it and every mutator and clear reset it.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
