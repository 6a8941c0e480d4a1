/*
 * Computes a CRC32 over a zip file's central directory bytes. computeFileCrc opens the file
 * read-only and finds the End of Central Directory record by scanning backwards from the last
 * position where it could start. It reads that record's directory size and offset, then checksums
 * exactly that range in 16 KB chunks. The file is closed whether or not a step throws.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipChecksum {
    ZipChecksum() {
    }

    static long computeFileCrc(File file) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        try {
            return computeCrc(randomAccessFile, findEndOfCentralDirectory(randomAccessFile));
        } finally {
            randomAccessFile.close();
        }
    }

    static EndOfCentralDirectory findEndOfCentralDirectory(RandomAccessFile randomAccessFile) throws IOException, ZipException {
        // 22 bytes is the fixed size of the End of Central Directory record, so the last place it
        // can start is length - 22; a negative value means the file is too short.
        long numBytesBackFromEnd = randomAccessFile.length() - 22;
        if (numBytesBackFromEnd >= 0) {
            long stopOffset = 0;
            // The record may be followed by a comment of up to 65535 bytes, so the scan goes back
            // at most 65536 positions. For a 100-byte file the limit is negative, so the scan
            // covers 78 down to 0.
            long searchLimit = numBytesBackFromEnd - 65536;
            if (searchLimit >= 0) {
                stopOffset = searchLimit;
            }
            // End of central directory signature 0x06054b50, read big-endian
            int reverseBytes = Integer.reverseBytes(101010256);
            do {
                randomAccessFile.seek(numBytesBackFromEnd);
                // readInt is big-endian while zip fields are little-endian, so the signature is
                // compared in byte-reversed form.
                if (randomAccessFile.readInt() == reverseBytes) {
                    // Skips the four 2-byte fields for disk numbers and entry counts, which the
                    // checksum does not need.
                    randomAccessFile.skipBytes(2);
                    randomAccessFile.skipBytes(2);
                    randomAccessFile.skipBytes(2);
                    randomAccessFile.skipBytes(2);
                    EndOfCentralDirectory endOfCentralDirectory = new EndOfCentralDirectory();
                    // Each little-endian uint32 is byte-reversed and masked to 32 bits to avoid
                    // sign extension: 0xFFFFFFF0 becomes 4294967280, not -16.
                    endOfCentralDirectory.centralDirectorySize = Integer.reverseBytes(randomAccessFile.readInt()) & 4294967295L;
                    endOfCentralDirectory.centralDirectoryOffset = Integer.reverseBytes(randomAccessFile.readInt()) & 4294967295L;
                    return endOfCentralDirectory;
                }
                numBytesBackFromEnd--;
            } while (numBytesBackFromEnd >= stopOffset);
            throw new ZipException("End Of Central Directory signature not found");
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("File too short to be a zip file: ");
        stringBuilder.append(randomAccessFile.length());
        throw new ZipException(stringBuilder.toString());
    }

    static long computeCrc(RandomAccessFile randomAccessFile, EndOfCentralDirectory endOfCentralDirectory) throws IOException {
        CRC32 crc32 = new CRC32();
        long remaining = endOfCentralDirectory.centralDirectorySize;
        randomAccessFile.seek(endOfCentralDirectory.centralDirectoryOffset);
        // The first read asks for at most one buffer. A size of 0 reads 0 bytes, so remaining hits
        // 0 and the empty CRC value 0 is returned.
        int read = (int) Math.min(16384, remaining);
        byte[] bytes = new byte[16384];
        int firstChunk = read;
        read = randomAccessFile.read(bytes, 0, firstChunk);
        while (true) {
            int count = read;
            // Hitting end of file before the declared size returns the CRC of the bytes read so
            // far.
            if (count == -1) {
                return crc32.getValue();
            }
            crc32.update(bytes, 0, count);
            // For a 40000-byte directory the reads are 16384, 16384 and 7232 bytes, after which
            // remaining reaches 0.
            remaining -= count;
            if (remaining == 0) {
                return crc32.getValue();
            }
            read = randomAccessFile.read(bytes, 0, (int) Math.min(16384, remaining));
        }
    }

    static class EndOfCentralDirectory {
        long centralDirectoryOffset;
        long centralDirectorySize;

        EndOfCentralDirectory() {
        }
    }
}
