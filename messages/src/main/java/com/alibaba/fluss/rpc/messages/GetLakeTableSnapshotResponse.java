/*
 * Holds a lake table snapshot reply and encodes it to, or decodes it from, the protobuf wire
 * format. The reply has a required nested storage-info message, required table and snapshot ids,
 * and a repeated list of per-bucket snapshots. Each field's presence is one bit in _bitField0, and
 * the getters throw when that bit is clear. Setters and adders reset _cachedSize to -1, so
 * totalSize recomputes the length that toByteArray uses to size its array before writeTo fills it.
 * parseFrom clears the object, then sets bits and values as tags arrive; writing and sizing both
 * refuse to run until all three required bits are set.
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

public final class GetLakeTableSnapshotResponse implements ApiMessage {
    // lakehouse_storage_info
    private PbLakeStorageInfo lakehouseStorageInfo;
    private static final int _LAKEHOUSE_STORAGE_INFO_FIELD_NUMBER = 1;
    /**
     * A tag packs the field number above three low bits that hold the wire type, so field 1
     * becomes 8 combined with the length-delimited type; parseFrom compares whole tags against
     * these constants.
     */
    private static final int _LAKEHOUSE_STORAGE_INFO_TAG =
        (_LAKEHOUSE_STORAGE_INFO_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;

    /**
     * Computed once; every tag in this message is under 128, so each takes a single varint byte.
     */
    private static final int _LAKEHOUSE_STORAGE_INFO_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LAKEHOUSE_STORAGE_INFO_TAG);
    /**
     * Each scalar or nested field owns one bit of _bitField0: 0x1 here, 0x2 for table_id and 0x4
     * for snapshot_id, while bucket_snapshots uses its count instead of a bit.
     */
    private static final int _LAKEHOUSE_STORAGE_INFO_MASK = 0x1;
    public boolean hasLakehouseStorageInfo()
    {
        return (_bitField0 & _LAKEHOUSE_STORAGE_INFO_MASK) != 0;
    }

    public PbLakeStorageInfo getLakehouseStorageInfo()
    {
        if (!hasLakehouseStorageInfo())
        {
            throw new IllegalStateException("Field 'lakehouse_storage_info' is not set");
        }

        return lakehouseStorageInfo;
    }

    /**
     * Creates the nested message only if none exists, marks it present and returns it for filling
     * in place; an object kept from an earlier clear is reused with its cleared contents.
     */
    public PbLakeStorageInfo setLakehouseStorageInfo()
    {
        if (this.lakehouseStorageInfo == null)
        {
            this.lakehouseStorageInfo = new PbLakeStorageInfo();
        }

        _bitField0 |= _LAKEHOUSE_STORAGE_INFO_MASK;
        _cachedSize = -1;
        return this.lakehouseStorageInfo;
    }

    /**
     * Keeps the caller's instance rather than a copy, so later changes to that object change what
     * this message writes.
     */
    public GetLakeTableSnapshotResponse setLakehouseStorageInfo(PbLakeStorageInfo lakehouseStorageInfo)
    {
        this.lakehouseStorageInfo = lakehouseStorageInfo;
        _bitField0 |= _LAKEHOUSE_STORAGE_INFO_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * The nested message is cleared before its bit, and the reference is kept for reuse by a later
     * setter.
     */
    public GetLakeTableSnapshotResponse clearLakehouseStorageInfo()
    {
        if (hasLakehouseStorageInfo())
        {
            lakehouseStorageInfo.clear();
        }
        _bitField0 &= ~_LAKEHOUSE_STORAGE_INFO_MASK;

        return this;
    }
    // table_id
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 2;
    private static final int _TABLE_ID_TAG =
        (_TABLE_ID_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;

    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 0x2;
    public boolean hasTableId()
    {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    public long getTableId()
    {
        if (!hasTableId())
        {
            throw new IllegalStateException("Field 'table_id' is not set");
        }

        return tableId;
    }

    public GetLakeTableSnapshotResponse setTableId(long tableId)
    {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public GetLakeTableSnapshotResponse clearTableId()
    {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }
    // snapshot_id
    private long snapshotId;
    private static final int _SNAPSHOT_ID_FIELD_NUMBER = 3;
    private static final int _SNAPSHOT_ID_TAG =
        (_SNAPSHOT_ID_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;

    private static final int _SNAPSHOT_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_ID_TAG);
    private static final int _SNAPSHOT_ID_MASK = 0x4;
    public boolean hasSnapshotId()
    {
        return (_bitField0 & _SNAPSHOT_ID_MASK) != 0;
    }

    public long getSnapshotId()
    {
        if (!hasSnapshotId())
        {
            throw new IllegalStateException("Field 'snapshotId' is not set");
        }

        return snapshotId;
    }

    public GetLakeTableSnapshotResponse setSnapshotId(long snapshotId)
    {
        this.snapshotId = snapshotId;
        _bitField0 |= _SNAPSHOT_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public GetLakeTableSnapshotResponse clearSnapshotId()
    {
        _bitField0 &= ~_SNAPSHOT_ID_MASK;
        return this;
    }
    // bucket_snapshots
    private List<PbLakeSnapshotForBucket> bucketSnapshots = null;
    private int _bucketSnapshotsCount;
    private static final int _BUCKET_SNAPSHOTS_FIELD_NUMBER = 4;
    private static final int _BUCKET_SNAPSHOTS_TAG =
        (_BUCKET_SNAPSHOTS_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;

    private static final int _BUCKET_SNAPSHOTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_SNAPSHOTS_TAG);
    public int getBucketSnapshotsCount()
    {
        return _bucketSnapshotsCount;
    }

    public PbLakeSnapshotForBucket getBucketSnapshotAt(int idx)
    {
        // Bounds are checked against the logical count, not the list size, so leftover slots past
        // the count cannot be reached.
        if (idx >= 0 && idx < _bucketSnapshotsCount)
        {
            return bucketSnapshots.get(idx); 
        }
        throw new IndexOutOfBoundsException(
            "Index " + idx + " is out of the list size (" + _bucketSnapshotsCount
                + ") for field 'bucket_snapshots'");
    }

    public List<PbLakeSnapshotForBucket> getBucketSnapshotsList()
    {
        if (_bucketSnapshotsCount == 0)
        {
            return Collections.emptyList();
        }

        // Returns a subList view of the backing list, cut at the logical count, rather than a
        // separate copy.
        return bucketSnapshots.subList(0, _bucketSnapshotsCount);
    }

    public PbLakeSnapshotForBucket addBucketSnapshot()
    {
        // Always passes a fresh instance, so a leftover slot is overwritten with a new object
        // rather than reused.
        return addBucketSnapshot(new PbLakeSnapshotForBucket());
    }

    private PbLakeSnapshotForBucket addBucketSnapshot(PbLakeSnapshotForBucket bucketSnapshot)
    {
        if (this.bucketSnapshots == null)
        {
            this.bucketSnapshots = new ArrayList<PbLakeSnapshotForBucket>();
        }
        if (_bucketSnapshotsCount < this.bucketSnapshots.size())
        {
            this.bucketSnapshots.set(_bucketSnapshotsCount, bucketSnapshot);
        }
        else
        {
            this.bucketSnapshots.add(bucketSnapshot);
        }
        _cachedSize = -1;
        // Stores at the logical end, replacing a cleared slot when one is kept there.
        return this.bucketSnapshots.get(_bucketSnapshotsCount++);
    }

    public GetLakeTableSnapshotResponse addAllBucketSnapshots(Collection<PbLakeSnapshotForBucket> bucketSnapshots)
    {
        if (this.bucketSnapshots == null)
        {
            // With nothing stored yet and an ArrayList given, that list becomes the backing
            // storage itself and its size becomes the count; otherwise entries are appended one by
            // one after any existing ones.
            if (bucketSnapshots instanceof ArrayList)
            {
                this.bucketSnapshots = (ArrayList<PbLakeSnapshotForBucket>)bucketSnapshots;
                _bucketSnapshotsCount = bucketSnapshots.size();
                _cachedSize = -1;
                return this;
            }

            this.bucketSnapshots = new ArrayList<PbLakeSnapshotForBucket>(bucketSnapshots.size());
        }
        for (PbLakeSnapshotForBucket _o : bucketSnapshots)
        {
            addBucketSnapshot(_o);
        }
        return this;
    }

    /**
     * Entries are cleared but kept in the list, and the cached size is reset.
     */
    public GetLakeTableSnapshotResponse clearBucketSnapshots()
    {
        for (int i = 0; i < _bucketSnapshotsCount; i++)
        {
            bucketSnapshots.get(i).clear();
        }

        _bucketSnapshotsCount = 0;
        _cachedSize = -1;
        return this;
    }


    @Override
    public int writeTo(ByteBuf _b)
    {
        // Reports the bytes written as the difference between the writer index before and after
        // the write.
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w)
    {
        // Required fields are checked before any byte is written, so a missing one throws and
        // leaves the output untouched.
        checkRequiredFields();
        // lakehouse_storage_info
        _w.writeVarInt(_LAKEHOUSE_STORAGE_INFO_TAG);
        // The nested size comes before the nested bytes so a reader can bound its parse to exactly
        // that length.
        _w.writeVarInt(lakehouseStorageInfo.totalSize());
        lakehouseStorageInfo.writeTo(_w);
        // table_id
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        // snapshot_id
        _w.writeVarInt(_SNAPSHOT_ID_TAG);
        _w.writeVarInt64(snapshotId);
        // bucket_snapshots
        for (int i = 0; i < _bucketSnapshotsCount; i++)
        {
            // Each bucket entry is written as its own tag, length and body, in list order; nothing
            // is written when the count is zero.
            PbLakeSnapshotForBucket _item = bucketSnapshots.get(i);
            _w.writeVarInt(_BUCKET_SNAPSHOTS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize()
    {
        checkRequiredFields();
        // -1 marks the size as unknown, because any real size is zero or more; a cached value is
        // reused until a setter or adder resets it.
        if (_cachedSize > -1)
        {
            return _cachedSize;
        }
        int _size = 0;
        // lakehouse_storage_info
        _size += ProtoCodecUtils.computeVarIntSize(_LAKEHOUSE_STORAGE_INFO_TAG);
        int MsgsizeLakehouseStorageInfo = lakehouseStorageInfo.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeLakehouseStorageInfo) + MsgsizeLakehouseStorageInfo;
        // table_id
        _size += _TABLE_ID_TAG_SIZE;
        // The varint size grows with the id's magnitude, so small ids take fewer bytes.
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        // snapshot_id
        _size += _SNAPSHOT_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(snapshotId);
        // bucket_snapshots
        for (int i = 0; i < _bucketSnapshotsCount; i++)
        {
            PbLakeSnapshotForBucket _item = bucketSnapshots.get(i);
            _size += _BUCKET_SNAPSHOTS_TAG_SIZE;
            // Example: a 200-byte bucket entry adds 1 tag byte, 2 length bytes (200 is above the
            // 127 one varint byte can hold) and 200 body bytes, 203 in all.
            int MsgsizeBucketSnapshots = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketSnapshots) + MsgsizeBucketSnapshots;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize()
    {
        // Sums only what the nested messages report; the two ids add nothing here.
        int _size = 0;
        if (hasLakehouseStorageInfo())
        {
            _size += lakehouseStorageInfo.zeroCopySize();
        }
        for (int i = 0; i < _bucketSnapshotsCount; i++)
        {
            PbLakeSnapshotForBucket _item = bucketSnapshots.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size)
    {
        // Starts from a cleared state so fields absent from the input do not keep earlier values.
        clear();
        // _size bounds this message inside a possibly larger buffer, so reading stops at this end
        // index rather than at the buffer's end.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx)
        {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag)
            {
                case _LAKEHOUSE_STORAGE_INFO_TAG:
                {
                    _bitField0 |= _LAKEHOUSE_STORAGE_INFO_MASK;
                    // The nested parser reads up to this announced length from the same buffer,
                    // after which the loop continues with the next tag.
                    int lakehouseStorageInfoSize = ProtoCodecUtils.readVarInt(_buffer);
                    setLakehouseStorageInfo()
                        .parseFrom(_buffer, lakehouseStorageInfoSize);
                    break;
                }
                case _TABLE_ID_TAG:
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _SNAPSHOT_ID_TAG:
                    _bitField0 |= _SNAPSHOT_ID_MASK;
                    snapshotId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                case _BUCKET_SNAPSHOTS_TAG:
                {
                    int _bucketSnapshotsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each occurrence of this tag appends one more bucket entry, so entries build
                    // up in arrival order.
                    addBucketSnapshot()
                        .parseFrom(_buffer, _bucketSnapshotsSize);
                    break;
                }
                default:
                    // Tags not known here are skipped, so input carrying extra fields still
                    // parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Checked only after the loop, because the required fields may arrive in any order.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed()
    {
        return false;
    }

    private void checkRequiredFields()
    {
        // The mask is 0x7, so all three required bits must be set; bucket_snapshots may be empty.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0)
        {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Nested objects are cleared rather than dropped, and the list keeps its entries past the
     * reset count; the ids keep their old values but read as unset once the bits are zeroed.
     */
    public GetLakeTableSnapshotResponse clear()
    {
        if (hasLakehouseStorageInfo())
        {
            lakehouseStorageInfo.clear();
        }
        for (int i = 0; i < _bucketSnapshotsCount; i++)
        {
            bucketSnapshots.get(i).clear();
        }
        _bucketSnapshotsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Does not clear first: fields unset in _other keep this object's values, and _other's bucket
     * entries are appended as fresh copies after any existing ones.
     */
    public GetLakeTableSnapshotResponse copyFrom(GetLakeTableSnapshotResponse _other)
    {
        _cachedSize = -1;
        if (_other.hasLakehouseStorageInfo())
        {
            setLakehouseStorageInfo()
                .copyFrom(_other.lakehouseStorageInfo);
        }
        if (_other.hasTableId())
        {
            setTableId(_other.tableId);
        }
        if (_other.hasSnapshotId())
        {
            setSnapshotId(_other.snapshotId);
        }
        for (int i = 0; i < _other.getBucketSnapshotsCount(); i++)
        {
            addBucketSnapshot()
                .copyFrom(_other.getBucketSnapshotAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray()
    {
        final byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with the writer index at the array's end, so it is moved to
        // 0 before writing; the array is exactly totalSize bytes long.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes)
    {
        // The whole array is parsed as one message.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private static final int _REQUIRED_FIELDS_MASK0 =
         _LAKEHOUSE_STORAGE_INFO_MASK | _TABLE_ID_MASK |
          _SNAPSHOT_ID_MASK;

    private int _bitField0;
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
