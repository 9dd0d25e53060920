/*
 * Request message with three required fields: a nested PbTablePath, raw table descriptor bytes,
 * and an ignore-if-exists flag, converted to and from protobuf wire bytes. Presence is tracked by
 * three bits in _bitField0, and each setter sets its bit and invalidates _cachedSize. The nested
 * path is encoded with a length prefix taken from its own totalSize and is written through its own
 * writeTo. The byte field keeps the caller's array and its length. Sizing, writing or finishing a
 * parse with any field missing throws IllegalStateException.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Request to create a table.
 *
 * <p>Protobuf type {@code CreateTableRequest}
 */
public final class CreateTableRequest implements ApiMessage {
    /**
     * Cached encoded length; -1 means recompute on the next totalSize call.
     */
    private int _cachedSize = -1;
    /**
     * Assigned by parseFrom at its end and reset by clear.
     */
    private ByteBuf _parsedBuffer;

    /** required PbTablePath table_path = 1; */
    private PbTablePath tablePath;

    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    /**
     * Field 1 as a length-delimited embedded message: (1 << 3) | 2 = 10.
     */
    private static final int _TABLE_PATH_TAG = 10;
    private static final int _TABLE_PATH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    /**
     * Bit 0 of _bitField0 marks the table path as present.
     */
    private static final int _TABLE_PATH_MASK = 0x1 << 0;

    /**
     * Check if {@code table_path} field is set.
     *
     * @return {@code true} if the field is set, {@code false} otherwise
     */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Get the {@code table_path} field.
     *
     * @return the value
     * @throws IllegalStateException if the field is not set
     */
    public PbTablePath getTablePath() {
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Set the {@code table_path} field.
     *
     * @return the field for mutation
     */
    public PbTablePath setTablePath() {
        // The existing nested instance is reused, so repeated calls and parsing fill the same
        // object. The bit is set before the caller fills in the returned path.
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        this._bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /**
     * Set the {@code table_path} field.
     *
     * @param tablePath the value to set
     */
    public CreateTableRequest setTablePath(PbTablePath tablePath) {
        // Stores the given reference as is, so later changes to that object change this request.
        this.tablePath = tablePath;
        this._bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the {@code table_path} field. */
    public CreateTableRequest clearTablePath() {
        // The nested object is emptied and kept, so a later setTablePath() can reuse it.
        if (hasTablePath()) this.tablePath.clear();
        this._bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }

    /** Table descriptor in JSON format; required bytes table_json = 2; */
    private byte[] tableJson = null;

    /**
     * Length of tableJson, or -1 when unset; it is written as the length prefix.
     */
    private int _tableJsonLen = -1;

    private static final int _TABLE_JSON_FIELD_NUMBER = 2;
    /**
     * Field 2 with length-delimited wire type: (2 << 3) | 2 = 18.
     */
    private static final int _TABLE_JSON_TAG = 18;
    private static final int _TABLE_JSON_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLE_JSON_TAG);
    private static final int _TABLE_JSON_MASK = 0x1 << 1;

    /**
     * Check if {@code table_json} field is set.
     *
     * @return {@code true} if the field is set, {@code false} otherwise
     */
    public boolean hasTableJson() {
        return (_bitField0 & _TABLE_JSON_MASK) != 0;
    }

    /**
     * Returns the byte count recorded by the setter or by parsing, and throws if the field is
     * unset.
     */
    public int getTableJsonSize() {
        if (!hasTableJson()) {
            throw new IllegalStateException("Field 'table_json' is not set");
        }
        return _tableJsonLen;
    }

    /**
     * Get the {@code table_json} field.
     *
     * @return the value
     */
    public byte[] getTableJson() {
        // Unlike the other getters, this one does not check presence; it returns null after clear
        // or before any set.
        return tableJson;
    }

    /**
     * Set the {@code table_json} field.
     *
     * @param tableJson the value to set
     */
    public CreateTableRequest setTableJson(byte[] tableJson) {
        // The array is kept by reference, not copied. A null argument throws NullPointerException
        // when its length is read.
        this.tableJson = tableJson;
        this._bitField0 |= _TABLE_JSON_MASK;
        this._tableJsonLen = tableJson.length;
        _cachedSize = -1;
        return this;
    }

    /** Clear the {@code table_json} field. */
    public CreateTableRequest clearTableJson() {
        this._bitField0 &= ~_TABLE_JSON_MASK;
        this.tableJson = null;
        this._tableJsonLen = -1;
        return this;
    }

    /** required bool ignore_if_exists = 3; */
    private boolean ignoreIfExists;

    private static final int _IGNORE_IF_EXISTS_FIELD_NUMBER = 3;
    /**
     * Field 3 with varint wire type: (3 << 3) | 0 = 24.
     */
    private static final int _IGNORE_IF_EXISTS_TAG = 24;
    private static final int _IGNORE_IF_EXISTS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_EXISTS_TAG);
    /**
     * Bit 2 of _bitField0 marks ignore_if_exists as present.
     */
    private static final int _IGNORE_IF_EXISTS_MASK = 0x1 << 2;

    /**
     * Check if {@code ignore_if_exists} field is set.
     *
     * @return {@code true} if the field is set, {@code false} otherwise
     */
    public boolean hasIgnoreIfExists() {
        return (_bitField0 & _IGNORE_IF_EXISTS_MASK) != 0;
    }

    /**
     * Get the {@code ignore_if_exists} field.
     *
     * @return the value
     * @throws IllegalStateException if the field is not set
     */
    public boolean isIgnoreIfExists() {
        if (!hasIgnoreIfExists()) {
            throw new IllegalStateException("Field 'ignore_if_exists' is not set");
        }
        return ignoreIfExists;
    }

    /**
     * Set the {@code ignore_if_exists} field.
     *
     * @param ignoreIfExists the value to set
     */
    public CreateTableRequest setIgnoreIfExists(boolean ignoreIfExists) {
        this.ignoreIfExists = ignoreIfExists;
        this._bitField0 |= _IGNORE_IF_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the {@code ignore_if_exists} field. */
    public CreateTableRequest clearIgnoreIfExists() {
        // Only the bit is cleared; the stored boolean is left as it was.
        this._bitField0 &= ~_IGNORE_IF_EXISTS_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Returns the number of bytes appended, taken from the writer-index change.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {

        // All three fields must be present before any byte is written.
        checkRequiredFields();

        _w.writeVarInt(_TABLE_PATH_TAG);
        // The nested message's size goes out first so a reader knows where it ends. totalSize on
        // the nested message is computed again here.
        _w.writeVarInt(this.tablePath.totalSize());
        this.tablePath.writeTo(_w);
        _w.writeVarInt(_TABLE_JSON_TAG);
        _w.writeVarInt(this._tableJsonLen);
        // Exactly _tableJsonLen bytes are written, starting at offset 0 of the stored array.
        _w.writeByteArray(this.tableJson, 0, this._tableJsonLen);
        _w.writeVarInt(_IGNORE_IF_EXISTS_TAG);
        _w.writeBoolean(ignoreIfExists);
    }

    @Override
    public int totalSize() {
        // Validated even on a cache hit, so clearing a required field makes this throw.
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        int MsgsizeTablePath = this.tablePath.totalSize();
        // Tag, varint length and body. For example, a 20-byte path adds 1 + 1 + 20 = 22.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;

        _size += _TABLE_JSON_TAG_SIZE;
        // A 100-byte descriptor adds 1 + 1 + 100 = 102, while a 200-byte one needs a 2-byte length
        // prefix, so it adds 1 + 2 + 200 = 203.
        _size += ProtoCodecUtils.computeVarIntSize(this._tableJsonLen) + this._tableJsonLen;

        _size += _IGNORE_IF_EXISTS_TAG_SIZE;
        // The boolean always takes one byte after its one-byte tag.
        _size += 1;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only the nested path can add to the zero-copy size; the byte array and boolean add
        // nothing.
        if (hasTablePath()) _size += this.tablePath.zeroCopySize();
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets presence bits and empties any reused nested path before the new fields are read.
        clear();

        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG:
                    {
                        _bitField0 |= _TABLE_PATH_MASK;
                        int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parser is limited to tablePathSize bytes and reads them from
                        // this same buffer, so the reader index ends just after the path.
                        setTablePath().parseFrom(_buffer, tablePathSize);
                        break;
                    }
                case _TABLE_JSON_TAG:
                    {
                        _bitField0 |= _TABLE_JSON_MASK;
                        this._tableJsonLen = ProtoCodecUtils.readVarInt(_buffer);
                        // The bytes are copied into a new array of the prefixed length, so the
                        // field does not depend on the buffer after parsing.
                        this.tableJson = new byte[this._tableJsonLen];
                        _buffer.readBytes(this.tableJson);
                        break;
                    }
                case _IGNORE_IF_EXISTS_TAG:
                    {
                        _bitField0 |= _IGNORE_IF_EXISTS_MASK;
                        // Only a varint of 1 becomes true.
                        this.ignoreIfExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        break;
                    }

                default:
                    // Unknown tags are skipped so that inputs carrying more fields still parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // Checked after the loop, so field order in the input does not matter, but all three must
        // appear.
        checkRequiredFields();

        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private static final int _REQUIRED_FIELDS_MASK0 =
            0 | _TABLE_PATH_MASK | _TABLE_JSON_MASK | _IGNORE_IF_EXISTS_MASK;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    private int _bitField0;

    public CreateTableRequest clear() {
        // The nested path is emptied but kept for reuse; ignoreIfExists keeps its value but reads
        // as unset.
        if (hasTablePath()) this.tablePath.clear();
        this.tableJson = null;
        this._tableJsonLen = -1;
        this._bitField0 = 0;
        this._cachedSize = -1;
        this._parsedBuffer = null;
        return this;
    }

    public CreateTableRequest copyFrom(CreateTableRequest _other) {
        _cachedSize = -1;
        if (_other.hasTablePath()) {
            // The path is copied into this request's own PbTablePath through copyFrom instead of
            // sharing _other's instance.
            setTablePath().copyFrom(_other.tablePath);
        }

        if (_other.hasTableJson()) {
            // setTableJson keeps the reference, so both requests then share the same byte array.
            setTableJson(_other.getTableJson());
        }

        if (_other.hasIgnoreIfExists()) {
            setIgnoreIfExists(_other.ignoreIfExists);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Sizing runs the required-field check first, then the array is filled from index 0 after
        // the writer index is reset.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Treats the whole array as one encoded request.
        parseFrom(buf, buf.readableBytes());
    }
}
