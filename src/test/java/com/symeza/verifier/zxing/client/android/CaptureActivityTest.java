/*
 * Drives CaptureActivity through Robolectric's shadow camera. startScanner opens VerifyActivity
 * with no registration pending, checks that it asks CaptureActivity for a DATA_MATRIX scan, and
 * builds the scanner from that same intent. showCode encodes a Data Matrix with ZXing and passes
 * it in as a preview frame. The tests check that GS1 content ends with RESULT_OK and a ScanInfo
 * that VerifyActivity stores, and that plain text ends with result code 2. The GS1 element-string
 * reader is also checked on its own.
 */
package com.symeza.verifier.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.symeza.verifier.Registration;
import com.symeza.verifier.ScanInfo;
import com.symeza.verifier.Verify;
import com.symeza.verifier.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * ASCII 29, the GS1 group separator that ends a variable-length field.
     */
    private static final char GS = (char) 29;
    private Verify app;
    private VerifyActivity verify;
    private Intent scan;

    private CaptureActivity startScanner() {
        app = (Verify) RuntimeEnvironment.getApplication();
        app.registry = new Registration();
        app.reset();
        // Not pending, so VerifyActivity goes straight to scanning, which is needed for the start
        // checked below.
        app.registrationPending = false;
        verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(verify).getNextStartedActivityForResult();
        assertNotNull(started);
        scan = started.intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("DATA_MATRIX", scan.getStringExtra("SCAN_FORMATS"));
        return Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
    }

    /** Draws the code black, 6-pixel modules, in the middle of a white NV21 frame of the preview size. */
    private static void showCode(CaptureActivity capture, String contents, boolean gs1) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.DATA_MATRIX_COMPACT, true);
        hints.put(EncodeHintType.GS1_FORMAT, gs1);
        // Width and height 0 let DataMatrixWriter return the symbol at its own size, one pixel per
        // module, which the loop below scales by 6.
        BitMatrix code = new DataMatrixWriter().encode(contents, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
        // The activity's private camera field is read by reflection to get the shadow camera and
        // its preview size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a width × height luminance plane followed by half as many chroma bytes.
        // Filling it with 255 makes the luminance white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int module = 6;
        // Offsets centre the scaled symbol. For a 640 × 480 preview and a 20-module symbol (120
        // pixels), left is (640 − 120) / 2 = 260.
        int left = (size.width - code.getWidth() * module) / 2, top = (size.height - code.getHeight() * module) / 2;
        for (int y = 0; y < code.getHeight() * module; y++) {
            for (int x = 0; x < code.getWidth() * module; x++) {
                if (code.get(x / module, y / module)) {
                    // Only the luminance plane is written, at row (top + y) and column (left + x).
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Delivers the frame to the activity's preview callback, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void gs1DataMatrixGivesVerifyActivityTheScanInfo() throws Exception {
        // The Scanning StepTask never runs: failing, it would clear app.scanInfo while we read it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        CaptureActivity capture = startScanner();
        // The GS1 fields are 01 with the 14-digit GTIN, 17 with a fixed 6-digit date, 10 with the
        // batch, then GS, then 21 with the serial. The GS is there because batch is
        // variable-length.
        showCode(capture, "0109501101530003" + "17261231" + "10AB-12" + GS + "21SN0042", true);
        // The code is decoded within the callback, so the activity has finished by the time the
        // call returns.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent data = shadowOf(capture).getResultIntent();
        assertEquals("09501101530003", ((ScanInfo) data.getParcelableExtra("VERIFYINFO")).getValue("GTIN"));
        // VerifyActivity receives the scanner's answer for its own request and copies GTIN, batch
        // and serial into the app's scanInfo.
        shadowOf(verify).receiveResult(scan, Activity.RESULT_OK, data);
        assertEquals("09501101530003", app.scanInfo.getValue("GTIN"));
        assertEquals("AB-12", app.scanInfo.getValue("BatchNo"));
        assertEquals("SN0042", app.scanInfo.getValue("SerialNo"));
    }

    @Test
    public void plainTextDataMatrixGivesResultCode2() throws Exception {
        CaptureActivity capture = startScanner();
        showCode(capture, "HELLO WORLD", false);
        assertTrue(capture.isFinishing());
        assertEquals(2, shadowOf(capture).getResultCode());
    }

    @Test
    public void readsVariableFieldsToTheSeparatorAndStepsOverFixedOnes() {
        // The leading GS is stepped over. 01 and 17 are read at fixed lengths of 14 and 6. 10 and
        // 21 run to the next GS. The trailing 3103 field adds no value that is checked.
        ScanInfo info = CaptureActivity.readElementStrings(
                GS + "0104012345678901" + "17250630" + "10LOT7" + GS + "21X1" + GS + "3103000125");
        assertEquals("04012345678901", info.getValue("GTIN"));
        assertEquals("LOT7", info.getValue("BatchNo"));
        assertEquals("X1", info.getValue("SerialNo"));
        // The same fields with no GS at all give null.
        assertNull(CaptureActivity.readElementStrings("01040123456789011725063010LOT7"));
    }
}
