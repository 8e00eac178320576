/*
 * Stand-in for nlstools_jni, the Newland PDA scan engine's native library (a device, not served).
 * It implements com.newland.pdalibrary.Native's native methods: the "engine" answers GetInfo when
 * connected and, while connected, sends the YV12 frame read from the file named by the system
 * property nls.preview about every 100 ms. It calls back by the names Native gives it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define CMD_JNI_GetInfo 0x0201
#define CMD_JNI_ImageStart 0x0221
#define CMD_JNI_ImageStop 0x0222
#define FRAME_INTERVAL_US 100000
#define FIRST_FRAME_DELAY_US 300000

static JavaVM *vm;
static jclass native_class;
static char distribute_name[64], responsion_name[64], preview_name[64];
static int frame_width, frame_height;
static unsigned char *frame;
static size_t frame_size;
static pthread_t frame_thread;
static volatile int running;

static void copy_name(JNIEnv *env, jstring name, char *to, size_t size) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
}

/* Calls static int name(int cmd, byte[] data, int len) of Native. */
static void report(JNIEnv *env, const char *name, int cmd) {
    jmethodID method = (*env)->GetStaticMethodID(env, native_class, name, "(I[BI)I");
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jbyteArray data = (*env)->NewByteArray(env, 0);
    (*env)->CallStaticIntMethod(env, native_class, method, cmd, data, 0);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
    }
    (*env)->DeleteLocalRef(env, data);
}

static void *send_frames(void *unused) {
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    jmethodID preview = (*env)->GetStaticMethodID(env, native_class, preview_name,
            "([BIIILcom/newland/pdalibrary/CodeCoordinate;III[B)V");
    if (preview == NULL) {
        (*env)->ExceptionClear(env);
    } else {
        report(env, distribute_name, CMD_JNI_ImageStart);
        usleep(FIRST_FRAME_DELAY_US);
        while (running) {
            jbyteArray data = (*env)->NewByteArray(env, (jsize) frame_size);
            (*env)->SetByteArrayRegion(env, data, 0, (jsize) frame_size, (const jbyte *) frame);
            (*env)->CallStaticVoidMethod(env, native_class, preview, data, frame_width, frame_height, 0,
                    NULL, 0, 0, 0, NULL);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
            }
            (*env)->DeleteLocalRef(env, data);
            usleep(FRAME_INTERVAL_US);
        }
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_frames(void) {
    if (running) {
        running = 0;
        pthread_join(frame_thread, NULL);
    }
}

/* The frame file named by nls.preview, width x height in YV12; NULL when there is none. */
static unsigned char *read_frame(JNIEnv *env, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "nls.preview");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    if (path == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(chars, "rb");
    (*env)->ReleaseStringUTFChars(env, path, chars);
    if (file == NULL) {
        return NULL;
    }
    unsigned char *data = malloc(size);
    if (fread(data, 1, size, file) != size) {
        free(data);
        data = NULL;
    }
    fclose(file);
    return data;
}

JNIEXPORT jboolean JNICALL Java_com_newland_pdalibrary_Native_JNI_1InitNet(JNIEnv *env, jobject self,
        jstring on_distribute, jstring on_responsion, jint width, jint height, jint daytime) {
    stop_frames();
    (*env)->GetJavaVM(env, &vm);
    if (native_class != NULL) {
        (*env)->DeleteGlobalRef(env, native_class);
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    native_class = (jclass) (*env)->NewGlobalRef(env, cls);
    copy_name(env, on_distribute, distribute_name, sizeof distribute_name);
    copy_name(env, on_responsion, responsion_name, sizeof responsion_name);
    frame_width = width;
    frame_height = height;
    report(env, responsion_name, CMD_JNI_GetInfo);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_newland_pdalibrary_Native_JNI_1SetonPreviewFrame(JNIEnv *env, jobject self,
        jstring on_preview) {
    stop_frames();
    copy_name(env, on_preview, preview_name, sizeof preview_name);
    free(frame);
    frame_size = (size_t) frame_width * frame_height * 3 / 2;
    frame = read_frame(env, frame_size);
    if (frame != NULL) {
        running = 1;
        pthread_create(&frame_thread, NULL, send_frames, NULL);
    }
}

JNIEXPORT jboolean JNICALL Java_com_newland_pdalibrary_Native_JNI_1DeInitNet(JNIEnv *env, jobject self) {
    stop_frames();
    if (native_class != NULL) {
        report(env, distribute_name, CMD_JNI_ImageStop);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_newland_pdalibrary_Native_JNI_1NetGetSensorInfo(JNIEnv *env, jobject self,
        jobject sensor_info) {
}
