package com.cytalin.face.idcardcaptorsdk.captor;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** Checks real JPEG output, so it runs in a sandbox of its own, without the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IDCardCaptorTest {
    private static final int W = 320;
    private static final int H = 240;

    /** A frame of the given brightness, with a textured card in the middle when card is true. */
    private static byte[] frame(int background, boolean card) {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                boolean inCard = card && x > W * 0.1 && x < W * 0.9 && y > H * 0.16 && y < H * 0.84;
                nv21[y * W + x] = (byte) (inCard ? ((x / 3 + y / 3) % 2 == 0 ? 150 : 200) : background);
            }
        }
        return nv21;
    }

    @Test
    public void framesAreReportedUntilOneSteadyCardIsCapturedAsAJpeg() throws Exception {
        List<Integer> statuses = new ArrayList<>();
        List<CapturedIDCardImage> captured = new ArrayList<>();
        IDCardCaptor captor = new IDCardCaptor();
        captor.init(new Handler(Looper.getMainLooper()), new IDCardCaptureEventHandlerIf() {
            @Override
            public void onFrameResult(int status) {
                statuses.add(status);
            }

            @Override
            public void onIDCardCaptured(CapturedIDCardImage image) {
                captured.add(image);
            }
        }, false, 0, null);

        byte[] card = frame(60, true);
        for (byte[] f : new byte[][]{frame(20, false), frame(128, false), card, card, card, card, card, card}) {
            captor.doDetection(f, W, H);
            int seen = statuses.size() + captured.size();
            for (long end = System.currentTimeMillis() + 10000; statuses.size() + captured.size() == seen
                    && captured.isEmpty() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        captor.uninit();

        assertEquals(Arrays.asList(2, 1, 5, 5, 5), statuses);
        assertEquals(1, captured.size());
        byte[] jpeg = captured.get(0).jpeg;
        assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
    }
}
