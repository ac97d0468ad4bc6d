/*
 * Drives one camera scan. onCreate builds the preview surface and sets up the MultiFormatReader
 * from the intent. onResume opens the camera with this activity as preview callback, and
 * onPreviewFrame tries each frame until one decodes. The first decoded text releases the camera
 * and goes to readElementStrings, whose ScanInfo or null decides the result before finish. Camera
 * and surface arrive independently: whichever of onResume and surfaceCreated comes second connects
 * the preview display, and onPause releases the camera so the next onResume opens it again.
 */
package com.symeza.verifier.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.symeza.verifier.ScanInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scanner: shows the camera's preview and decodes each preview frame, limited to the formats
 * of the SCAN_FORMATS extra, until a code is read. A GS1 code ends it with RESULT_OK and a
 * ScanInfo holding GTIN, BatchNo and SerialNo in "VERIFYINFO"; any other code with result code 2.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so a caller can tell 2 apart from both.
     */
    public static final int RESULT_NOT_GS1 = 2;
    private static final char GROUP_SEPARATOR = (char) 29;
    /** Data lengths of the GS1 element strings with a predefined length, by the AI's first two digits. */
    private static final Map<String, Integer> FIXED_LENGTHS = new HashMap<String, Integer>();

    static {
        // With the two AI digits a listed field spans 2 + length characters, e.g. AI 01 spans 16;
        // AIs 11 to 19 take 6 each and 31 to 36 take 8.
        FIXED_LENGTHS.put("00", 18);
        FIXED_LENGTHS.put("01", 14);
        FIXED_LENGTHS.put("02", 14);
        FIXED_LENGTHS.put("03", 14);
        FIXED_LENGTHS.put("04", 16);
        for (int ai = 11; ai <= 19; ai++) {
            FIXED_LENGTHS.put(Integer.toString(ai), 6);
        }
        FIXED_LENGTHS.put("20", 2);
        for (int ai = 31; ai <= 36; ai++) {
            FIXED_LENGTHS.put(Integer.toString(ai), 8);
        }
        FIXED_LENGTHS.put("41", 14);
    }

    /**
     * One reader serves every frame; its hints are set once in onCreate and it is reset after each
     * attempt in onPreviewFrame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder surface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // A comma-separated list of BarcodeFormat names, spaces allowed around each, e.g.
        // "QR_CODE, DATA_MATRIX"; a name that is not a constant makes valueOf throw
        // IllegalArgumentException. Without the extra no POSSIBLE_FORMATS hint is set and the
        // reader tries every format it supports.
        String formats = getIntent().getStringExtra("SCAN_FORMATS");
        if (formats != null) {
            List<BarcodeFormat> possible = new ArrayList<BarcodeFormat>();
            for (String format : formats.split(",")) {
                possible.add(BarcodeFormat.valueOf(format.trim()));
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // A surface that outlived the pause was created before this camera existed, so its display
        // is connected here; otherwise surfaceCreated connects it later.
        if (surface != null) {
            surfaceCreated(surface);
        }
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the next onResume, or another app, can open the camera.
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping so no further frame reaches onPreviewFrame;
            // setting camera to null marks the release for onPreviewFrame and surfaceCreated.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (camera != null) {
            try {
                // A failure is only printed and the activity keeps running.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not hand a destroyed surface to the camera.
        surface = null;
    }

    /** Decodes the luminance of one preview frame (NV21); a frame without a code is let go. */
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // After a successful read releaseCamera has set camera to null, so a frame already on its
        // way is ignored and the result is set and finish called only once.
        if (camera == null) {
            return;
        }
        // The frame's dimensions come from the camera that delivered it, since the byte layout
        // follows its preview size.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        String text;
        try {
            // The first width*height bytes of an NV21 frame are its luminance plane, which is all
            // PlanarYUVLuminanceSource reads; the crop is the whole frame and false means no
            // horizontal flip.
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            // Any ReaderException, such as no code found, drops this frame and the next one is
            // tried.
            return;
        } finally {
            // Runs after both a hit and a miss, clearing what decodeWithState kept from this
            // frame.
            reader.reset();
        }
        // Released before the result is built, so no more frames are decoded.
        releaseCamera();
        ScanInfo info = readElementStrings(text);
        if (info == null) {
            setResult(RESULT_NOT_GS1);
        } else {
            Intent result = new Intent();
            result.putExtra("VERIFYINFO", info);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Reads a GS1 code's element strings (FNC1 first, decoded as the group separator): AI 01 the
     * GTIN, AI 10 the batch, AI 21 the serial. A field without a predefined length ends at the group
     * separator or the end; the other fixed-length fields are stepped over. Not GS1: null.
     */
    static ScanInfo readElementStrings(String text) {
        // Empty text, or text not led by the separator, gives null, which onPreviewFrame turns
        // into RESULT_NOT_GS1.
        if (text.length() == 0 || text.charAt(0) != GROUP_SEPARATOR) {
            return null;
        }
        ScanInfo info = new ScanInfo();
        int position = 1;
        // Each round needs two characters for an AI; a single leftover character ends the loop.
        while (position + 2 <= text.length()) {
            String ai = text.substring(position, position + 2);
            Integer length = FIXED_LENGTHS.get(ai);
            int end;
            if (length != null) {
                // Math.min lets a fixed field that is cut short by the end of the text stop there
                // instead of making substring throw.
                end = Math.min(position + 2 + length, text.length());
            } else {
                // Searched from the AI's position; the AI digits are not the separator, so this
                // finds the end of the value.
                end = text.indexOf(GROUP_SEPARATOR, position);
                if (end < 0) {
                    end = text.length();
                }
            }
            // Example: GS + "01" + "12345678901231" + "10L7" + GS + "21S9" (26 characters). At 1,
            // AI 01 ends at 17, GTIN "12345678901231"; at 17, AI 10 ends at the separator at 21,
            // BatchNo "L7"; the separator is skipped, and at 22 AI 21 runs to the end at 26,
            // SerialNo "S9".
            String value = text.substring(position + 2, end);
            if (ai.equals("01")) {
                info.setValue("GTIN", value);
            } else if (ai.equals("10")) {
                info.setValue("BatchNo", value);
            } else if (ai.equals("21")) {
                info.setValue("SerialNo", value);
            }
            // Other AIs are passed over without being stored.
            position = end;
            // A separator can also follow a fixed-length field; skipping it makes the next round
            // start at an AI.
            if (position < text.length() && text.charAt(position) == GROUP_SEPARATOR) {
                position++;
            }
        }
        return info;
    }
}
