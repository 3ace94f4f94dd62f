/* Stand-in for the Aisound 5 TTS engine (libAisound5.so): plain PCM computed from the text, for com.iflytek.aisound.Aisound. */
#include <jni.h>
#include <string.h>
#include <unistd.h>

#define RES_MAGIC "AISOUND5"
#define RES_SIZE 264 /* 8-byte magic, then one wave period of 256 signed bytes */

static signed char g_res[RES_SIZE];
static int g_created;
static volatile int g_stop;
static int g_params[64];
static jchar g_text[4096];
static jsize g_text_len;

/* Asks Java for resource bytes: onJniReadResCB(offset, length) answers through JniReadResCopy. */
static int read_res(JNIEnv *env, jclass cls) {
    jmethodID cb = (*env)->GetStaticMethodID(env, cls, "onJniReadResCB", "(II)V");
    memset(g_res, 0, sizeof(g_res));
    (*env)->CallStaticVoidMethod(env, cls, cb, 0, RES_SIZE);
    if ((*env)->ExceptionCheck(env)) return -1;
    return memcmp(g_res, RES_MAGIC, 8) == 0 ? 0 : -1;
}

/* One chunk per character, 16 kHz 16-bit mono: speed -32768..32732 gives about 4800..1600 samples,
   pitch -32768..32732 scales the tone, spaces and punctuation are silence. Stops between chunks. */
static int synth(JNIEnv *env, jclass cls, const jchar *text, jsize len, int speed, int pitch) {
    jmethodID out_cb = (*env)->GetStaticMethodID(env, cls, "onJniOutputCB", "(I[B)V");
    jmethodID prog_cb = (*env)->GetStaticMethodID(env, cls, "onJniProgressCB", "(I)V");
    int samples = (int) (3200 - (long) speed * 1600 / 32768);
    static signed char pcm[2 * 8000];
    jsize i;
    int k;
    if (!g_created) return -1;
    if (samples < 160) samples = 160;
    if (samples > 8000) samples = 8000;
    for (i = 0; i < len && !g_stop; i++) {
        jchar c = text[i];
        int voiced = (c >= '0' && c <= '9') || ((c | 32) >= 'a' && (c | 32) <= 'z') || (c >= 0x4E00 && c <= 0x9FFF);
        double freq = (200 + c % 40 * 10) * (65536.0 + pitch) / 65536;
        for (k = 0; k < samples; k++) {
            int s = voiced ? g_res[8 + ((int) (k * freq * 256 / 16000) & 255)] * 64 : 0;
            pcm[2 * k] = (signed char) (s & 0xff);
            pcm[2 * k + 1] = (signed char) ((s >> 8) & 0xff);
        }
        usleep(10000);
        jbyteArray arr = (*env)->NewByteArray(env, 2 * samples);
        (*env)->SetByteArrayRegion(env, arr, 0, 2 * samples, (const jbyte *) pcm);
        (*env)->CallStaticVoidMethod(env, cls, out_cb, 2 * samples, arr);
        (*env)->DeleteLocalRef(env, arr);
        (*env)->CallStaticVoidMethod(env, cls, prog_cb, (jint) i + 1);
        if ((*env)->ExceptionCheck(env)) return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniSetParam(JNIEnv *env, jclass cls, jint id, jint value) {
    if (id < 0 || id >= 64) return -1;
    g_params[id] = value;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniGetParam(JNIEnv *env, jclass cls, jint id) {
    return id < 0 || id >= 64 ? -1 : g_params[id];
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniCreate(JNIEnv *env, jclass cls) {
    g_created = read_res(env, cls) == 0;
    return g_created ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniDestory(JNIEnv *env, jclass cls) {
    g_created = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniStop(JNIEnv *env, jclass cls) {
    g_stop = 1;
    return 0;
}

/* Arguments in the order SpeechSynthesizer passes them: role cn, role en, effect, speed, pitch. */
JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniSpeak(JNIEnv *env, jclass cls, jstring text,
        jint role_cn, jint role_en, jint effect, jint speed, jint pitch) {
    const jchar *chars = (*env)->GetStringChars(env, text, NULL);
    jsize len = (*env)->GetStringLength(env, text);
    int ret;
    g_stop = 0;
    ret = synth(env, cls, chars, len, speed, pitch);
    (*env)->ReleaseStringChars(env, text, chars);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniInputTextCopy(JNIEnv *env, jclass cls, jstring text) {
    g_text_len = (*env)->GetStringLength(env, text);
    if (g_text_len > 4096) g_text_len = 4096;
    (*env)->GetStringRegion(env, text, 0, g_text_len, g_text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniStreamSpeak(JNIEnv *env, jclass cls) {
    g_stop = 0;
    return synth(env, cls, g_text, g_text_len, 0, 0);
}

JNIEXPORT void JNICALL Java_com_iflytek_aisound_Aisound_JniReadResCopy(JNIEnv *env, jclass cls, jint len, jbyteArray data) {
    jsize n = (*env)->GetArrayLength(env, data);
    if (n > len) n = len;
    if (n > RES_SIZE) n = RES_SIZE;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) g_res);
}

JNIEXPORT jint JNICALL Java_com_iflytek_aisound_Aisound_JniGetVersion(JNIEnv *env, jclass cls) {
    return 5;
}
