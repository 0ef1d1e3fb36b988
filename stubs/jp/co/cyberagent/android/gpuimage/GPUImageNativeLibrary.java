package jp.co.cyberagent.android.gpuimage;

/**
 * Stands for the GPUImage library's native helper (libgpuimage-library.so), which is not served
 * here: the camera frame conversion, written in plain Java.
 */
public class GPUImageNativeLibrary {

    private GPUImageNativeLibrary() {
    }

    /**
     * Converts an NV21 camera frame (the default preview format: width*height luma bytes, then
     * interleaved V,U bytes for each 2x2 block) to one int per pixel whose bytes in memory, on a
     * little-endian machine, are R, G, B, A: the int is A<<24 | B<<16 | G<<8 | R, ready for a GL
     * RGBA texture. Uses the ITU-R BT.601 video-range formulas.
     */
    public static void YUVtoRBGA(byte[] yuv, int width, int height, int[] out) {
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int index = j * width + i;
                int y = (yuv[index] & 0xff) - 16;
                if (y < 0) {
                    y = 0;
                }
                int uvIndex = uvRow + (i & ~1);
                int v = (yuv[uvIndex] & 0xff) - 128;
                int u = (yuv[uvIndex + 1] & 0xff) - 128;

                // 1.164, 1.596, 0.813, 0.391 and 2.018 scaled by 1024
                int y1192 = 1192 * y;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;

                // + 512 rounds to the nearest value
                r = clamp(r + 512) >> 10;
                g = clamp(g + 512) >> 10;
                b = clamp(b + 512) >> 10;
                out[index] = 0xff000000 | (b << 16) | (g << 8) | r;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
