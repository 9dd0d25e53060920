/*
 * Holds one bucket's metadata as a protobuf-style message: a required bucket id, an optional
 * leader id and a list of replica ids, with the presence of each scalar field tracked as a bit in
 * _bitField0. Setters mark the presence bit and reset _cachedSize to -1, so the next totalSize
 * call recomputes and caches the encoded length. writeTo and toByteArray emit varint-encoded
 * fields in field-number order and always write replica_id in packed form, while parseFrom clears
 * the object and accepts replica ids either packed or one per tag. Encoding and size calculation
 * both require bucket_id to be set and throw IllegalStateException otherwise.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.Arrays;

public final class PbBucketMetadata implements ApiMessage {
    // required int32 bucket_id = 1;
    private int bucketId;

    private static final int _BUCKET_ID_FIELD_NUMBER = 1;
    /**
     * The tag is the field number shifted left by three, with wire type 0 (varint) in the low
     * bits: 1 << 3 | 0 = 8, which fits in one varint byte.
     */
    private static final int _BUCKET_ID_TAG = 8;
    private static final int _BUCKET_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 1; // 1 << (0 % 32)

    /** Check if `bucket_id` field is set. */
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }

    /** Get value of `bucket_id` field. */
    public int getBucketId() {
        // Reading an unset field throws rather than returning the default zero.
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        return bucketId;
    }

    /** Set value of `bucket_id` field. */
    public PbBucketMetadata setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear value of `bucket_id` field. */
    public PbBucketMetadata clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    // optional int32 leader_id = 2;
    private int leaderId;

    private static final int _LEADER_ID_FIELD_NUMBER = 2;
    /**
     * Field 2 with varint wire type: 2 << 3 | 0 = 16.
     */
    private static final int _LEADER_ID_TAG = 16;
    private static final int _LEADER_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_ID_TAG);
    private static final int _LEADER_ID_MASK = 2; // 1 << (1 % 32)

    /** Check if `leader_id` field is set. */
    public boolean hasLeaderId() {
        return (_bitField0 & _LEADER_ID_MASK) != 0;
    }

    /** Get value of `leader_id` field. */
    public int getLeaderId() {
        if (!hasLeaderId()) {
            throw new IllegalStateException("Field 'leader_id' is not set");
        }
        return leaderId;
    }

    /** Set value of `leader_id` field. */
    public PbBucketMetadata setLeaderId(int leaderId) {
        this.leaderId = leaderId;
        _bitField0 |= _LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear value of `leader_id` field. */
    public PbBucketMetadata clearLeaderId() {
        _bitField0 &= ~_LEADER_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    // repeated int32 replica_id = 3 [packed = true];
    private int[] replicaIds = null;
    /**
     * Number of valid entries in replicaIds. The array may be longer, and slots at or beyond this
     * count are spare capacity.
     */
    private int _replicaIdsCount = 0;

    private static final int _REPLICA_ID_FIELD_NUMBER = 3;
    private static final int _REPLICA_ID_TAG = 24;
    private static final int _REPLICA_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_REPLICA_ID_TAG);
    /**
     * The packed form uses wire type 2 (length-delimited): 3 << 3 | 2 = 26, followed by a
     * byte-length prefix and back-to-back varints. The unpacked tag 24 is still recognised when
     * parsing.
     */
    private static final int _REPLICA_ID_TAG_PACKED = 26;

    /** Get size of `replica_id` list. */
    public int getReplicaIdsCount() {
        return _replicaIdsCount;
    }

    /** Get an item in `replica_id` list at the given `idx`. */
    public int getReplicaIdAt(int idx) {
        if (idx < 0 || idx >= _replicaIdsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _replicaIdsCount
                            + ") for field 'replica_id'");
        }

        return replicaIds[idx];
    }

    /** Get a list of items in `replica_id`. */
    public int[] getReplicaIds() {
        if (replicaIds == null) {
            return new int[0];
        }

        // When the array is exactly full, the backing array itself is returned without copying, so
        // writes to it change this message. Otherwise a trimmed copy of the first _replicaIdsCount
        // items is returned.
        if (_replicaIdsCount == replicaIds.length) {
            return replicaIds;
        }

        return Arrays.copyOf(replicaIds, _replicaIdsCount);
    }

    /** Add an item in `replica_id`. */
    public void addReplicaId(int replicaId) {
        if (replicaIds == null) {
            // Starts with a capacity of four. Later growth doubles the capacity whenever the array
            // is full, for example 4 -> 8 -> 16.
            this.replicaIds = new int[4];
        }

        if (replicaIds.length == _replicaIdsCount) {
            // an empty array set through setReplicaIds would not grow by doubling
            replicaIds = Arrays.copyOf(replicaIds, Math.max(4, _replicaIdsCount * 2));
        }
        _cachedSize = -1;
        replicaIds[_replicaIdsCount++] = replicaId;
    }

    /** Set value of `replica_id` field. */
    public PbBucketMetadata setReplicaIds(int[] replicaIds) {
        this._cachedSize = -1;
        // The given array becomes the backing store as it is, and its full length counts as the
        // list. The next addReplicaId finds it full and copies it into a larger array.
        this._replicaIdsCount = replicaIds.length;
        this.replicaIds = replicaIds;

        return this;
    }

    /** Clear `replica_id` list. */
    public PbBucketMetadata clearReplicaId() {
        _replicaIdsCount = 0;
        _cachedSize = -1;

        replicaIds = null;
        return this;
    }

    private int _bitField0;

    /**
     * Only bit 0 (bucket_id) is required. leader_id is optional and replica_id is repeated, so
     * neither has a required bit.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 1; // (1 << 1) -1

    @Override
    public int writeTo(ByteBuf _b) {
        // The byte count is taken from the writer index before and after writing, so the return
        // value excludes anything already in the buffer.
        final int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();

        // write required field `bucket_id = 1;`
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);

        // write optional field `leader_id = 2;`
        if (hasLeaderId()) {
            _w.writeVarInt(_LEADER_ID_TAG);
            _w.writeVarInt(leaderId);
        }

        // write repeated field `replica_id = 3 [packed = true];`
        _w.writeVarInt(_REPLICA_ID_TAG_PACKED);

        // The packed payload length must come before the items, so the varint sizes are summed in
        // a first pass and the values are written in a second. With no replica ids, a zero length
        // is still written after tag 26.
        int _replicaIdsSize = 0;
        for (int i = 0; i < _replicaIdsCount; i++) {
            int _item = replicaIds[i];
            _replicaIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }

        _w.writeVarInt(_replicaIdsSize);
        for (int i = 0; i < _replicaIdsCount; i++) {
            int _item = replicaIds[i];
            _w.writeVarInt(_item);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        // A non-negative cached value is reused. Setters, add and clear methods reset it to -1 so
        // that it is recomputed.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Example: bucketId 5, no leader, replica ids [1, 2, 300]. That is tag 1 + value 1,
        // replica tag 1, and a payload of 1 + 1 + 2 = 4 with a one-byte length prefix, giving 8
        // bytes.
        int _size = 0;
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);

        if (hasLeaderId()) {
            _size += _LEADER_ID_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(leaderId);
        }

        // The replica field is always counted, matching writeTo, which emits the packed tag and
        // length even for an empty list. Tags 24 and 26 both encode in one byte.
        _size += _REPLICA_ID_TAG_SIZE;
        int _replicaIdsSize = 0;
        for (int i = 0; i < _replicaIdsCount; i++) {
            int _item = replicaIds[i];
            _replicaIdsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }

        _size += ProtoCodecUtils.computeVarIntSize(_replicaIdsSize);
        _size += _replicaIdsSize;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field of this message is counted as zero-copy, so the result is always zero.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resetting first means a reused instance does not keep replica ids or presence bits from
        // an earlier parse.
        clear();
        // Parsing stops at readerIndex + _size, so the message can sit inside a larger buffer, for
        // example behind a parent's length prefix.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _BUCKET_ID_TAG:
                    {
                        // If the tag appears again, the later value overwrites the earlier one, so
                        // the last occurrence wins.
                        _bitField0 |= _BUCKET_ID_MASK;
                        bucketId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _LEADER_ID_TAG:
                    {
                        _bitField0 |= _LEADER_ID_MASK;
                        leaderId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                // Unpacked encoding: each tag 24 carries one replica id, which is appended.
                case _REPLICA_ID_TAG:
                    {
                        addReplicaId(ProtoCodecUtils.readVarInt(_buffer));
                        break;
                    }
                case _REPLICA_ID_TAG_PACKED:
                    {
                        // read size prefix for `replica_id`
                        int _replicaIdSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Reads varints until the packed payload's byte length is consumed,
                        // appending each one. A zero length appends nothing.
                        int _replicaIdEndIdx = _buffer.readerIndex() + _replicaIdSize;
                        while (_buffer.readerIndex() < _replicaIdEndIdx) {
                            addReplicaId(ProtoCodecUtils.readVarInt(_buffer));
                        }
                        break;
                    }
                default:
                    // Fields with unrecognised tags are skipped, so data with extra fields still
                    // parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // Presence is checked only after the whole range is read, because fields may arrive in any
        // order. A missing bucket_id throws IllegalStateException.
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
     * Resets the object for reuse: all presence bits go to zero, the replica array is released and
     * the cached size is marked stale. Stored scalar values remain but are hidden behind the
     * cleared bits.
     */
    public PbBucketMetadata clear() {
        _replicaIdsCount = 0;

        replicaIds = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    public PbBucketMetadata copyFrom(PbBucketMetadata _other) {
        // Fields present in _other overwrite this object's values. Its replica ids are appended
        // after any already held, because nothing is cleared first.
        _cachedSize = -1;
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }

        if (_other.hasLeaderId()) {
            setLeaderId(_other.leaderId);
        }

        for (int i = 0; i < _other.getReplicaIdsCount(); i++) {
            addReplicaId(_other.getReplicaIdAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped buffer starts with its writer index at the end of the array, so it is reset to
        // 0 to make writeTo fill the array from the start. The array is sized by totalSize, so the
        // encoding fills it exactly.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is treated as one message, bounded by its readable byte count.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
