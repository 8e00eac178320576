/*
 * Tests how ScanTool forwards engine reports to a Handler on the main looper. The first test
 * points the nls.preview property at a blank preview file, connects at 8x8, and expects the info,
 * image-start and image-stop commands in that order. The second feeds two responses directly and
 * expects only the sensor-adjust one to come through, with its length. clearPreview removes the
 * property after each test so later tests do not see it.
 */
package com.newland.pdalibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanToolTest {
    private final List<Integer> messages = new ArrayList<>();
    private final ScanTool scanTool = new ScanTool(RuntimeEnvironment.getApplication());

    @After
    public void clearPreview() {
        System.clearProperty("nls.preview");
    }

    private void awaitMessages(int count) throws InterruptedException {
        // Polls up to 50 times, 20 ms apart (about one second), idling the main looper each time,
        // and stops early once count messages have arrived. A timeout does not fail here; the
        // assertion reports it.
        for (int i = 0; i < 50 && messages.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void handsTheEngineReportsToItsHandler() throws Exception {
        File preview = File.createTempFile("preview", ".yv12");
        // 8 * 8 * 3 / 2 = 96 zero bytes, a 64-byte luma plane plus 32 bytes of chroma.
        Files.write(preview.toPath(), new byte[8 * 8 * 3 / 2]);
        System.setProperty("nls.preview", preview.getPath());
        scanTool.setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));

        scanTool.Connect(8, 8, 1);
        // Waits for two messages before disconnecting, so the stop message cannot overtake the
        // start.
        awaitMessages(2);
        scanTool.Disconnect();
        awaitMessages(3);

        assertEquals(List.of(IntentDef.JNI_CMD.CMD_JNI_GetInfo, IntentDef.JNI_CMD.CMD_JNI_ImageStart,
                IntentDef.JNI_CMD.CMD_JNI_ImageStop), messages);
    }

    @Test
    public void passesSensorAdjustDataOnAndDropsOtherResponses() {
        scanTool.setHandler(new Handler(Looper.getMainLooper(), msg -> {
            messages.add(msg.what);
            messages.add(msg.arg1);
            // The handler expects obj to be a byte array and records what, arg1 and the array
            // length.
            messages.add(((byte[]) msg.obj).length);
            return true;
        }));

        // The one-byte debug response must be dropped, while the three-byte sensor-adjust response
        // must arrive with arg1 equal to 3.
        scanTool.OnResponsionReport(IntentDef.JNI_CMD.CMD_JNI_Debug, new byte[1], 1);
        scanTool.OnResponsionReport(IntentDef.JNI_CMD.CMD_JNI_SensorAdjust, new byte[3], 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(IntentDef.JNI_CMD.CMD_JNI_SensorAdjust, 3, 3), messages);
    }
}
