package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.Arrays;

/**
 * Metadata.
 *
 */
public final class PbBucketMetadata implements ApiMessage{

    /** bucket id */
    private int bucketId;
    /**
     * Tag is (field number << 3) | wire type: 1 << 3 | 0 (varint) = 8. Changing the field number
     * without the tag breaks wire compatibility.
     */
    private static final int _BUCKET_ID_FIELD_NUMBER = 1;
    private static final int _BUCKET_ID_TAG = 8;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    /**
     * Each optional scalar owns one bit of _bitField0; presence is tracked only by these bits,
     * never by the stored value.
     */
    private static final int _BUCKET_ID_MASK = 0x1;

    /**
     * Returns whether {@code bucket_id} has been set.
     *
     * @return {@code true} if {@code bucket_id} has been set
     */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /**
     * Returns the value of {@code bucket_id}.
     *
     * @return the value of {@code bucket_id}
     * @throws IllegalStateException if {@code bucket_id} has not been set
     */
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }

        return bucketId;
    }

    /**
     * Sets the value of {@code bucket_id}.
     *
     * @param bucketId the value to set
     * @return this object
     */
    public PbBucketMetadata setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;

        // Any mutation must reset the cached size to -1, or totalSize() returns a stale length and
        // toByteArray() allocates the wrong buffer.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of {@code bucket_id}.
     *
     * @return this object
     */
    public PbBucketMetadata clearBucketId() {
        // Only the presence bit is dropped; the old value stays in the field and _cachedSize is
        // not reset here.
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    /** bucket leader id */
    private int leaderId;
    private static final int _LEADER_ID_FIELD_NUMBER = 2;
    /**
     * 2 << 3 | 0 = 16.
     */
    private static final int _LEADER_ID_TAG = 16;
    private static final int _LEADER_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_ID_TAG);
    private static final int _LEADER_ID_MASK = 0x2;

    /**
     * Returns whether {@code leader_id} has been set.
     *
     * @return {@code true} if {@code leader_id} has been set
     */
    public boolean hasLeaderId() {
        return (_bitField0 & _LEADER_ID_MASK) != 0;
    }

    /**
     * Returns the value of {@code leader_id}.
     *
     * @return the value of {@code leader_id}
     * @throws IllegalStateException if {@code leader_id} has not been set
     */
    public int getLeaderId() {
        if (!hasLeaderId()) {
            throw new IllegalStateException("Field 'leader_id' is not set");
        }

        return leaderId;
    }

    /**
     * Sets the value of {@code leader_id}.
     *
     * @param leaderId the value to set
     * @return this object
     */
    public PbBucketMetadata setLeaderId(int leaderId) {
        this.leaderId = leaderId;
        _bitField0 |= _LEADER_ID_MASK;

        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of {@code leader_id}.
     *
     * @return this object
     */
    public PbBucketMetadata clearLeaderId() {
        _bitField0 &= ~_LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** bucket replica id list */
    private int[] replicaIds = null;
    /**
     * Logical length of replicaIds; the array may be longer than this because addReplicaId grows
     * it by doubling.
     */
    private int _replicaIdsCount = 0;
    private static final int _REPLICA_ID_FIELD_NUMBER = 3;
    /**
     * Unpacked form, 3 << 3 | 0 = 24; accepted when parsing but never written.
     */
    private static final int _REPLICA_ID_TAG = 24;
    private static final int _REPLICA_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REPLICA_ID_TAG);
    /**
     * Packed form, 3 << 3 | 2 (length-delimited) = 26; this is the only form writeTo emits.
     */
    private static final int _REPLICA_ID_TAG_PACKED = 26;

    /**
     * Gets number of {@code replica_id}.
     *
     * @return number of {@code replica_id}
     */
    public int getReplicaIdsCount() {
        return _replicaIdsCount;
    }

    /**
     * Gets specified {@code replica_id}.
     *
     * @param idx index of the element to return
     * @return the element at the specified position in this list
     * @throws IndexOutOfBoundsException if the index is out of range
     */
    public int getReplicaIdAt(int idx) {
        if (idx < 0 || idx >= _replicaIdsCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" +
                    _replicaIdsCount + ") for field 'replica_id'");
        }

        return replicaIds[idx];
    }

    /**
     * Gets list of {@code replica_id}.
     *
     * <p><strong>WARNING:</strong> This methods exposes internal representation of the underlying
     * structure and is not intended to be used directly. Use it on your own risk.
     *
     * @return list of {@code replica_id}
     */
    public int[] getReplicaIds() {
        if (replicaIds == null) {
            return new int[0];
        }

        // When the array is exactly full, the internal array itself is returned, so writes through
        // it change this message.
        if (_replicaIdsCount == replicaIds.length) {
            return replicaIds;
        }

        return Arrays.copyOf(replicaIds, _replicaIdsCount);
    }

    /**
     * Adds value to {@code replica_id}.
     *
     * @param replicaId value to add
     */
    public void addReplicaId(int replicaId) {
        if (replicaIds == null || replicaIds.length == 0) {
            // First add allocates capacity 4; later adds double it, e.g. 4 -> 8 -> 16.
            replicaIds = new int[4];
        }

        if (replicaIds.length == _replicaIdsCount) {
            replicaIds = Arrays.copyOf(replicaIds, _replicaIdsCount * 2);
        }
        _cachedSize = -1;

        replicaIds[_replicaIdsCount++] = replicaId;
    }

    /**
     * Sets values of {@code replica_id}.
     *
     * @param replicaIds values to set
     * @return this object
     */
    public PbBucketMetadata setReplicaIds(int[] replicaIds) {
        _cachedSize = -1;
        // The caller's array is kept, not copied, so later changes to it show up in this message.
        this._replicaIdsCount = replicaIds.length;
        this.replicaIds = replicaIds;
        return this;
    }

    /**
     * Clear values of {@code replica_id}.
     *
     * @return this object
     */
    public PbBucketMetadata clearReplicaId() {
        _replicaIdsCount = 0;
        replicaIds = null;
        _cachedSize = -1;
        return this;
    }

    /** bucket leader epoch */
    private int leaderEpoch;
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 4;
    private static final int _LEADER_EPOCH_TAG = 32;
    private static final int _LEADER_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);
    /**
     * 0x8 skips bit 0x4, which no field here uses; the masks only need to be distinct.
     */
    private static final int _LEADER_EPOCH_MASK = 0x8;

    /**
     * Returns whether {@code leader_epoch} has been set.
     *
     * @return {@code true} if {@code leader_epoch} has been set
     */
    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    /**
     * Returns the value of {@code leader_epoch}.
     *
     * @return the value of {@code leader_epoch}
     * @throws IllegalStateException if {@code leader_epoch} has not been set
     */
    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }

        return leaderEpoch;
    }

    /**
     * Sets the value of {@code leader_epoch}.
     *
     * @param leaderEpoch the value to set
     * @return this object
     */
    public PbBucketMetadata setLeaderEpoch(int leaderEpoch) {
        this.leaderEpoch = leaderEpoch;
        _bitField0 |= _LEADER_EPOCH_MASK;

        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of {@code leader_epoch}.
     *
     * @return this object
     */
    public PbBucketMetadata clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(WritableOutput _w) {
        // Throws IllegalStateException when bucket_id is unset, so a message without it is never
        // written.
        checkRequiredFields();

        // Write bucket_id
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);

        // Write leader_id
        if (hasLeaderId()) {
            _w.writeVarInt(_LEADER_ID_TAG);
            _w.writeVarInt(leaderId);
        }

        // Write replica_id
        _w.writeVarInt(_REPLICA_ID_TAG_PACKED);
        {
            // Compute data size of repeated field
            int _replicaIdsSize = 0;
            for (int i = 0; i < _replicaIdsCount; i++) {
                int _item = replicaIds[i];
                // The length prefix is the sum of varint sizes. Negative ints take 10 bytes each,
                // so ids [1, 300] give 1 + 2 = 3.
                _replicaIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
            }
            _w.writeVarInt(_replicaIdsSize);

            // Write data
            for (int i = 0; i < _replicaIdsCount; i++) {
                int _item = replicaIds[i];
                _w.writeVarInt(_item);
            }
        }

        // Write leader_epoch
        if (hasLeaderEpoch()) {
            _w.writeVarInt(_LEADER_EPOCH_TAG);
            _w.writeVarInt(leaderEpoch);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int totalSize() {
        checkRequiredFields();

        // Returns the cached value only if it was computed after the last setter call; the size is
        // recomputed otherwise.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // bucket_id
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        // leader_id
        if (hasLeaderId()) {
            _size += _LEADER_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderId);
        }

        // replica_id
        _size += _REPLICA_ID_TAG_SIZE;
        {
            // Compute data size of repeated field
            int _replicaIdsSize = 0;
            for (int i = 0; i < _replicaIdsCount; i++) {
                int _item = replicaIds[i];
                _replicaIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
            }

            // Total repeated field size includes total data size and data size size
            _size += ProtoCodecUtils.computeVarIntSize(_replicaIdsSize);
            _size += _replicaIdsSize;
        }

        // leader_epoch
        if (hasLeaderEpoch()) {
            _size += _LEADER_EPOCH_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);
        }

        _cachedSize = _size;
        return _size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;

        return _size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets state first, so repeated ids from an earlier parse are not appended to.
        clear();

        int _endIdx = _buffer.readerIndex() + _size;
        // Reads until exactly _size bytes past the start index; the reader index must stay within
        // the buffer.
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _BUCKET_ID_TAG: {
                    // Read bucket_id
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }

                case _LEADER_ID_TAG: {
                    // Read leader_id
                    _bitField0 |= _LEADER_ID_MASK;
                    leaderId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }

                // Both the unpacked and packed encodings append to the same list, and may both
                // appear in one message.
                case _REPLICA_ID_TAG: {
                    // Read replica_id
                    addReplicaId(ProtoCodecUtils.readVarInt(_buffer));
                    break;
                }

                case _REPLICA_ID_TAG_PACKED: {
                    // Read repeated field data size
                    int _replicaIdSize = ProtoCodecUtils.readVarInt(_buffer);

                    // Read data
                    int _replicaIdEndIdx = _buffer.readerIndex() + _replicaIdSize;
                    while (_buffer.readerIndex() < _replicaIdEndIdx) {
                        addReplicaId(ProtoCodecUtils.readVarInt(_buffer));
                    }
                    break;
                }

                case _LEADER_EPOCH_TAG: {
                    // Read leader_epoch
                    _bitField0 |= _LEADER_EPOCH_MASK;
                    leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }

                default: {
                    // Unknown field, skip it
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }

        // Parsing fails with IllegalStateException if bucket_id never appeared.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    /**
     * {@inheritDoc}
     */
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
     * Resets state of all fields inside this message, clearing all the fields for new use.
     *
     * @return this object
     */
    public PbBucketMetadata clear() {
        _replicaIdsCount = 0;
        replicaIds = null;

        this._parsedBuffer = null;

        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Makes a shallow copy of all field of the given {@code other} message to this message.
     *
     * @param other message to copy from
     * @return this object
     */
    public PbBucketMetadata copyFrom(PbBucketMetadata other) {
        // Fields that are unset in other are left as they are here. Replica ids are appended to
        // any already present, not replaced.
        _cachedSize = -1;
        if (other.hasBucketId()) {
            setBucketId(other.bucketId);
        }
        if (other.hasLeaderId()) {
            setLeaderId(other.leaderId);
        }
        for (int i = 0; i < other.getReplicaIdsCount(); i++) {
            addReplicaId(other.getReplicaIdAt(i));
        }
        if (other.hasLeaderEpoch()) {
            setLeaderEpoch(other.leaderEpoch);
        }
        return this;
    }

    /**
     * Creates a new instance of {@link PbBucketMetadata} with all fields set to their default values.
     */
    public PbBucketMetadata() {
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[this.totalSize()];
        // The array is wrapped with the writer index at 0, so writeTo fills it from the start. Its
        // length equals totalSize(), so there is no spare room.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        this.writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        this.parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private int _bitField0;
    private ByteBuf _parsedBuffer;

    /**
     * The bitmask of required fields.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _BUCKET_ID_MASK;

}
