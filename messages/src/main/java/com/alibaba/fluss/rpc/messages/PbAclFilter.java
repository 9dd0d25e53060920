/*
 * Holds an access-control filter as a protobuf-encoded message with four optional string fields
 * and three required int fields. A shared bit field records which fields are set, and a cached
 * size tracks the encoded length. Setters, clear methods and parseFrom update both. writeTo and
 * totalSize walk the fields in field-number order, and the size they compute must match the bytes
 * written so toByteArray can size its array exactly. parseFrom resets the message, decodes tagged
 * fields until the given length is used up, then rejects input that lacks any required field.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;

import static com.alibaba.fluss.utils.ProtoCodecUtils.computeStringUTF8Size;
import static com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize;
import static com.alibaba.fluss.utils.ProtoCodecUtils.readString;
import static com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt;
import static com.alibaba.fluss.utils.ProtoCodecUtils.skipUnknownField;

/** api message for class AclFilter. */
public final class PbAclFilter implements ApiMessage {
    /**
     * Stays null until set or parsed; only meaningful while its bit in _bitField0 is set.
     */
    private String resourceName;
    /**
     * Holds the UTF-8 byte length, computed once on set or read from the wire. totalSize and
     * writeTo reuse it instead of re-encoding the string; -1 marks it unset.
     */
    private int _resourceNameLen = -1;
    private static final int _RESOURCE_NAME_FIELD_NUMBER = 1;
    /**
     * Protobuf tag (field number shifted left by three, ORed with wire type): 1<<3 | 2 gives 10,
     * where wire type 2 means a length-delimited string.
     */
    private static final int _RESOURCE_NAME_TAG = 10;
    /**
     * A varint takes one byte for values under 128, so each tag here costs one byte.
     */
    private static final int _RESOURCE_NAME_TAG_SIZE = computeVarIntSize(_RESOURCE_NAME_TAG);
    /**
     * Field number 1 maps to bit 0; each field number n uses bit n-1 of _bitField0.
     */
    private static final int _RESOURCE_NAME_MASK = 1 << (_RESOURCE_NAME_FIELD_NUMBER - 1);

    public boolean hasResourceName() {
        return (_bitField0 & _RESOURCE_NAME_MASK) != 0;
    }

    public String getResourceName() {
        if (!hasResourceName()) {
            throw new IllegalStateException("Field 'resource_name' is not set");
        }
        return resourceName;
    }

    /**
     * Rejects null so a set bit always has a string to write. It precomputes the byte length and
     * invalidates the cached size because the encoded length changes.
     */
    public PbAclFilter setResourceName(String resourceName) {
        if (resourceName == null) {
            throw new NullPointerException("Field 'resource_name' cannot be null");
        }
        this.resourceName = resourceName;
        _bitField0 |= _RESOURCE_NAME_MASK;
        _resourceNameLen = computeStringUTF8Size(resourceName);
        _cachedSize = -1;
        return this;
    }

    /**
     * Resets the length to -1 along with the value and bit, so stale lengths never feed totalSize.
     */
    public PbAclFilter clearResourceName() {
        _bitField0 &= ~_RESOURCE_NAME_MASK;
        this.resourceName = null;
        _resourceNameLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int resourceType;
    private static final int _RESOURCE_TYPE_FIELD_NUMBER = 2;
    /**
     * 2<<3 | 0 gives 16: field 2 with varint wire type.
     */
    private static final int _RESOURCE_TYPE_TAG = 16;
    private static final int _RESOURCE_TYPE_TAG_SIZE = computeVarIntSize(_RESOURCE_TYPE_TAG);
    private static final int _RESOURCE_TYPE_MASK = 1 << (_RESOURCE_TYPE_FIELD_NUMBER - 1);

    public boolean hasResourceType() {
        return (_bitField0 & _RESOURCE_TYPE_MASK) != 0;
    }

    public int getResourceType() {
        if (!hasResourceType()) {
            throw new IllegalStateException("Field 'resource_type' is not set");
        }
        return resourceType;
    }

    /**
     * Required field; writeTo and totalSize fail with IllegalStateException until this,
     * setOperationType and setPermissionType have all been called.
     */
    public PbAclFilter setResourceType(int resourceType) {
        this.resourceType = resourceType;
        _bitField0 |= _RESOURCE_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAclFilter clearResourceType() {
        _bitField0 &= ~_RESOURCE_TYPE_MASK;
        return this;
    }

    private String principalName;
    private int _principalNameLen = -1;
    private static final int _PRINCIPAL_NAME_FIELD_NUMBER = 3;
    private static final int _PRINCIPAL_NAME_TAG = 26;
    private static final int _PRINCIPAL_NAME_TAG_SIZE = computeVarIntSize(_PRINCIPAL_NAME_TAG);
    private static final int _PRINCIPAL_NAME_MASK = 1 << (_PRINCIPAL_NAME_FIELD_NUMBER - 1);

    public boolean hasPrincipalName() {
        return (_bitField0 & _PRINCIPAL_NAME_MASK) != 0;
    }

    public String getPrincipalName() {
        if (!hasPrincipalName()) {
            throw new IllegalStateException("Field 'principal_name' is not set");
        }
        return principalName;
    }

    /**
     * Same pattern as setResourceName: null rejected, length cached, size cache invalidated.
     */
    public PbAclFilter setPrincipalName(String principalName) {
        if (principalName == null) {
            throw new NullPointerException("Field 'principal_name' cannot be null");
        }
        this.principalName = principalName;
        _bitField0 |= _PRINCIPAL_NAME_MASK;
        _principalNameLen = computeStringUTF8Size(principalName);
        _cachedSize = -1;
        return this;
    }

    public PbAclFilter clearPrincipalName() {
        _bitField0 &= ~_PRINCIPAL_NAME_MASK;
        this.principalName = null;
        _principalNameLen = -1;
        _cachedSize = -1;
        return this;
    }

    private String principalType;
    private int _principalTypeLen = -1;
    private static final int _PRINCIPAL_TYPE_FIELD_NUMBER = 4;
    private static final int _PRINCIPAL_TYPE_TAG = 34;
    private static final int _PRINCIPAL_TYPE_TAG_SIZE = computeVarIntSize(_PRINCIPAL_TYPE_TAG);
    private static final int _PRINCIPAL_TYPE_MASK = 1 << (_PRINCIPAL_TYPE_FIELD_NUMBER - 1);

    public boolean hasPrincipalType() {
        return (_bitField0 & _PRINCIPAL_TYPE_MASK) != 0;
    }

    public String getPrincipalType() {
        if (!hasPrincipalType()) {
            throw new IllegalStateException("Field 'principal_type' is not set");
        }
        return principalType;
    }

    /**
     * Same pattern as setResourceName, for field 4 with tag 4<<3 | 2 = 34.
     */
    public PbAclFilter setPrincipalType(String principalType) {
        if (principalType == null) {
            throw new NullPointerException("Field 'principal_type' cannot be null");
        }
        this.principalType = principalType;
        _bitField0 |= _PRINCIPAL_TYPE_MASK;
        _principalTypeLen = computeStringUTF8Size(principalType);
        _cachedSize = -1;
        return this;
    }

    public PbAclFilter clearPrincipalType() {
        _bitField0 &= ~_PRINCIPAL_TYPE_MASK;
        this.principalType = null;
        _principalTypeLen = -1;
        _cachedSize = -1;
        return this;
    }

    private String host;
    private int _hostLen = -1;
    private static final int _HOST_FIELD_NUMBER = 5;
    private static final int _HOST_TAG = 42;
    private static final int _HOST_TAG_SIZE = computeVarIntSize(_HOST_TAG);
    private static final int _HOST_MASK = 1 << (_HOST_FIELD_NUMBER - 1);

    public boolean hasHost() {
        return (_bitField0 & _HOST_MASK) != 0;
    }

    public String getHost() {
        if (!hasHost()) {
            throw new IllegalStateException("Field 'host' is not set");
        }
        return host;
    }

    /**
     * Same pattern as setResourceName, for field 5 with tag 42.
     */
    public PbAclFilter setHost(String host) {
        if (host == null) {
            throw new NullPointerException("Field 'host' cannot be null");
        }
        this.host = host;
        _bitField0 |= _HOST_MASK;
        _hostLen = computeStringUTF8Size(host);
        _cachedSize = -1;
        return this;
    }

    public PbAclFilter clearHost() {
        _bitField0 &= ~_HOST_MASK;
        this.host = null;
        _hostLen = -1;
        _cachedSize = -1;
        return this;
    }

    private int operationType;
    private static final int _OPERATION_TYPE_FIELD_NUMBER = 6;
    private static final int _OPERATION_TYPE_TAG = 48;
    private static final int _OPERATION_TYPE_TAG_SIZE = computeVarIntSize(_OPERATION_TYPE_TAG);
    private static final int _OPERATION_TYPE_MASK = 1 << (_OPERATION_TYPE_FIELD_NUMBER - 1);

    public boolean hasOperationType() {
        return (_bitField0 & _OPERATION_TYPE_MASK) != 0;
    }

    public int getOperationType() {
        if (!hasOperationType()) {
            throw new IllegalStateException("Field 'operation_type' is not set");
        }
        return operationType;
    }

    /**
     * Required varint field 6, tag 6<<3 | 0 = 48.
     */
    public PbAclFilter setOperationType(int operationType) {
        this.operationType = operationType;
        _bitField0 |= _OPERATION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAclFilter clearOperationType() {
        _bitField0 &= ~_OPERATION_TYPE_MASK;
        return this;
    }

    private int permissionType;
    private static final int _PERMISSION_TYPE_FIELD_NUMBER = 7;
    private static final int _PERMISSION_TYPE_TAG = 56;
    private static final int _PERMISSION_TYPE_TAG_SIZE = computeVarIntSize(_PERMISSION_TYPE_TAG);
    private static final int _PERMISSION_TYPE_MASK = 1 << (_PERMISSION_TYPE_FIELD_NUMBER - 1);

    public boolean hasPermissionType() {
        return (_bitField0 & _PERMISSION_TYPE_MASK) != 0;
    }

    public int getPermissionType() {
        if (!hasPermissionType()) {
            throw new IllegalStateException("Field 'permission_type' is not set");
        }
        return permissionType;
    }

    /**
     * Required varint field 7, tag 7<<3 | 0 = 56.
     */
    public PbAclFilter setPermissionType(int permissionType) {
        this.permissionType = permissionType;
        _bitField0 |= _PERMISSION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAclFilter clearPermissionType() {
        _bitField0 &= ~_PERMISSION_TYPE_MASK;
        return this;
    }

    /**
     * Presence bits for all seven fields, bits 0 to 6; one int is enough because there are fewer
     * than 32 fields.
     */
    private int _bitField0;

    /**
     * Bits 1, 5 and 6 (fields 2, 6 and 7); every one of them must be set before encoding, sizing,
     * or finishing a parse.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _RESOURCE_TYPE_MASK | _OPERATION_TYPE_MASK | _PERMISSION_TYPE_MASK;

    /**
     * Returns the number of bytes appended, measured as the writer index after minus before. The
     * buffer needs room for totalSize() bytes from its current writer index.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Checks before writing anything, so a missing required field throws without emitting a
        // partial message.
        checkRequiredFields();

        // Optional strings are written as tag, varint byte length, then the UTF-8 bytes; an unset
        // field emits nothing.
        if (hasResourceName()) {
            _w.writeVarInt(_RESOURCE_NAME_TAG);

            _w.writeVarInt(_resourceNameLen);
            _w.writeString(resourceName, _resourceNameLen);
        }

        // Required ints are written unconditionally as tag plus varint value, with no presence
        // check.
        _w.writeVarInt(_RESOURCE_TYPE_TAG);

        _w.writeVarInt(resourceType);

        if (hasPrincipalName()) {
            _w.writeVarInt(_PRINCIPAL_NAME_TAG);

            _w.writeVarInt(_principalNameLen);
            _w.writeString(principalName, _principalNameLen);
        }

        if (hasPrincipalType()) {
            _w.writeVarInt(_PRINCIPAL_TYPE_TAG);

            _w.writeVarInt(_principalTypeLen);
            _w.writeString(principalType, _principalTypeLen);
        }

        if (hasHost()) {
            _w.writeVarInt(_HOST_TAG);

            _w.writeVarInt(_hostLen);
            _w.writeString(host, _hostLen);
        }

        _w.writeVarInt(_OPERATION_TYPE_TAG);

        _w.writeVarInt(operationType);

        _w.writeVarInt(_PERMISSION_TYPE_TAG);

        _w.writeVarInt(permissionType);
    }

    /**
     * -1 means unknown; any value above -1 is a valid computed size. Setters, clear and copyFrom
     * reset it to -1.
     */
    private int _cachedSize = -1;

    /**
     * Computes and caches the encoded length by adding the same pieces writeTo emits. For example,
     * with only the required fields set to 3, 1 and 0, each costs a one-byte tag plus a one-byte
     * varint, giving 6 bytes. Adding resourceName "ab" adds 1 tag + 1 length + 2 bytes, giving 10.
     */
    @Override
    public int totalSize() {
        // Runs before the cache lookup, so even a cached size is not returned while a required
        // field is unset.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        if (hasResourceName()) {
            _size += _RESOURCE_NAME_TAG_SIZE;

            // A string length of 127 or less takes one prefix byte; 128 takes two.
            _size += computeVarIntSize(_resourceNameLen);
            _size += _resourceNameLen;
        }

        _size += _RESOURCE_TYPE_TAG_SIZE;

        _size += computeVarIntSize(resourceType);

        if (hasPrincipalName()) {
            _size += _PRINCIPAL_NAME_TAG_SIZE;

            _size += computeVarIntSize(_principalNameLen);
            _size += _principalNameLen;
        }

        if (hasPrincipalType()) {
            _size += _PRINCIPAL_TYPE_TAG_SIZE;

            _size += computeVarIntSize(_principalTypeLen);
            _size += _principalTypeLen;
        }

        if (hasHost()) {
            _size += _HOST_TAG_SIZE;

            _size += computeVarIntSize(_hostLen);
            _size += _hostLen;
        }

        _size += _OPERATION_TYPE_TAG_SIZE;

        _size += computeVarIntSize(operationType);

        _size += _PERMISSION_TYPE_TAG_SIZE;

        _size += computeVarIntSize(permissionType);
        _cachedSize = _size;
        return _size;
    }

    /**
     * No field is carried outside the copied buffer, so nothing contributes a zero-copy size.
     */
    @Override
    public int zeroCopySize() {
        int _size = 0;
        return _size;
    }

    /**
     * Set to the source buffer after a successful parse and dropped by clear; no other use appears
     * in the code shown.
     */
    private ByteBuf _parsedBuffer;

    /**
     * Decodes exactly _size bytes starting at the buffer's reader index and leaves the reader at
     * their end. Fields may arrive in any order, and a repeated tag overwrites the earlier value.
     */
    @Override
    @SuppressWarnings("fallthrough")
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clears first, so fields from a previous parse or set call never survive into the new
        // message.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = readVarInt(_buffer);
            switch (_tag) {
                // Each case ends with continue, which goes straight to the next loop iteration.
                case _RESOURCE_NAME_TAG:
                    _bitField0 |= _RESOURCE_NAME_MASK;
                    _resourceNameLen = readVarInt(_buffer);
                    int _resourceNameIdx = _buffer.readerIndex();
                    // The string is read at an explicit index; the following skipBytes moves the
                    // reader past its bytes so the next tag is read after them.
                    resourceName = readString(_buffer, _resourceNameIdx, _resourceNameLen);
                    _buffer.skipBytes(_resourceNameLen);
                    continue;
                case _RESOURCE_TYPE_TAG:
                    _bitField0 |= _RESOURCE_TYPE_MASK;
                    resourceType = readVarInt(_buffer);
                    continue;
                case _PRINCIPAL_NAME_TAG:
                    _bitField0 |= _PRINCIPAL_NAME_MASK;
                    _principalNameLen = readVarInt(_buffer);
                    int _principalNameIdx = _buffer.readerIndex();
                    principalName = readString(_buffer, _principalNameIdx, _principalNameLen);
                    _buffer.skipBytes(_principalNameLen);
                    continue;
                case _PRINCIPAL_TYPE_TAG:
                    _bitField0 |= _PRINCIPAL_TYPE_MASK;
                    _principalTypeLen = readVarInt(_buffer);
                    int _principalTypeIdx = _buffer.readerIndex();
                    principalType = readString(_buffer, _principalTypeIdx, _principalTypeLen);
                    _buffer.skipBytes(_principalTypeLen);
                    continue;
                case _HOST_TAG:
                    _bitField0 |= _HOST_MASK;
                    _hostLen = readVarInt(_buffer);
                    int _hostIdx = _buffer.readerIndex();
                    host = readString(_buffer, _hostIdx, _hostLen);
                    _buffer.skipBytes(_hostLen);
                    continue;
                case _OPERATION_TYPE_TAG:
                    _bitField0 |= _OPERATION_TYPE_MASK;
                    operationType = readVarInt(_buffer);
                    continue;
                case _PERMISSION_TYPE_TAG:
                    _bitField0 |= _PERMISSION_TYPE_MASK;
                    permissionType = readVarInt(_buffer);
                    continue;
                // Unknown tags are skipped rather than rejected. The break leaves only the switch,
                // so the loop goes on to the next tag.
                default:
                    {
                        skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }

        // Throws if any of resource type, operation type or permission type never appeared in the
        // input. The fields already decoded stay in the object.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        // The bits are masked and compared to the full mask, so a single missing required bit
        // fails the check.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * The int fields keep their old values, but with their bits cleared the getters throw, and
     * writeTo and totalSize refuse to run until they are set again.
     */
    public PbAclFilter clear() {
        resourceName = null;
        _resourceNameLen = -1;
        principalName = null;
        _principalNameLen = -1;
        principalType = null;
        _principalTypeLen = -1;
        host = null;
        _hostLen = -1;
        _parsedBuffer = null;
        _bitField0 = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Merges rather than replaces: only fields set in _other are copied, and fields set only on
     * this object stay as they are. Strings go through the setters, so their lengths are
     * recomputed. Ints are read straight from the fields, since their bits were already checked.
     */
    public PbAclFilter copyFrom(PbAclFilter _other) {
        _cachedSize = -1;
        if (_other.hasResourceName()) {
            setResourceName(_other.getResourceName());
        }

        if (_other.hasResourceType()) {
            setResourceType(_other.resourceType);
        }

        if (_other.hasPrincipalName()) {
            setPrincipalName(_other.getPrincipalName());
        }

        if (_other.hasPrincipalType()) {
            setPrincipalType(_other.getPrincipalType());
        }

        if (_other.hasHost()) {
            setHost(_other.getHost());
        }

        if (_other.hasOperationType()) {
            setOperationType(_other.operationType);
        }

        if (_other.hasPermissionType()) {
            setPermissionType(_other.permissionType);
        }

        return this;
    }

    /**
     * Sizes the array with totalSize, which also checks the required fields. It then wraps the
     * array with writer index 0, so writeTo fills it from the first byte and leaves no unused
     * tail.
     */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /**
     * Parses the whole array, using its readable length as the message size.
     */
    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
}
