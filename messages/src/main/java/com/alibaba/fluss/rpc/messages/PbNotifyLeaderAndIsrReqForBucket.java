/*
 * Holds one bucket's leadership notice (a nested physical table path and table bucket, a leader
 * id, a leader epoch, replica and ISR id lists, and a bucket epoch) and encodes it to and decodes
 * it from the protobuf wire format by hand. Presence of the single-valued fields is tracked as
 * bits in one int, and writeTo, totalSize and parseFrom all insist that every one of them is set.
 * The repeated fields live in growable int arrays with separate counts. They are always written
 * packed, while parsing accepts both packed and unpacked forms. totalSize caches its result in a
 * field that each setter resets, and toByteArray relies on totalSize matching exactly what writeTo
 * emits.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.Arrays;

/** Notifies the leader and isr of a bucket. */
public final class PbNotifyLeaderAndIsrReqForBucket implements ApiMessage {

    // required PbPhysicalTablePath physical_table_path = 1;
    public boolean hasPhysicalTablePath() {
        // Presence lives in bit 0x1 of _bitField0, not in the reference, since
        // clearPhysicalTablePath keeps the object but drops the bit.
        return (_bitField0 & _PHYSICAL_TABLE_PATH_MASK) != 0;
    }

    public PbPhysicalTablePath getPhysicalTablePath() {
        // Throws instead of returning the retained object, which after a clear can still be
        // non-null while holding emptied contents.
        if (!hasPhysicalTablePath()) {
            throw new IllegalStateException("Field 'physical_table_path' is not set");
        }
        return physicalTablePath;
    }

    /**
     * Creates the nested message only on first use and otherwise hands back the existing instance
     * for the caller to fill in place; parseFrom and copyFrom use this to reuse the object kept by
     * clear().
     */
    public PbPhysicalTablePath setPhysicalTablePath() {
        if (physicalTablePath == null) {
            physicalTablePath = new PbPhysicalTablePath();
        }
        _bitField0 |= _PHYSICAL_TABLE_PATH_MASK;
        _cachedSize = -1;
        return physicalTablePath;
    }

    /**
     * Adopts the caller's object by reference rather than copying it, so later changes to it show
     * up in this message; a null argument still sets the presence bit, and writeTo or totalSize
     * would then throw NullPointerException when dereferencing it.
     */
    public PbNotifyLeaderAndIsrReqForBucket setPhysicalTablePath(
            PbPhysicalTablePath physicalTablePathParam) {
        this.physicalTablePath = physicalTablePathParam;
        _bitField0 |= _PHYSICAL_TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearPhysicalTablePath() {
        // The nested object is emptied in place and kept, so a later setPhysicalTablePath() can
        // reuse it.
        if (hasPhysicalTablePath()) {
            physicalTablePath.clear();
        }
        _bitField0 &= ~_PHYSICAL_TABLE_PATH_MASK;
        return this;
    }

    // required PbTableBucket table_bucket = 2;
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
     * Same lazy create-or-reuse pattern as setPhysicalTablePath(), using presence bit 0x2.
     */
    public PbTableBucket setTableBucket() {
        if (tableBucket == null) {
            tableBucket = new PbTableBucket();
        }
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return tableBucket;
    }

    public PbNotifyLeaderAndIsrReqForBucket setTableBucket(PbTableBucket tableBucketParam) {
        this.tableBucket = tableBucketParam;
        _bitField0 |= _TABLE_BUCKET_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearTableBucket() {
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        _bitField0 &= ~_TABLE_BUCKET_MASK;
        return this;
    }

    // required int32 leader = 3;
    public boolean hasLeader() {
        return (_bitField0 & _LEADER_MASK) != 0;
    }

    /**
     * A plain int can't signal absence, so the getter throws instead of returning the default 0
     * when bit 0x4 is clear.
     */
    public int getLeader() {
        if (!hasLeader()) {
            throw new IllegalStateException("Field 'leader' is not set");
        }
        return leader;
    }

    public PbNotifyLeaderAndIsrReqForBucket setLeader(int leaderParam) {
        this.leader = leaderParam;
        _bitField0 |= _LEADER_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only drops bit 0x4; the stored value stays but can't be read through getLeader until it is
     * set again.
     */
    public PbNotifyLeaderAndIsrReqForBucket clearLeader() {
        _bitField0 &= ~_LEADER_MASK;
        return this;
    }

    // required int32 leader_epoch = 4;
    public boolean hasLeaderEpoch() {
        return (_bitField0 & _LEADER_EPOCH_MASK) != 0;
    }

    public int getLeaderEpoch() {
        if (!hasLeaderEpoch()) {
            throw new IllegalStateException("Field 'leader_epoch' is not set");
        }
        return leaderEpoch;
    }

    public PbNotifyLeaderAndIsrReqForBucket setLeaderEpoch(int leaderEpochParam) {
        this.leaderEpoch = leaderEpochParam;
        _bitField0 |= _LEADER_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearLeaderEpoch() {
        _bitField0 &= ~_LEADER_EPOCH_MASK;
        return this;
    }

    // repeated int32 replicas = 5;
    public int getReplicasCount() {
        return _replicasCount;
    }

    /**
     * Bounds are checked against the live count, not the array length, because the array usually
     * has spare capacity beyond _replicasCount.
     */
    public int getReplicaAt(int idx) {
        if (idx < 0 || idx >= _replicasCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _replicasCount
                            + ") for field 'replicas'");
        }
        return replicas[idx];
    }

    /**
     * Returns an empty array when nothing was added, the backing array itself when it is exactly
     * full, and a trimmed copy otherwise; in the second case, writes into the result change this
     * message. Example: after five addReplica calls the array has length 8, so a copy of length 5
     * is returned.
     */
    public int[] getReplicas() {
        if (replicas == null) {
            return new int[0];
        } else if (_replicasCount == replicas.length) {
            return replicas;
        } else {
            return Arrays.copyOf(replicas, _replicasCount);
        }
    }

    /**
     * Capacity starts at 4 and doubles when full: the fifth add grows 4 to 8, the ninth 8 to 16.
     * The length-zero check matters after setReplicas with an empty array, where doubling 0 would
     * stay 0 and the store would overflow.
     */
    public void addReplica(int replicasParam) {
        if (replicas == null || replicas.length == 0) {
            replicas = new int[4];
        }

        if (replicas.length == _replicasCount) {
            replicas = Arrays.copyOf(replicas, _replicasCount * 2);
        }
        _cachedSize = -1;
        replicas[_replicasCount++] = replicasParam;
    }

    /**
     * Takes the array by reference and treats every element as filled, so the count becomes its
     * length; a null argument throws NullPointerException. Because the count then equals the
     * length, the next addReplica always reallocates, so later additions go into a fresh array
     * rather than the caller's.
     */
    public PbNotifyLeaderAndIsrReqForBucket setReplicas(int[] replicasParam) {
        _cachedSize = -1;
        this._replicasCount = replicasParam.length;
        this.replicas = replicasParam;
        return this;
    }

    /**
     * Dropping the array rather than zeroing it lets addReplica start again at capacity 4.
     */
    public PbNotifyLeaderAndIsrReqForBucket clearReplicas() {
        _replicasCount = 0;
        replicas = null;
        _cachedSize = -1;
        return this;
    }

    // repeated int32 isr = 6;
    public int getIsrsCount() {
        return _isrsCount;
    }

    public int getIsrAt(int idx) {
        if (idx < 0 || idx >= _isrsCount) {
            throw new IndexOutOfBoundsException(
                    "Index "
                            + idx
                            + " is out of the list size ("
                            + _isrsCount
                            + ") for field 'isr'");
        }
        return isrs[idx];
    }

    /**
     * Same three cases as getReplicas: an empty array, the shared backing array when full, or a
     * trimmed copy.
     */
    public int[] getIsrs() {
        if (isrs == null) {
            return new int[0];
        } else if (_isrsCount == isrs.length) {
            return isrs;
        } else {
            return Arrays.copyOf(isrs, _isrsCount);
        }
    }

    /**
     * Grows like addReplica: capacity 4, then doubling on each full array.
     */
    public void addIsr(int isrParam) {
        if (isrs == null || isrs.length == 0) {
            isrs = new int[4];
        }

        if (isrs.length == _isrsCount) {
            isrs = Arrays.copyOf(isrs, _isrsCount * 2);
        }
        _cachedSize = -1;
        isrs[_isrsCount++] = isrParam;
    }

    /**
     * Adopts the caller's array as-is, with the same sharing and reallocation rules as
     * setReplicas.
     */
    public PbNotifyLeaderAndIsrReqForBucket setIsrs(int[] isrsParam) {
        _cachedSize = -1;
        this._isrsCount = isrsParam.length;
        this.isrs = isrsParam;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearIsr() {
        _isrsCount = 0;
        isrs = null;
        _cachedSize = -1;
        return this;
    }

    // required int32 bucket_epoch = 7;
    public boolean hasBucketEpoch() {
        return (_bitField0 & _BUCKET_EPOCH_MASK) != 0;
    }

    public int getBucketEpoch() {
        if (!hasBucketEpoch()) {
            throw new IllegalStateException("Field 'bucket_epoch' is not set");
        }
        return bucketEpoch;
    }

    public PbNotifyLeaderAndIsrReqForBucket setBucketEpoch(int bucketEpochParam) {
        this.bucketEpoch = bucketEpochParam;
        _bitField0 |= _BUCKET_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbNotifyLeaderAndIsrReqForBucket clearBucketEpoch() {
        _bitField0 &= ~_BUCKET_EPOCH_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The byte count is the writer-index difference, so it stays correct when the buffer
        // already holds earlier data.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // check if required fields are set
        checkRequiredFields();
        // Failing before any byte is written keeps a half-built message out of the output. Nested
        // messages go out as tag, varint body length, then body; tag 10 is field 1 shifted left by
        // 3 with wire type 2 (length-delimited).
        _w.writeVarInt(_PHYSICAL_TABLE_PATH_TAG); // write tag of "physical_table_path"
        _w.writeVarInt(physicalTablePath.totalSize()); // write size of "physical_table_path"
        physicalTablePath.writeTo(_w); // write data without tag of "physical_table_path"
        _w.writeVarInt(_TABLE_BUCKET_TAG); // write tag of "table_bucket"
        _w.writeVarInt(tableBucket.totalSize()); // write size of "table_bucket"
        tableBucket.writeTo(_w); // write data without tag of "table_bucket"
        // Scalar tags use wire type 0 (varint): for leader, 3 << 3 | 0 = 24.
        _w.writeVarInt(_LEADER_TAG); // write tag of "leader"
        _w.writeVarInt(leader); // write "leader"
        _w.writeVarInt(_LEADER_EPOCH_TAG); // write tag of "leader_epoch"
        _w.writeVarInt(leaderEpoch); // write "leader_epoch"
        // Repeated fields are always emitted packed, tag 42 = 5 << 3 | 2, even when empty, in
        // which case a zero length follows the tag.
        _w.writeVarInt(_REPLICAS_TAG_PACKED); // write tag of "replicas"

        // The byte length must precede the values, so sizes are summed in a first pass. Example:
        // replicas {1, 300} take 1 + 2 = 3 bytes, so the output is 42, 3, then the two varints.
        int _replicasSize = 0;
        for (int i = 0; i < _replicasCount; i++) {
            int _item = replicas[i];
            _replicasSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_replicasSize); // write size of "replicas"
        for (int i = 0; i < _replicasCount; i++) {
            int _item = replicas[i];
            _w.writeVarInt(_item); // write "replicas"
        }
        // ISR uses the same packed layout with tag 50 = 6 << 3 | 2.
        _w.writeVarInt(_ISR_TAG_PACKED); // write tag of "isr"

        int _isrsSize = 0;
        for (int i = 0; i < _isrsCount; i++) {
            int _item = isrs[i];
            _isrsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _w.writeVarInt(_isrsSize); // write size of "isr"
        for (int i = 0; i < _isrsCount; i++) {
            int _item = isrs[i];
            _w.writeVarInt(_item); // write "isr"
        }
        // Bucket epoch is written last, field 7 giving tag 56 = 7 << 3 | 0.
        _w.writeVarInt(_BUCKET_EPOCH_TAG); // write tag of "bucket_epoch"
        _w.writeVarInt(bucketEpoch); // write "bucket_epoch"
    }

    @Override
    public int totalSize() {
        // check if required fields are set
        checkRequiredFields();
        // The required-field check runs before the cache is consulted, so clearing a required
        // field makes this throw even if a size was cached.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Each block below must mirror writeTo byte for byte, since toByteArray sizes its array
        // from this result.
        int _size = 0;
        // Every tag here is below 128, so each takes one varint byte.
        _size +=
                ProtoCodecUtils
                        .computeVarIntSize(
                                _PHYSICAL_TABLE_PATH_TAG); // compute the tag size size of "physical_table_path"
        // With its tag counted above, a nested message adds the varint of its length plus the
        // length itself: a 20-byte path adds 1 + 20 here.
        int MsgsizePhysicalTablePath = physicalTablePath.totalSize();
        _size +=
                ProtoCodecUtils.computeVarIntSize(MsgsizePhysicalTablePath)
                        + MsgsizePhysicalTablePath; // compute the total size of "physical_table_path"
        _size +=
                ProtoCodecUtils.computeVarIntSize(
                        _TABLE_BUCKET_TAG); // compute the tag size size of "table_bucket"
        int MsgsizeTableBucket = tableBucket.totalSize();
        _size +=
                ProtoCodecUtils.computeVarIntSize(MsgsizeTableBucket)
                        + MsgsizeTableBucket; // compute the total size of "table_bucket"
        _size += _LEADER_TAG_SIZE; // compute tag size of "leader"
        _size += ProtoCodecUtils.computeVarIntSize(leader); // compute size of "leader"
        _size += _LEADER_EPOCH_TAG_SIZE; // compute tag size of "leader_epoch"
        _size += ProtoCodecUtils.computeVarIntSize(leaderEpoch); // compute size of "leader_epoch"

        // _REPLICAS_TAG_SIZE is computed from the unpacked tag 40, while writeTo writes 42, and
        // both take one byte. The tag and length are counted even with no elements, matching
        // writeTo, so empty replicas add 1 + 1 = 2 bytes.
        _size += _REPLICAS_TAG_SIZE; // compute the tag size size of "replicas"
        int _replicasSize = 0;
        for (int i = 0; i < _replicasCount; i++) {
            int _item = replicas[i];
            _replicasSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _size +=
                ProtoCodecUtils.computeVarIntSize(_replicasSize)
                        + _replicasSize; // compute the total size of "replicas"

        _size += _ISR_TAG_SIZE; // compute the tag size size of "isr"
        int _isrsSize = 0;
        for (int i = 0; i < _isrsCount; i++) {
            int _item = isrs[i];
            _isrsSize += ProtoCodecUtils.computeVarIntSize(_item);
        }
        _size +=
                ProtoCodecUtils.computeVarIntSize(_isrsSize) + _isrsSize; // compute the total size of "isr"

        _size += _BUCKET_EPOCH_TAG_SIZE; // compute tag size of "bucket_epoch"
        _size += ProtoCodecUtils.computeVarIntSize(bucketEpoch); // compute size of "bucket_epoch"
        // Stored so repeat calls skip the loops until a setter or clear() resets it to -1.
        _cachedSize = _size;
        return _size;
    }

    // compute total zeroCopy size of nested message by recursion
    @Override
    public int zeroCopySize() {
        // Only the two nested messages can contribute; the int fields add nothing, and an absent
        // nested message is skipped.
        int _size = 0;

        if (hasPhysicalTablePath()) {
            _size += physicalTablePath.zeroCopySize();
        }
        if (hasTableBucket()) {
            _size += tableBucket.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Starting from clear() makes parsing replace the previous contents rather than merge with
        // them, while nested objects are kept for reuse.
        clear();
        // Only the given span is consumed, so the buffer may hold more data past _endIdx.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            // read tag then switch by tag
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PHYSICAL_TABLE_PATH_TAG: // parse field "physical_table_path";
                {
                    _bitField0 |= _PHYSICAL_TABLE_PATH_MASK;
                    // The nested parser is given its exact body length, so it stops at the field's
                    // end instead of running into the next tag.
                    int physicalTablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    setPhysicalTablePath().parseFrom(_buffer, physicalTablePathSize);
                }
                    break;
                case _TABLE_BUCKET_TAG: // parse field "table_bucket";
                {
                    _bitField0 |= _TABLE_BUCKET_MASK;
                    int tableBucketSize = ProtoCodecUtils.readVarInt(_buffer);
                    setTableBucket().parseFrom(_buffer, tableBucketSize);
                }
                    break;
                case _LEADER_TAG: // parse field "leader";
                {
                    _bitField0 |= _LEADER_MASK;
                    // If the tag appears again, this assignment overwrites the earlier value, so
                    // the last occurrence wins.
                    this.leader = ProtoCodecUtils.readVarInt(_buffer);
                }
                    break;
                case _LEADER_EPOCH_TAG: // parse field "leader_epoch";
                {
                    _bitField0 |= _LEADER_EPOCH_MASK;
                    this.leaderEpoch = ProtoCodecUtils.readVarInt(_buffer);
                }
                    break;
                // Replicas are accepted both as one value per tag 40 and packed under tag 42;
                // either way, values are appended, so mixed or repeated occurrences concatenate.
                case _REPLICAS_TAG: // parse field "replicas";
                {
                    addReplica(ProtoCodecUtils.readVarInt(_buffer));
                }
                    break;
                case _REPLICAS_TAG_PACKED: // parse field "replicas";
                {
                    // The packed length counts bytes, not elements: a length of 3 holding 1 and
                    // 300 yields two replicas.
                    int _replicaSize = ProtoCodecUtils.readVarInt(_buffer);
                    int _replicaEndIdx = _buffer.readerIndex() + _replicaSize;
                    while (_buffer.readerIndex() < _replicaEndIdx) {
                        addReplica(ProtoCodecUtils.readVarInt(_buffer));
                    }
                }
                    break;
                case _ISR_TAG: // parse field "isr";
                {
                    addIsr(ProtoCodecUtils.readVarInt(_buffer));
                }
                    break;
                case _ISR_TAG_PACKED: // parse field "isr";
                {
                    int _isrSize = ProtoCodecUtils.readVarInt(_buffer);
                    int _isrEndIdx = _buffer.readerIndex() + _isrSize;
                    while (_buffer.readerIndex() < _isrEndIdx) {
                        addIsr(ProtoCodecUtils.readVarInt(_buffer));
                    }
                }
                    break;
                case _BUCKET_EPOCH_TAG: // parse field "bucket_epoch";
                {
                    _bitField0 |= _BUCKET_EPOCH_MASK;
                    this.bucketEpoch = ProtoCodecUtils.readVarInt(_buffer);
                }
                    break;
                default:
                    // Tags this class doesn't know go to skipUnknownField rather than failing the
                    // parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Missing any of the five single-valued fields throws IllegalStateException, but only
        // after the whole span has been consumed.
        checkRequiredFields();
        // The source buffer stays referenced until the next clear().
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded during parseFrom; nothing is deferred to the buffer.
        return false;
    }

    // check required fields for message
    private void checkRequiredFields() {
        // 0x4f is 0x1 + 0x2 + 0x4 + 0x8 + 0x40, the presence bits of the five single-valued
        // fields, and every one of them must be set.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public PbNotifyLeaderAndIsrReqForBucket clear() {
        // Nested messages are emptied but their objects kept, while the int arrays are dropped
        // entirely.
        if (hasPhysicalTablePath()) {
            physicalTablePath.clear();
        }
        if (hasTableBucket()) {
            tableBucket.clear();
        }
        _replicasCount = 0;
        replicas = null;

        _isrsCount = 0;
        isrs = null;
        _parsedBuffer = null;
        _cachedSize = -1;
        // Zeroing the bits makes every has-method report false afterwards.
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: values set in _other overwrite this message's, unset ones are
     * left alone, and list elements are appended. Example: replicas [1] here and [2, 3] there give
     * [1, 2, 3]; call clear() first for an exact copy.
     */
    public PbNotifyLeaderAndIsrReqForBucket copyFrom(PbNotifyLeaderAndIsrReqForBucket _other) {
        this._cachedSize = -1;
        if (_other.hasPhysicalTablePath()) {
            // Nested contents are copied into this message's own instance, not shared by
            // reference.
            setPhysicalTablePath().copyFrom(_other.physicalTablePath);
        }
        if (_other.hasTableBucket()) {
            setTableBucket().copyFrom(_other.tableBucket);
        }
        if (_other.hasLeader()) {
            setLeader(_other.leader);
        }
        if (_other.hasLeaderEpoch()) {
            setLeaderEpoch(_other.leaderEpoch);
        }

        if (_other._replicasCount > 0) {
            for (int i = 0; i < _other.getReplicasCount(); i++) {
                addReplica(_other.getReplicaAt(i));
            }
        }

        if (_other._isrsCount > 0) {
            for (int i = 0; i < _other.getIsrsCount(); i++) {
                addIsr(_other.getIsrAt(i));
            }
        }
        if (_other.hasBucketEpoch()) {
            setBucketEpoch(_other.bucketEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer marks the whole array as readable, so the writer index is rewound to 0 to
        // write from the start; the array ends up exactly filled only because totalSize matches
        // writeTo.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * Bit set of which single-valued fields are present; the list fields track their counts
     * instead.
     */
    private int _bitField0;
    // required PbPhysicalTablePath physical_table_path = 1;
    private static final int _PHYSICAL_TABLE_PATH_FIELD_NUMBER = 1;
    private static final int _PHYSICAL_TABLE_PATH_TAG = 10; // (field_number << 3) | wire type

    // compute the tag size of "physical_table_path"
    private static final int _PHYSICAL_TABLE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PHYSICAL_TABLE_PATH_TAG);

    private static final int _PHYSICAL_TABLE_PATH_MASK = 0x1; // mask for required field
    private PbPhysicalTablePath physicalTablePath; // required field

    // required PbTableBucket table_bucket = 2;
    private static final int _TABLE_BUCKET_FIELD_NUMBER = 2;
    private static final int _TABLE_BUCKET_TAG = 18; // (field_number << 3) | wire type

    // compute the tag size of "table_bucket"
    private static final int _TABLE_BUCKET_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_BUCKET_TAG);

    private static final int _TABLE_BUCKET_MASK = 0x2; // mask for required field
    private PbTableBucket tableBucket; // required field

    // required int32 leader = 3;
    private static final int _LEADER_FIELD_NUMBER = 3;
    private static final int _LEADER_TAG = 24; // (field_number << 3) | wire type

    // compute the tag size of "leader"
    private static final int _LEADER_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LEADER_TAG);

    private static final int _LEADER_MASK = 0x4; // mask for required field
    private int leader; // required field

    // required int32 leader_epoch = 4;
    private static final int _LEADER_EPOCH_FIELD_NUMBER = 4;
    private static final int _LEADER_EPOCH_TAG = 32; // (field_number << 3) | wire type

    // compute the tag size of "leader_epoch"
    private static final int _LEADER_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LEADER_EPOCH_TAG);

    private static final int _LEADER_EPOCH_MASK = 0x8; // mask for required field
    private int leaderEpoch; // required field

    // repeated int32 replicas = 5;
    private int[] replicas = null;
    private int _replicasCount = 0;
    private static final int _REPLICAS_FIELD_NUMBER = 5;
    private static final int _REPLICAS_TAG = 40; // (field_number << 3) | wire type

    // compute the tag size of "replicas"
    private static final int _REPLICAS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REPLICAS_TAG);
    /**
     * The packed form keeps field number 5 but uses wire type 2: 5 << 3 | 2 = 42.
     */
    private static final int _REPLICAS_TAG_PACKED = 42; // for packed

    // repeated int32 isr = 6;
    private int[] isrs = null;
    private int _isrsCount = 0;
    private static final int _ISR_FIELD_NUMBER = 6;
    private static final int _ISR_TAG = 48; // (field_number << 3) | wire type

    // compute the tag size of "isr"
    private static final int _ISR_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ISR_TAG);
    private static final int _ISR_TAG_PACKED = 50; // for packed

    // required int32 bucket_epoch = 7;
    private static final int _BUCKET_EPOCH_FIELD_NUMBER = 7;
    private static final int _BUCKET_EPOCH_TAG = 56; // (field_number << 3) | wire type

    // compute the tag size of "bucket_epoch"
    private static final int _BUCKET_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_BUCKET_EPOCH_TAG);

    private static final int _BUCKET_EPOCH_MASK = 0x40; // mask for required field
    private int bucketEpoch; // required field

    private static final int _REQUIRED_FIELDS_MASK0 = 0x4f; // mask for required fields

    /**
     * -1 means not yet computed; any value above -1 is returned directly by totalSize.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
