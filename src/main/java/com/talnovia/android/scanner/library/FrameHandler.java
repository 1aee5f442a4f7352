/*
 * Decodes camera preview frames that arrive as messages and reports each outcome to the scanner's
 * ScannerHandler. A what-0 message carries the frame bytes, with the width in arg1 and the height
 * in arg2. The frame is transposed first when the display orientation is not a multiple of 180.
 * Each frame goes to the native decoder when both license keys are present, and a result is kept
 * only once DuplicateFilter has seen it twice. On every third frame without a result, a background
 * Data Matrix attempt starts if none is running. A what-3 message quits the looper of the thread
 * running this handler.
 */
package com.talnovia.android.scanner.library;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnovia.android.scanner.library.service.LicenseState;

final class FrameHandler extends Handler {

	private static final String logTag = FrameHandler.class.getName();
	private final BarcodeScanner scanner;
	private final LicenseState decoderData;
	private final int format;
	private int frameCount;

	static {
		// The native decode and dmtxDecode methods need this library loaded when the class is
		// initialized.
		System.loadLibrary("decode");
	}
	
	
	FrameHandler(BarcodeScanner scanner, LicenseState decoderData, int format) {
		this.scanner = scanner;
		this.decoderData = decoderData;
		this.format = format;
		frameCount = 0;
	}
	
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 3:
				Looper.myLooper().quit();
				break;
			case 0:
				if (scanner.getOrientation() % 180 == 0) {
					processFrame(
						(byte[])message.obj,
						message.arg1,
						message.arg2
					);
				} else {
					// The dimensions are swapped to match the transposed bytes; for example, a
					// 640x480 frame is decoded as 480 wide and 640 high.
					processFrame(
						rotate((byte[])message.obj, message.arg1, message.arg2),
						message.arg2,
						message.arg1
					);
				}
				break;
		}
	}


	private byte[] rotate(byte[] data, int width, int height) {
		byte[] rot = new byte[data.length];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				// Moves byte (row, col) of a width-wide image to (col, row) of a height-wide one.
				// Example with width 3 and height 2: data[5], at row 1 and col 2, lands at
				// rot[2*2+1] = rot[5]. Bytes past width*height are not copied and stay zero in
				// rot.
				rot[(height * col) + row] = data[(width * row) + col];
			}
		}
		return rot;		
	}
	

	private void processFrame(byte[] frame, int width, int height) {
		frameCount++;
		// frameCount runs 1, 2, 0, 1, …, so it is zero on every third call.
		frameCount %= 3;
		
		ScannerHandler handler = scanner.getHandler();
		if (handler != null) {
			String decode = null;
			if ((decoderData.getRegionKey() != null) && (decoderData.getLicenseKey() != null)) { 
				decode = decode(frame, decoderData.getRegionKey(), decoderData.getLicenseKey(), width, height, format);
				if (decode != null) {
					if (!DuplicateFilter.getInstance().isDuplicate(decode)) {
						// A first sighting is dropped, so it only leads to another frame request.
						decode = null;
					}
				} else {
					// Every third frame, try Data Matrix in the background
					if ((frameCount == 0) && ((format & DecodeTask.DATAMATRIX) != 0)) {
						startAsyncDecode(frame, width, height);
					}
				}
			}
			
			Message message;
			if (decode != null) {
				message = Message.obtain(handler, 1, decode);
			} else {
				// What 2 makes ScannerHandler request the next preview frame, which keeps the scan
				// loop running.
				message = Message.obtain(handler, 2, null);
			}
			
			message.sendToTarget();
		}
	}

	
	private void startAsyncDecode(byte[] frame, int width, int height) {
		// Only one Data Matrix task runs at a time; frames that arrive meanwhile get no background
		// attempt.
		if (dmtxTask == null) {
			FrameData frameData = new FrameData(frame, width, height, DecodeTask.DATAMATRIX);
			dmtxTask = new DecodeTask();
			dmtxTask.execute(new FrameData[] { frameData });
		}
	}

	private DecodeTask dmtxTask;

	private native String dmtxDecode(byte[] frame, int width, int height);

	private native String decode(
		byte[] frame,
		byte[] regionKey,
		byte[] licenseKey,
		int width,
		int height,
		int format
	);

	
	/**
	 * This class supports Data Matrix analysis of a single still image
	 * in the background, allowing for continued scanning of barcode formats.
	 */
	private class DecodeTask extends AsyncTask {

		public static final int DATAMATRIX = 16;
		
		@Override
		protected Object doInBackground(Object... params) {
			return decodeFrame((FrameData[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((String)result);
		}

		protected String decodeFrame(FrameData... params) {
			String decode = null;
			if (0 < params.length) {
				FrameData frameData = params[0];
				switch (frameData.getFormat()) {
					case DecodeTask.DATAMATRIX:
						// The Data Matrix path decodes without the region and license keys.
						decode = dmtxDecode(frameData.getBytes(), frameData.getWidth(), frameData.getHeight());
						break;
					default:
						decode = FrameHandler.this.decode(
							frameData.getBytes(),
							decoderData.getRegionKey(),
							decoderData.getLicenseKey(),
							frameData.getWidth(),
							frameData.getHeight(),
							frameData.getFormat()
						);
						break;
				}
			}
			return decode;
		}

		protected void deliverResult(String decode) {
			ScannerHandler handler = scanner.getHandler();
			if (this == dmtxTask) {
				// Clearing the field lets startAsyncDecode launch the next task. A null result
				// also sends what 2 below, so it requests another frame as well.
				dmtxTask = null;
			}
			
			Message message;
			if (decode != null) {
				message = Message.obtain(handler, 1, decode);
			} else {
				message = Message.obtain(handler, 2, null);
			}
			
			message.sendToTarget();
		}

	}
	

	/**
	 * A packet of an image, plus its dimensions and bar code format.
	 */
	private class FrameData {

		private final byte[] bytes;
		private final int width;
		private final int height;
		private final int format;
		
		public byte[] getBytes() {
			return bytes;
		}

		public int getWidth() {
			return width;
		}
		
		public int getHeight() {
			return height;
		}
		
		public int getFormat() {
			return format;
		}
		

		FrameData(byte[] frameBytes, int frameWidth, int frameHeight, int frameFormat) {
			// The given array itself is kept rather than a copy.
			bytes = frameBytes;
			width = frameWidth;
			height = frameHeight;
			format = frameFormat;
		}
		
	}
	
	
}
