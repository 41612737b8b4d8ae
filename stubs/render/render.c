/*
 * Stand-in for the native library "render" that com.veltenia.salatbn.text.NativeRenderer loads:
 * the app's own Arabic text renderer, which can't be had. It is NOT that renderer: it ignores the
 * font it is given and draws every character as a plain box, so that
 * com.veltenia.salatbn.text.ArabicTextView can measure, wrap and draw its lines. The Maven build
 * compiles it with the machine's gcc (build.sh) into target/native/librender.so; the tests load it
 * from there (-Djava.library.path).
 *
 * Metrics for a text size s (pixels), as NativeRenderer.getTextExtent returns them:
 *   [0] width       = s / 2 for every UTF-16 character, spaces included
 *   [1] height      = s, the height of the bitmap renderText makes
 *   [2] ascent      = s * 4 / 5, from the bitmap's top to the baseline
 *   [3] line height = s * 5 / 4
 *   [4] baseline    = s, from the top of a line to its baseline
 * renderText lays the characters out right to left, as Arabic reads, the first at the right edge,
 * and draws each character other than a space as an opaque black box, the character's advance wide
 * less one pixel each side, over the full bitmap height.
 */
#include <jni.h>
#include <stdlib.h>

static jint advance(jint size) {
    return size / 2 > 0 ? size / 2 : 1;
}

JNIEXPORT void JNICALL
Java_com_veltenia_salatbn_text_NativeRenderer_loadFont(JNIEnv *env, jclass cls, jbyteArray fontData) {
    /* Boxes need no font. */
}

JNIEXPORT jintArray JNICALL
Java_com_veltenia_salatbn_text_NativeRenderer_getTextExtent(JNIEnv *env, jclass cls, jstring txt, jint size) {
    jint extent[5];
    extent[0] = (*env)->GetStringLength(env, txt) * advance(size);
    extent[1] = size;
    extent[2] = size * 4 / 5;
    extent[3] = size * 5 / 4;
    extent[4] = size;
    jintArray result = (*env)->NewIntArray(env, 5);
    (*env)->SetIntArrayRegion(env, result, 0, 5, extent);
    return result;
}

JNIEXPORT jobject JNICALL
Java_com_veltenia_salatbn_text_NativeRenderer_renderText(JNIEnv *env, jclass cls, jstring txt, jint size) {
    jsize length = (*env)->GetStringLength(env, txt);
    jint step = advance(size);
    /* A bitmap can't be 0 pixels wide or high. */
    jint width = length * step > 0 ? length * step : 1;
    jint height = size > 0 ? size : 1;

    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb8888 = (*env)->GetStaticObjectField(env, configClass,
            (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass,
            (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
                    "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
            width, height, argb8888);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    jint *pixels = calloc((size_t) width * height, sizeof(jint));
    const jchar *chars = (*env)->GetStringChars(env, txt, NULL);
    for (jsize i = 0; i < length; i++) {
        if (chars[i] == ' ') {
            continue;
        }
        for (jint x = width - (i + 1) * step + 1; x < width - i * step - 1; x++) {
            for (jint y = 0; y < height; y++) {
                pixels[y * width + x] = (jint) 0xFF000000;
            }
        }
    }
    (*env)->ReleaseStringChars(env, txt, chars);

    jintArray array = (*env)->NewIntArray(env, width * height);
    (*env)->SetIntArrayRegion(env, array, 0, width * height, pixels);
    free(pixels);
    (*env)->CallVoidMethod(env, bitmap,
            (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V"),
            array, 0, width, 0, 0, width, height);
    return bitmap;
}
