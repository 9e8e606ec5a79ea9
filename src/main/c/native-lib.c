/*
 * native-lib: the blur effects of com.zalvilor.android.blur (Gauss, motion, radial, oil paint).
 * Pixels are Android colour ints (0xAARRGGBB), one per pixel, row after row.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#define CH(p, s) (((unsigned int) (p) >> (s)) & 0xff)
#define PACK(a, r, g, b) ((jint) (((unsigned int) (a) << 24) | ((r) << 16) | ((g) << 8) | (b)))

static int clampi(int v, int lo, int hi) {
    return v < lo ? lo : (v > hi ? hi : v);
}

/* One pass of a 1-D kernel along rows (dx = 1) or columns (dx = 0); edges repeat the last pixel. */
static void convolve(const jint *src, jint *dst, int w, int h, const float *k, int r, int dx) {
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float a = 0, rr = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int sx = dx ? clampi(x + i, 0, w - 1) : x;
                int sy = dx ? y : clampi(y + i, 0, h - 1);
                unsigned int p = (unsigned int) src[sy * w + sx];
                float kw = k[i + r];
                a += kw * CH(p, 24); rr += kw * CH(p, 16); g += kw * CH(p, 8); b += kw * CH(p, 0);
            }
            dst[y * w + x] = PACK((int) (a + .5f), (int) (rr + .5f), (int) (g + .5f), (int) (b + .5f));
        }
    }
}

static void gauss(jint *pix, int w, int h, int radius) {
    if (radius < 1) return;
    float *k = malloc(sizeof(float) * (2 * radius + 1));
    jint *tmp = malloc(sizeof(jint) * (size_t) w * h);
    if (k && tmp) {
        float sigma = radius / 3.0f, sum = 0;
        if (sigma < .5f) sigma = .5f;
        for (int i = -radius; i <= radius; i++) sum += k[i + radius] = expf(-(float) (i * i) / (2 * sigma * sigma));
        for (int i = 0; i <= 2 * radius; i++) k[i] /= sum;
        convolve(pix, tmp, w, h, k, radius, 1);
        convolve(tmp, pix, w, h, k, radius, 0);
    }
    free(k);
    free(tmp);
}

/* Motion blur: each pixel becomes the mean of the `length` pixels of its row centred on it. */
static void motion(jint *pix, int w, int h, int length) {
    if (length < 2) return;
    jint *row = malloc(sizeof(jint) * w);
    if (!row) return;
    int before = length / 2, after = length - before - 1;
    for (int y = 0; y < h; y++) {
        jint *line = pix + (size_t) y * w;
        long s[4] = {0, 0, 0, 0};
        memcpy(row, line, sizeof(jint) * w);
        for (int i = -before; i <= after; i++) {
            unsigned int p = (unsigned int) row[clampi(i, 0, w - 1)];
            s[0] += CH(p, 24); s[1] += CH(p, 16); s[2] += CH(p, 8); s[3] += CH(p, 0);
        }
        for (int x = 0; x < w; x++) {
            line[x] = PACK(s[0] / length, s[1] / length, s[2] / length, s[3] / length);
            unsigned int out = (unsigned int) row[clampi(x - before, 0, w - 1)];
            unsigned int in = (unsigned int) row[clampi(x + after + 1, 0, w - 1)];
            s[0] += (long) CH(in, 24) - CH(out, 24); s[1] += (long) CH(in, 16) - CH(out, 16);
            s[2] += (long) CH(in, 8) - CH(out, 8); s[3] += (long) CH(in, 0) - CH(out, 0);
        }
    }
    free(row);
}

/*
 * Radial (zoom) blur from the centre: each pixel is the mean of samples on the ray toward the
 * centre, reaching amount/1000 of its distance (1000 or more reaches the centre).
 */
static void radial(jint *pix, int w, int h, int amount) {
    if (amount <= 0) return;
    const int n = 32;
    float reach = amount >= 1000 ? 1.f : amount / 1000.f, cx = (w - 1) / 2.f, cy = (h - 1) / 2.f;
    jint *src = malloc(sizeof(jint) * (size_t) w * h);
    if (!src) return;
    memcpy(src, pix, sizeof(jint) * (size_t) w * h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            unsigned int s[4] = {0, 0, 0, 0};
            for (int i = 0; i < n; i++) {
                float t = 1.f - reach * i / (n - 1);
                int sx = clampi((int) lroundf(cx + (x - cx) * t), 0, w - 1);
                int sy = clampi((int) lroundf(cy + (y - cy) * t), 0, h - 1);
                unsigned int p = (unsigned int) src[sy * w + sx];
                s[0] += CH(p, 24); s[1] += CH(p, 16); s[2] += CH(p, 8); s[3] += CH(p, 0);
            }
            pix[y * w + x] = PACK(s[0] / n, s[1] / n, s[2] / n, s[3] / n);
        }
    }
    free(src);
}

/*
 * Oil paint: in the (2*step+1)^2 square around each pixel, the pixels are sorted into intensity
 * levels; the pixel takes the mean colour of the most common level (its own alpha stays).
 */
#define LEVELS 20
static void oil(jint *pix, int w, int h, int step) {
    if (step < 1) return;
    jint *src = malloc(sizeof(jint) * (size_t) w * h);
    if (!src) return;
    memcpy(src, pix, sizeof(jint) * (size_t) w * h);
    for (int y = 0; y < h; y++) {
        int y0 = y - step < 0 ? 0 : y - step, y1 = y + step >= h ? h - 1 : y + step;
        long count[LEVELS] = {0}, sr[LEVELS] = {0}, sg[LEVELS] = {0}, sb[LEVELS] = {0};
        for (int x = -step; x < w; x++) {
            /* slide the window: column x + step comes in, column x - step - 1 goes out */
            for (int c = 0; c < 2; c++) {
                int col = c == 0 ? x + step : x - step - 1, sign = c == 0 ? 1 : -1;
                if (col < 0 || col >= w) continue;
                for (int yy = y0; yy <= y1; yy++) {
                    unsigned int p = (unsigned int) src[yy * w + col];
                    int lv = (CH(p, 16) + CH(p, 8) + CH(p, 0)) * LEVELS / (3 * 256);
                    count[lv] += sign; sr[lv] += sign * (long) CH(p, 16);
                    sg[lv] += sign * (long) CH(p, 8); sb[lv] += sign * (long) CH(p, 0);
                }
            }
            if (x < 0) continue;
            int best = 0;
            for (int lv = 1; lv < LEVELS; lv++) if (count[lv] > count[best]) best = lv;
            pix[y * w + x] = PACK(CH(src[y * w + x], 24), sr[best] / count[best],
                                  sg[best] / count[best], sb[best] / count[best]);
        }
    }
    free(src);
}

/* Runs one effect on a Java int[] of pixels in place. */
static void onArray(JNIEnv *env, jintArray data, int w, int h, int arg,
                    void (*effect)(jint *, int, int, int)) {
    if (data == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, data) < w * h) return;
    jint *pix = (*env)->GetIntArrayElements(env, data, NULL);
    if (pix == NULL) return;
    effect(pix, w, h, arg);
    (*env)->ReleaseIntArrayElements(env, data, pix, 0);
}

JNIEXPORT void JNICALL
Java_com_zalvilor_android_blur_GaussBlur_blurBitmap(JNIEnv *env, jclass clazz, jobject bitmap, jint radius) {
    /* The bitmap's pixels are read and written through its own getPixels / setPixels. */
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jmethodID getW = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID getH = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID get = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
    jmethodID set = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    if (!getW || !getH || !get || !set) return;
    int w = (*env)->CallIntMethod(env, bitmap, getW), h = (*env)->CallIntMethod(env, bitmap, getH);
    if (w <= 0 || h <= 0) return;
    jintArray data = (*env)->NewIntArray(env, w * h);
    if (data == NULL) return;
    (*env)->CallVoidMethod(env, bitmap, get, data, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    onArray(env, data, w, h, radius, gauss);
    (*env)->CallVoidMethod(env, bitmap, set, data, 0, w, 0, 0, w, h);
}

JNIEXPORT void JNICALL
Java_com_zalvilor_android_blur_MotionBlur_blurBitmap(JNIEnv *env, jclass clazz, jintArray bmp, jint w, jint h, jint radius) {
    onArray(env, bmp, w, h, radius, motion);
}

JNIEXPORT void JNICALL
Java_com_zalvilor_android_blur_RadialBlur_blur(JNIEnv *env, jclass clazz, jintArray pixels, jint w, jint h, jint radius) {
    onArray(env, pixels, w, h, radius, radial);
}

JNIEXPORT void JNICALL
Java_com_zalvilor_android_blur_OilBlur_oil(JNIEnv *env, jclass clazz, jintArray data, jint w, jint h, jint step) {
    onArray(env, data, w, h, step, oil);
}
