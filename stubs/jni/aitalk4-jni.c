/* Stand-in for the "aitalk4-jni" library (natives of com.iflytek.aitalk.Aitalk4) over the engine and shared natives in aitalk-engine.h. */
#define FN(name) Java_com_iflytek_aitalk_Aitalk4_##name
#include "aitalk-engine.h"

static int eng_delete(const char *list, const char *word) {
    for (int i = 0; i < g_count; i++) {
        if (strcmp(g_entries[i].list, list) == 0 && strcmp(g_entries[i].word, word) == 0) {
            g_entries[i] = g_entries[--g_count];
            return 0;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL FN(JniCreate)(JNIEnv *env, jclass cls, jstring path, jobject fd, jlongArray offsets) { return 0; }
JNIEXPORT jint JNICALL FN(JniDestroy)(JNIEnv *env, jclass cls) { g_count = 0; return 0; }

JNIEXPORT jint JNICALL FN(JniSetParam)(JNIEnv *env, jclass cls, jint param, jint value) {
    if (param == 3) g_speech_timeout = value;
    return 0;
}

JNIEXPORT void JNICALL FN(JniStart)(JNIEnv *env, jclass cls, jstring scene) {
    char name[NAME_LEN];
    eng_str(env, scene, name);
    eng_start(name);
}

JNIEXPORT jint JNICALL FN(JniBuildGrammar)(JNIEnv *env, jclass cls, jbyteArray gram, jint size) {
    jbyte *b = (*env)->GetByteArrayElements(env, gram, NULL);
    int ret = eng_build_grammar((const char *)b, size);
    (*env)->ReleaseByteArrayElements(env, gram, b, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL FN(JniCreateLexicon)(JNIEnv *env, jclass cls, jstring lex) { return 0; }

JNIEXPORT jint JNICALL FN(JniAddLexiconItem)(JNIEnv *env, jclass cls, jstring lex, jstring item, jint id) {
    char list[NAME_LEN], word[NAME_LEN];
    eng_str(env, lex, list);
    eng_str(env, item, word);
    return eng_add(list, word, id);
}

JNIEXPORT jint JNICALL FN(JniEndLexicon)(JNIEnv *env, jclass cls, jstring lex) { return 0; }

JNIEXPORT jint JNICALL FN(JniUnloadLexicon)(JNIEnv *env, jclass cls, jstring lex) {
    char list[NAME_LEN];
    eng_str(env, lex, list);
    eng_clear_list(list);
    return 0;
}

JNIEXPORT jint JNICALL FN(JniDeleteLexiconItem)(JNIEnv *env, jclass cls, jstring lex, jstring item) {
    char list[NAME_LEN], word[NAME_LEN];
    eng_str(env, lex, list);
    eng_str(env, item, word);
    return eng_delete(list, word);
}

JNIEXPORT jstring JNICALL FN(JniGetSlotName)(JNIEnv *env, jclass cls, jint res, jint slot) {
    return (*env)->NewStringUTF(env, g_res_list);
}
