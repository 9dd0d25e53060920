/*
 * Encodes and decodes a response carrying two required fields, an int schema id (field 1) and a
 * schema_json byte array (field 2), in a protobuf-style wire format. Presence bits in _bitField0
 * record which fields are set, and both bits must be set before writeTo, totalSize or the end of
 * parseFrom will proceed. The byte array's length is kept separately in _schemaJsonLen and drives
 * both the written length prefix and the computed size, which is cached in _cachedSize until a
 * setter resets it.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Message type for GetTableSchemaResponse. */
public final class GetTableSchemaResponse implements ApiMessage {

    private int schemaId;

    public boolean hasSchemaId() {
        return (_bitField0 & _SCHEMA_ID_MASK) != 0;
    }

    public int getSchemaId() {
        if (!hasSchemaId()) {
            throw new IllegalStateException("Field 'schema_id' is not set");
        }
        return schemaId;
    }

    public GetTableSchemaResponse setSchemaId(int schemaId) {
        this.schemaId = schemaId;
        _bitField0 |= _SCHEMA_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    public GetTableSchemaResponse clearSchemaId() {
        _bitField0 &= ~_SCHEMA_ID_MASK;
        return this;
    }

    /**
     * Together with _schemaJsonLen, null and -1 mark an unset field; clear and clearSchemaJson
     * restore both values.
     */
    private byte[] schemaJson = null;
    private int _schemaJsonLen = -1;

    public boolean hasSchemaJson() {
        return (_bitField0 & _SCHEMA_JSON_MASK) != 0;
    }

    /**
     * Reports the length recorded at set or parse time, throwing when the field is unset.
     */
    public int getSchemaJsonSize() {
        if (!hasSchemaJson()) {
            throw new IllegalStateException("Field 'schema_json' is not set");
        }
        return this._schemaJsonLen;
    }

    public byte[] getSchemaJson() {
        // Returns the stored array itself, which is null when unset; unlike getSchemaJsonSize it
        // does not check the presence bit.
        return schemaJson;
    }

    public GetTableSchemaResponse setSchemaJson(byte[] schemaJson) {
        // Keeps the caller's array rather than a copy, so later changes to that array show up in
        // what is written; a null argument throws NullPointerException at schemaJson.length.
        this.schemaJson = schemaJson;
        this._bitField0 |= _SCHEMA_JSON_MASK;
        this._schemaJsonLen = schemaJson.length;
        _cachedSize = -1;
        return this;
    }

    public GetTableSchemaResponse clearSchemaJson() {
        _bitField0 &= ~_SCHEMA_JSON_MASK;
        this.schemaJson = null;
        this._schemaJsonLen = -1;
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
        checkRequiredFields();
        _w.writeVarInt(_SCHEMA_ID_TAG);
        _w.writeVarInt(schemaId);
        // Both fields are written unconditionally because checkRequiredFields has already
        // confirmed both bits are set.
        _w.writeVarInt(_SCHEMA_JSON_TAG);
        _w.writeVarInt(this._schemaJsonLen);
        // Writes exactly _schemaJsonLen bytes from offset 0, matching the length prefix written
        // just before.
        _w.writeByteArray(schemaJson, 0, _schemaJsonLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // calc proto size for required fields
        _size += _SCHEMA_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(schemaId);
        _size += _SCHEMA_JSON_TAG_SIZE;
        // Example: schema id 3 and a 100-byte JSON give 1 + 1 for the id, plus 1 tag byte, 1
        // length byte and 100 body bytes, 104 in all.
        _size += ProtoCodecUtils.computeVarIntSize(this._schemaJsonLen) + _schemaJsonLen;

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _SCHEMA_ID_TAG:
                    {
                        this._bitField0 |= _SCHEMA_ID_MASK;
                        schemaId = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _SCHEMA_JSON_TAG:
                    {
                        this._bitField0 |= _SCHEMA_JSON_MASK;
                        this._schemaJsonLen = ProtoCodecUtils.readVarInt(_buffer);
                        // Rejects a negative length or one that runs past this message's end
                        // before any array is allocated; with _endIdx 50 and reader index 40, a
                        // length of 12 throws.
                        if (_schemaJsonLen < 0
                                || _schemaJsonLen > _endIdx - _buffer.readerIndex()) {
                            throw new IllegalStateException(
                                    "Invalid length for field 'schema_json': " + _schemaJsonLen);
                        }
                        this.schemaJson = new byte[_schemaJsonLen];
                        // Fills the new array completely, advancing the reader index by
                        // _schemaJsonLen.
                        _buffer.readBytes(schemaJson);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws IllegalStateException if either field was absent from the parsed bytes.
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

    public GetTableSchemaResponse clear() {
        // Resets the array and length to their unset markers alongside the presence bits.
        schemaJson = null;
        _schemaJsonLen = -1;

        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public GetTableSchemaResponse copyFrom(GetTableSchemaResponse _other) {
        _cachedSize = -1;
        if (_other.hasSchemaId()) {
            setSchemaId(_other.schemaId);
        }
        if (_other.hasSchemaJson()) {
            // Passes _other's array reference along, so both messages share the same bytes after
            // the copy.
            setSchemaJson(_other.getSchemaJson());
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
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

    // //////////////////////////////////
    // // Start generate fields flags  //
    // //////////////////////////////////
    private static final int _SCHEMA_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 0 (varint): 1 << 3 | 0 = 8.
     */
    private static final int _SCHEMA_ID_TAG = 8;
    private static final int _SCHEMA_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SCHEMA_ID_TAG);
    private static final int _SCHEMA_ID_MASK = 1;

    private static final int _SCHEMA_JSON_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 (length-delimited): 2 << 3 | 2 = 18.
     */
    private static final int _SCHEMA_JSON_TAG = 18;
    private static final int _SCHEMA_JSON_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SCHEMA_JSON_TAG);
    private static final int _SCHEMA_JSON_MASK = 2;

    /**
     * Both bits are required, so the mask is 3 and checkRequiredFields passes only when _bitField0
     * has both bits.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            (_SCHEMA_ID_MASK | _SCHEMA_JSON_MASK);

    private int _bitField0;

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
