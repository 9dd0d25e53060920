package com.alibaba.fluss.rpc.messages;

/** Api message for committing the completed snapshot while taking snapshot for a kv tablet. */
public final class CommitKvSnapshotRequest implements ApiMessage {
    private byte[] completedSnapshot = null;
    /**
     * A length of -1 means unset; it is kept separately so the size can be computed without
     * touching the array.
     */
    private int _completedSnapshotLen = -1;
    private static final int _COMPLETED_SNAPSHOT_FIELD_NUMBER = 1;
    private static final int _COMPLETED_SNAPSHOT_TAG = 10;
    private static final int _COMPLETED_SNAPSHOT_TAG_SIZE =
            com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(_COMPLETED_SNAPSHOT_TAG);
    /**
     * Each optional field owns one bit in _bitField0: 1, 2 and 4 here.
     */
    private static final int _COMPLETED_SNAPSHOT_MASK = 1;

    /** Check if field 'completed_snapshot' is set. */
    public boolean hasCompletedSnapshot() {
        return (_bitField0 & _COMPLETED_SNAPSHOT_MASK) != 0;
    }

    /**
     * Gets the size of field 'completed_snapshot'. Throws IllegalStateException if field
     * 'completed_snapshot' is not set.
     */
    public int getCompletedSnapshotSize() {
        if (!hasCompletedSnapshot()) {
            throw new IllegalStateException("Field 'completed_snapshot' is not set");
        }
        return _completedSnapshotLen;
    }

    /** Gets the value of field 'completed_snapshot', or null if it is not set. */
    public byte[] getCompletedSnapshot() {
        return completedSnapshot;
    }

    /**
     * Sets the value for field 'completed_snapshot'. After setting, the field `completed_snapshot`
     * is set.
     */
    public CommitKvSnapshotRequest setCompletedSnapshot(byte[] completedSnapshot) {
        this.completedSnapshot = completedSnapshot;
        _bitField0 |= _COMPLETED_SNAPSHOT_MASK;
        // A null argument fails here with NullPointerException, after the presence bit has already
        // been set.
        _completedSnapshotLen = completedSnapshot.length;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of field 'completed_snapshot'. After clearing, the field
     * 'completed_snapshot' is unset.
     */
    public CommitKvSnapshotRequest clearCompletedSnapshot() {
        _bitField0 &= ~_COMPLETED_SNAPSHOT_MASK;
        this.completedSnapshot = null;
        _completedSnapshotLen = -1;
        return this;
    }

    private int coordinatorEpoch;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 2;
    /**
     * Tag 16 is (2 << 3) | 0, meaning field 2 with varint wire type; tag 24 is (3 << 3) | 0 for
     * field 3.
     */
    private static final int _COORDINATOR_EPOCH_TAG = 16;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    private static final int _COORDINATOR_EPOCH_MASK = 2;

    /** Check if field 'coordinator_epoch' is set. */
    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /**
     * Gets the value of field 'coordinator_epoch'. Throws IllegalStateException if field
     * 'coordinator_epoch' is not set.
     */
    public int getCoordinatorEpoch() {
        if (!hasCoordinatorEpoch()) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    /**
     * Sets the value for field 'coordinator_epoch'. After setting, the field `coordinator_epoch` is
     * set.
     */
    public CommitKvSnapshotRequest setCoordinatorEpoch(int coordinatorEpoch) {
        this.coordinatorEpoch = coordinatorEpoch;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of field 'coordinator_epoch'. After clearing, the field 'coordinator_epoch'
     * is unset.
     */
    public CommitKvSnapshotRequest clearCoordinatorEpoch() {
        // Only the presence bit is cleared; the old value stays but can no longer be read through
        // the getter.
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    private int bucketLeaderEpoch;
    private static final int _BUCKET_LEADER_EPOCH_FIELD_NUMBER = 3;
    private static final int _BUCKET_LEADER_EPOCH_TAG = 24;
    private static final int _BUCKET_LEADER_EPOCH_TAG_SIZE =
            com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(_BUCKET_LEADER_EPOCH_TAG);
    private static final int _BUCKET_LEADER_EPOCH_MASK = 4;

    /** Check if field 'bucket_leader_epoch' is set. */
    public boolean hasBucketLeaderEpoch() {
        return (_bitField0 & _BUCKET_LEADER_EPOCH_MASK) != 0;
    }

    /**
     * Gets the value of field 'bucket_leader_epoch'. Throws IllegalStateException if field
     * 'bucket_leader_epoch' is not set.
     */
    public int getBucketLeaderEpoch() {
        if (!hasBucketLeaderEpoch()) {
            throw new IllegalStateException("Field 'bucket_leader_epoch' is not set");
        }
        return bucketLeaderEpoch;
    }

    /**
     * Sets the value for field 'bucket_leader_epoch'. After setting, the field `bucket_leader_epoch`
     * is set.
     */
    public CommitKvSnapshotRequest setBucketLeaderEpoch(int bucketLeaderEpoch) {
        this.bucketLeaderEpoch = bucketLeaderEpoch;
        _bitField0 |= _BUCKET_LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of field 'bucket_leader_epoch'. After clearing, the field
     * 'bucket_leader_epoch' is unset.
     */
    public CommitKvSnapshotRequest clearBucketLeaderEpoch() {
        _bitField0 &= ~_BUCKET_LEADER_EPOCH_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * All three fields are required, so serialization and parsing throw unless every bit is set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _COMPLETED_SNAPSHOT_MASK | _COORDINATOR_EPOCH_MASK | _BUCKET_LEADER_EPOCH_MASK;

    @Override
    public int writeTo(com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        com.alibaba.fluss.record.send.ByteBufWritableOutput _w =
                new com.alibaba.fluss.record.send.ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(com.alibaba.fluss.record.send.WritableOutput _w) {
        // Throws IllegalStateException before writing anything if a required field is missing.
        checkRequiredFields();
        _w.writeVarInt(_COMPLETED_SNAPSHOT_TAG);
        _w.writeVarInt(_completedSnapshotLen);
        _w.writeByteArray(completedSnapshot, 0, _completedSnapshotLen);
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        // Written as a varint; a negative int encodes to the maximum varint length.
        _w.writeVarInt(coordinatorEpoch);
        _w.writeVarInt(_BUCKET_LEADER_EPOCH_TAG);
        _w.writeVarInt(bucketLeaderEpoch);
    }

    @Override
    public int totalSize() {
        // The check runs even when the size is cached, so a field cleared after sizing is still
        // caught.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        _size += _COMPLETED_SNAPSHOT_TAG_SIZE;
        _size +=
                com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(_completedSnapshotLen)
                        + _completedSnapshotLen;
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        _size += _BUCKET_LEADER_EPOCH_TAG_SIZE;
        _size += com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(bucketLeaderEpoch);

        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(
            com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COMPLETED_SNAPSHOT_TAG:
                    {
                        // The bit is set before the read, so a truncated buffer leaves the field
                        // marked present.
                        _bitField0 |= _COMPLETED_SNAPSHOT_MASK;
                        _completedSnapshotLen =
                                com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                        // The bytes are copied out, so the result does not depend on the buffer
                        // after parsing.
                        completedSnapshot = new byte[_completedSnapshotLen];
                        _buffer.readBytes(completedSnapshot);
                        break;
                    }
                case _COORDINATOR_EPOCH_TAG:
                    _bitField0 |= _COORDINATOR_EPOCH_MASK;
                    coordinatorEpoch = com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _BUCKET_LEADER_EPOCH_TAG:
                    _bitField0 |= _BUCKET_LEADER_EPOCH_MASK;
                    bucketLeaderEpoch = com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                    break;
                default:
                    com.alibaba.fluss.utils.ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Only checked after the whole buffer has been read, so field order on the wire does not
        // matter.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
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

    public CommitKvSnapshotRequest clear() {
        this.completedSnapshot = null;
        _completedSnapshotLen = -1;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copy from _other CommitKvSnapshotRequest, except repeated and message fields; make sure call
     * target message clear() method before copying if needed.
     */
    public CommitKvSnapshotRequest copyFrom(CommitKvSnapshotRequest _other) {
        _cachedSize = -1;

        if (_other.hasCompletedSnapshot()) {
            // Shares the same array as the source; the bytes are not copied.
            setCompletedSnapshot(_other.getCompletedSnapshot());
        }

        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }

        if (_other.hasBucketLeaderEpoch()) {
            setBucketLeaderEpoch(_other.bucketLeaderEpoch);
        }
        return this;
    }

    /** Converts this api message to byte array. */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes)
                        .writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** Decode the given byte array to this api message. */
    @Override
    public void parseFrom(byte[] bytes) {
        com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _parsedBuffer;
}
