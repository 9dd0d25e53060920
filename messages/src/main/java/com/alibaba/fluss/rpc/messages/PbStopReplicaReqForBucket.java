/*
 * Encodes and decodes a message with three required fields: a nested PbTableBucket, an int32
 * leader epoch and a boolean delete flag. Setters record presence in _bitField0 and reset the
 * cached size. totalSize and writeTo both call checkRequiredFields first, so serializing throws
 * IllegalStateException unless all three fields are set. parseFrom clears the object, reads tagged
 * fields until the given byte count is consumed, then checks the required fields again.
 * toByteArray sizes its array with totalSize before calling writeTo, so the computed size and the
 * bytes written must agree.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Format of PbStopReplicaReqForBucket. */
public final class PbStopReplicaReqForBucket
        implements ApiMessage {

    // required PbTableBucket table_bucket = 1;
    private PbTableBucket tableBucket;
    private static final int _TABLE_BUCKET_FIELD_NUMBER = 1;
    /**
     * The tag is the field number shifted left by three, ORed with the wire type: (1 << 3) | 2 =
     * 10, where wire type 2 marks a length-prefixed nested message.
     */
    private static final int _TABLE_BUCKET_TAG = 10;
    private static final int _TABLE_BUCKET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
    /**
     * Each field owns one bit of _bitField0: 0x1 here, 0x2 for leader_epoch and 0x4 for delete.
     */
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
     * Creates the nested message only on the first call and otherwise returns the existing
     * instance, so callers fill it in place. parseFrom relies on this to reuse one PbTableBucket
     * across parses.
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
     * Stores the given instance itself by plain assignment, so later changes to that object show
     * up in this message.
     */
    public PbStopReplicaReqForBucket setTableBucket(PbTableBucket tableBucket) {
        this.tableBucket = tableBucket;
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the child's presence bits before dropping this field's bit, so a later
     * setTableBucket() starts from an empty child.
     */
    public PbStopReplicaReqForBucket clearTableBucket() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        _bitField0 &= ~_TABLE_BUCKET_MASK;
        return this;
    }

    // required int32 leader_epoch = 2;
    private int leaderEpoch;
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 2;
    /**
     * (2 << 3) | 0 = 16, where wire type 0 marks a varint value.
     */
    private static final int _LEADER_EPOCH_TAG = 16;
    private static final int _LEADER_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);
    private static final int _LEADER_EPOCH_MASK = 0x00000002;

    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    public PbStopReplicaReqForBucket setLeaderEpoch(int leaderEpoch) {
        this.leaderEpoch = leaderEpoch;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbStopReplicaReqForBucket clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        return this;
    }

    // required bool delete = 3;
    private boolean delete;
    private static final int _DELETE_FIELD_NUMBER = 3;
    /**
     * (3 << 3) | 0 = 24, because booleans are sent as varints.
     */
    private static final int _DELETE_TAG = 24;
    private static final int _DELETE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_DELETE_TAG);
    private static final int _DELETE_MASK = 0x00000004;

    public boolean hasDelete() {
        return (_bitField0 & _DELETE_MASK) != 0;
    }

    /**
     * Throws IllegalStateException when the field was never set or was cleared, instead of
     * returning the default false.
     */
    public boolean isDelete() {
        if (!hasDelete()) {
            throw new IllegalStateException("Field 'delete' is not set");
        }
        return delete;
    }

    public PbStopReplicaReqForBucket setDelete(boolean delete) {
        this.delete = delete;
        _bitField0 |= _DELETE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbStopReplicaReqForBucket clearDelete() {
        _bitField0 &= ~_DELETE_MASK;
        return this;
    }

    private int _bitField0;
    /**
     * 0x7 = 0x1 | 0x2 | 0x4, so all three fields are required. checkRequiredFields compares the
     * masked bits against this value.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x00000007;

    @Override
    public int writeTo(ByteBuf _b) {
        // The byte count is the advance of the writer index, so bytes already in the buffer are
        // not included.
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
        // The nested message is length-prefixed: its size is written before its own fields so a
        // reader knows where it ends.
        _w.writeVarInt(tableBucket.totalSize());
        tableBucket.writeTo(_w);

        // Field leaderEpoch: int32
        _w.writeVarInt(_LEADER_EPOCH_TAG);
        _w.writeVarInt(leaderEpoch);

        // Field delete: bool
        _w.writeVarInt(_DELETE_TAG);
        _w.writeBoolean(delete);
    }

    @Override
    public int totalSize() {

        // The check runs before the cache lookup, so a message that has lost a required field
        // throws even if a size was cached earlier.
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);
        int MsgsizeTableBucket = tableBucket.totalSize();
        // Example: a bucket with table id 5 and bucket id 0 has size 4, so this adds 1 + 4 after
        // the 1-byte tag. With leader epoch 3 and the delete flag, the total is 1 + 1 + 4 + 1 + 1
        // + 1 + 1 = 10 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTableBucket) + MsgsizeTableBucket;

        _size += _LEADER_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch);

        _size += _DELETE_TAG_SIZE;
        // Counts the boolean value as a single byte.
        _size += 1;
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
        // Resets the presence bits first, so fields missing from the input read as unset instead
        // of keeping values from an earlier parse.
        clear();

        // _size is a byte count measured from the current reader index. This lets the message be
        // parsed from the middle of a larger buffer, as happens for nested messages.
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
                        // repeated tag replaces the earlier bucket instead of merging into it. The
                        // child reads until its reader index has passed tableBucketSize bytes.
                        setTableBucket().parseFrom(_buffer, tableBucketSize);
                        break;
                    }
                case _LEADER_EPOCH_TAG:
                    {
                        // Parse leaderEpoch: int32
                        _bitField0 |= _LEADER_EPOCH_MASK;
                        // If the tag repeats, the later value overwrites the earlier one.
                        leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _DELETE_TAG:
                    {
                        // Parse delete: bool
                        _bitField0 |= _DELETE_MASK;
                        // Only the varint value 1 reads as true; 0 or any other value gives false.
                        delete = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        break;
                    }
                default:
                    // Unknown tags are skipped, so input that carries extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws IllegalStateException if the input lacked any of the three fields, leaving the
        // object partly filled.
        checkRequiredFields();

        // Keeps a reference to the source buffer; clear() drops it.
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
     * Resets only the presence bits and caches. The old values stay in the fields but read as
     * unset, because every getter checks its bit.
     */
    public PbStopReplicaReqForBucket clear() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other; fields set here but not there keep their current
     * values. The bucket is copied field by field into this message's own child, not shared.
     */
    public PbStopReplicaReqForBucket copyFrom(PbStopReplicaReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasTableBucket()) {
            setTableBucket().copyFrom(_other.tableBucket);
        }
        if (_other.hasLeaderEpoch()) {
            setLeaderEpoch(_other.leaderEpoch);
        }
        if (_other.hasDelete()) {
            setDelete(_other.delete);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Unpooled.wrappedBuffer exposes the whole array as readable, with the writer index at its
        // end. Resetting the index to 0 makes writeTo fill the array from the start.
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
