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
 * protobuf message
 *
 */
public final class PbDropAclsFilterResult implements ApiMessage, ErrorMessage {

    // repeated field matching_acls           
    private List<PbDropAclsMatchingAcl> matchingAcls = null;
    /**
     * Only the first _matchingAclsCount entries of the list are live; entries past it are cleared
     * objects kept for reuse, so every read and write loop must stop at the count, not at the list
     * size.
     */
    private int _matchingAclsCount = 0;
    private static final int _MATCHING_ACLS_FIELD_NUMBER = 1;
    /**
     * Tag 10 is field number 1 shifted left three bits with wire type 2 (length-delimited), so
     * each element is written as a length prefix plus its nested bytes.
     */
    private static final int _MATCHING_ACLS_TAG = 10;
    private static final int _MATCHING_ACLS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MATCHING_ACLS_TAG);

    /**
     * Gets the count of matching_acls
     *
     * @return the current count of the repeated field
     */
    public int getMatchingAclsCount() {
        return _matchingAclsCount;
    }

    /**
     * Gets the element at the index of matching_acls
     *
     * @param idx Index of the element to get
     * @return Element in the message
     * @exception IndexOutOfBoundsException If the idx is out of repeated
     *            message size
     */
    public PbDropAclsMatchingAcl getMatchingAclAt(int idx) {
        if (idx < 0 || idx >= _matchingAclsCount) {
            throw new IndexOutOfBoundsException("Index " + idx
                    + " is out of the list size (" + _matchingAclsCount + ") for field 'matching_acls'");
        }
        return matchingAcls.get(idx);
    }

    /**
     * Gets the elements of matching_acls
     *
     * @return A list containing all the elements of matching_acls
     */
    public List<PbDropAclsMatchingAcl> getMatchingAclsList() {
        if (_matchingAclsCount == 0) {
            return Collections.emptyList();
        }
        // A view over the shared backing list rather than a copy, so changes to the message show
        // through it and it must not be kept across a clear or re-parse.
        return matchingAcls.subList(0, _matchingAclsCount);
    }

    /**
     * Adds and gets the new element of matching_acls
     *
     * @return the element created and added
     */
    public PbDropAclsMatchingAcl addMatchingAcl() {
        return addMatchingAcl(new PbDropAclsMatchingAcl());
    }

    /**
     * The element is stored at the count, replacing a cleared entry or appending, so
     * get(_matchingAclsCount++) returns the element just added.
     */
    private PbDropAclsMatchingAcl addMatchingAcl(PbDropAclsMatchingAcl matchingAcl) {
        if (matchingAcls == null) {
            matchingAcls = new ArrayList<>();
        }
        if (_matchingAclsCount < matchingAcls.size()) {
            matchingAcls.set(_matchingAclsCount, matchingAcl);
        } else {
            matchingAcls.add(matchingAcl);
        }
        _cachedSize = -1;
        return matchingAcls.get(_matchingAclsCount++);
    }

    /**
     * Add all elements into matchingAcls
     *
     * @param matchingAcls the elements to add; an {@link ArrayList} is taken over as is when
     *     the field is still empty
     * @return this
     */
    public PbDropAclsFilterResult addAllMatchingAcls(Collection<PbDropAclsMatchingAcl> matchingAcls) {
        if (this.matchingAcls == null) {
            if (matchingAcls instanceof ArrayList) {
                // The caller's ArrayList becomes the backing list itself, so later changes to that
                // list also change this message; other collection types are copied element by
                // element instead.
                this.matchingAcls = (ArrayList) matchingAcls;
                this._matchingAclsCount = matchingAcls.size();
                _cachedSize = -1;
                return this;
            }
            // Presizing to the incoming size avoids regrowth while the loop below appends every
            // element.
            this.matchingAcls = new ArrayList<>(matchingAcls.size());
        }
        for (PbDropAclsMatchingAcl _o : matchingAcls) {
            addMatchingAcl(_o);
        }
        return this;
    }

    /**
     * Clears the list making it empty but keeps its internal capacity
     *
     * @return this so the builder can be chained.
     */
    public PbDropAclsFilterResult clearMatchingAcls() {
        // Elements are cleared but left in the list, and addMatchingAcl replaces them in place;
        // the cached size is reset so it no longer reflects the old elements.
        for (int i = 0; i < _matchingAclsCount; i++) {
            matchingAcls.get(i).clear();
        }
        this._matchingAclsCount = 0;
        _cachedSize = -1;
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
    public PbDropAclsFilterResult setErrorCode(int errorCode) {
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
    public PbDropAclsFilterResult clearErrorCode() {
        // Only the presence bit and the cached size are reset.
        this._bitField0 &= ~_ERROR_CODE_MASK;
        _cachedSize = -1;
        return this;
    }

    // optional field error_message        
    private int _errorMessageLen = -1;
    private static final int _ERROR_MESSAGE_FIELD_NUMBER = 3;
    /**
     * Tag 26 is field number 3 with wire type 2, so the string is written as its UTF-8 byte length
     * followed by the bytes.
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
    public PbDropAclsFilterResult setErrorMessage(String errorMessage) {
        if (errorMessage == null) {
            throw new NullPointerException("Field 'error_message' cannot be null");
        }
        this.errorMessage = errorMessage;
        this._bitField0 |= _ERROR_MESSAGE_MASK;
        // The UTF-8 byte length, not the char count, is stored because the length prefix and
        // writeString both need bytes; for example "é" is one char but two bytes.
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
    public PbDropAclsFilterResult clearErrorMessage() {
        this._bitField0 &= ~_ERROR_MESSAGE_MASK;
        this.errorMessage = null;
        this._errorMessageLen = -1;
        _cachedSize = -1;
        return this;
    }

    
    private String errorMessage;

    private int _bitField0;
    /**
     * This message has no required fields, so parseFrom performs no presence check.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;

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
        // The result is the number of bytes appended, measured from the writer index before
        // writing, not the buffer's total length.
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * Serialize to the {@link WritableOutput}
     *
     * @param _w output to serialize to
     */
    @Override
    public void writeTo(WritableOutput _w) {
        for (int i = 0; i < _matchingAclsCount; i++) {
            PbDropAclsMatchingAcl _item = matchingAcls.get(i);
            _w.writeVarInt(_MATCHING_ACLS_TAG);
            // The nested length prefix comes from totalSize, which must match exactly what the
            // element then writes or the stream becomes unreadable.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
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
     * @param _input    buffer to deserialize from
     * @param _size     number of bytes to read
     */
    @Override
    public void parseFrom(ByteBuf _input, int _size) {
        // Parsing replaces the earlier contents instead of merging into them, despite what the
        // byte[] overload's doc says.
        clear();
        // _size bounds this message inside a larger buffer; fields are read until the reader index
        // reaches that end.
        int _endIdx = _input.readerIndex() + _size;
        while (_input.readerIndex() < _endIdx) {
        int _tag = ProtoCodecUtils.readVarInt(_input);
            switch (_tag) {
                case _MATCHING_ACLS_TAG: {
                    int _matchingAclsSize = ProtoCodecUtils.readVarInt(_input);
                    // The nested element reads exactly _matchingAclsSize bytes, which keeps the
                    // outer loop aligned on the next tag.
                    addMatchingAcl().parseFrom(_input, _matchingAclsSize);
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
                    // readString is given the offset explicitly and does not move the reader, so
                    // skipBytes below advances past the string.
                    int _offset = _input.readerIndex();
                    this.errorMessage = ProtoCodecUtils.readString(_input, _offset, _errorMessageLen);
                    _input.skipBytes(_errorMessageLen);
                    break;
                }
                default: {
                    // Unknown tags are skipped so data carrying newer fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _input);
                    break;
                }
            }
        }

        this._parsedBuffer = _input;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Clears the message
     *
     * @return this so the builder can be chained.
     */
    public PbDropAclsFilterResult clear() {
        // clear all repeated fields
        for (int i = 0; i < _matchingAclsCount; i++) {
            matchingAcls.get(i).clear();
        }
        this._matchingAclsCount = 0;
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
     * @param _other the {@code PbDropAclsFilterResult} to merge
     * @return this so the builder can be chained.
     */
    public PbDropAclsFilterResult copyFrom(PbDropAclsFilterResult _other) {
        // Copy merges rather than replaces: matching acls are appended after existing ones and
        // only fields set on _other overwrite.
        this._cachedSize = -1;
        for (int i = 0; i < _other.getMatchingAclsCount(); i++) {
            addMatchingAcl().copyFrom(_other.getMatchingAclAt(i));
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
        // The cache is valid only while every setter and adder resets it to -1; a change made
        // directly to a nested element is not seen here.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _matchingAclsCount; i++) {
            PbDropAclsMatchingAcl _item = matchingAcls.get(i);
            _size += _MATCHING_ACLS_TAG_SIZE;
            int MsgsizeMatchingAcls = _item.totalSize();
            // Each element costs tag + varint(length) + length; an element of 200 bytes takes 1 +
            // 2 + 200 = 203 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeMatchingAcls) + MsgsizeMatchingAcls;
        }
        if (hasErrorCode()) {
            _size += _ERROR_CODE_TAG_SIZE;
            // A negative error code encodes as a ten-byte varint, since int values are
            // sign-extended to 64 bits.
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
        // The array is sized from totalSize, so writeTo must produce exactly that many bytes.
        byte[] bytes = new byte[totalSize()];
        // Wrapping sets the writer index to the array end, so it is reset to 0 before writing.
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
        for (int i = 0; i < _matchingAclsCount; i++) {
            PbDropAclsMatchingAcl _item = matchingAcls.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
