/*
 * Computes an MD5 digest incrementally: update feeds bytes, whole 64-byte blocks go to
 * processBlock, and digest pads the tail and returns 16 bytes. A partial block waits in the shared
 * 64-byte buffer between update calls. blockCount counts every block compressed, so digest can
 * work out the message length. Call reset to hash a new message.
 */
package com.dx.mobile.risk.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class Md5Digest {
    /**
     * Per-step additive constants, filled once in the static block from the absolute sine of 1
     * through 64, scaled by 2^32.
     */
    public static final int[] K_TABLE = new int[64];
    /**
     * Rotation amounts, four per round, picked in processBlock by round and step modulo 4.
     */
    public static final int[] SHIFTS = new int[]{
            7, 12, 17, 22,
            5, 9, 14, 20,
            4, 11, 16, 23,
            6, 10, 15, 21
    };
    /**
     * Holds a partial block between update calls; its position is the number of pending bytes.
     */
    public ByteBuffer buffer;
    public int blockCount;
    /**
     * The four chaining words, updated in place after each block.
     */
    public int stateA;
    public int stateB;
    public int stateC;
    public int stateD;

    static {
        int i;
        for (i = 0; i < 64; i++) {
            K_TABLE[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * (1L << 32));
        }
    }

    public Md5Digest() {
        // Little-endian, because MD5 reads its message words and writes its result low byte first.
        this.buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);

        this.blockCount = 0;
        this.reset();
    }

    public void reset() {
        this.stateA = 0x67452301;
        this.stateB = 0xefcdab89;
        this.stateC = 0x98badcfe;
        this.stateD = 0x10325476;
        // rewind moves the pending-byte position back to 0, which drops any buffered partial
        // block.
        this.buffer.rewind();
        this.blockCount = 0;
    }

    public void update(ByteBuffer input) {
        ByteBuffer buffer = this.buffer;

        // Bytes already pending must be completed into one block first, or the message byte order
        // would be lost.
        if (buffer.position() > 0) {
            // only take what still fits into the pending block
            int take = Math.min(input.remaining(), buffer.remaining());
            ByteBuffer head = input.duplicate();
            head.limit(head.position() + take);
            buffer.put(head);
            input.position(input.position() + take);
            // The pending block is still short and the input is used up, so nothing more can be
            // processed yet.
            if (buffer.hasRemaining()) return;
            buffer.rewind();
            this.processBlock(buffer);
            buffer.rewind();
        }

        // Full blocks are compressed directly from the input without copying; the position is
        // advanced by hand because processBlock reads through an IntBuffer view.
        while (input.remaining() >= 64) {
            this.processBlock(input);
            int position = input.position();
            input.position(position + 64);
        }

        if (!input.hasRemaining()) return;
        // Any tail shorter than 64 bytes is kept for the next update or for digest.
        buffer.put(input);

    }

    public byte[] digest() {
        ByteBuffer buffer = this.buffer;
        // remaining is measured before the 0x80 marker is added, and it decides whether the 8-byte
        // length still fits.
        int remaining = buffer.remaining();
        // Message length in bytes: 2 full blocks plus 10 pending bytes give 138, written as the
        // bit count 1104.
        int length = blockCount * 64 + buffer.position();

        buffer.put((byte) 0x80);

        for (int i2 = buffer.remaining(); i2 > 0; i2--) {
            buffer.put((byte) 0);
        }

        // Needs 1 byte for the marker and 8 for the length. With 55 pending bytes, remaining is 9
        // and one block is enough. With 56 pending, remaining is 8, so the length goes into a
        // second block of zeros.
        if (remaining >= 9) {
            buffer.putLong(buffer.capacity() - 8, (long) (length * 8));
        }

        buffer.rewind();
        this.processBlock(buffer);

        if (remaining < 9) {
            buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
            buffer.putLong(buffer.capacity() - 8, (long) (length * 8));
            this.processBlock(buffer);
        }

        // Output is A, B, C, D, each little-endian, giving 16 bytes.
        buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        int[] hashInts = new int[4];

        hashInts[0] = stateA;
        hashInts[1] = stateB;
        hashInts[2] = stateC;
        hashInts[3] = stateD;

        for (int j = 0; j < 4; j++) {
            buffer.putInt(hashInts[j]);
        }
        return buffer.array();
    }

    public final void processBlock(ByteBuffer block) {
        ++this.blockCount;

        int prevA = this.stateA;
        int prevB = this.stateB;
        int prevC = this.stateC;
        int prevD = this.stateD;

        // The view starts at the block's current position, so get(wordIndex) reads the 32-bit
        // words of this block only.
        IntBuffer words = block.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();

        int a = prevA;
        int b = prevB;
        int c = prevC;
        int d = prevD;

        for (int k = 0; k < 64; ) {
            int f = 0;
            // k >>> 4 gives the round (0 to 3), 16 steps each.
            int round = k >>> 4;
            int wordIndex;

            switch (round) {
                case 0:
                    f = b & c | ~b & d;
                    wordIndex = k;
                    break;
                case 1:
                    f = b & d | c & ~d;
                    // The message word order differs by round: for k = 17 this gives 86 & 15 = 6.
                    // In round 2, for k = 32 it gives 101 & 15 = 5.
                    wordIndex = k * 5 + 1 & 15;
                    break;
                case 2:
                    f = b ^ c ^ d;
                    wordIndex = k * 3 + 5 & 15;
                    break;
                case 3:
                    f = c ^ (b | ~d);
                    wordIndex = 7 * k & 15;
                    break;
                default:
                    wordIndex = k;
                    break;
            }

            int sum = f + a + K_TABLE[k] + words.get(wordIndex);

            // The shift index is round * 4 + k % 4: for k = 17 it is 5, so SHIFTS[5] = 9.
            int rotated = Integer.rotateLeft(sum, SHIFTS[round << 2 | k & 3]) + b;
            k++;
            // The registers rotate so that the new value becomes b and the others move down one
            // place.
            a = d;
            d = c;
            c = b;
            b = rotated;
        }

        // Each chaining word adds the block's result to its value from before the block.
        this.stateA = a + prevA;
        this.stateB = b + prevB;
        this.stateC = c + prevC;
        this.stateD = d + prevD;
    }
}
