package com.example.testrec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the native answer-sheet recogniser, which can't be had here. It reads a plain model
 * file and decides each mark from the darkness of the saved picture at the places the model names.
 *
 * Model file (mb.txt): one instruction a line, numbers separated by spaces, '#' starts a comment.
 *   size W H             the picture size the coordinates are given in; another size is scaled
 *   type T               the paper type that nativeAnalysisPaperImage returns
 *   box R                a bubble is the square of R pixels either side of its centre
 *   sno X Y DX DY N      the student number: N digit columns, digit v of column c at
 *                        (X + c*DX, Y + v*DY), v from 0 to 9
 *   pno X Y DX DY N      the paper number, laid out the same way
 *   q I X Y DX DY K N    N questions from number I on: option k (1..K) of question I+r at
 *                        (X + (k-1)*DX, Y + r*DY)
 * A bubble is marked when the mean brightness of its square is below 128. A digit column with no
 * mark or with several reads -1; a question gives its marked options, or {0} when it has none.
 */
public class PaperRecNative {

    private static int width, height, type, box;
    private static int[] sno, pno;
    private static List<int[]> questions = new ArrayList<int[]>();
    private static boolean modelRead = false;

    private static int[] sNumber = new int[0];
    private static int[] pNumber = new int[0];
    private static Map<Integer, int[]> answers = new HashMap<Integer, int[]>();

    public static synchronized void nativeReadExamPaperModel(String path) {
        modelRead = false;
        questions = new ArrayList<int[]>();
        sno = null;
        pno = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.replaceAll("#.*", "").trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] f = line.split("\\s+");
                int[] v = new int[f.length - 1];
                for (int i = 0; i < v.length; i++) {
                    v[i] = Integer.parseInt(f[i + 1]);
                }
                switch (f[0]) {
                    case "size": width = v[0]; height = v[1]; break;
                    case "type": type = v[0]; break;
                    case "box": box = v[0]; break;
                    case "sno": sno = v; break;
                    case "pno": pno = v; break;
                    case "q": questions.add(v); break;
                    default: throw new IOException("unknown instruction " + f[0]);
                }
            }
            modelRead = width > 0 && height > 0 && sno != null && pno != null;
        } catch (IOException | RuntimeException e) {
            modelRead = false;
        }
    }

    /** The model's paper type, -1 when no model was read, -2 when the picture can't be read. */
    public static synchronized int nativeAnalysisPaperImage(String path) {
        sNumber = new int[0];
        pNumber = new int[0];
        answers = new HashMap<Integer, int[]>();
        if (!modelRead) {
            return -1;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {
            return -2;
        }
        sNumber = readNumber(bmp, sno);
        pNumber = readNumber(bmp, pno);
        for (int[] q : questions) {
            for (int r = 0; r < q[6]; r++) {
                List<Integer> marked = new ArrayList<Integer>();
                for (int k = 1; k <= q[5]; k++) {
                    if (isMarked(bmp, q[1] + (k - 1) * q[3], q[2] + r * q[4])) {
                        marked.add(k);
                    }
                }
                int[] a = new int[marked.size()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = marked.get(i);
                }
                answers.put(q[0] + r, a.length == 0 ? new int[]{0} : a);
            }
        }
        return type;
    }

    public static synchronized int[] nativeGetSNumber() {
        return sNumber.clone();
    }

    public static synchronized int[] nativeGetPNumber() {
        return pNumber.clone();
    }

    public static synchronized int[] nativeGetAnswer(int index) {
        int[] a = answers.get(index);
        return a == null ? new int[]{0} : a.clone();
    }

    private static int[] readNumber(Bitmap bmp, int[] grid) {
        int[] digits = new int[grid[4]];
        for (int c = 0; c < digits.length; c++) {
            digits[c] = -1;
            int marks = 0;
            for (int v = 0; v < 10; v++) {
                if (isMarked(bmp, grid[0] + c * grid[2], grid[1] + v * grid[3])) {
                    digits[c] = v;
                    marks++;
                }
            }
            if (marks != 1) {
                digits[c] = -1;
            }
        }
        return digits;
    }

    private static boolean isMarked(Bitmap bmp, int x, int y) {
        float sx = (float) bmp.getWidth() / width;
        float sy = (float) bmp.getHeight() / height;
        int x0 = Math.max(0, Math.round((x - box) * sx));
        int x1 = Math.min(bmp.getWidth() - 1, Math.round((x + box) * sx));
        int y0 = Math.max(0, Math.round((y - box) * sy));
        int y1 = Math.min(bmp.getHeight() - 1, Math.round((y + box) * sy));
        if (x1 < x0 || y1 < y0) {
            return false;
        }
        long sum = 0;
        int n = 0;
        for (int py = y0; py <= y1; py++) {
            for (int px = x0; px <= x1; px++) {
                int c = bmp.getPixel(px, py);
                sum += (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                n++;
            }
        }
        return sum / n < 128;
    }
}
