package com.jalratra.rpassistant.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Dropbox's content hash: the SHA-256 of each 4 MiB block of the file, then the SHA-256 of those
 * block digests joined. Its hex form is the content_hash of Dropbox's file metadata.
 */
public class DropBoxDigest {
    /**
     * 4 MiB = 4,194,304 bytes.
     */
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    private final MessageDigest overall = sha256();
    private final MessageDigest block = sha256();
    /**
     * Bytes hashed into the current block. Between calls it stays below BLOCK_SIZE.
     */
    private int blockFilled = 0;

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] data, int offset, int length) {
        while (length > 0) {
            // A call may span block ends, so input is cut at each boundary.
            int part = Math.min(length, BLOCK_SIZE - blockFilled);
            block.update(data, offset, part);
            blockFilled += part;
            offset += part;
            length -= part;
            // block.digest() also resets block for the next 4 MiB.
            if (blockFilled == BLOCK_SIZE) {
                overall.update(block.digest());
                blockFilled = 0;
            }
        }
    }

    /**
     * The 32-byte hash of all that was given; the digest starts over afterwards.
     */
    public byte[] digest() {
        // Only a partial last block is added. A size that is an exact multiple adds no empty
        // block, and empty input adds no block at all.
        if (blockFilled > 0) {
            overall.update(block.digest());
            blockFilled = 0;
        }
        return overall.digest();
    }
}
