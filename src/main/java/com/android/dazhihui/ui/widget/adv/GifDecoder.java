package com.android.dazhihui.ui.widget.adv;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class GifDecoder extends Thread {
	public interface DecodeListener {
		public void onFrameReady(boolean ok, int total);
	}

	// File read status: No errors.
	private static final int STATUS_OK = 0;
	// File read status: Error decoding file (may be partially decoded)
	private static final int STATUS_FORMAT_ERROR = 1;
	// File read status: Unable to open source.
	private static final int STATUS_OPEN_ERROR = 2;

	private InputStream input;
	public int width, height;
	// gct present
	private boolean hasGlobalColorTable;
	// global color table
	private int[] globalColorTable;
	private int globalColorTableSize;
	// lct present
	private boolean hasLocalColorTable;
	// local color table
	private int[] localColorTable;
	// local color table size
	private int localColorTableSize;
	// interlace
	private boolean interlaced;
	// active color table (local or global)
	private int[] activeColorTable;
	// background color index
	private int bgColorIndex;
	// background color
	private int bgColor;
	// last background color
	private int lastBgColor;

	private byte[] pixels;
	// LZW decoding stack
	private byte[] pixelStack;
	private byte[] suffix;
	private short[] prefix;

	private byte[] data;

	private int imageLeft; // current frame location
	private int imageTop;
	private int imageWidth; // current frame dimensions
	private int imageHeight;
	// last graphic control extension info
	// 0=no action; 1=leave in place; 2=restore to bg; 3=restore to prev
	private int disposal;
	// transparent color index
	private int transparentIndex;

	private byte[] block = new byte[256]; // current data block

	private int blockSize;

	private GifView.GifFrame firstFrame;
	private int frameCount;
	private int status;
	private GifView.GifFrame currentNode = null;
	private boolean started = false;
	// last frame
	private int lastDisposal;
	private int lastImageLeft;
	private int lastImageTop;
	private int lastImageWidth;
	private int lastImageHeight;

	private Bitmap currentImage;
	private Bitmap lastImage;
	private boolean hasTransparency = false;
	// delay before next frame
	private int delay;
	private DecodeListener listener = null;

	public GifDecoder(InputStream stream, DecodeListener listener) {
		this.input = stream;
		this.listener = listener;
	}

	private void decodeImage() {
		int npix = imageWidth * imageHeight;
		if ((pixels == null) || (pixels.length < npix)) {
			pixels = new byte[npix]; // allocate new pixel array
		}
		if (prefix == null)
			prefix = new short[4096];
		if (suffix == null)
			suffix = new byte[4096];
		if (pixelStack == null)
			pixelStack = new byte[4097];

		int data_size = readByte();
		if (data_size < 0 || data_size > 11) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int clear = 1 << data_size;
		int end_of_information = clear + 1;
		int available = clear + 2;
		int old_code = -1;
		int code_size = data_size + 1;
		int code_mask = (1 << code_size) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0; // XXX ArrayIndexOutOfBoundsException
			suffix[code] = (byte) code;
		}

		int datum = 0;
		int first = 0;
		int bits = 0;
		int top = 0;
		int pi = 0;
		int bi = 0;
		int count = 0;

		for (int i = 0; i < npix;) {
			if (top == 0) {
				if (bits < code_size) {
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						if (count <= 0)
							break; // XXX Image may be partially decoded
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				// Get the next code.
				int code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code
				if ((code > available) || (code == end_of_information))
					break; // XXX Image may be partially decoded
				if (code == clear) {
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = -1;
					continue;
				}
				if (old_code == -1) {
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				int in_code = code;
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;

				// Add a new string to the string table,
				if (available >= 4096)
					break; // too many codes
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) old_code;
				suffix[available] = (byte) first;
				available++;
				if (((available & code_mask) == 0) && (available < 4096)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}

			// Pop a pixel off the pixel stack.
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}

		for (int i = pi; i < npix; i++) {
			pixels[i] = 0; // clear missing pixels
		}
	}

	private boolean isError() {
		return status != STATUS_OK;
	}

	private void reset() {
		status = STATUS_OK;
		frameCount = 0;
		firstFrame = null;
		globalColorTable = null;
		localColorTable = null;
	}

	private int readByte() {
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	private int readBlock() {
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = input.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	private int readFromData() {
		input = new ByteArrayInputStream(data);
		data = null;
		return doRead();
	}

	private void readContents() {
		// read GIF file content blocks
		boolean done = false;
		while (!(done || isError())) {
			int code = readByte();
			switch (code) {
			case 0x2C: // image separator
				readImage();
				break;
			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;
				case 0xff: // application extension
					readBlock();
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						skipAppExtension();
					} else
						// don't care
						skipBlocks();
					break;
				default: // uninteresting extension
					skipBlocks();
				}
				break;
			case 0x3b: // terminator
				done = true;
				break;
			case 0x00: // bad byte, but keep going and see what happens
				break;
			default:
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	/**
	 * 解析图像控制扩展块道后续的帧中
	 */
	private void readGraphicControl() {
		// block size
		readByte();
		int packed = readByte(); // packed fields
		disposal = (packed & 0x1c) >> 2; // disposal method
		if (disposal == 0) {
			disposal = 1; // elect to keep old image if discretionary
		}
		hasTransparency = (packed & 1) != 0;
		delay = readShort() * 10; // delay in milliseconds
		transparentIndex = readByte(); // transparent color index
		readByte(); // block terminator
	}

	private void readHeader() {
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < 6; i++)
			id.append((char) readByte());
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		readLogicalScreen();
		if (width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (hasGlobalColorTable && !isError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null && bgColorIndex >= 0) {
				bgColor = globalColorTable[bgColorIndex];
			}

		}
	}

	/**
	 * 描述图像信息,此块后紧跟图像数据
	 */
	private void readImage() {
		imageLeft = readShort(); // (sub)image position & size
		imageTop = readShort();
		imageWidth = readShort();
		imageHeight = readShort();
		if (imageLeft < 0 || imageTop < 0 || imageWidth < 0 || imageHeight < 0
				|| imageLeft + imageWidth > width || imageTop + imageHeight > height) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table present 0 - global color
													// table present
		interlaced = (packed & 0x40) != 0; // 1 - image is interlaced, 0 - image isn't
		localColorTableSize = 2 << (packed & 7); // 6-8 : local color table size

		// 读取颜色表
		int transparentColor = 0;
		if (hasLocalColorTable) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			if (bgColorIndex == transparentIndex) {
				bgColor = 0;
			}
		}
		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR; // no color table defined
		}

		if (isError())
			return;
		if (hasTransparency && (transparentIndex < 0 || transparentIndex >= activeColorTable.length)) {
			hasTransparency = false;
		}
		if (hasTransparency) {
			transparentColor = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0;
		}

		decodeImage();
		skipBlocks();

		if (isError())
			return;

		frameCount++;
		currentImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		composeFrame();
		if (firstFrame != null) {
			GifView.GifFrame curFrame = firstFrame;
			while (curFrame.nextFrame != null) {
				curFrame = curFrame.nextFrame;
			}
			curFrame.nextFrame = new GifView.GifFrame(currentImage, delay);
		} else {
			firstFrame = new GifView.GifFrame(currentImage, delay);
			currentNode = firstFrame;
		}
		if (hasTransparency) {
			activeColorTable[transparentIndex] = transparentColor;
		}
		saveState();
		listener.onFrameReady(true, frameCount);
	}

	private void readLogicalScreen() {
		width = readShort(); // logical screen size
		height = readShort();
		int packed = readByte();
		hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table flag
		// 2-4 : color resolution
		// 5 : gct sort flag
		// 6-8 : gct size
		globalColorTableSize = 2 << (packed & 7);
		bgColorIndex = readByte(); // background color index
		readByte(); // pixel aspect ratio
	}

	private void skipAppExtension() {
		do {
			readBlock();
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
			}
		} while ((blockSize > 0) && !isError());
	}

	private int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	private int doRead() {
		reset();
		if (input != null) {
			readHeader();
			if (!isError()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
					listener.onFrameReady(false, -1);
				} else {
					// decoding finished
					status = -1;
					listener.onFrameReady(true, -1);
				}
			}
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			status = STATUS_OPEN_ERROR;
			listener.onFrameReady(false, -1);
		}
		return status;
	}

	/**
	 * 清除有关帧的配置属性
	 */
	private void saveState() {
		lastDisposal = disposal;
		lastImageLeft = imageLeft;
		lastImageTop = imageTop;
		lastImageWidth = imageWidth;
		lastImageHeight = imageHeight;
		lastImage = currentImage;
		lastBgColor = bgColor;
		disposal = 0;
		hasTransparency = false;
		delay = 0;
		localColorTable = null;
	}

	/**
	 * 根据上一中的配置组合出下一帧
	 */
	private void composeFrame() {
		int curColor;
		int dest = 0;
		int iPass = 0;
		int iInc = 8;
		int iY = 0;
		int[] dest1 = new int[width * height];

		if (lastDisposal > 0) {
			if (lastDisposal == 3) {
				// use image before last
				int n = frameCount - 2;
				if (n > 0) {
					lastImage = getFrame(n - 1);
				} else {
					lastImage = null;
				}
			}
			if (lastImage != null) {
				lastImage.getPixels(dest1, 0, width, 0, 0, width, height);
				if (lastDisposal == 2) {
					// fill last image rect area with background color
					if (!hasTransparency) {
						curColor = lastBgColor;
					} else {
						curColor = 0x00000000;
					}
					for (int i = 0; i < lastImageHeight; i++) {
						int n1 = ((lastImageTop + i) * width) + lastImageLeft;
						int n2 = n1 + lastImageWidth;
						for (int k = n1; k < n2; k++) {
							dest1[k] = curColor;
						}
					}
				}
			}
		}
		for (int sy = 0; sy < imageHeight; sy++) {
			if (interlaced) {
				if (iY >= imageHeight) { // ---beggin pass 2
					iPass++;
					switch (iPass) {
					case 2:
						iY = 4;
						break;
					case 3:
						iY = 2;
						iInc = 4;
						break;
					case 4:
						iY = 1;
						iInc = 2;
					}
				}
				dest = iY;
				iY += iInc;
			} else {
				dest = sy;
			}
			int imgTopAdd = imageTop + dest;
			if (imgTopAdd < height) {
				int k = width * imgTopAdd;
				int dx = k + imageLeft;
				int dlim = dx + imageWidth;
				if ((k + width) < dlim) {
					dlim = k + width;
				}

				int sx = imageWidth * sy;
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) pixels[sx++]) & 0xff;
					curColor = activeColorTable[index];
					if (curColor != 0) {
						dest1[dx] = curColor;
					}
					dx++;
				}
			}
		}
		currentImage = Bitmap.createBitmap(dest1, width, height, Bitmap.Config.ARGB_4444);
	}

	/**
	 * 完成当前数据块的读取
	 */
	private void skipBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && !isError());
	}

	public void release() {
		GifView.GifFrame curFrame = firstFrame;
		while (curFrame != null) {
			curFrame.bitmap = null;
			curFrame = firstFrame.nextFrame;
			firstFrame = curFrame;
		}

		if (input != null) {
			try {
				input.close();
			} catch (Exception e) {
			}
			input = null;
		}
		data = null;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public Bitmap getFirstFrame() {
		return getFrame(0);
	}

	@Override
	public void run() {
		if (input != null) {
			doRead();
		} else if (data != null) {
			readFromData();
		}
	}

	private int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			n = input.read(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
			return null;
		} else {
			int[] tab = new int[256]; // max size to avoid bounds checks
			int i = 0, j = 0;
			while (i < ncolors) {
				// three channels / pixel
				int r = (c[j++]) & 0xff;
				int g = (c[j++]) & 0xff;
				int b = (c[j++]) & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
			return tab;
		}
	}

	/**
	 * Returns an (unscaled) frame as a bitmap.
	 */
	public Bitmap getFrame(int n) {
		GifView.GifFrame frame = getFrameNode(n);
		if (frame == null)
			return null;
		return frame.bitmap;
	}

	/**
	 * Returns the frame node at the specified index.
	 */
	public GifView.GifFrame getFrameNode(int n) {
		GifView.GifFrame frame = firstFrame;
		int i = 0;
		while (frame != null) {
			if (i == n) {
				break;
			}
			frame = frame.nextFrame;
			i++;
		}
		return frame;
	}

	public GifView.GifFrame nextFrameNode(boolean showDefaultPic) {
		if (!started) {
			started = true;
			return firstFrame;
		}
		if (status == STATUS_OK) {
			if (currentNode.nextFrame != null)
				currentNode = currentNode.nextFrame;
		} else {
			currentNode = currentNode.nextFrame;
			if (currentNode == null && showDefaultPic)
				currentNode = firstFrame;
		}
		return currentNode;
	}
}
