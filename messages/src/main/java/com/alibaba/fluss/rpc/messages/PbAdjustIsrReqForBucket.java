/*
 * Holds one bucket's entry of an ISR-adjust request and encodes it by hand in protobuf wire
 * format. Setters store a value, set a presence bit in _bitField0 and reset _cachedSize to -1.
 * totalSize computes and caches the encoded length, and writeTo emits the matching bytes in
 * field-number order. parseFrom clears the object and reads tag/value pairs until the given byte
 * count is used up, accepting new_isr both packed and as one value per tag. bucket_id,
 * leader_epoch, coordinator_epoch and bucket_epoch are required, so totalSize, writeTo and
 * parseFrom throw IllegalStateException when any is missing; partition_id is optional.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.Arrays;

public final class PbAdjustIsrReqForBucket implements ApiMessage {
    // Field partition_id
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    private static final int _PARTITION_ID_TAG = 8; // ((1 << 3) | 0);

    /**
     * Precomputed once because every encode adds it; a tag of 8 fits in one varint byte, so this
     * is 1.
     */
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);

    // optional field index for partition_id
    private static final int _PARTITION_ID_MASK = 1 << 0;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Throws instead of returning the default 0, so callers must test hasPartitionId first because
     * this field is optional.
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbAdjustIsrReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        // Any _cachedSize above -1 is taken as valid by totalSize, so every change to an encoded
        // value must reset it.
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the presence bit is dropped, and _cachedSize is reset so the size no longer counts this
     * field.
     */
    public PbAdjustIsrReqForBucket clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // Field bucket_id
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 2;
    private static final int _BUCKET_ID_TAG = 16; // ((2 << 3) | 0);

    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);

    // presence bit for bucket_id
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

    public PbAdjustIsrReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // Field leader_epoch
    private int leaderEpoch;
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 3;
    private static final int _LEADER_EPOCH_TAG = 24; // ((3 << 3) | 0);

    private static final int _LEADER_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);

    // presence bit for leader_epoch
    private static final int _LEADER_EPOCH_MASK = 1 << 2;

    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    public PbAdjustIsrReqForBucket setLeaderEpoch(int leaderEpoch) {
        this.leaderEpoch = leaderEpoch;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        return this;
    }

    // Field new_isr
    private int[] newIsrs = null;
    /**
     * Number of used slots; newIsrs may be longer than this as spare capacity, and only the first
     * _newIsrsCount entries are encoded or returned.
     */
    private int _newIsrsCount = 0;
    private static final int _NEW_ISR_FIELD_NUMBER = 4;
    private static final int _NEW_ISR_TAG = 32; // ((4 << 3) | 0);

    private static final int _NEW_ISR_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_NEW_ISR_TAG);

    /**
     * Length-delimited form of field 4 (wire type 2); writeTo always uses this form, and parseFrom
     * accepts it and the plain tag 32.
     */
    private static final int _NEW_ISR_TAG_PACKED = 34; // ((4 << 3) | 2);

    public int getNewIsrsCount() {
        return _newIsrsCount;
    }

    public int getNewIsrAt(int idx) {
        if (idx < 0 || idx >= _newIsrsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _newIsrsCount
                            + ") for field 'new_isr'");
        }

        return newIsrs[idx];
    }

    /**
     * Returns a new empty array when nothing was stored. When the array is exactly full, for
     * example after setNewIsrs or after four adds into the initial 4 slots, the backing array
     * itself is returned, so writes to it change this message. Otherwise a trimmed copy is
     * returned.
     */
    public int[] getNewIsrs() {
        if (newIsrs == null) {
            return new int[0];
        }

        if (_newIsrsCount == newIsrs.length) {
            return newIsrs;
        }

        return Arrays.copyOf(newIsrs, _newIsrsCount);
    }

    /**
     * Capacity starts at 4 and doubles, so the fifth add grows 4 to 8 and the ninth grows 8 to 16.
     * The length-0 check covers storage set by setNewIsrs(new int[0]), where doubling 0 would
     * still leave no room.
     */
    public void addNewIsr(int newIsr) {
        if (newIsrs == null || newIsrs.length == 0) {
            newIsrs = new int[4];
        }

        if (newIsrs.length == _newIsrsCount) {
            newIsrs = Arrays.copyOf(newIsrs, _newIsrsCount * 2);
        }

        _cachedSize = -1;
        newIsrs[_newIsrsCount++] = newIsr;
    }

    /**
     * Adopts the caller's array as storage with the count equal to its length; a null argument
     * throws NullPointerException at newIsrs.length.
     */
    public PbAdjustIsrReqForBucket setNewIsrs(int[] newIsrs) {
        _cachedSize = -1;
        _newIsrsCount = newIsrs.length;
        this.newIsrs = newIsrs;
        return this;
    }

    public PbAdjustIsrReqForBucket clearNewIsr() {
        _newIsrsCount = 0;
        newIsrs = null;
        _cachedSize = -1;
        return this;
    }

    // Field coordinator_epoch
    private int coordinatorEpoch;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 5;
    private static final int _COORDINATOR_EPOCH_TAG = 40; // ((5 << 3) | 0);

    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);

    // presence bit for coordinator_epoch
    private static final int _COORDINATOR_EPOCH_MASK = 1 << 4;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public PbAdjustIsrReqForBucket setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    // Field bucket_epoch
    private int bucketEpoch;
    private static final int _BUCKET_EPOCH_FIELD_NUMBER = 6;
    private static final int _BUCKET_EPOCH_TAG = 48; // ((6 << 3) | 0);

    private static final int _BUCKET_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_EPOCH_TAG);

    // presence bit for bucket_epoch
    private static final int _BUCKET_EPOCH_MASK = 1 << 5;

    public boolean hasBucketEpoch() {
        return (_bitField0 & _BUCKET_EPOCH_MASK) != 0;
    }

    public int getBucketEpoch() {
        if (!hasBucketEpoch()) {
            throw new IllegalStateException("Field 'bucket_epoch' is not set");
        }
        return bucketEpoch;
    }

    public PbAdjustIsrReqForBucket setBucketEpoch(int bucketEpoch) {
        this.bucketEpoch = bucketEpoch;
        _bitField0 |= _BUCKET_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAdjustIsrReqForBucket clearBucketEpoch() {
        _bitField0 &= ~_BUCKET_EPOCH_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * Bits 1, 2, 4 and 5, which is 2+4+16+32 = 54; partition_id's bit 0 is left out because that
     * field is optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _BUCKET_ID_MASK
                    | _LEADER_EPOCH_MASK
                    | _COORDINATOR_EPOCH_MASK
                    | _BUCKET_EPOCH_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // The return value is the number of bytes written, measured as the growth of the writer
        // index.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checked first, so a missing required field throws before any byte reaches the output.
        checkRequiredFields();
        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_LEADER_EPOCH_TAG);
        _w.writeVarInt(leaderEpoch);

        // new_isr is always written packed, even when empty, as tag 34 followed by length 0. The
        // length must come before the values, so their varint sizes are summed in a first pass.
        // For example, ISR [1, 2, 300] gives 1+1+2 = 4, so the output is 34, 4, then the three
        // varints.
        _w.writeVarInt(_NEW_ISR_TAG_PACKED);
        int _newIsrsSize = 0;
        for (int i = 0; i < _newIsrsCount; i++) {
            int _item = newIsrs[i];
            _newIsrsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_newIsrsSize);
        for (int i = 0; i < _newIsrsCount; i++) {
            int _item = newIsrs[i];
            _w.writeVarInt(_item);
        }

        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        _w.writeVarInt(_BUCKET_EPOCH_TAG);
        _w.writeVarInt(bucketEpoch);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The required check runs before the cache lookup, so a cached size is never returned for
        // an object that lacks required fields.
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
        _size += _LEADER_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);

        // The unpacked tag size is counted here, but tags 32 and 34 both encode in one byte, so
        // this matches the packed tag that writeTo emits.
        _size += _NEW_ISR_TAG_SIZE;
        int _newIsrsSize = 0;
        for (int i = 0; i < _newIsrsCount; i++) {
            int _item = newIsrs[i];
            _newIsrsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        // Adds the packed block's length prefix, then the payload bytes themselves.
        _size += ProtoCodecUtils.computeVarIntSize(_newIsrsSize);
        _size += _newIsrsSize;

        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        _size += _BUCKET_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketEpoch);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // _size bounds the read, so a nested message stops at the end of its own length-prefixed
        // block and not at the end of the buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        continue;
                    }
                case _BUCKET_ID_TAG:
                    {
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        continue;
                    }
                case _LEADER_EPOCH_TAG:
                    {
                        _bitField0 |= _LEADER_EPOCH_MASK;
                        leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        continue;
                    }
                // Unpacked form: each tag carries one value, which is appended.
                case _NEW_ISR_TAG:
                    {
                        addNewIsr(ProtoCodecUtils.readVarInt(_buffer));
                        continue;
                    }
                case _NEW_ISR_TAG_PACKED:
                    {
                        // Packed form: a byte length, then values until that many bytes are
                        // consumed. Both forms append, so several occurrences of the field are
                        // joined in order.
                        int _newIsrSize = ProtoCodecUtils.readVarInt(_buffer);
                        int _newIsrEndIdx = _buffer.readerIndex() + _newIsrSize;
                        while (_buffer.readerIndex() < _newIsrEndIdx) {
                            addNewIsr(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        continue;
                    }

                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        continue;
                    }
                case _BUCKET_EPOCH_TAG:
                    {
                        _bitField0 |= _BUCKET_EPOCH_MASK;
                        bucketEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        continue;
                    }
                default:
                    {
                        // Tags this class does not know are skipped over, and decoding continues.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // The check waits until the whole message is read, so fields may arrive in any order.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Passes only when all four required bits are set in _bitField0.
     */
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Scalar values stay in memory, but with _bitField0 zeroed their getters throw until the
     * values are set again.
     */
    public PbAdjustIsrReqForBucket clear() {
        _newIsrsCount = 0;
        newIsrs = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges instead of replacing: only the fields set in _other overwrite fields here, and
     * _other's new_isr entries are appended to any already present. Call clear first to get an
     * exact copy.
     */
    public PbAdjustIsrReqForBucket copyFrom(PbAdjustIsrReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasLeaderEpoch()) {
            setLeaderEpoch(_other.leaderEpoch);
        }
        for (int i = 0; i < _other.getNewIsrsCount(); i++) {
            addNewIsr(_other.getNewIsrAt(i));
        }
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        if (_other.hasBucketEpoch()) {
            setBucketEpoch(_other.bucketEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize sizes the array exactly. wrappedBuffer starts with its writer index at the
        // array's end, so it is moved back to 0 before writing.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is taken as one message.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
