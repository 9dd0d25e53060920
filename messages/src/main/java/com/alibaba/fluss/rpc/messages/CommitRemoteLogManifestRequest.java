/*
 * Builds, serializes and parses a protobuf-style request that commits a remote log manifest for
 * one table bucket. The request carries the table, an optional partition, the bucket, the manifest
 * path, a start and an end offset, and two epochs. Each field has a has/get/set/clear group whose
 * presence is tracked by one bit in _bitField0. Getters throw when that bit is unset, and setters
 * set it and invalidate the cached size. writeTo, totalSize and parseFrom all run
 * checkRequiredFields, so every field except partitionId must be set before the message is sized
 * or written, and it must be present after it is parsed. The path's UTF-8 byte length is computed
 * once at set time and shared by sizing and writing.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Commit remote log manifest request. */
public final class CommitRemoteLogManifestRequest implements ApiMessage {
    // Required field.
    private long tableId;

    /**
     * The tag 8 is (1 << 3) | 0, field 1 with varint wire type; all tags here are below 128, so
     * each tag size is one byte.
     */
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Each field has its own bit in _bitField0: 1, 2, 4, up to 128 for field 8.
     */
    private static final int _TABLE_ID_MASK = 1;

    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId() {
        // Presence is judged only by the bit, so a value left in the field after clearTableId or
        // clear is not returned.
        if ((_bitField0 & _TABLE_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    public CommitRemoteLogManifestRequest setTableId(long value) {
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the presence bit is dropped; the old value stays in the field but is unreachable
     * through the getter.
     */
    public CommitRemoteLogManifestRequest clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    // Optional field.
    private long partitionId;

    private static final int _PARTITION_ID_FIELD_NUMBER = 2;
    /**
     * Field 2 with varint wire type: (2 << 3) | 0 = 16.
     */
    private static final int _PARTITION_ID_TAG = 16;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    /**
     * Optional field: this bit is not in the required mask, and the field is written and sized
     * only when the bit is set.
     */
    private static final int _PARTITION_ID_MASK = 2;

    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if ((_bitField0 & _PARTITION_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public CommitRemoteLogManifestRequest setPartitionId(long value) {
        this.partitionId = value;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public CommitRemoteLogManifestRequest clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // Required field.
    private int bucketId;

    private static final int _BUCKET_ID_FIELD_NUMBER = 3;
    /**
     * Field 3 with varint wire type: (3 << 3) | 0 = 24.
     */
    private static final int _BUCKET_ID_TAG = 24;
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 4;

    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    public int getBucketId() {
        if ((_bitField0 & _BUCKET_ID_MASK) == 0) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    public CommitRemoteLogManifestRequest setBucketId(int value) {
        this.bucketId = value;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public CommitRemoteLogManifestRequest clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // Required field.
    private String remoteLogManifestPath;
    /**
     * UTF-8 byte count of the path, or -1 when no path is held; it is the length prefix on the
     * wire and the byte count passed to the writer.
     */
    private int _remoteLogManifestPathLen = -1;

    private static final int _REMOTE_LOG_MANIFEST_PATH_FIELD_NUMBER = 4;
    /**
     * Field 4 with length-delimited wire type: (4 << 3) | 2 = 34.
     */
    private static final int _REMOTE_LOG_MANIFEST_PATH_TAG = 34;
    private static final int _REMOTE_LOG_MANIFEST_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_MANIFEST_PATH_TAG);
    private static final int _REMOTE_LOG_MANIFEST_PATH_MASK = 8;

    public boolean hasRemoteLogManifestPath() {
        return (_bitField0 & _REMOTE_LOG_MANIFEST_PATH_MASK) != 0;
    }

    public String getRemoteLogManifestPath() {
        if ((_bitField0 & _REMOTE_LOG_MANIFEST_PATH_MASK) == 0) {
            throw new IllegalStateException("Field 'remote_log_manifest_path' is not set");
        }
        return remoteLogManifestPath;
    }

    public CommitRemoteLogManifestRequest setRemoteLogManifestPath(String value) {
        // A null path is rejected up front, since a null string could not be measured or written.
        if (value == null) {
            throw new NullPointerException("Field 'remote_log_manifest_path' cannot be null");
        }
        this.remoteLogManifestPath = value;
        _bitField0 |= _REMOTE_LOG_MANIFEST_PATH_MASK;
        // The UTF-8 size is stored here so totalSize and writeTo do not measure the string again;
        // a non-ASCII character takes more than one byte, so this can exceed value.length().
        _remoteLogManifestPathLen = ProtoCodecUtils.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    /**
     * Unlike the numeric clear methods, this also drops the string and sets its cached length back
     * to -1.
     */
    public CommitRemoteLogManifestRequest clearRemoteLogManifestPath() {
        _bitField0 &= ~_REMOTE_LOG_MANIFEST_PATH_MASK;
        this.remoteLogManifestPath = null;
        _remoteLogManifestPathLen = -1;
        return this;
    }

    // Required field.
    private long remoteLogStartOffset;

    private static final int _REMOTE_LOG_START_OFFSET_FIELD_NUMBER = 5;
    /**
     * Field 5 with varint wire type: (5 << 3) | 0 = 40.
     */
    private static final int _REMOTE_LOG_START_OFFSET_TAG = 40;
    private static final int _REMOTE_LOG_START_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_START_OFFSET_TAG);
    private static final int _REMOTE_LOG_START_OFFSET_MASK = 16;

    public boolean hasRemoteLogStartOffset() {
        return (_bitField0 & _REMOTE_LOG_START_OFFSET_MASK) != 0;
    }

    public long getRemoteLogStartOffset() {
        if ((_bitField0 & _REMOTE_LOG_START_OFFSET_MASK) == 0) {
            throw new IllegalStateException("Field 'remote_log_start_offset' is not set");
        }
        return remoteLogStartOffset;
    }

    public CommitRemoteLogManifestRequest setRemoteLogStartOffset(long value) {
        this.remoteLogStartOffset = value;
        _bitField0 |= _REMOTE_LOG_START_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    public CommitRemoteLogManifestRequest clearRemoteLogStartOffset() {
        _bitField0 &= ~_REMOTE_LOG_START_OFFSET_MASK;
        return this;
    }

    // Required field.
    private long remoteLogEndOffset;

    private static final int _REMOTE_LOG_END_OFFSET_FIELD_NUMBER = 6;
    /**
     * Field 6 with varint wire type: (6 << 3) | 0 = 48.
     */
    private static final int _REMOTE_LOG_END_OFFSET_TAG = 48;
    private static final int _REMOTE_LOG_END_OFFSET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REMOTE_LOG_END_OFFSET_TAG);
    private static final int _REMOTE_LOG_END_OFFSET_MASK = 32;

    public boolean hasRemoteLogEndOffset() {
        return (_bitField0 & _REMOTE_LOG_END_OFFSET_MASK) != 0;
    }

    public long getRemoteLogEndOffset() {
        if ((_bitField0 & _REMOTE_LOG_END_OFFSET_MASK) == 0) {
            throw new IllegalStateException("Field 'remote_log_end_offset' is not set");
        }
        return remoteLogEndOffset;
    }

    public CommitRemoteLogManifestRequest setRemoteLogEndOffset(long value) {
        this.remoteLogEndOffset = value;
        _bitField0 |= _REMOTE_LOG_END_OFFSET_MASK;
        _cachedSize = -1;
        return this;
    }

    public CommitRemoteLogManifestRequest clearRemoteLogEndOffset() {
        _bitField0 &= ~_REMOTE_LOG_END_OFFSET_MASK;
        return this;
    }

    // Required field.
    private int coordinatorEpoch;

    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 7;
    /**
     * Field 7 with varint wire type: (7 << 3) | 0 = 56.
     */
    private static final int _COORDINATOR_EPOCH_TAG = 56;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    private static final int _COORDINATOR_EPOCH_MASK = 64;

    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    public int getCoordinatorEpoch() {
        if ((_bitField0 & _COORDINATOR_EPOCH_MASK) == 0) {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
        return coordinatorEpoch;
    }

    public CommitRemoteLogManifestRequest setCoordinatorEpoch(int value) {
        this.coordinatorEpoch = value;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public CommitRemoteLogManifestRequest clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    // Required field.
    private int bucketLeaderEpoch;

    private static final int _BUCKET_LEADER_EPOCH_FIELD_NUMBER = 8;
    /**
     * Field 8 with varint wire type: (8 << 3) | 0 = 64, still one varint byte since it is below
     * 128.
     */
    private static final int _BUCKET_LEADER_EPOCH_TAG = 64;
    private static final int _BUCKET_LEADER_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_LEADER_EPOCH_TAG);
    private static final int _BUCKET_LEADER_EPOCH_MASK = 128;

    public boolean hasBucketLeaderEpoch() {
        return (_bitField0 & _BUCKET_LEADER_EPOCH_MASK) != 0;
    }

    public int getBucketLeaderEpoch() {
        if ((_bitField0 & _BUCKET_LEADER_EPOCH_MASK) == 0) {
            throw new IllegalStateException("Field 'bucket_leader_epoch' is not set");
        }
        return bucketLeaderEpoch;
    }

    public CommitRemoteLogManifestRequest setBucketLeaderEpoch(int value) {
        this.bucketLeaderEpoch = value;
        _bitField0 |= _BUCKET_LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public CommitRemoteLogManifestRequest clearBucketLeaderEpoch() {
        _bitField0 &= ~_BUCKET_LEADER_EPOCH_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * The OR of every field bit except partitionId's 2: 1 + 4 + 8 + 16 + 32 + 64 + 128 = 253.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0
            | _TABLE_ID_MASK
            | _BUCKET_ID_MASK
            | _REMOTE_LOG_MANIFEST_PATH_MASK
            | _REMOTE_LOG_START_OFFSET_MASK
            | _REMOTE_LOG_END_OFFSET_MASK
            | _COORDINATOR_EPOCH_MASK
            | _BUCKET_LEADER_EPOCH_MASK
            ;

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the bytes appended, as the change in the buffer's writer index.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails before any byte is written, so a missing required field never leaves a
        // half-written message in the output.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        // Fields are written in field-number order; partition_id is the only conditional field.
        if ((_bitField0 & _PARTITION_ID_MASK) != 0) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        _w.writeVarInt(_REMOTE_LOG_MANIFEST_PATH_TAG);
        // The length prefix comes first, so a reader knows how many bytes of UTF-8 path follow.
        _w.writeVarInt(_remoteLogManifestPathLen);
        _w.writeString(remoteLogManifestPath, _remoteLogManifestPathLen);
        _w.writeVarInt(_REMOTE_LOG_START_OFFSET_TAG);
        _w.writeVarInt64(remoteLogStartOffset);
        _w.writeVarInt(_REMOTE_LOG_END_OFFSET_TAG);
        _w.writeVarInt64(remoteLogEndOffset);
        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);
        _w.writeVarInt(_BUCKET_LEADER_EPOCH_TAG);
        _w.writeVarInt(bucketLeaderEpoch);
    }

    @Override
    public int totalSize() {
        // The required check runs before the cache lookup, so sizing an incomplete request throws
        // even if a size was cached earlier.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Each field costs its tag byte plus its varint or length-prefixed body. For example, a
        // path "abc" adds 1 tag + 1 length + 3 = 5 bytes, and a negative long takes the full
        // 10-byte varint64.
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        if ((_bitField0 & _PARTITION_ID_MASK) != 0) {
            _size += _PARTITION_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarInt64Size(partitionId);
        }
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        _size += _REMOTE_LOG_MANIFEST_PATH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_remoteLogManifestPathLen);
        _size += _remoteLogManifestPathLen;
        _size += _REMOTE_LOG_START_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(remoteLogStartOffset);
        _size += _REMOTE_LOG_END_OFFSET_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(remoteLogEndOffset);
        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);
        _size += _BUCKET_LEADER_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketLeaderEpoch);

        _cachedSize = _size;
        return _size;
    }

    /**
     * No field is sent by zero-copy, so this is always 0.
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all presence bits first, so fields from an earlier parse or from setters do not
        // leak into the result.
        clear();
        // Records are read until the reader index reaches its start plus _size; unknown tags are
        // skipped, not rejected.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG: {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _PARTITION_ID_TAG: {
                    _bitField0 |= _PARTITION_ID_MASK;
                    partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _BUCKET_ID_TAG: {
                    _bitField0 |= _BUCKET_ID_MASK;
                    bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _REMOTE_LOG_MANIFEST_PATH_TAG: {
                    _bitField0 |= _REMOTE_LOG_MANIFEST_PATH_MASK;
                    _remoteLogManifestPathLen = ProtoCodecUtils.readVarInt(_buffer);
                    // The string is read from an explicit start index, and the reader index is
                    // then moved past its bytes by skipBytes so the next tag is read from the
                    // right place.
                    int _startIdx = _buffer.readerIndex();
                    remoteLogManifestPath = ProtoCodecUtils.readString(_buffer, _startIdx, _remoteLogManifestPathLen);
                    _buffer.skipBytes(_remoteLogManifestPathLen);
                    break;
                }
                case _REMOTE_LOG_START_OFFSET_TAG: {
                    _bitField0 |= _REMOTE_LOG_START_OFFSET_MASK;
                    remoteLogStartOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _REMOTE_LOG_END_OFFSET_TAG: {
                    _bitField0 |= _REMOTE_LOG_END_OFFSET_MASK;
                    remoteLogEndOffset = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _COORDINATOR_EPOCH_TAG: {
                    _bitField0 |= _COORDINATOR_EPOCH_MASK;
                    coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _BUCKET_LEADER_EPOCH_TAG: {
                    _bitField0 |= _BUCKET_LEADER_EPOCH_MASK;
                    bucketLeaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }
        // Runs after every field has been stored, so a missing required field throws
        // IllegalStateException after the present fields are already filled in.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        // Every required bit must be set; the optional partition bit does not affect the outcome.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Only the string slot and bookkeeping are reset; numeric values remain but read as unset
     * because the presence bits are zeroed.
     */
    public CommitRemoteLogManifestRequest clear() {
        this.remoteLogManifestPath = null;
        _remoteLogManifestPathLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set on the other request and does not clear this one first, so fields
     * set here but absent there are kept.
     */
    public CommitRemoteLogManifestRequest copyFrom(CommitRemoteLogManifestRequest _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasRemoteLogManifestPath()) {
            setRemoteLogManifestPath(_other.getRemoteLogManifestPath());
        }
        if (_other.hasRemoteLogStartOffset()) {
            setRemoteLogStartOffset(_other.remoteLogStartOffset);
        }
        if (_other.hasRemoteLogEndOffset()) {
            setRemoteLogEndOffset(_other.remoteLogEndOffset);
        }
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        if (_other.hasBucketLeaderEpoch()) {
            setBucketLeaderEpoch(_other.bucketLeaderEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, so this throws on a missing required field
        // before any allocation.
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer treats the array as already written, so the writer index is reset to 0
        // before writeTo fills it from the front.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as one message.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    /**
     * Memoized encoded size, with -1 meaning it must be recomputed; setters reset it whenever the
     * encoding can change.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
