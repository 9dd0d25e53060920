/*
 * Holds one bucket's lookup request in protobuf wire format: an optional partition id, a required
 * bucket id and a repeated list of key byte arrays. Each setter records presence as a bit in
 * _bitField0 and resets _cachedSize to -1. totalSize computes the encoded length and caches it.
 * writeTo emits the fields in field-number order, and parseFrom clears the message and rebuilds it
 * from a buffer. Sizing, writing and the end of parsing all throw IllegalStateException unless the
 * bucket id bit is set, and toByteArray and parseFrom(byte[]) wrap the buffer-based methods for
 * whole arrays.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.ArrayList;
import java.util.List;

public final class PbLookupReqForBucket implements ApiMessage {
    private long partitionId;
    /* optional */ private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left three bits OR'd with the wire type, so this
     * is (1 << 3) | 0 = 8, with wire type 0 meaning varint, and it fits in one byte.
     */
    private static final int _PARTITION_ID_TAG = (_PARTITION_ID_FIELD_NUMBER << 3) | 0;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 1 << 0;

    /**
     * Presence comes from the bit, not the value, so a stored 0 is readable only while the bit is
     * on.
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return partitionId;
    }

    public PbLookupReqForBucket setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        // Resetting to -1 makes the next totalSize recompute instead of returning a stale length.
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the presence bit is cleared. The old value stays in the field but is neither written
     * nor readable, and _cachedSize is reset.
     */
    public PbLookupReqForBucket clearPartitionId() {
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

    public PbLookupReqForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbLookupReqForBucket clearBucketId() {
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private List<ProtoCodecUtils.BytesHolder> keys = null;
    private int _keysCount = 0;
    /* repeated */ private static final int _KEYS_FIELD_NUMBER = 3;
    /**
     * Wire type 2 marks a length-delimited field: (3 << 3) | 2 = 26, and each key gets its own
     * tag, length and bytes.
     */
    private static final int _KEYS_TAG = (_KEYS_FIELD_NUMBER << 3) | 2;
    private static final int _KEYS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_KEYS_TAG);
    private int _bitField0;

    public int getKeysCount() {
        return _keysCount;
    }

    public int getKeySizeAt(int idx) {
        if (idx < 0 || idx >= _keysCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _keysCount + ") for field 'keys'");
        } else {
            // On both the addKey path and the parse path, len equals the full length of the stored
            // array.
            return keys.get(idx).len;
        }
    }

    public byte[] getKeyAt(int idx) {
        if (idx < 0 || idx >= _keysCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + _keysCount + ") for field 'keys'");
        } else {
            // The stored array itself is returned, not a copy, so changes to it alter what writeTo
            // emits.
            return keys.get(idx).b;
        }
    }

    public void addKey(byte[] key) {
        if (keys == null) {
            keys = new ArrayList<>();
        }

        // The caller's array is kept by reference, and its whole length is what gets encoded.
        ProtoCodecUtils.BytesHolder _bh = _newKeyBytesHolder();
        _cachedSize = -1;
        _bh.b = key;
        _bh.len = key.length;
    }

    private ProtoCodecUtils.BytesHolder _newKeyBytesHolder() {
        if (keys == null) {
            keys = new ArrayList<>();
        }
        ProtoCodecUtils.BytesHolder _bh = new ProtoCodecUtils.BytesHolder();
        keys.add(_bh);
        // _keysCount always equals keys.size(), because clearKeys and clear drop the list together
        // with the count.
        _keysCount++;
        return _bh;
    }

    public PbLookupReqForBucket clearKeys() {
        keys = null;
        _keysCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The return value is the number of bytes appended, taken from the writer index before and
        // after writing.
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Throws before any byte is written if the bucket id is unset, so a failed call leaves the
        // output untouched.
        checkRequiredFields();

        if (hasPartitionId()) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(partitionId);
        }

        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);

        for (int i = 0; i < _keysCount; i++) {
            ProtoCodecUtils.BytesHolder _bh = keys.get(i);
            _w.writeVarInt(_KEYS_TAG);
            _w.writeVarInt(_bh.len);
            _w.writeByteArray(_bh.b, 0, _bh.len);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // The cached length stays valid until a setter, addKey, clearKeys or clear resets it to
        // -1.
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

        // Example: with no partition id, bucket id 5 and one 3-byte key, the size is 1+1 for the
        // bucket plus 1+1+3 for the key, which totals 7.
        for (int i = 0; i < _keysCount; i++) {
            ProtoCodecUtils.BytesHolder _bh = keys.get(i);
            _size += _KEYS_TAG_SIZE;
            _size +=
                    ProtoCodecUtils.computeVarIntSize(_bh.len)
                            + _bh.len;
        }

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Always 0, because no field of this message is counted as zero-copy.
        int _size = 0;

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Parsing replaces the previous content rather than merging into it.
        clear();

        int _endIdx = _buffer.readerIndex() + _size;

        // Reading stops at start plus _size, so bytes after this message stay unread. A repeated
        // scalar tag makes the later value win, and each keys tag appends another key.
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
                case _KEYS_TAG:
                    {
                        ProtoCodecUtils.BytesHolder _barray = _newKeyBytesHolder();
                        _barray.len = ProtoCodecUtils.readVarInt(_buffer);
                        // The key bytes are copied into a fresh array, so the parsed key does not
                        // depend on the buffer afterwards.
                        _barray.b = new byte[_barray.len];
                        _buffer.readBytes(_barray.b);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so fields this class does not know are ignored
                        // instead of failing the parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }

        // The check runs only after the loop because the bucket id tag may appear anywhere in the
        // input.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Parsing is eager: every field is decoded inside parseFrom.
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Only the bucket id is required.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _BUCKET_ID_MASK;

    /**
     * Scalar values are left in their fields, but with the presence bits zeroed they can be
     * neither read nor written.
     */
    public PbLookupReqForBucket clear() {
        keys = null;
        _keysCount = 0;
        this._parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Merges rather than replaces: fields set in _other overwrite this message's fields, and its
     * keys are appended while sharing the same byte arrays.
     */
    public PbLookupReqForBucket copyFrom(PbLookupReqForBucket _other) {
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }

        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }

        for (int i = 0; i < _other.getKeysCount(); i++) {
            addKey(_other.getKeyAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer puts the writer index at the array's end, so it is set to 0 to
        // make writeTo fill the array from the start.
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

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
