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

/**
 * PbTableMetadata message.
 */
public final class PbTableMetadata implements ApiMessage {
    private PbTablePath tablePath;

    private static final int _TABLE_PATH_FIELD_NUMBER = 1;

    /**
     * Protobuf tag is the field number shifted left by 3, ORed with the wire type: (1 << 3) | 2 =
     * 10, a length-delimited field.
     */
    private static final int _TABLE_PATH_TAG = 10;

    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);

    private static final int _TABLE_PATH_MASK = 1 << 0;

    /**
     * Check whether {@code tablePath} has been set.
     */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Get the value of {@code tablePath}.
     * @throws IllegalStateException if {@code tablePath} has not been set.
     */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Set the value of {@code tablePath}.
     */
    public PbTablePath setTablePath() {
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        // The cached size is reset here, but changes made later through the returned object do not
        // reset this message's cache.
        _cachedSize = -1;

        return tablePath;
    }

    /**
     * Set the value of {@code tablePath}.
     */
    public PbTableMetadata setTablePath(PbTablePath tablePath) {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;

        return this;
    }

    /**
     * Clear the value of {@code tablePath}.
     * This clears the nested message and the _bitField0 bit but does not free the field, so it can
     * be reused later.
     */
    public PbTableMetadata clearTablePath() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;

        return this;
    }

    private static final int _TABLE_ID_FIELD_NUMBER = 2;

    /**
     * Tag (2 << 3) | 0 = 16, so the value is written as a varint with no length prefix.
     */
    private static final int _TABLE_ID_TAG = 16;

    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);

    private static final int _TABLE_ID_MASK = 1 << 1;

    private long tableId;

    /**
     * Check whether {@code tableId} has been set.
     */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Get the value of {@code tableId}.
     * @throws IllegalStateException if {@code tableId} has not been set.
     */
    public long getTableId() {
        if (!hasTableId()) {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
        return tableId;
    }

    /**
     * Set the value of {@code tableId}.
     */
    public PbTableMetadata setTableId(long tableId) {
        this.tableId = tableId;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;

        return this;
    }

    /**
     * Clear the value of {@code tableId}.
     * This only clears the _bitField0 bit and does not free the field, so it can be reused later.
     */
    public PbTableMetadata clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;

        return this;
    }

    private static final int _SCHEMA_ID_FIELD_NUMBER = 3;

    /**
     * Tag (3 << 3) | 0 = 24; the value is a plain varint.
     */
    private static final int _SCHEMA_ID_TAG = 24;

    private static final int _SCHEMA_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SCHEMA_ID_TAG);

    private static final int _SCHEMA_ID_MASK = 1 << 2;

    private int schemaId;

    /**
     * Check whether {@code schemaId} has been set.
     */
    public boolean hasSchemaId() {
        return (_bitField0 & _SCHEMA_ID_MASK) != 0;
    }

    /**
     * Get the value of {@code schemaId}.
     * @throws IllegalStateException if {@code schemaId} has not been set.
     */
    public int getSchemaId() {
        if (!hasSchemaId()) {
            throw new IllegalStateException("Field 'schema_id' is not set");
        }
        return schemaId;
    }

    /**
     * Set the value of {@code schemaId}.
     */
    public PbTableMetadata setSchemaId(int schemaId) {
        this.schemaId = schemaId;
        _bitField0 |= _SCHEMA_ID_MASK;
        _cachedSize = -1;

        return this;
    }

    /**
     * Clear the value of {@code schemaId}.
     * This only clears the _bitField0 bit and does not free the field, so it can be reused later.
     */
    public PbTableMetadata clearSchemaId() {
        _bitField0 &= ~_SCHEMA_ID_MASK;

        return this;
    }

    private static final int _TABLE_JSON_FIELD_NUMBER = 4;

    /**
     * Tag (4 << 3) | 2 = 34, so the bytes are written after a varint length.
     */
    private static final int _TABLE_JSON_TAG = 34;

    private static final int _TABLE_JSON_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_JSON_TAG);

    private static final int _TABLE_JSON_MASK = 1 << 3;

    private byte[] tableJson = null;

    private int _tableJsonLen = -1;

    /**
     * Check whether {@code tableJson} has been set.
     */
    public boolean hasTableJson() {
        return (_bitField0 & _TABLE_JSON_MASK) != 0;
    }

    /**
     * Get the length of {@code tableJson}. It can be used to check the length of {@code tableJson} before
     * {@link #getTableJson} being called.
     *@throws IllegalStateException if {@code tableJson} has not been set.
     */
    public int getTableJsonSize() {
        if (!hasTableJson()) {
            throw new IllegalStateException("Field 'table_json' is not set");
        }
        // This stays -1 until a value has been set, and it is kept next to the array so writing
        // needs no array length lookup.
        return _tableJsonLen;
    }

     /**
     * Get the value of {@code tableJson}.
     */
    public byte[] getTableJson() {
        // Unlike the other getters this does not check the mask bit, so it returns null when the
        // field is unset.
        return tableJson;
    }

    /**
     * Set the value of {@code tableJson}.
     */
    public PbTableMetadata setTableJson(byte[] tableJson) {
        this.tableJson = tableJson;
        _bitField0 |= _TABLE_JSON_MASK;

        // Throws NullPointerException on a null array, after the array and mask bit have already
        // been stored.
        _tableJsonLen = tableJson.length;
        _cachedSize = -1;

        return this;
    }

    /**
     * Clear the value of {@code tableJson}.
     */
    public PbTableMetadata clearTableJson() {
        _bitField0 &= ~_TABLE_JSON_MASK;

        tableJson = null;
        _tableJsonLen = -1;

        return this;
    }

    private static final int _BUCKET_METADATA_FIELD_NUMBER = 5;

    /**
     * Tag (5 << 3) | 2 = 42; every list element is written as its own tagged, length-prefixed
     * entry.
     */
    private static final int _BUCKET_METADATA_TAG = 42;

    private static final int _BUCKET_METADATA_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_METADATA_TAG);

    private List<PbBucketMetadata> bucketMetadatas = null;

    private int _bucketMetadatasCount = 0;

    /**
     * Get the count of {@code bucketMetadata}.
     */
    public int getBucketMetadatasCount() {
        return _bucketMetadatasCount;
    }

    /**
     * Get the value at the given index of {@code bucketMetadata}.
     * @throws IndexOutOfBoundsException if the index is out of range (index < 0 || index >= count).
     */
    public PbBucketMetadata getBucketMetadataAt(int idx) {
        if (idx < 0 || idx >= _bucketMetadatasCount) {
            throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _bucketMetadatasCount + ") for field 'bucket_metadata'");
        }
        return bucketMetadatas.get(idx);
    }

    /**
     * Get the underlying list which may be externally modified. The list may be empty.
     * It's more efficient to access the original list than via {@link #getBucketMetadataAt} method.
     */
    public List<PbBucketMetadata> getBucketMetadatasList() {
        if (_bucketMetadatasCount == 0) {
            return Collections.emptyList();
        }
        // The backing list may hold more entries than the count after a clear, so only the first
        // count entries are shown.
        return bucketMetadatas.subList(0, _bucketMetadatasCount);
    }

    /**
     * Make sure the underlying list has at least one extra slot for adding new element. Then return a new element to be added.
     */
    public PbBucketMetadata addBucketMetadata() {
        return addBucketMetadata(new PbBucketMetadata());
    }

    private PbBucketMetadata addBucketMetadata(PbBucketMetadata bucketMetadata) {
        if (bucketMetadatas == null) {
            bucketMetadatas = new ArrayList<PbBucketMetadata>();
        }

        if (_bucketMetadatasCount < bucketMetadatas.size()) {
            bucketMetadatas.set(_bucketMetadatasCount, bucketMetadata);
        } else {
            bucketMetadatas.add(bucketMetadata);
        }
        _cachedSize = -1;

        // The count is used as an index and then increased. The slot at the count holds the new
        // element.
        return bucketMetadatas.get(_bucketMetadatasCount++);
    }

    /**
     * Add all elements of {@code bucketMetadatas} to the list.
     */
    public PbTableMetadata addAllBucketMetadatas(Collection<PbBucketMetadata> bucketMetadatas) {
        if (this.bucketMetadatas == null) {
            // An ArrayList argument is adopted as the backing list without a copy, so later
            // changes by the caller show up in this message.
            if (bucketMetadatas instanceof ArrayList<?>) {
                this.bucketMetadatas = (ArrayList<PbBucketMetadata>) bucketMetadatas;
                _bucketMetadatasCount = bucketMetadatas.size();
                _cachedSize = -1;

                return this;
            }

            this.bucketMetadatas = new ArrayList<>(bucketMetadatas.size());
        }
        
        // This also runs when a list already exists: elements are appended after the current
        // count.
        for (PbBucketMetadata _o : bucketMetadatas) {
            addBucketMetadata(_o);
        }

        return this;
    }

    /**
     * Clear the underlying list. Note the inner elements will not be deleted if any to reduce GC.
     */
    public PbTableMetadata clearBucketMetadata() {
        // Elements are cleared and kept in the list, but the count goes to zero so they are no
        // longer seen.
        for (int i = 0; i < _bucketMetadatasCount; i++) {
            bucketMetadatas.get(i).clear();
        }
        _bucketMetadatasCount = 0;
        _cachedSize = -1;

        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);

        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails before any byte is written, so a message missing required fields never leaves
        // partial output in the buffer.
        checkRequiredFields();

        _w.writeVarInt(_TABLE_PATH_TAG);
        // The nested length has to be known before its bytes, so the nested size is computed ahead
        // of its content.
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);
        _w.writeVarInt(_SCHEMA_ID_TAG);
        _w.writeVarInt(schemaId);
        _w.writeVarInt(_TABLE_JSON_TAG);
        _w.writeVarInt(_tableJsonLen);
        _w.writeByteArray(tableJson, 0, _tableJsonLen);

        // Repeated entries are written in list order, one tag per element. With zero elements
        // nothing is written.
        for (int i = 0; i < _bucketMetadatasCount; i++) {
            PbBucketMetadata _item = bucketMetadatas.get(i);

            _w.writeVarInt(_BUCKET_METADATA_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        // The cache is reset by the setters. Changing a nested or list element directly does not
        // reset it, so a stale size can be returned.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        {
            int MsgsizeTablePath = tablePath.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        }
        _size += _TABLE_ID_TAG_SIZE;
        {
            _size += ProtoCodecUtils.computeVarInt64Size(tableId);
        }
        _size += _SCHEMA_ID_TAG_SIZE;
        {
            _size += ProtoCodecUtils.computeVarIntSize(schemaId);
        }
        _size += _TABLE_JSON_TAG_SIZE;

        // Example: a 200-byte JSON needs a 2-byte varint length plus 200 bytes, so this adds 202.
        _size += ProtoCodecUtils.computeVarIntSize(_tableJsonLen) + _tableJsonLen;

        for (int i = 0; i < _bucketMetadatasCount; i++) {
            PbBucketMetadata _item = bucketMetadatas.get(i);

            _size += _BUCKET_METADATA_TAG_SIZE;
            int MsgsizeBucketMetadata = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeBucketMetadata) + MsgsizeBucketMetadata;
        }

        _cachedSize = _size;

        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }

        for (int i = 0; i < _bucketMetadatasCount; i++) {
            PbBucketMetadata _item = bucketMetadatas.get(i);

            _size += _item.zeroCopySize();
        }

        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        // The bound is absolute, so parsing stops at this message's end even when the buffer holds
        // more after it.
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _TABLE_PATH_TAG: {
                    _bitField0 |= _TABLE_PATH_MASK;
                    int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested message reads exactly tablePathSize bytes, which moves the shared
                    // reader index past it.
                    setTablePath().parseFrom(_buffer, tablePathSize);
                    break;
                }
                case _TABLE_ID_TAG: {
                    _bitField0 |= _TABLE_ID_MASK;
                    tableId = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                case _SCHEMA_ID_TAG: {
                    _bitField0 |= _SCHEMA_ID_MASK;
                    schemaId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }
                case _TABLE_JSON_TAG: {
                    _bitField0 |= _TABLE_JSON_MASK;
                    _tableJsonLen = ProtoCodecUtils.readVarInt(_buffer);
                    // The length comes from the input and is not checked against the readable
                    // bytes, so a short buffer makes readBytes throw.
                    tableJson = new byte[_tableJsonLen];
                    _buffer.readBytes(tableJson);
                    break;
                }
                case _BUCKET_METADATA_TAG: {
                    int _bucketMetadataSize = ProtoCodecUtils.readVarInt(_buffer);
                    // Each tagged occurrence adds one element, so repeated tags build the list in
                    // wire order.
                    addBucketMetadata().parseFrom(_buffer, _bucketMetadataSize);
                    break;
                }
                default: {
                    // Unknown tags are skipped so that fields added later by newer senders do not
                    // stop parsing.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // Required fields are checked only after the whole range is read, because fields may
        // arrive in any order.
        checkRequiredFields();

        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private int _bitField0;

    /**
     * Bucket metadata is repeated and not required, so it has no bit in this mask.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = (_TABLE_PATH_MASK | _TABLE_ID_MASK | _SCHEMA_ID_MASK | _TABLE_JSON_MASK);

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Clear this message to initial state. The internal bit mask is reset.
     */
    public PbTableMetadata clear() {
        // The nested object is kept for reuse instead of being dropped, which saves allocation
        // when parsing again.
        if (hasTablePath()) {
            tablePath.clear();
        }

        tableJson = null;
        _tableJsonLen = -1;

        for (int i = 0; i < _bucketMetadatasCount; i++) {
            bucketMetadatas.get(i).clear();
        }
        _bucketMetadatasCount = 0;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;

        return this;
    }

    /**
     * This merges rather than replaces: fields not set in the other message stay as they are, and
     * list elements are appended.
     */
    public PbTableMetadata copyFrom(PbTableMetadata _other) {
        this._cachedSize = -1;

        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }

        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }

        if (_other.hasSchemaId()) {
            setSchemaId(_other.schemaId);
        }

        if (_other.hasTableJson()) {
            // The byte array is shared with the other message, not copied.
            setTableJson(_other.getTableJson());
        }

        for (int i = 0; i < _other.getBucketMetadatasCount(); i++) {
            addBucketMetadata().copyFrom(_other.getBucketMetadataAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly from totalSize, and the writer index is reset so that writing
        // fills it from the start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);

        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
