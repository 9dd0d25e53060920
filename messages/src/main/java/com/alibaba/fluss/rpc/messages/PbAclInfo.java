/*
 * Holds one access-control entry as a protobuf-encoded message with seven fields: four strings
 * (resource name, principal name, principal type, host) and three ints (resource type, operation
 * type, permission type). Each setter sets a presence bit in _bitField0, caches a string's UTF-8
 * byte length, and resets the cached total size. totalSize and writeTo use those cached lengths to
 * size and then emit every field in field-number order. parseFrom clears all state, then reads
 * tag/value pairs until the given byte count is used up. Every field is required, so sizing,
 * writing and parsing all throw unless all seven are present.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** A class defines an ACL of access a resource. */
public final class PbAclInfo implements ApiMessage {
    private String resourceName;
    /**
     * Holds the cached UTF-8 byte length of resourceName, or -1 while unset, so totalSize and
     * writeTo do not measure the string again.
     */
    private int _resourceNameLen = -1;
    private static final int _RESOURCE_NAME_FIELD_NUMBER = 1;
    /**
     * Packs the field number above a three-bit wire type, as protobuf tags do; with any wire type
     * below 8, field numbers 1 to 7 give tags under 64, so each tag fits in one varint byte.
     */
    private static final int _RESOURCE_NAME_TAG =
            (_RESOURCE_NAME_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    /**
     * Tags are constant, so their varint sizes are computed once per class rather than on every
     * totalSize call.
     */
    private static final int _RESOURCE_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_RESOURCE_NAME_TAG);
    /**
     * Each of the seven fields owns one bit of _bitField0, from 0x1 up to 0x40, and has* methods
     * test that bit.
     */
    private static final int _RESOURCE_NAME_MASK = 0x1;
    private int resourceType;
    private static final int _RESOURCE_TYPE_FIELD_NUMBER = 2;
    private static final int _RESOURCE_TYPE_TAG =
            (_RESOURCE_TYPE_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _RESOURCE_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_RESOURCE_TYPE_TAG);
    private static final int _RESOURCE_TYPE_MASK = 0x2;
    private String principalName;
    private int _principalNameLen = -1;
    private static final int _PRINCIPAL_NAME_FIELD_NUMBER = 3;
    private static final int _PRINCIPAL_NAME_TAG =
            (_PRINCIPAL_NAME_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _PRINCIPAL_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PRINCIPAL_NAME_TAG);
    private static final int _PRINCIPAL_NAME_MASK = 0x4;
    private String principalType;
    private int _principalTypeLen = -1;
    private static final int _PRINCIPAL_TYPE_FIELD_NUMBER = 4;
    private static final int _PRINCIPAL_TYPE_TAG =
            (_PRINCIPAL_TYPE_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _PRINCIPAL_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PRINCIPAL_TYPE_TAG);
    private static final int _PRINCIPAL_TYPE_MASK = 0x8;
    private String host;
    private int _hostLen = -1;
    private static final int _HOST_FIELD_NUMBER = 5;
    private static final int _HOST_TAG = (_HOST_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;
    private static final int _HOST_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_HOST_TAG);
    private static final int _HOST_MASK = 0x10;
    private int operationType;
    private static final int _OPERATION_TYPE_FIELD_NUMBER = 6;
    private static final int _OPERATION_TYPE_TAG =
            (_OPERATION_TYPE_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _OPERATION_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_OPERATION_TYPE_TAG);
    private static final int _OPERATION_TYPE_MASK = 0x20;
    private int permissionType;
    private static final int _PERMISSION_TYPE_FIELD_NUMBER = 7;
    private static final int _PERMISSION_TYPE_TAG =
            (_PERMISSION_TYPE_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_VARINT;
    private static final int _PERMISSION_TYPE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PERMISSION_TYPE_TAG);
    private static final int _PERMISSION_TYPE_MASK = 0x40;
    /**
     * Holds the presence bits for all seven fields; 0 after clear() or construction.
     */
    private int _bitField0;
    /**
     * 0x7f sets the low seven bits, one per field, so checkRequiredFields passes only when every
     * field has been set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x7f;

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
     * Rejects null before touching any state, so a failed call leaves the message unchanged; a
     * successful call refreshes the cached length and forces totalSize to recompute.
     */
    public PbAclInfo setResourceName(String resourceName) {
        if (resourceName == null) {
            throw new NullPointerException("Field 'resource_name' cannot be null");
        }

        this.resourceName = resourceName;
        _bitField0 |= _RESOURCE_NAME_MASK;
        _resourceNameLen = ProtoCodecUtils.computeStringUTF8Size(resourceName);
        _cachedSize = -1;
        return this;
    }

    /**
     * Drops the presence bit and the cached length; until the field is set again, totalSize,
     * writeTo and parseFrom's final check throw.
     */
    public PbAclInfo clearResourceName() {
        _bitField0 &= ~_RESOURCE_NAME_MASK;
        this.resourceName = null;
        _resourceNameLen = -1;
        return this;
    }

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
     * Int fields keep no length cache, because their varint size is worked out from the value
     * inside totalSize.
     */
    public PbAclInfo setResourceType(int resourceType) {

        this.resourceType = resourceType;
        _bitField0 |= _RESOURCE_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only the presence bit is cleared; the old int value stays in the field but getResourceType
     * throws until it is set again.
     */
    public PbAclInfo clearResourceType() {
        _bitField0 &= ~_RESOURCE_TYPE_MASK;

        return this;
    }

    public boolean hasPrincipalName() {
        return (_bitField0 & _PRINCIPAL_NAME_MASK) != 0;
    }

    public String getPrincipalName() {
        if (!hasPrincipalName()) {
            throw new IllegalStateException("Field 'principal_name' is not set");
        }
        return principalName;
    }

    public PbAclInfo setPrincipalName(String principalName) {
        if (principalName == null) {
            throw new NullPointerException("Field 'principal_name' cannot be null");
        }

        this.principalName = principalName;
        _bitField0 |= _PRINCIPAL_NAME_MASK;
        _principalNameLen = ProtoCodecUtils.computeStringUTF8Size(principalName);
        _cachedSize = -1;
        return this;
    }

    public PbAclInfo clearPrincipalName() {
        _bitField0 &= ~_PRINCIPAL_NAME_MASK;
        this.principalName = null;
        _principalNameLen = -1;
        return this;
    }

    public boolean hasPrincipalType() {
        return (_bitField0 & _PRINCIPAL_TYPE_MASK) != 0;
    }

    public String getPrincipalType() {
        if (!hasPrincipalType()) {
            throw new IllegalStateException("Field 'principal_type' is not set");
        }
        return principalType;
    }

    public PbAclInfo setPrincipalType(String principalType) {
        if (principalType == null) {
            throw new NullPointerException("Field 'principal_type' cannot be null");
        }

        this.principalType = principalType;
        _bitField0 |= _PRINCIPAL_TYPE_MASK;
        _principalTypeLen = ProtoCodecUtils.computeStringUTF8Size(principalType);
        _cachedSize = -1;
        return this;
    }

    public PbAclInfo clearPrincipalType() {
        _bitField0 &= ~_PRINCIPAL_TYPE_MASK;
        this.principalType = null;
        _principalTypeLen = -1;
        return this;
    }

    public boolean hasHost() {
        return (_bitField0 & _HOST_MASK) != 0;
    }

    public String getHost() {
        if (!hasHost()) {
            throw new IllegalStateException("Field 'host' is not set");
        }
        return host;
    }

    public PbAclInfo setHost(String host) {
        if (host == null) {
            throw new NullPointerException("Field 'host' cannot be null");
        }

        this.host = host;
        _bitField0 |= _HOST_MASK;
        _hostLen = ProtoCodecUtils.computeStringUTF8Size(host);
        _cachedSize = -1;
        return this;
    }

    public PbAclInfo clearHost() {
        _bitField0 &= ~_HOST_MASK;
        this.host = null;
        _hostLen = -1;
        return this;
    }

    public boolean hasOperationType() {
        return (_bitField0 & _OPERATION_TYPE_MASK) != 0;
    }

    public int getOperationType() {
        if (!hasOperationType()) {
            throw new IllegalStateException("Field 'operation_type' is not set");
        }
        return operationType;
    }

    public PbAclInfo setOperationType(int operationType) {

        this.operationType = operationType;
        _bitField0 |= _OPERATION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAclInfo clearOperationType() {
        _bitField0 &= ~_OPERATION_TYPE_MASK;

        return this;
    }

    public boolean hasPermissionType() {
        return (_bitField0 & _PERMISSION_TYPE_MASK) != 0;
    }

    public int getPermissionType() {
        if (!hasPermissionType()) {
            throw new IllegalStateException("Field 'permission_type' is not set");
        }
        return permissionType;
    }

    public PbAclInfo setPermissionType(int permissionType) {

        this.permissionType = permissionType;
        _bitField0 |= _PERMISSION_TYPE_MASK;
        _cachedSize = -1;
        return this;
    }

    public PbAclInfo clearPermissionType() {
        _bitField0 &= ~_PERMISSION_TYPE_MASK;

        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes written, measured as how far the buffer's writer index moved
        // from where it started.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The check runs before any byte is written, so a message with a missing field throws
        // instead of emitting a partial encoding.
        checkRequiredFields();
        // Each string goes out as tag, varint length, then UTF-8 bytes, using the length cached by
        // the setter or by parseFrom.
        _w.writeVarInt(_RESOURCE_NAME_TAG);
        _w.writeVarInt(_resourceNameLen);
        _w.writeString(resourceName, _resourceNameLen);
        _w.writeVarInt(_RESOURCE_TYPE_TAG);
        // Int fields are written as a tag followed by the value as a varint, with no length
        // prefix.
        _w.writeVarInt(resourceType);
        _w.writeVarInt(_PRINCIPAL_NAME_TAG);
        _w.writeVarInt(_principalNameLen);
        _w.writeString(principalName, _principalNameLen);
        _w.writeVarInt(_PRINCIPAL_TYPE_TAG);
        _w.writeVarInt(_principalTypeLen);
        _w.writeString(principalType, _principalTypeLen);
        _w.writeVarInt(_HOST_TAG);
        _w.writeVarInt(_hostLen);
        _w.writeString(host, _hostLen);
        _w.writeVarInt(_OPERATION_TYPE_TAG);
        _w.writeVarInt(operationType);
        _w.writeVarInt(_PERMISSION_TYPE_TAG);
        _w.writeVarInt(permissionType);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // Reuses the earlier result until a setter, clear() or copyFrom resets _cachedSize to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Sums tag, length prefix and payload for each field; for example, resourceName "db" adds
        // 1 tag byte, 1 length byte and 2 data bytes (4 in all), and resourceType 3 adds 1 tag
        // byte and 1 value byte.
        int _size = 0;
        _size += _RESOURCE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_resourceNameLen);
        _size += _resourceNameLen;
        _size += _RESOURCE_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(resourceType);
        _size += _PRINCIPAL_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_principalNameLen);
        _size += _principalNameLen;
        _size += _PRINCIPAL_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_principalTypeLen);
        _size += _principalTypeLen;
        _size += _HOST_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_hostLen);
        _size += _hostLen;
        _size += _OPERATION_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(operationType);
        _size += _PERMISSION_TYPE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(permissionType);
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Returns 0 because writeTo copies every field's bytes into the output, so nothing is sent
        // by reference.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all fields and presence bits first, so values from an earlier parse cannot
        // survive into this one.
        clear();

        // Parsing stops at readerIndex plus _size; any bytes after that in the buffer are left
        // unread for the caller.
        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            // The switch matches the whole tag, so a known field number arriving with a different
            // wire type falls to default and is skipped.
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _RESOURCE_NAME_TAG:
                    {
                        _bitField0 |= _RESOURCE_NAME_MASK;
                        _resourceNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        // The string is read from an explicit start index and length, and
                        // skipBytes then moves the reader past exactly those bytes to the next
                        // tag.
                        int _begin = _buffer.readerIndex();
                        this.resourceName = ProtoCodecUtils.readString(_buffer, _begin, _resourceNameLen);
                        _buffer.skipBytes(_resourceNameLen);
                        break;
                    }
                case _RESOURCE_TYPE_TAG:
                    _bitField0 |= _RESOURCE_TYPE_MASK;
                    // If a field appears more than once in the input, the later value overwrites
                    // the earlier one.
                    this.resourceType = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _PRINCIPAL_NAME_TAG:
                    {
                        _bitField0 |= _PRINCIPAL_NAME_MASK;
                        _principalNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _begin = _buffer.readerIndex();
                        this.principalName = ProtoCodecUtils.readString(_buffer, _begin, _principalNameLen);
                        _buffer.skipBytes(_principalNameLen);
                        break;
                    }
                case _PRINCIPAL_TYPE_TAG:
                    {
                        _bitField0 |= _PRINCIPAL_TYPE_MASK;
                        _principalTypeLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _begin = _buffer.readerIndex();
                        this.principalType = ProtoCodecUtils.readString(_buffer, _begin, _principalTypeLen);
                        _buffer.skipBytes(_principalTypeLen);
                        break;
                    }
                case _HOST_TAG:
                    {
                        _bitField0 |= _HOST_MASK;
                        _hostLen = ProtoCodecUtils.readVarInt(_buffer);
                        int _begin = _buffer.readerIndex();
                        this.host = ProtoCodecUtils.readString(_buffer, _begin, _hostLen);
                        _buffer.skipBytes(_hostLen);
                        break;
                    }
                case _OPERATION_TYPE_TAG:
                    _bitField0 |= _OPERATION_TYPE_MASK;
                    this.operationType = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _PERMISSION_TYPE_TAG:
                    _bitField0 |= _PERMISSION_TYPE_MASK;
                    this.permissionType = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                default:
                    // Unknown tags are skipped rather than rejected, so input carrying extra
                    // fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // Throws after the loop if any of the seven fields never appeared, even though the fields
        // that were read stay set.
        checkRequiredFields();
        // Keeps a reference to the source buffer; parsing itself is eager, as isLazilyParsed
        // reports.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {

        // Compares the masked bits with the full mask, so the check fails if even one of the seven
        // bits is zero.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Nulls the strings and resets their lengths, the cached size and the presence bits; int
     * values are left as they are but read as unset.
     */
    public PbAclInfo clear() {
        resourceName = null;
        _resourceNameLen = -1;
        principalName = null;
        _principalNameLen = -1;
        principalType = null;
        _principalTypeLen = -1;
        host = null;
        _hostLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields present in _other and keeps this message's own values for the rest.
     * Going through the setters recomputes the string lengths and keeps the null checks.
     */
    public PbAclInfo copyFrom(PbAclInfo _other) {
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

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize, which also throws if any field is missing
        // before anything is allocated.
        byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with its writer index at the end of the array, so it is
        // reset to 0 to let writeTo fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Treats the whole array as one message by passing all of its readable bytes as the size
        // bound.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means the size has not yet been computed or was invalidated by a change.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
