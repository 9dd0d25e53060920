/*
 * Carries a file-system security token reply in protobuf wire format: a required schema string
 * (tag 10), a required token byte array (tag 18), an optional expiration time (tag 24) and a
 * repeated list of key-value entries (tag 34). _bitField0 tracks which scalar fields are present,
 * one bit per field. checkRequiredFields tests it against the required mask before sizing, before
 * writing and after parsing. Setters record each field's encoded byte length when called, so
 * totalSize and writeTo use _schemaLen and _tokenLen without measuring again. Setters and list
 * mutators reset _cachedSize to -1, and toByteArray allocates exactly totalSize bytes before
 * writing into them.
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

public final class GetFileSystemSecurityTokenResponse
        implements
            ApiMessage
{
    private String schema;
    /**
     * -1 marks no schema; otherwise it is the UTF-8 byte count, which can exceed the character
     * count, e.g. one character that encodes to two bytes gives 2.
     */
    private int _schemaLen = -1;
    private static final int _SCHEMA_FIELD_NUMBER = 1;
    /**
     * Field 1, wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private static final int _SCHEMA_TAG = 10;
    private static final int _SCHEMA_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_SCHEMA_TAG);

    public boolean hasSchema()
    {
        // Presence is read from the bit, not from whether schema is non-null.
        return (_bitField0 & _SCHEMA_MASK) != 0;
    }

    public String getSchema()
    {
        if (!hasSchema())
        {
            throw new IllegalStateException("Field 'schema' is not set");
        }
        return schema;
    }

    public GetFileSystemSecurityTokenResponse setSchema(String schema)
    {
        if (schema == null)
        {
            throw new NullPointerException("Field 'schema' cannot be null");
        }
        this.schema = schema;
        _bitField0 |= _SCHEMA_MASK;
        // Measured once here so that sizing and writing reuse the same length.
        _schemaLen = ProtoCodecUtils.computeStringUTF8Size(schema);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clearing a required field leaves _cachedSize as it is; totalSize() then fails the
     * required-field check before it reads the cache.
     */
    public GetFileSystemSecurityTokenResponse clearSchema()
    {
        _bitField0 &= ~_SCHEMA_MASK;
        this.schema = null;
        _schemaLen = -1;
        return this;
    }

    /**
     * Stored by reference: setToken keeps the caller's array and getToken hands it back, so later
     * edits to its contents show up in the encoded output.
     */
    private byte[] token = null;
    private int _tokenLen = -1;
    private static final int _TOKEN_FIELD_NUMBER = 2;
    /**
     * Field 2, wire type 2 (length-delimited): (2 << 3) | 2 = 18.
     */
    private static final int _TOKEN_TAG = 18;
    private static final int _TOKEN_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TOKEN_TAG);

    public boolean hasToken()
    {
        return (_bitField0 & _TOKEN_MASK) != 0;
    }

    public int getTokenSize()
    {
        if (!hasToken())
        {
            throw new IllegalStateException("Field 'token' is not set");
        }
        // Returns the cached array length; it is -1 only while the field is unset, and that case
        // throws above.
        return _tokenLen;
    }

    public byte[] getToken()
    {
        // Unlike the other getters, this does not check presence; it returns null before setToken
        // and after clearToken or clear.
        return token;
    }

    public GetFileSystemSecurityTokenResponse setToken(byte[] token)
    {
        this.token = token;
        _bitField0 |= _TOKEN_MASK;
        // The argument must be non-null, since its length is read here.
        _tokenLen = token.length;
        _cachedSize = -1;
        return this;
    }

    public GetFileSystemSecurityTokenResponse clearToken()
    {
        // As with clearSchema, _cachedSize is left alone; the token is required, so totalSize
        // fails its check before the cache is used.
        _bitField0 &= ~_TOKEN_MASK;
        this.token = null;
        _tokenLen = -1;
        return this;
    }

    private long expirationTime;
    private static final int _EXPIRATION_TIME_FIELD_NUMBER = 3;
    /**
     * Field 3, wire type 0 (varint): (3 << 3) | 0 = 24.
     */
    private static final int _EXPIRATION_TIME_TAG = 24;
    private static final int _EXPIRATION_TIME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_EXPIRATION_TIME_TAG);

    public boolean hasExpirationTime()
    {
        return (_bitField0 & _EXPIRATION_TIME_MASK) != 0;
    }

    public long getExpirationTime()
    {
        if (!hasExpirationTime())
        {
            throw new IllegalStateException("Field 'expiration_time' is not set");
        }
        return expirationTime;
    }

    public GetFileSystemSecurityTokenResponse setExpirationTime(long expirationTime)
    {
        this.expirationTime = expirationTime;
        _bitField0 |= _EXPIRATION_TIME_MASK;
        _cachedSize = -1;
        return this;
    }

    public GetFileSystemSecurityTokenResponse clearExpirationTime()
    {
        _bitField0 &= ~_EXPIRATION_TIME_MASK;
        // The value stays in place but is ignored once the bit is cleared; the cache is reset
        // because dropping an optional field changes the size.
        _cachedSize = -1;
        return this;
    }

    /**
     * Uses the same live-count scheme as the other lists: only the first _additionInfosCount
     * entries count, and slots past it are reused by later adds.
     */
    private List<PbKeyValue> additionInfos = null;
    private int _additionInfosCount = 0;
    private static final int _ADDITION_INFO_FIELD_NUMBER = 4;
    private static final int _ADDITION_INFO_TAG = 34;
    private static final int _ADDITION_INFO_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ADDITION_INFO_TAG);

    public int getAdditionInfosCount()
    {
        return _additionInfosCount;
    }

    public PbKeyValue getAdditionInfoAt(int idx)
    {
        if (idx >= 0 && idx < _additionInfosCount)
        {
            return additionInfos.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _additionInfosCount
                        + ") for field 'addition_info'");
    }

    public List<PbKeyValue> getAdditionInfosList()
    {
        if (_additionInfosCount == 0)
        {
            return Collections.emptyList();
        }
        // A view of the backing list up to the live count, so it reflects later changes to those
        // slots.
        return additionInfos.subList(0, _additionInfosCount);
    }

    public PbKeyValue addAdditionInfo()
    {
        return addAdditionInfo(new PbKeyValue());
    }

    private PbKeyValue addAdditionInfo(PbKeyValue additionInfo)
    {
        if (additionInfos == null)
        {
            additionInfos = new ArrayList<>();
        }
        // After a clear, the next add overwrites the old slot rather than appending.
        if (_additionInfosCount < additionInfos.size())
        {
            additionInfos.set(_additionInfosCount, additionInfo);
        }
        else
        {
            additionInfos.add(additionInfo);
        }
        _cachedSize = -1;
        return additionInfos.get(_additionInfosCount++);
    }

    @SuppressWarnings("unchecked")
    public GetFileSystemSecurityTokenResponse addAllAdditionInfos(
            Collection<PbKeyValue> additionInfos)
    {
        if (this.additionInfos == null)
        {
            if (additionInfos instanceof ArrayList)
            {
                // The caller's ArrayList becomes the backing list without copying, so later
                // changes through this message act on it.
                this.additionInfos = (ArrayList<PbKeyValue>) additionInfos;
                _additionInfosCount = additionInfos.size();
                _cachedSize = -1;
                return this;
            }
            this.additionInfos = new ArrayList<>(additionInfos.size());
        }
        for (PbKeyValue _o : additionInfos)
        {
            addAdditionInfo(_o);
        }
        return this;
    }

    public GetFileSystemSecurityTokenResponse clearAdditionInfo()
    {
        for (int i = 0; i < _additionInfosCount; i++)
        {
            additionInfos.get(i).clear();
        }
        _additionInfosCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b)
    {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w)
    {
        // After this check, schema and token are known to be set, which is why they are written
        // below without presence tests.
        checkRequiredFields();
        _w.writeVarInt(_SCHEMA_TAG);
        _w.writeVarInt(_schemaLen);
        _w.writeString(schema, _schemaLen);
        _w.writeVarInt(_TOKEN_TAG);
        _w.writeVarInt(_tokenLen);
        // Writes exactly _tokenLen bytes from the start of the array, the same length used for the
        // prefix.
        _w.writeByteArray(token, 0, _tokenLen);
        if (hasExpirationTime())
        {
            _w.writeVarInt(_EXPIRATION_TIME_TAG);
            // Written as a 64-bit varint, so small values take fewer bytes: 0 to 127 take one
            // byte, 128 to 16383 take two.
            _w.writeVarInt64(expirationTime);
        }
        for (int i = 0; i < _additionInfosCount; i++)
        {
            PbKeyValue _item = additionInfos.get(i);
            _w.writeVarInt(_ADDITION_INFO_TAG);
            // The length prefix comes from the entry's totalSize, which must match what its
            // writeTo writes next.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize()
    {
        checkRequiredFields();
        if (_cachedSize > -1)
        {
            return _cachedSize;
        }
        int _size = 0;
        _size += _SCHEMA_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_schemaLen);
        _size += _schemaLen;
        _size += _TOKEN_TAG_SIZE;
        // E.g. a 4-byte schema and a 200-byte token with nothing else give 1 + 1 + 4 for the
        // schema and 1 + 2 + 200 for the token, 209 in total.
        _size += ProtoCodecUtils.computeVarIntSize(_tokenLen) + _tokenLen;
        if (hasExpirationTime())
        {
            _size += _EXPIRATION_TIME_TAG_SIZE;
            // Added only when the bit is set, matching the conditional write in writeTo.
            _size += ProtoCodecUtils.computeVarInt64Size(expirationTime);
        }
        for (int i = 0; i < _additionInfosCount; i++)
        {
            PbKeyValue _item = additionInfos.get(i);
            _size += _ADDITION_INFO_TAG_SIZE;
            int MsgsizeadditionInfos = _item.totalSize();
            // Each entry adds its tag, the varint of its length and the length itself.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeadditionInfos) + MsgsizeadditionInfos;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize()
    {
        int _size = 0;
        for (int i = 0; i < _additionInfosCount; i++)
        {
            PbKeyValue _item = additionInfos.get(i);
            // Only the nested entries contribute; schema, token and expiration time add nothing
            // here.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size)
    {
        // Clearing first resets the bit field, so presence after the parse reflects only the tags
        // read this time.
        clear();
        // Parsing stops at readerIndex + _size, not at the buffer's end.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx)
        {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag)
            {
                case _SCHEMA_TAG :
                    {
                        _bitField0 |= _SCHEMA_MASK;
                        _schemaLen = ProtoCodecUtils.readVarInt(_buffer);
                        int schemaIdx = _buffer.readerIndex();
                        // The string is decoded starting at schemaIdx, and skipBytes then moves
                        // the reader index past its _schemaLen bytes.
                        schema = ProtoCodecUtils.readString(_buffer, schemaIdx, _schemaLen);
                        _buffer.skipBytes(_schemaLen);
                        break;
                    }
                case _TOKEN_TAG :
                    {
                        _bitField0 |= _TOKEN_MASK;
                        _tokenLen = ProtoCodecUtils.readVarInt(_buffer);
                        // The token is copied into a new array of the prefixed length; readBytes
                        // fills it and advances the reader index.
                        token = new byte[_tokenLen];
                        _buffer.readBytes(token);
                        break;
                    }
                case _EXPIRATION_TIME_TAG :
                    {
                        _bitField0 |= _EXPIRATION_TIME_MASK;
                        // If a tag repeats, each read overwrites the field, so the last value read
                        // wins.
                        expirationTime = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _ADDITION_INFO_TAG :
                    {
                        int additionInfoSize = ProtoCodecUtils.readVarInt(_buffer);
                        // Each entry's parse is bounded by its own length prefix.
                        addAdditionInfo().parseFrom(_buffer, additionInfoSize);
                        break;
                    }
                default :
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // A payload lacking schema or token gets through the loop but is rejected here with an
        // IllegalStateException, after the other fields have already been filled.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed()
    {
        return false;
    }

    private void checkRequiredFields()
    {
        // The mask keeps bits 0x1 and 0x2; e.g. _bitField0 = 0x5 (schema and expiration time)
        // gives 0x5 & 0x3 = 0x1, not 0x3, so this throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0)
        {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public GetFileSystemSecurityTokenResponse clear()
    {
        this.schema = null;
        _schemaLen = -1;
        this.token = null;
        _tokenLen = -1;
        for (int i = 0; i < _additionInfosCount; i++)
        {
            additionInfos.get(i).clear();
        }
        _additionInfosCount = 0;
        this._parsedBuffer = null;
        _cachedSize = -1;
        // Zeroing the bits marks every scalar field as unset; expirationTime keeps its old value
        // but is no longer reported.
        this._bitField0 = 0;
        return this;
    }

    public GetFileSystemSecurityTokenResponse copyFrom(GetFileSystemSecurityTokenResponse _other)
    {
        // Fields absent in _other keep their current values here, and its entries are appended to
        // any already present.
        _cachedSize = -1;
        if (_other.hasSchema())
        {
            setSchema(_other.getSchema());
        }
        if (_other.hasToken())
        {
            // Shares _other's token array rather than copying it.
            setToken(_other.getToken());
        }
        if (_other.hasExpirationTime())
        {
            // Reads _other's field directly; the presence check above takes the place of the
            // getter's own check.
            setExpirationTime(_other.expirationTime);
        }
        for (int i = 0; i < _other.getAdditionInfosCount(); i++)
        {
            addAdditionInfo().copyFrom(_other.getAdditionInfoAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray()
    {
        // totalSize throws first if a required field is missing, so no array is allocated for an
        // incomplete message.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes)
    {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Parses the whole array as one message; a missing required field throws from the check at
        // the end of the parse.
        parseFrom(buf, buf.readableBytes());
    }

    private int _bitField0;
    private static final int _SCHEMA_MASK = 0x1;
    private static final int _TOKEN_MASK = 0x2;
    private static final int _EXPIRATION_TIME_MASK = 0x4;
    // schema and token are required
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3 & 0x7;
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
