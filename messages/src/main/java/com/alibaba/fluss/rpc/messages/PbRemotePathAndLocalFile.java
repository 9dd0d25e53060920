/*
 * Pairs a remote path with a local file name, both required strings, and encodes them as protobuf
 * length-delimited fields. The setters reject null, cache each string's UTF-8 byte length, set the
 * field's bit in _bitField0 and invalidate the cached size. totalSize and writeTo check that both
 * bits are set, then use the cached lengths to size or write tag, length prefix and bytes for each
 * string in field order. parseFrom clears the object, reads fields until the requested length is
 * consumed, skips unknown tags, and throws if either string was missing.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class PbRemotePathAndLocalFile implements ApiMessage {
    private String remotePath;
    /**
     * UTF-8 byte count of remotePath, set alongside the string and reused when sizing and writing;
     * -1 means no value.
     */
    private int _remotePathLen = -1;
    private static final int _REMOTE_PATH_FIELD_NUMBER = 1;
    /**
     * Field 1 with wire type 2 (length-delimited) gives the key (1 << 3) | 2 = 10.
     */
    private static final int _REMOTE_PATH_TAG =
            (_REMOTE_PATH_FIELD_NUMBER < 16)
                    ? ((_REMOTE_PATH_FIELD_NUMBER << 3) | 2)
                    : (0x80 | (2 & 7) | ((_REMOTE_PATH_FIELD_NUMBER & 0x7F) << 3))
                            | ((_REMOTE_PATH_FIELD_NUMBER >>> 4 & 0x7F) << 8);
    private static final int _REMOTE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_REMOTE_PATH_TAG);
    private static final int _REMOTE_PATH_MASK = 0x1;
    public boolean hasRemotePath() {
        return (_bitField0 & _REMOTE_PATH_MASK) != 0;
    }
    public String getRemotePath() {
        if (!hasRemotePath()) {
            throw new IllegalStateException("Field 'remote_path' is not set");
        }
        return this.remotePath;
    }
    
    public PbRemotePathAndLocalFile setRemotePath(String remotePath) {
        // Null is refused here, so a set bit always comes with a non-null string and a valid
        // length.
        if (remotePath == null) {
            throw new NullPointerException("Field 'remote_path' cannot be null");
        }
        this.remotePath = remotePath;
        _bitField0 |= _REMOTE_PATH_MASK;
        
        // Measured in UTF-8 bytes, so a path with multi-byte characters gets a prefix larger than
        // its char count.
        _remotePathLen = ProtoCodecUtils.computeStringUTF8Size(remotePath);
        _cachedSize = -1;
        return this;
        
    }
    
    
    public PbRemotePathAndLocalFile clearRemotePath() {
        // Clearing resets the bit, the string and the cached length together.
        _bitField0 &= ~_REMOTE_PATH_MASK;
        this.remotePath = null;
        _remotePathLen = -1;
        return this;
    }

    private int _localFileNameLen = -1;
    private static final int _LOCAL_FILE_NAME_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 gives the key 18.
     */
    private static final int _LOCAL_FILE_NAME_TAG =
            (_LOCAL_FILE_NAME_FIELD_NUMBER < 16)
                    ? ((_LOCAL_FILE_NAME_FIELD_NUMBER << 3) | 2)
                    : (0x80 | (2 & 7) | ((_LOCAL_FILE_NAME_FIELD_NUMBER & 0x7F) << 3))
                            | ((_LOCAL_FILE_NAME_FIELD_NUMBER >>> 4 & 0x7F) << 8);
    private static final int _LOCAL_FILE_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_LOCAL_FILE_NAME_TAG);
    private static final int _LOCAL_FILE_NAME_MASK = 0x2;
    public boolean hasLocalFileName() {
        return (_bitField0 & _LOCAL_FILE_NAME_MASK) != 0;
    }
    public String getLocalFileName() {
        if (!hasLocalFileName()) {
            throw new IllegalStateException("Field 'local_file_name' is not set");
        }
        return this.localFileName;
    }
    
    public PbRemotePathAndLocalFile setLocalFileName(String localFileName) {
        if (localFileName == null) {
            throw new NullPointerException("Field 'local_file_name' cannot be null");
        }
        this.localFileName = localFileName;
        _bitField0 |= _LOCAL_FILE_NAME_MASK;
        
        // Same length caching as remotePath, kept in step with localFileName.
        _localFileNameLen = ProtoCodecUtils.computeStringUTF8Size(localFileName);
        _cachedSize = -1;
        return this;
        
    }
    
    
    public PbRemotePathAndLocalFile clearLocalFileName() {
        _bitField0 &= ~_LOCAL_FILE_NAME_MASK;
        this.localFileName = null;
        _localFileNameLen = -1;
        return this;
    }

    /* required string local_file_name = 2; */
    private String localFileName;

    private int _bitField0;
    /**
     * 0x3 covers both string bits, so neither field may be left unset.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;

    @Override
    public int writeTo(ByteBuf _b) {
        // The writer index before writing is kept so the byte count can be returned.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput  _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails before writing if either string is unset.
        checkRequiredFields();
        _w.writeVarInt(_REMOTE_PATH_TAG);
        _w.writeVarInt(_remotePathLen);
        // Writes exactly _remotePathLen bytes, matching the prefix just written.
        _w.writeString(this.remotePath, _remotePathLen);
        
        _w.writeVarInt(_LOCAL_FILE_NAME_TAG);
        _w.writeVarInt(_localFileNameLen);
        _w.writeString(this.localFileName, _localFileNameLen);
        
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        // A cached size of 0 or more is returned as is; -1 forces recomputation.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        // Example: remote path "a/b" and file name "f" give 1+1+3 and 1+1+1, which is 8 bytes.
        _size += _REMOTE_PATH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_remotePathLen);
        _size += _remotePathLen;
        _size += _LOCAL_FILE_NAME_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_localFileNameLen);
        _size += _localFileNameLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Both fields are copied into the output, so no bytes count as zero-copy.
        int _size = 0;
        return _size;
    }


    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing first keeps values from a previous parse of this object from leaking into the
        // result.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _REMOTE_PATH_TAG:
                    _bitField0 |= _REMOTE_PATH_MASK;
                    // The bit is set before the read, and the length from the wire becomes the
                    // cached length that a later totalSize reuses.
                    _remotePathLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _remotePathIdx = _buffer.readerIndex();
                    this.remotePath =  ProtoCodecUtils.readString(_buffer, _remotePathIdx, _remotePathLen);
                    // The read takes an explicit start index, so the reader is then advanced past
                    // the string's bytes.
                    _buffer.skipBytes(_remotePathLen);
                    break;
                case _LOCAL_FILE_NAME_TAG:
                    _bitField0 |= _LOCAL_FILE_NAME_MASK;
                    _localFileNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _localFileNameIdx = _buffer.readerIndex();
                    this.localFileName =  ProtoCodecUtils.readString(_buffer, _localFileNameIdx, _localFileNameLen);
                    _buffer.skipBytes(_localFileNameLen);
                    break;
                default:
                    // Fields this class does not know are skipped so that their bytes do not break
                    // the loop.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws IllegalStateException if either string was not in the data.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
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
     * Drops both strings and their lengths as well as the bits, leaving the object ready for
     * reuse.
     */
    public PbRemotePathAndLocalFile clear() {
        remotePath = null;
        _remotePathLen = -1;
        localFileName = null;
        _localFileNameLen = -1;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies only fields that are set in _other, through the setters, so the byte lengths are
     * recomputed rather than taken over.
     */
    public PbRemotePathAndLocalFile copyFrom(PbRemotePathAndLocalFile _other) {
        _cachedSize = -1;
        if (_other.hasRemotePath()) {
            setRemotePath(_other.remotePath);
        }
        if (_other.hasLocalFileName()) {
            setLocalFileName(_other.localFileName);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize checks the required fields, so toByteArray throws on an incomplete message
        // before allocating.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }
    @Override
    public void parseFrom(byte[] bytes) {
        // The wrapped buffer's readable bytes are the full array length.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;

}
