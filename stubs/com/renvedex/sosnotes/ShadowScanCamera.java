package com.renvedex.sosnotes;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Camera stand-in: takePicture hands the jpeg callback the bytes of the JPEG file named by the
 * system property "sosnotes.camera.picture", instead of ShadowCamera's empty picture. When the
 * property is unset or the file unreadable, ShadowCamera's behaviour is kept.
 */
@Implements(value = Camera.class)
public class ShadowScanCamera extends ShadowCamera {

    public static final String PICTURE_PROPERTY = "sosnotes.camera.picture";

    @RealObject
    private Camera realCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        byte[] picture = readPicture();
        if (picture == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        if (shutter != null)
            shutter.onShutter();
        if (raw != null)
            raw.onPictureTaken(new byte[0], realCamera);
        if (jpeg != null)
            jpeg.onPictureTaken(picture, realCamera);
    }

    private static byte[] readPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.isEmpty())
            return null;
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
