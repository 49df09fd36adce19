/*
 * Stand-in for libgame.so, the game's native engine, which can't be had here. It implements every
 * native method of the Java side in a few plain lines and has no game logic: each call is
 * recorded with its arguments (a line on stderr and the System property game.last_call) and
 * answered plainly. Frames and audio fills come many times a second, so they are counted instead
 * (game.frames, game.audio_fills) and only the first of each is printed. Each frame answers "keep
 * running" until forceGameClose(), then "end" until the next game starts (setDemo/setNotDemo).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void set_property(JNIEnv *env, const char *key, const char *value)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring k = (*env)->NewStringUTF(env, key);
	jstring v = (*env)->NewStringUTF(env, value);
	(*env)->CallStaticObjectMethod(env, system, set, k, v);
	(*env)->DeleteLocalRef(env, k);
	(*env)->DeleteLocalRef(env, v);
	(*env)->DeleteLocalRef(env, system);
}

static void record(JNIEnv *env, const char *format, ...)
{
	char call[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(call, sizeof call, format, args);
	va_end(args);
	fprintf(stderr, "[engine] %s\n", call);
	set_property(env, "game.last_call", call);
}

static void count(JNIEnv *env, const char *key, const char *call, long *counter)
{
	char text[32];
	long n = __atomic_add_fetch(counter, 1, __ATOMIC_SEQ_CST);
	if (n == 1) {
		fprintf(stderr, "[engine] %s (first; counted in %s from now on)\n", call, key);
	}
	snprintf(text, sizeof text, "%ld", n);
	set_property(env, key, text);
}

/* Records name("text") for one Java string argument. */
static void record_string(JNIEnv *env, const char *name, jstring text)
{
	const char *chars = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
	record(env, "%s(%s)", name, chars == NULL ? "null" : chars);
	if (chars != NULL) {
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
}

/* dfc.core.niocore.GameThread: one engine frame; true keeps the game running. */
static long frames;
static volatile int closed;
JNIEXPORT jboolean JNICALL Java_dfc_core_niocore_GameThread_nativeFrame(JNIEnv *env, jobject self)
{
	count(env, "game.frames", "frame()", &frames);
	return closed ? JNI_FALSE : JNI_TRUE;
}

/* dfc.core.niocore.Natives */
JNIEXPORT void JNICALL Java_dfc_core_niocore_Natives_processExit(JNIEnv *env, jclass cls)
{
	record(env, "processExit()");
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_Natives_RegisterError(JNIEnv *env, jclass cls, jstring error)
{
	record_string(env, "RegisterError", error);
}

JNIEXPORT jint JNICALL Java_dfc_core_niocore_Natives_setUserFlag(JNIEnv *env, jclass cls)
{
	record(env, "setUserFlag()");
	return 0;
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_Natives_removeDialog(JNIEnv *env, jclass cls, jint id)
{
	record(env, "removeDialog(%d)", id);
}

/* dfc.core.niocore.NativeCommandBridge */
JNIEXPORT void JNICALL Java_dfc_core_niocore_NativeCommandBridge_nativeSendCommand(JNIEnv *env, jclass cls, jstring command)
{
	record_string(env, "sendCommand", command);
}

/* dfc.core.niocore.nativecallback */
JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_OnForceGameCloseCallback_forceGameClose(JNIEnv *env, jobject self)
{
	record(env, "forceGameClose()");
	closed = 1;
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_OnGameResumeNativeCallback_onGameResume(JNIEnv *env, jobject self)
{
	record(env, "onGameResume()");
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_OnKeyDownNativeCallback_onKeyDown(JNIEnv *env, jobject self, jint key)
{
	record(env, "onKeyDown(%d)", key);
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_OnKeyUpNativeCallback_onKeyUp(JNIEnv *env, jobject self, jint key)
{
	record(env, "onKeyUp(%d)", key);
}

JNIEXPORT jboolean JNICALL Java_dfc_core_niocore_nativecallback_OnNativeDialogSubmitCallback_onSubmit(JNIEnv *env, jobject self, jint id)
{
	record(env, "onSubmit(%d)", id);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_dfc_core_niocore_nativecallback_OnNativeDialogCancelCallback_onCancel(JNIEnv *env, jobject self, jint id)
{
	record(env, "onCancel(%d)", id);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_OnNativeTimerCallback_onTimer(JNIEnv *env, jobject self, jint id)
{
	record(env, "onTimer(%d)", id);
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_OnTouchDownNativeCallback_onTouchDown(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	record(env, "onTouchDown(%d, %d, %d)", id, x, y);
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_OnTouchMoveNativeCallback_onTouchMove(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	record(env, "onTouchMove(%d, %d, %d)", id, x, y);
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_OnTouchUpNativeCallback_onTouchUp(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	record(env, "onTouchUp(%d, %d, %d)", id, x, y);
}

JNIEXPORT void JNICALL Java_dfc_core_niocore_nativecallback_UpdatePurchaseTransactionNativeCallback_onFinishTransaction(
		JNIEnv *env, jobject self, jstring prodId, jint quantity, jint state, jstring notificationId)
{
	const char *p = prodId == NULL ? NULL : (*env)->GetStringUTFChars(env, prodId, NULL);
	const char *n = notificationId == NULL ? NULL : (*env)->GetStringUTFChars(env, notificationId, NULL);
	record(env, "onFinishTransaction(%s, %d, %d, %s)", p ? p : "null", quantity, state, n ? n : "null");
	if (p) (*env)->ReleaseStringUTFChars(env, prodId, p);
	if (n) (*env)->ReleaseStringUTFChars(env, notificationId, n);
}

/* com.jalrorel.game.ApplicationDemo */
JNIEXPORT void JNICALL Java_com_jalrorel_game_ApplicationDemo_setDemo(JNIEnv *env, jclass cls)
{
	record(env, "setDemo()");
	closed = 0;
}

JNIEXPORT void JNICALL Java_com_jalrorel_game_ApplicationDemo_setNotDemo(JNIEnv *env, jclass cls)
{
	record(env, "setNotDemo()");
	closed = 0;
}

JNIEXPORT void JNICALL Java_com_jalrorel_game_ApplicationDemo_setFinish(JNIEnv *env, jclass cls)
{
	record(env, "setFinish()");
}

JNIEXPORT jint JNICALL Java_com_jalrorel_game_ApplicationDemo_executeCommand(JNIEnv *env, jclass cls, jint id, jstring params)
{
	const char *p = params == NULL ? NULL : (*env)->GetStringUTFChars(env, params, NULL);
	record(env, "executeCommand(%d, %s)", id, p ? p : "null");
	if (p) (*env)->ReleaseStringUTFChars(env, params, p);
	return 0;
}

/* com.jalrorel.licensing.Licenser */
JNIEXPORT void JNICALL Java_com_jalrorel_licensing_Licenser_licenseResult(JNIEnv *env, jclass cls, jint valid)
{
	record(env, "licenseResult(%d)", valid);
}

/* pvm.audiotrackdriver.AudioTrackDriver: fills the buffer with silence and returns its size. */
static long audio_fills;
JNIEXPORT jint JNICALL Java_pvm_audiotrackdriver_AudioTrackDriver_nativeDriveFillBuffer(JNIEnv *env, jobject self, jint data, jobject buffer)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jint format = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, cls, "audioFormat", "I"));
	void *bytes = (*env)->GetDirectBufferAddress(env, buffer);
	jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
	/* AudioFormat.ENCODING_PCM_8BIT (3) is unsigned: its silence is 128 */
	memset(bytes, format == 3 ? 0x80 : 0, (size_t) size);
	(*env)->DeleteLocalRef(env, cls);
	count(env, "game.audio_fills", "nativeDriveFillBuffer()", &audio_fills);
	return (jint) size;
}
