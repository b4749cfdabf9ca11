package com.example.testrec;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An answer sheet drawn with filled bubbles, and the model file (mb.txt) that describes it. */
final class AnswerSheet {
    static final int WIDTH = 480;
    static final int HEIGHT = 640;
    static final String MODEL = "size 480 640\ntype 2\nbox 6\nsno 40 40 30 24 2\npno 150 40 30 24 5\n"
            + "q 1 40 300 30 30 4 4\nq 81 40 450 30 30 10 2\n";

    private final List<int[]> marks = new ArrayList<>();

    private AnswerSheet number(int x, String digits) {
        for (int c = 0; c < digits.length(); c++) {
            marks.add(new int[]{x + c * 30, 40 + (digits.charAt(c) - '0') * 24});
        }
        return this;
    }

    AnswerSheet student(String digits) {
        return number(40, digits);
    }

    AnswerSheet paper(String digits) {
        return number(150, digits);
    }

    /** Fills options of question q: 1 to 4, or 81 and 82, the two read after type 2's 80. */
    AnswerSheet answer(int q, int... options) {
        int y = q < 81 ? 300 + (q - 1) * 30 : 450 + (q - 81) * 30;
        for (int k : options) {
            marks.add(new int[]{40 + (k - 1) * 30, y});
        }
        return this;
    }

    /** The brightness at (x, y) of the sheet, in model coordinates. */
    int brightness(float x, float y) {
        for (int[] m : marks) {
            if (Math.abs(x - m[0]) <= 8 && Math.abs(y - m[1]) <= 8) {
                return 20;
            }
        }
        return 235;
    }

    Bitmap bitmap() {
        Bitmap b = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int l = brightness(x, y);
                b.setPixel(x, y, 0xff000000 | l << 16 | l << 8 | l);
            }
        }
        return b;
    }

    /** A w x h NV21 camera frame that shows the sheet once turned 90 degrees clockwise. */
    byte[] nv21(int w, int h) {
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) brightness((h - 1 - y) * (float) WIDTH / h, x * (float) HEIGHT / w);
            }
        }
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }
}
