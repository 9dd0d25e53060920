/*
 * Holds a single required boolean and converts it to and from protobuf wire bytes. Its presence is
 * tracked in a bit of _bitField0 rather than by its value. setCommitSuccess sets that bit and
 * resets the cached size. totalSize and writeTo both call checkRequiredFields first, so
 * serializing before the flag is set throws IllegalStateException. toByteArray sizes an array with
 * totalSize and then writes into it. parseFrom clears the object, reads tag/value pairs up to the
 * given length, and checks the required bit again at the end.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Protobuf type {@code CommitRemoteLogManifestResponse} */
public final class CommitRemoteLogManifestResponse implements ApiMessage {
    /**
     * Encoded length from the last totalSize call; -1 means it must be recomputed, which setters
     * and clear force.
     */
    private int _cachedSize = -1;
    /**
     * Set to the source buffer at the end of parseFrom and reset to null by clear.
     */
    private ByteBuf _parsedBuffer;

    /** required bool commit_success = 1; */
    private boolean commitSuccess;

    private static final int _COMMIT_SUCCESS_FIELD_NUMBER = 1;
    /**
     * Field number 1 shifted left three bits with varint wire type 0: (1 << 3) | 0 = 8.
     */
    private static final int _COMMIT_SUCCESS_TAG = 8;
    /**
     * A tag of 8 fits in one varint byte, so this is 1.
     */
    private static final int _COMMIT_SUCCESS_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COMMIT_SUCCESS_TAG);
    /**
     * Bit 0 of _bitField0 records whether commit_success was set or parsed.
     */
    private static final int _COMMIT_SUCCESS_MASK = 0x1 << 0;

    /**
     * Check if {@code commit_success} field is set.
     *
     * @return {@code true} if the field is set, {@code false} otherwise
     */
    public boolean hasCommitSuccess() {
        // Presence depends only on the bit, so an explicitly set false still counts as set.
        return (_bitField0 & _COMMIT_SUCCESS_MASK) != 0;
    }

    /**
     * Get the {@code commit_success} field.
     *
     * @return the value
     * @throws IllegalStateException if the field is not set
     */
    public boolean isCommitSuccess() {
        if (!hasCommitSuccess()) {
            throw new IllegalStateException("Field 'commitSuccess' is not set");
        }
        return commitSuccess;
    }

    /**
     * Set the {@code commit_success} field.
     *
     * @param commitSuccess the value to set
     */
    public CommitRemoteLogManifestResponse setCommitSuccess(boolean commitSuccess) {
        this.commitSuccess = commitSuccess;
        this._bitField0 |= _COMMIT_SUCCESS_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the {@code commit_success} field. */
    public CommitRemoteLogManifestResponse clearCommitSuccess() {
        // Only the presence bit is dropped; the old boolean stays in the field, but
        // isCommitSuccess now throws.
        this._bitField0 &= ~_COMMIT_SUCCESS_MASK;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        // The count returned is the writer-index difference, which is the number of bytes this
        // message appended.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {

        // The check runs before anything is written, so a missing field leaves the output
        // untouched.
        checkRequiredFields();

        _w.writeVarInt(_COMMIT_SUCCESS_TAG);
        _w.writeBoolean(commitSuccess);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _COMMIT_SUCCESS_TAG_SIZE;
        // A boolean always encodes as one byte, so the whole message is 1 tag byte + 1 value byte
        // = 2.
        _size += 1;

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
        // Resetting first keeps a value from an earlier parse from surviving when the new bytes
        // lack the field.
        clear();

        // Parsing stops at readerIndex + _size, so bytes after this message stay for the caller.
        final int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _COMMIT_SUCCESS_TAG:
                    {
                        _bitField0 |= _COMMIT_SUCCESS_MASK;
                        // Only the value 1 decodes as true; 0 or any other number gives false. A
                        // repeated tag overwrites the earlier value.
                        this.commitSuccess = ProtoCodecUtils.readVarInt(_buffer) == 1;
                        break;
                    }

                default:
                    // Tags this class does not know are skipped instead of failing the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        checkRequiredFields();

        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * The only required field is commit_success, so the mask equals bit 0.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0 | _COMMIT_SUCCESS_MASK;

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    private int _bitField0;

    public CommitRemoteLogManifestResponse clear() {
        // Only the bit is reset; commitSuccess keeps its old value but reads as unset.
        this._bitField0 = 0;
        this._cachedSize = -1;
        this._parsedBuffer = null;
        return this;
    }

    public CommitRemoteLogManifestResponse copyFrom(CommitRemoteLogManifestResponse _other) {
        _cachedSize = -1;
        // Only fields set in _other are copied; fields unset there keep this object's current
        // value and bit.
        if (_other.hasCommitSuccess()) {
            setCommitSuccess(_other.commitSuccess);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // A wrapped buffer starts with its writer index at the end of the array, so it is moved to
        // 0 to let writeTo fill the array from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is treated as one message.
        parseFrom(buf, buf.readableBytes());
    }
}
