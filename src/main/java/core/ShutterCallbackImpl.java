/*
 * Supplies a picture callback whose onPictureTaken ignores the data it is given, so this stage of
 * a capture does nothing.
 */
package core;

import android.hardware.Camera;

/**
 * The raw-picture callback of takePicture. The raw data has no use here: the JPEG callback
 * keeps the picture.
 */
@SuppressWarnings("deprecation")
public class ShutterCallbackImpl implements Camera.PictureCallback {

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }
}
