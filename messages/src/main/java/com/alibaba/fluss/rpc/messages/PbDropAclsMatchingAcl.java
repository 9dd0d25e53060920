package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * protobuf message
 *
 */
public final class PbDropAclsMatchingAcl implements ApiMessage, ErrorMessage {

    // required field acl        
    private PbAclInfo acl;
    private static final int _ACL_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 with wire type 2; the acl is written as a length-prefixed nested
     * message.
     */
    private static final int _ACL_TAG = 10;
    private static final int _ACL_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ACL_TAG);
    /**
     * Bit 0x1 is both the acl presence bit and the whole required mask, so a message without acl
     * cannot be serialized or sized.
     */
    private static final int _ACL_MASK = 0x1;

    /**
     * if this field is set
     *
     * @return <code>true</code> when this field is set, otherwise <code>false</code>
     */
    public boolean hasAcl() {
        return (this._bitField0 & _ACL_MASK) != 0;
    }

    /**
     * Gets acl
     *
     * @return this field's current value
     * @exception IllegalStateException When this field is not set
     */
    public PbAclInfo getAcl() {
        if (!hasAcl()) {
            throw new IllegalStateException("Field 'acl' is not set");
        }
        return acl;
    }

    /**
     * Gets acl. This method never returns {@code null}, a new instance is
     * created if none exists yet, and the field is set.
     *
     * @return the field's current instance or a new instance
     */
    public PbAclInfo setAcl() {
        // The existing PbAclInfo is reused when present, so a cleared instance is refilled instead
        // of allocating a new one.
        if (acl == null) {
            acl = new PbAclInfo();
        }
        this._bitField0 |= _ACL_MASK;
        _cachedSize = -1;
        return acl;
    }

    /**
     * Sets the {@link PbAclInfo} object to {@code acl}.
     *
     * @param acl the value to set field
     * @return this so the builder can be chained.
     */
    public PbDropAclsMatchingAcl setAcl(PbAclInfo acl) {
        // The given object is stored by reference, so later changes to it change this message; a
        // null argument still sets the presence bit and then fails in writeTo or totalSize.
        this.acl = acl;
        this._bitField0 |= _ACL_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field making it undefined
     *
     * @return this so the builder can be chained.
     */
    public PbDropAclsMatchingAcl clearAcl() {
        // The acl is cleared and kept for reuse by setAcl rather than dropped.
        if (hasAcl()) {
            acl.clear();
        }
        this._bitField0 &= ~_ACL_MASK;
        return this;
    }

    // optional field error_code        
    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    /**
     * Tag 16 is field number 2 with wire type 0 (varint).
     */
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 0x2;

    /**
     * if this field is set
     *
     * @return <code>true</code> when this field is set, otherwise <code>false</code>
     */
    @Override
    public boolean hasErrorCode() {
        return (this._bitField0 & _ERROR_CODE_MASK) != 0;
    }

    /**
     * Gets error_code
     *
     * @return this field's current value
     * @exception IllegalStateException When this field is not set
     */
    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }
        return errorCode;
    }

    /**
     * Sets error_code
     *
     * @param errorCode the value to set field
     * @return this so the builder can be chained.
     */
    @Override
    public PbDropAclsMatchingAcl setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this._bitField0 |= _ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field making it undefined
     *
     * @return this so the builder can be chained.
     */
    @Override
    public PbDropAclsMatchingAcl clearErrorCode() {
        this._bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional field error_message        
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * Tag 26 is field number 3 with wire type 2 (length-delimited UTF-8).
     */
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 0x4;

    /**
     * if this field is set
     *
     * @return <code>true</code> when this field is set, otherwise <code>false</code>
     */
    @Override
    public boolean hasErrorMessage() {
        return (this._bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    /**
     * Gets error_message
     *
     * @return this field's current value
     * @exception IllegalStateException When this field is not set
     */
    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }
        return errorMessage;
    }

    /**
     * Sets error_message
     *
     * @param errorMessage       the value to set field
     * @exception NullPointerException When errorMessage is null
     * @return this so the builder can be chained.
     */
    @Override
    public PbDropAclsMatchingAcl setErrorMessage(String errorMessage) {
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        this._bitField0 |= _ERROR_MESSAGE_MASK;
        // Stored as the UTF-8 byte count so size and write agree; "é" counts as two bytes.
        this._errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field making it undefined
     *
     * @return this so the builder can be chained.
     */
    @Override
    public PbDropAclsMatchingAcl clearErrorMessage() {
        this._bitField0 &= ~_ERROR_MESSAGE_MASK;
        this.errorMessage = null;
        this._errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    
    private String errorMessage;

    // Bits of the set fields, and the mask of the required ones
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    /**
     * Serialize to the buffer
     *
     * @param _b buffer to serialize to, it's writer index will be modified
     * @return the length in bytes of the encoded format
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Serialize to the {@link WritableOutput}
     *
     * @param _w output to serialize to
     */
    @Override
    public void writeTo(WritableOutput _w) {
        // Fails before anything is written, so a message missing acl leaves the output untouched.
        checkRequiredFields();
        _w.writeVarInt(_ACL_TAG);
        // The prefix uses acl.totalSize, which must equal what acl.writeTo emits.
        _w.writeVarInt(acl.totalSize());
        acl.writeTo(_w);
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    /**
     * Deserialize from the input
     *
     * @param _input buffer to deserialize from
     * @param _size  number of bytes to read
     * @throws IllegalStateException If a required field is missing in the input
     */
    @Override
    public void parseFrom(ByteBuf _input, int _size) {
        clear();
        int _endIdx = _input.readerIndex() + _size;
        while (_input.readerIndex() < _endIdx) {
        int _tag = ProtoCodecUtils.readVarInt(_input);
            switch (_tag) {
                case _ACL_TAG: {
                    // The bit is also set by setAcl below; the length varint is read before the
                    // nested parse so the acl gets its exact byte span.
                    this._bitField0 |= _ACL_MASK;
                    int aclSize = ProtoCodecUtils.readVarInt(_input);
                    setAcl().parseFrom(_input, aclSize);
                    break;
                }
                case _ERROR_CODE_TAG: {
                    this._bitField0 |= _ERROR_CODE_MASK;
                    this.errorCode = ProtoCodecUtils.readVarInt(_input);
                    break;
                }
                case _ERROR_MESSAGE_TAG: {
                    this._bitField0 |= _ERROR_MESSAGE_MASK;
                    this._errorMessageLen = ProtoCodecUtils.readVarInt(_input);
                    // readString does not advance the reader, so the skip below moves past the
                    // string bytes.
                    int _offset = _input.readerIndex();
                    this.errorMessage = ProtoCodecUtils.readString(_input, _offset, _errorMessageLen);
                    _input.skipBytes(_errorMessageLen);
                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _input);
                    break;
                }
            }
        }

        // The check runs only after all fields are read, because the acl may appear anywhere in
        // the input.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }

        this._parsedBuffer = _input;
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
     * Clears the message
     *
     * @return this so the builder can be chained.
     */
    public PbDropAclsMatchingAcl clear() {
        if (hasAcl()) {
            acl.clear();
        }
        this._errorMessageLen = -1;
        this.errorMessage = null;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Merges the fields and values of {@code _other} into this Message,
     * overwriting singular fields, merging composite fields, and concatenating
     * repeated fields.
     *
     * @param _other the {@code PbDropAclsMatchingAcl} to merge
     * @return this so the builder can be chained.
     */
    public PbDropAclsMatchingAcl copyFrom(PbDropAclsMatchingAcl _other) {
        this._cachedSize = -1;
        if (_other.hasAcl()) {
            // The acl is merged into this message's own instance rather than sharing _other's
            // object.
            setAcl().copyFrom(_other.acl);
        }
        if (_other.hasErrorCode()) {
            this.setErrorCode(_other.errorCode);
        }
        if (_other.hasErrorMessage()) {
            this.setErrorMessage(_other.getErrorMessage());
        }
        return this;
    }

    /**
     * Gets the size in bytes of the encoded format
     *
     * @return the serialized size in bytes of this message
     */
    @Override
    public int totalSize() {
        // Required fields are checked before the cache so a missing acl always throws, even when a
        // size was cached earlier.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _ACL_TAG_SIZE;
        int MsgsizeAcl = acl.totalSize();                    
        // For an acl of 130 bytes this adds a two-byte length prefix: 1 + 2 + 130 = 133 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAcl) + MsgsizeAcl;
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Wrapping leaves the writer at the array end, so it is rewound to 0 before writing.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parse the data from {@code bytes} and merge the fields into this message
     *
     * @param bytes the input
     */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * Gets the size of the zero-copy data of this message.
     *
     * @return 0 when there are no zero-copy data, otherwise returns the size of
     *         the zero-copy data
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasAcl()) {
            _size += acl.zeroCopySize();
        }
        return _size;
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
