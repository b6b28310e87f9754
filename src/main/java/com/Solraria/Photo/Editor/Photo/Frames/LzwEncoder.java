package com.Solraria.Photo.Editor.Photo.Frames;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW compressor for GIF image data. It writes the code size byte, then length-prefixed sub-blocks
 * of at most 254 bytes, then a 0 terminator.
 */
class LzwEncoder {

	int maxBits = 12; // user can alter bits 9 ..
									// 12
	int maxCodeLimit = 1 << maxBits; // maximum code, given n_bits
	/**
	 * A slot holds -1 when empty, otherwise the fcode key. The code for that key sits in the same
	 * slot of codeTable.
	 */
	int[] hashTable = new int[5003];
	int[] codeTable = new int[5003];
	int hashSize = 5003; // the hash table size
	int freeEntry = 0; // first unused entry
	int clearCode;
	int eofCode;
	int packetSize;
	int initBits;
	int maxCode;
	int nBits; // number of bits/code
	boolean clearFlag = false;
	int curAccum = 0;
	int curBits = 0;
	int[] masks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF,
			0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };
	byte[] packet = new byte[256]; // Buffer for packet to output
	private int width;

	private int height;

	private byte[] pixels;

	private int initCodeSize;

	private int remaining;

	private int pixelIndex;

	// Add a character to the end of the current packet, and if it is 254
	// characters, flush the packet to disk.

	void addToPacket(byte c, OutputStream outs) throws IOException {
		packet[packetSize++] = c;
		// Flushing at 254 bytes keeps every sub-block under the GIF limit of 255.
		if (packetSize >= 0xFE) {
			flushPacket(outs);
		}
	}

	// reset code table
	void resetTable(OutputStream outs) throws IOException {
		clearHashTable(hashSize);
		freeEntry = clearCode + 2;
		clearFlag = true;
		output(clearCode, outs);
	}

	void clearHashTable(int hashsized) {
		for (int i = 0; i < hashsized; i++)
			hashTable[i] = -1;
	}

	LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		// GIF needs a minimum code size of at least 2, even for 1-bit images.
		this.initCodeSize = Math.max(2, colorDepth);
	}

	// Algorithm: open addressing double hashing (no chaining) on the
	// prefix code / next character combination. The first probe is an
	// exclusive-or of the character and the prefix code, the secondary probe
	// steps by a relatively-prime displacement. Once the table is full it is
	// cleared and a special CLEAR code is generated for the decompressor.

	void encode(int initBits, OutputStream outs) throws IOException {
		int fcode;
		int i;
		int c;
		int ent;
		int disp;
		int hshift;
		this.initBits = initBits;
		clearFlag = false;
		nBits = this.initBits;
		maxCode = maxCodeFor(nBits);
		// For initCodeSize 8: initBits 9, clear 256, eof 257, first free code 258.
		clearCode = 1 << (initBits - 1);
		eofCode = clearCode + 1;
		freeEntry = clearCode + 2;
		packetSize = 0; // clear packet
		ent = nextPixel();
		hshift = 0;
		// Doubling from 5003 takes 4 steps to reach 65536, so hshift = 4. Then c<<4 ^ ent stays
		// below 4096 for c < 256 and ent < 4096, which is inside the 5003-slot table.
		for (fcode = hashSize; fcode < 65536; fcode *= 2)
			++hshift;
		hshift = 8 - hshift; // set hash code range
		i = 0;
		clearHashTable(hashSize);
		output(clearCode, outs);
		outer_loop: while ((c = nextPixel()) != -1) {
			fcode = (c << maxBits) + ent;
			i = (c << hshift) ^ ent; // xor hashing
			if (hashTable[i] == fcode) {
				ent = codeTable[i];
				continue;
			} else if (hashTable[i] >= 0) // non-empty slot
			{
				disp = hashSize - i; // secondary hash
				// At i == 0, disp would be hashSize, which returns to the same slot, so a step of
				// 1 is used.
				if (i == 0)
					disp = 1;
				do {
					if ((i -= disp) < 0)
						i += hashSize;
					if (hashTable[i] == fcode) {
						ent = codeTable[i];
						continue outer_loop;
					}
				} while (hashTable[i] >= 0);
			}
			output(ent, outs);
			ent = c;

			// Once 4096 codes exist, the table is cleared and a clear code is sent instead.
			if (freeEntry < maxCodeLimit) {
				codeTable[i] = freeEntry++; // code -> hashtable
				hashTable[i] = fcode;
			} else
				resetTable(outs);
		}
		// Put out the final code.
		output(ent, outs);

		output(eofCode, outs);
	}

	void writeHeader(OutputStream outs) throws IOException {
		outs.write(initCodeSize); // write "initial code size" byte
		// pixels must hold at least width * height entries.
		remaining = width * height; // reset navigation variables
		pixelIndex = 0;
		encode(initCodeSize + 1, outs); // compress and write the pixel data
		outs.write(0); // write block terminator
	}

	void flushPacket(OutputStream outs) throws IOException {
		if (packetSize > 0) {
			outs.write(packetSize);
			outs.write(packet, 0, packetSize);
			packetSize = 0;
		}
	}

	private int nextPixel() {
		if (remaining == 0)
			return -1;
		--remaining;
		byte pix = pixels[pixelIndex++];
		return pix & 0xff;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// BLOCK PACKING ROUTINES
	// ///////////////////////////////////////////////////////////////////////////
	// Append a code of nBits bits to the bit accumulator and emit every
	// complete byte into the current packet.
	void output(int code, OutputStream outs) throws IOException {
		// masks[curBits] keeps only the bits still waiting to be written.
		curAccum &= masks[curBits];
		if (curBits > 0)
			curAccum |= (code << curBits);
		else
			curAccum = code;
		curBits += nBits;
		while (curBits >= 8) {
			addToPacket((byte) (curAccum & 0xff), outs);
			curAccum >>= 8;
			curBits -= 8;
		}
		// If the next entry is going to be too big for the code size,
		// then increase it, if possible.

		if (freeEntry > maxCode || clearFlag) {
			// After a clear, the code size goes back to initBits. Otherwise it grows by one bit,
			// up to maxBits.
			if (clearFlag) {
				maxCode = maxCodeFor(nBits = initBits);
				clearFlag = false;
			} else {
				++nBits;
				if (nBits == maxBits)
					maxCode = maxCodeLimit;
				else
					maxCode = maxCodeFor(nBits);
			}
		}
		// The last partial byte is padded out and the packet flushed.
		if (code == eofCode) {
			// At EOF, write the rest of the buffer.
			while (curBits > 0) {
				addToPacket((byte) (curAccum & 0xff), outs);
				curAccum >>= 8;
				curBits -= 8;
			}
			flushPacket(outs);
		}
	}

	final int maxCodeFor(int n_bits) {
		return (1 << n_bits) - 1;
	}

}
