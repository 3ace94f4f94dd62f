/* Stand-in for the Aitalk recognizer core shared by aitalk3-jni.c and aitalk4-jni.c: it "hears" UTF-8 words carried in the PCM between <w> and </w>. */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_ENTRIES 1024
#define NAME_LEN 128
#define SPEECH_LEVEL 1000       /* mean |sample| of a 10 ms frame that counts as speech */
#define MATCH_CONFIDENCE 90     /* confidence of a word found in the vocabulary */
#define ERR_NO_SPEECH 3
#define ERR_TIMEOUT 2
#define MSG_SPEECH_NO_DETECT 0x40F
#define MSG_SPEECH_TIMEOUT 0x411

/* one vocabulary entry: a lexicon item, or a grammar word (list "!" + grammar name) */
typedef struct { char list[NAME_LEN]; char word[NAME_LEN]; int id; } Entry;

static Entry g_entries[MAX_ENTRIES];
static int g_count;
static char g_scene[NAME_LEN];
static unsigned char *g_audio;
static size_t g_len, g_cap;
static int g_ended, g_stopped;
static int g_speech_timeout = 20000;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static int g_res_count, g_res_id, g_res_conf;
static char g_res_text[NAME_LEN], g_res_list[NAME_LEN];

/* copies a Java string, cut at an embedded NUL (which JNI hands over as C0 80) */
static void eng_str(JNIEnv *env, jstring s, char *out) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    const char *nul = strstr(c, "\xC0\x80");
    size_t n = nul ? (size_t)(nul - c) : strlen(c);
    if (n >= NAME_LEN) n = NAME_LEN - 1;
    memcpy(out, c, n);
    out[n] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void eng_clear_list(const char *list) {
    int j = 0;
    for (int i = 0; i < g_count; i++)
        if (strcmp(g_entries[i].list, list) != 0) g_entries[j++] = g_entries[i];
    g_count = j;
}

static int eng_add(const char *list, const char *word, int id) {
    if (word[0] == 0 || g_count >= MAX_ENTRIES) return -1;
    strcpy(g_entries[g_count].list, list);
    strcpy(g_entries[g_count].word, word);
    g_entries[g_count].id = id;
    g_count++;
    return 0;
}

static void eng_trim(char *s) {
    char *b = s;
    while (*b == ' ' || *b == '\t' || *b == '\r' || *b == '\n') b++;
    size_t n = strlen(b);
    while (n > 0 && (b[n - 1] == ' ' || b[n - 1] == '\t' || b[n - 1] == '\r' || b[n - 1] == '\n')) n--;
    memmove(s, b, n);
    s[n] = 0;
}

/* BNF text: "!grammar NAME;" then rules "<rule>: word | word | <ref>;". Literal words join the
   grammar's vocabulary with ids in order; references and other statements are skipped. */
static int eng_build_grammar(const char *bytes, int len) {
    char *text = malloc(len + 1);
    memcpy(text, bytes, len);
    text[len] = 0;
    char name[NAME_LEN + 1] = "!";
    int id = 0, ok = -1;
    char *save = NULL;
    for (char *st = strtok_r(text, ";", &save); st != NULL; st = strtok_r(NULL, ";", &save)) {
        eng_trim(st);
        if (strncmp(st, "!grammar", 8) == 0) {
            strncpy(name + 1, st + 8, NAME_LEN - 2);
            name[NAME_LEN - 1] = 0;
            eng_trim(name + 1);
            eng_clear_list(name);
            ok = 0;
        } else if (ok == 0 && st[0] == '<' && strchr(st, ':') != NULL) {
            char *save2 = NULL;
            for (char *alt = strtok_r(strchr(st, ':') + 1, "|", &save2); alt != NULL; alt = strtok_r(NULL, "|", &save2)) {
                char word[NAME_LEN];
                strncpy(word, alt, NAME_LEN - 1);
                word[NAME_LEN - 1] = 0;
                eng_trim(word);
                if (word[0] != '<' && eng_add(name, word, id) == 0) id++;
            }
        }
    }
    free(text);
    return ok;
}

/* selects the scene (grammar) and opens a new session */
static void eng_start(const char *scene) {
    pthread_mutex_lock(&g_lock);
    strcpy(g_scene, scene);
    g_len = 0;
    g_ended = g_stopped = 0;
    g_res_count = 0;
    pthread_mutex_unlock(&g_lock);
}

static int eng_append(const jbyte *data, int len) {
    pthread_mutex_lock(&g_lock);
    if (g_len + len > g_cap) {
        g_cap = (g_len + len) * 2;
        g_audio = realloc(g_audio, g_cap);
    }
    memcpy(g_audio + g_len, data, len);
    g_len += len;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

static int eng_signal(int *flag) {
    pthread_mutex_lock(&g_lock);
    *flag = 1;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
    return 0;
}

static int eng_has_speech(void) {
    const short *s = (const short *)g_audio;
    size_t n = g_len / 2;
    for (size_t f = 0; f + 160 <= n; f += 160) {
        long sum = 0;
        for (int i = 0; i < 160; i++) sum += abs(s[f + i]);
        if (sum / 160 >= SPEECH_LEVEL) return 1;
    }
    return 0;
}

static void eng_call(JNIEnv *env, jclass cls, const char *name, const char *sig, int arg) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m != NULL) (*env)->CallStaticIntMethod(env, cls, m, arg);
}

/* Waits for the end of the audio, then looks up the word it carries in the lexicons and the
   scene's grammar. Returns 0 (results, possibly none, via onCallResult), ERR_NO_SPEECH for
   silence or ERR_TIMEOUT when no end came within the speech timeout. */
static int eng_run(JNIEnv *env, jclass cls) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += g_speech_timeout / 1000;
    int timeout = 0;
    pthread_mutex_lock(&g_lock);
    while (!g_ended && !g_stopped && !timeout)
        timeout = pthread_cond_timedwait(&g_cond, &g_lock, &until) != 0;
    int stopped = g_stopped && !g_ended;
    int speech = eng_has_speech();
    char word[NAME_LEN] = "";
    unsigned char *b = g_len ? memmem(g_audio, g_len, "<w>", 3) : NULL;
    unsigned char *e = b ? memmem(b + 3, g_len - (b + 3 - g_audio), "</w>", 4) : NULL;
    if (e != NULL && e - b - 3 < NAME_LEN) {
        memcpy(word, b + 3, e - b - 3);
        word[e - b - 3] = 0;
    }
    g_res_count = 0;
    char grammar[NAME_LEN + 1];
    snprintf(grammar, sizeof(grammar), "!%s", g_scene);
    for (int i = 0; i < g_count && word[0]; i++) {
        Entry *en = &g_entries[i];
        if (strcmp(en->word, word) == 0 && (en->list[0] != '!' || strcmp(en->list, grammar) == 0)) {
            g_res_count = 1;
            g_res_id = en->id;
            g_res_conf = MATCH_CONFIDENCE;
            strcpy(g_res_text, en->word);
            strcpy(g_res_list, en->list[0] == '!' ? en->list + 1 : en->list);
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (stopped) return 0;
    if (timeout) {
        eng_call(env, cls, "onCallMessage", "(I)I", MSG_SPEECH_TIMEOUT);
        return ERR_TIMEOUT;
    }
    if (!speech) {
        eng_call(env, cls, "onCallMessage", "(I)I", MSG_SPEECH_NO_DETECT);
        return ERR_NO_SPEECH;
    }
    eng_call(env, cls, "onCallResult", "()I", 0);
    return 0;
}

/* The natives that both libraries declare alike, named through the including file's FN. */
JNIEXPORT jint JNICALL FN(JniAppendData)(JNIEnv *env, jclass cls, jbyteArray data, jint size) {
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    int ret = eng_append(b, size);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL FN(JniEndData)(JNIEnv *env, jclass cls) { return eng_signal(&g_ended); }
JNIEXPORT jint JNICALL FN(JniStop)(JNIEnv *env, jclass cls) { return eng_signal(&g_stopped); }
JNIEXPORT jint JNICALL FN(JniRunTask)(JNIEnv *env, jclass cls) { return eng_run(env, cls); }

JNIEXPORT jint JNICALL FN(JniGetResCount)(JNIEnv *env, jclass cls) { return g_res_count; }
JNIEXPORT jint JNICALL FN(JniGetSlotNumber)(JNIEnv *env, jclass cls, jint res) { return 1; }
JNIEXPORT jint JNICALL FN(JniGetConfidence)(JNIEnv *env, jclass cls, jint res) { return g_res_conf; }
JNIEXPORT jint JNICALL FN(JniGetItemNumber)(JNIEnv *env, jclass cls, jint res, jint slot) { return 1; }
JNIEXPORT jint JNICALL FN(JniGetItemId)(JNIEnv *env, jclass cls, jint res, jint slot, jint item) { return g_res_id; }
JNIEXPORT jstring JNICALL FN(JniGetItemText)(JNIEnv *env, jclass cls, jint res, jint slot, jint item) {
    return (*env)->NewStringUTF(env, g_res_text);
}
