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

    private final List<Integer> statuses = new ArrayList<>();
    private final List<CapturedIDCardImage> captured = new ArrayList<>();

    /**
     * A frame of the given brightness, with a textured card when its sides are given (left, right,
     * top, bottom, as fractions of the frame).
     */
    private static byte[] frame(int background, double... card) {
        // NV21 puts W*H luma bytes first and then W*H/2 chroma bytes. 320 x 240 gives 115200 bytes
        // in all.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // A chroma of 128 leaves the picture grey, so only the luma carries the scene.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                boolean inCard = card.length == 4 && x > W * card[0] && x < W * card[1] && y > H * card[2] && y < H * card[3];
                // The card is a checkerboard of 3-pixel squares at 150 and 200, to give it
                // texture.
                nv21[y * W + x] = (byte) (inCard ? ((x / 3 + y / 3) % 2 == 0 ? 150 : 200) : background);
            }
        }
        return nv21;
    }

    /** Feeds the frames to a new captor with the given turn, each once the one before is reported. */
    private void capture(int preRotationDegree, byte[]... frames) throws Exception {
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
        }, false, preRotationDegree, null);
        for (byte[] f : frames) {
            captor.doDetection(f, W, H);
            int seen = statuses.size() + captured.size();
            // Waits up to 10 s for a new report. Once anything is captured, the remaining frames
            // are fed without waiting.
            for (long end = System.currentTimeMillis() + 10000; statuses.size() + captured.size() == seen
                    && captured.isEmpty() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        captor.uninit();
    }

    @Test
    public void framesAreReportedUntilOneSteadyCardIsCapturedAsAJpeg() throws Exception {
        byte[] card = frame(60, 0.1, 0.9, 0.16, 0.84);
        capture(0, frame(20), frame(128), card, card, card, card, card, card);

        assertEquals(Arrays.asList(2, 1, 5, 5, 5), statuses);
        assertEquals(1, captured.size());
        byte[] jpeg = captured.get(0).jpeg;
        // FF D8 is the JPEG start-of-image marker.
        assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
    }

    @Test
    public void aCaptorWithAnotherTurnReadsFramesOfTheLastSizeWithItsOwnTurn() throws Exception {
        // The first captor sets the frame size the second one starts from.
        capture(0, frame(20));
        statuses.clear();
        // a card upright once the frame is turned a quarter clockwise
        capture(90, frame(60, 0.31, 0.69, 0.1, 0.9));
        assertEquals(Arrays.asList(5), statuses);
    }
}
