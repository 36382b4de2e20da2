/*
 * Stand-in for the device camera of the QR scanner: it has no lens; a test or a run hands it
 * the picture that the camera would see, and the scanner takes it as its next frame.
 */
package camera;

import android.graphics.Bitmap;

public class CameraStandIn {

	private static Bitmap frame;

	/** Puts a picture in front of the camera. */
	public static synchronized void show(Bitmap picture) {
		frame = picture;
	}

	/** The next frame, or null while nothing is in front of the camera. */
	public static synchronized Bitmap takeFrame() {
		Bitmap f = frame;
		frame = null;
		return f;
	}
}
