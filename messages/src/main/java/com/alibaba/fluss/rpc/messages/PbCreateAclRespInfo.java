package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** The response of create acls. */
public final class PbCreateAclRespInfo implements ApiMessage,ErrorMessage {

    /** acl info. */
    private PbAclInfo acl ;
    private static final int _ACL_FIELD_NUMBER = 1;
    /**
     * 1 << 3 | 2 (length-delimited) = 10, as a nested message.
     */
    private static final int _ACL_TAG = 10;
    private static final int _ACL_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACL_TAG);
    private static final int _ACL_MASK = 0x1;

    /**
     * Returns whether {@code acl} has been set.
     *
     * @return {@code true} if {@code acl} has been set
     */
    public boolean hasAcl() {
        return (_bitField0 & _ACL_MASK) != 0;
    }

    /**
     * Returns the value of {@code acl}.
     *
     * @return the value of {@code acl}
     * @throws IllegalStateException if {@code acl} has not been set
     */
    public PbAclInfo getAcl() {
        if (!hasAcl()) {
            throw new IllegalStateException("Field 'acl' is not set");
        }

        return acl;
    }

    /**
     * Returns the value of {@code acl}.
     *
     * <p>If the field has not been set, then it will be set and initialized to the default instance
     * of {@link PbAclInfo}.
     *
     * @return the value of {@code acl}
     */
    public PbAclInfo setAcl() {
        // Reuses an existing instance so that parsing into a message that has been cleared does
        // not allocate again.
        if (acl == null) {
            acl = new PbAclInfo();
        }

        _bitField0 |= _ACL_MASK;

        _cachedSize = -1;
        return acl;
    }

    /**
     * Sets the value of {@code acl}.
     *
     * <p><strong>Note:</strong> It is recommended to use {@link #setAcl() setAcl}, which will lazily initialize
     * {@code acl}.
     *
     * @param acl the value to set
     * @return this object
     */
    public PbCreateAclRespInfo setAcl(PbAclInfo acl) {
        this.acl = acl;
        _bitField0 |= _ACL_MASK;

        // Only this message's size cache is reset. Later changes made directly to the nested acl
        // do not reset it, so totalSize() may go stale.
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of {@code acl}.
     *
     * <p>Note that {@code acl} does not need to be initialized to be cleared.
     *
     * @return this object
     */
    public PbCreateAclRespInfo clearAcl() {
        if (hasAcl()) {
            acl.clear();
        }
        _bitField0 &= ~_ACL_MASK;

        return this;
    }

    /** error code. */
    private int errorCode;
    private static final int _ERROR_CODE_FIELD_NUMBER = 2;
    private static final int _ERROR_CODE_TAG = 16;
    private static final int _ERROR_CODE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_CODE_TAG);
    private static final int _ERROR_CODE_MASK = 0x2;

    /**
     * Returns whether {@code error_code} has been set.
     *
     * @return {@code true} if {@code error_code} has been set
     */
    @Override
    public boolean hasErrorCode() {
        return (_bitField0 & _ERROR_CODE_MASK) != 0;
    }

    /**
     * Returns the value of {@code error_code}.
     *
     * @return the value of {@code error_code}
     * @throws IllegalStateException if {@code error_code} has not been set
     */
    @Override
    public int getErrorCode() {
        if (!hasErrorCode()) {
            throw new IllegalStateException("Field 'error_code' is not set");
        }

        return errorCode;
    }

    /**
     * Sets the value of {@code error_code}.
     *
     * @param errorCode the value to set
     * @return this object
     */
    @Override
    public PbCreateAclRespInfo setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        _bitField0 |= _ERROR_CODE_MASK;

        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of {@code error_code}.
     *
     * @return this object
     */
    @Override
    public PbCreateAclRespInfo clearErrorCode() {
        _bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    /** error message */
    private String errorMessage;
    /**
     * -1 means no encoded length is known. The UTF-8 length is computed once in the setter and
     * reused by totalSize() and writeTo().
     */
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * 3 << 3 | 2 = 26.
     */
    private static final int _ERROR_MESSAGE_TAG = 26;
    private static final int _ERROR_MESSAGE_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ERROR_MESSAGE_TAG);
    private static final int _ERROR_MESSAGE_MASK = 0x4;

    /**
     * Returns whether {@code error_message} has been set.
     *
     * @return {@code true} if {@code error_message} has been set
     */
    @Override
    public boolean hasErrorMessage() {
        return (_bitField0 & _ERROR_MESSAGE_MASK) != 0;
    }

    /**
     * Returns the value of {@code error_message}.
     *
     * @return the value of {@code error_message}
     * @throws IllegalStateException if {@code error_message} has not been set
     */
    @Override
    public String getErrorMessage() {
        if (!hasErrorMessage()) {
            throw new IllegalStateException("Field 'error_message' is not set");
        }

        return errorMessage;
    }

    /**
     * Sets the value of {@code error_message}.
     *
     * @param errorMessage the value to set
     * @return this object
     */
    @Override
    public PbCreateAclRespInfo setErrorMessage(String errorMessage) {
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }

        this.errorMessage = errorMessage;
        _bitField0 |= _ERROR_MESSAGE_MASK;

        // This is a byte count, not a char count; for example, "é" gives 2.
        _errorMessageLen = ProtoCodecUtils.computeStringUTF8Size(errorMessage);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the value of {@code error_message}.
     *
     * @return this object
     */
    @Override
    public PbCreateAclRespInfo clearErrorMessage() {
        _bitField0 &= ~_ERROR_MESSAGE_MASK;
        errorMessage = null;
        _errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(WritableOutput _w) {
        // Required acl is checked first, so the unconditional acl.totalSize() below cannot meet an
        // unset field.
        checkRequiredFields();

        // Write acl
        _w.writeVarInt(_ACL_TAG);

        // Compute message size
        {
            int acl_size = acl.totalSize();
            _w.writeVarInt(acl_size);
            acl.writeTo(_w);
        }

        // Write error_code
        if (hasErrorCode()) {
            _w.writeVarInt(_ERROR_CODE_TAG);
            _w.writeVarInt(errorCode);
        }

        // Write error_message
        if (hasErrorMessage()) {
            _w.writeVarInt(_ERROR_MESSAGE_TAG);
            // The length prefix must be the same value that totalSize() counted, so writes and
            // sizes stay consistent.
            _w.writeVarInt(_errorMessageLen);
            _w.writeString(errorMessage, _errorMessageLen);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        // acl
        _size += ProtoCodecUtils.computeVarIntSize(_ACL_TAG);
        int acl_size = acl.totalSize();
        // Tag plus length prefix plus body; a 200-byte acl gives 1 + 2 + 200 = 203.
        _size += ProtoCodecUtils.computeVarIntSize(acl_size) + acl_size;

        // error_code
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(errorCode);
        }

        // error_message
        if (hasErrorMessage()) {
            _size += _ERROR_MESSAGE_TAG_SIZE;
            _size += ProtoCodecUtils.computeVarIntSize(_errorMessageLen);
            _size += _errorMessageLen;
        }

        _cachedSize = _size;
        return _size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;

        if (hasAcl()) {
            _size += acl.zeroCopySize();
        }

        return _size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _ACL_TAG: {
                    // Read acl
                    _bitField0 |= _ACL_MASK;
                    int acl_size = ProtoCodecUtils.readVarInt(_buffer);
                    // setAcl() reuses or creates the nested message, whose own parseFrom consumes
                    // exactly acl_size bytes.
                    setAcl().parseFrom(_buffer, acl_size);
                    break;
                }

                case _ERROR_CODE_TAG: {
                    // Read error_code
                    _bitField0 |= _ERROR_CODE_MASK;
                    errorCode = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                }

                case _ERROR_MESSAGE_TAG: {
                    // Read error_message
                    _bitField0 |= _ERROR_MESSAGE_MASK;
                    _errorMessageLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _errorMessageOldIdx = _buffer.readerIndex();
                    // The string is read at an absolute index, which does not move the reader; the
                    // following skipBytes advances past it.
                    errorMessage = ProtoCodecUtils.readString(_buffer, _errorMessageOldIdx,
                            _errorMessageLen);
                    _buffer.skipBytes(_errorMessageLen);
                    break;
                }

                default: {
                    // Unknown field, skip it
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
                }
            }
        }

        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    /**
     * {@inheritDoc}
     */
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
     * Resets state of all fields inside this message, clearing all the fields for new use.
     *
     * @return this object
     */
    public PbCreateAclRespInfo clear() {
        // The nested acl is emptied but kept, so setAcl() can reuse the same instance later.
        if (hasAcl()) {
            acl.clear();
        }

        errorMessage = null;
        _errorMessageLen = -1;
        this._parsedBuffer = null;

        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies all fields of the given {@code other} message to this message.
     *
     * @param other message to copy from
     * @return this object
     */
    public PbCreateAclRespInfo copyFrom(PbCreateAclRespInfo other) {
        _cachedSize = -1;
        if (other.hasAcl()) {
            // The nested message is copied field by field into this message's own instance rather
            // than shared.
            setAcl().copyFrom(other.acl);
        }

        if (other.hasErrorCode()) {
            setErrorCode(other.errorCode);
        }

        if (other.hasErrorMessage()) {
            setErrorMessage(other.getErrorMessage());
        }

        return this;
    }

    /**
     * Creates a new instance of {@link PbCreateAclRespInfo} with all fields set to their default values.
     */
    public PbCreateAclRespInfo() {
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[this.totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        this.writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        this.parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private int _bitField0;
    private ByteBuf _parsedBuffer;

    /**
     * The bitmask of required fields.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _ACL_MASK;

}
