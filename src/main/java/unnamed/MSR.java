/*
 * Reads the whole chunk file into memory when it is opened. getSize, loadChunkMMF and
 * loadChunkImage then only index that array, so before a successful openChunkFile they see zero
 * chunks and any index is out of bounds.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

/**
 * Reads a chunk file such as "midiTOB3" from the resource of the same name: a count, that many
 * lengths, then the chunks one after another, all big-endian. The whole file is read when it is
 * opened; a file that cannot be read has no chunks.
 */
public class MSR {
	byte[][] chunks = new byte[0][];

	void openChunkFile(String name) {
		// Cleared first so that a failed open never leaves an earlier file's chunks in place.
		chunks = new byte[0][];
		try {
			DataInputStream dis = new DataInputStream(MainIntro.openResource(null, name));
			byte[][] data = new byte[dis.readInt()][];
			// All the lengths come before any bytes, so every array is sized before the first
			// readFully fills it.
			for (int i = 0; i < data.length; i++)
				data[i] = new byte[dis.readInt()];
			for (int i = 0; i < data.length; i++)
				dis.readFully(data[i]);
			dis.close();
			chunks = data;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int getSize() {
		return chunks.length;
	}

	/**
	 * The MMF shares the chunk's bytes: closeChunkFile and openChunkFile only drop the list, never
	 * the chunks, so it stays valid.
	 */
	MMF loadChunkMMF(int i) {
		MMF mmf = new MMF();
		mmf.buffer = chunks[i];
		return mmf;
	}

	Image loadChunkImage(int i) {
		return Image.createImage(chunks[i], 0, chunks[i].length);
	}

	void closeChunkFile() {
		chunks = new byte[0][];
	}
}
