/*
 * Describes a file region by channel, start offset and size, and reads it into a new heap buffer
 * only when getByteBuf is called. The length and zero-copy length are both the region size, known
 * without touching the file.
 */
package com.alibaba.fluss.record.bytesview;

import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/** A {@link BytesView} of {@code size} bytes of a file from {@code position}. */
public final class FileRegionBytesView implements BytesView {

    private final FileChannel fileChannel;
    private final long position;
    private final int size;

    public FileRegionBytesView(FileChannel fileChannel, long position, int size) {
        this.fileChannel = fileChannel;
        this.position = position;
        this.size = size;
    }

    /** Reads the region from the file; the channel's own position is left alone. */
    @Override
    public ByteBuf getByteBuf() {
        // A new buffer is made on every call, so each call reads the file again.
        ByteBuffer bytes = ByteBuffer.allocate(size);
        try {
            while (bytes.hasRemaining()) {
                // A positional read starts at the region start plus the bytes filled so far. It
                // loops because one read may fill only part of the buffer, e.g. 100 bytes arriving
                // as 60 and then 40.
                if (fileChannel.read(bytes, position + bytes.position()) < 0) {
                    throw new IOException("End of file before the region's " + size + " bytes");
                }
            }
        } catch (IOException e) {
            // Wrapped as unchecked because getByteBuf declares no checked exception.
            throw new UncheckedIOException(e);
        }
        // Flipping limits the wrapped buffer to exactly the size bytes just read, starting at 0.
        bytes.flip();
        return Unpooled.wrappedBuffer(bytes);
    }

    @Override
    public int getBytesLength() {
        return size;
    }

    @Override
    public int getZeroCopyLength() {
        return size;
    }
}
