/*
 * Stand-in for the game's native engine, libSrc.so. It answers every native method that the
 * Java shell declares and does nothing else: initialization succeeds, the edit text handed
 * over is kept and given back, and audio is silence.
 */
#include <jni.h>
#include <string.h>

#define GAME_APP(name) Java_com_valvizo_SexyAppFramework_AndroidGameApp_Native_1##name
#define SURFACE(name) Java_com_valvizo_SexyAppFramework_AndroidSurfaceView_Native_1##name

static char edit_text[4096];

JNIEXPORT jboolean JNICALL GAME_APP(GameAppInitialize)(JNIEnv *env, jobject self, jobject glView,
		jobject httpProxy, jobject packageMgr) { return JNI_TRUE; }
JNIEXPORT void JNICALL GAME_APP(GameAppTeardown)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL GAME_APP(applicationWillFinishLaunching)(JNIEnv *env, jobject self, jstring commandLine) {}
JNIEXPORT void JNICALL GAME_APP(applicationDidFinishLaunching)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL GAME_APP(applicationWillBecomeForeground)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL GAME_APP(applicationDidBecomeActive)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL GAME_APP(applicationWillResignActive)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL GAME_APP(applicationDidEnterBackground)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL GAME_APP(applicationWillTerminate)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL GAME_APP(applicationWillLoseFocus)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL GAME_APP(onOrientationChanged)(JNIEnv *env, jobject self, jint oldOrientation, jint newOrientation) {}
JNIEXPORT void JNICALL GAME_APP(setStartUrl)(JNIEnv *env, jobject self, jstring url) {}

JNIEXPORT void JNICALL GAME_APP(setEditText)(JNIEnv *env, jobject self, jstring text)
{
	const char *utf = (*env)->GetStringUTFChars(env, text, NULL);
	strncpy(edit_text, utf, sizeof(edit_text) - 1);
	(*env)->ReleaseStringUTFChars(env, text, utf);
}

JNIEXPORT jstring JNICALL GAME_APP(getEditText)(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, edit_text);
}

JNIEXPORT void JNICALL SURFACE(onSurfaceCreated)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SURFACE(onSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height) {}
JNIEXPORT void JNICALL SURFACE(onDrawFrame)(JNIEnv *env, jobject self) {}

/* Fills the buffer with silence and reports every frame asked for as read. */
JNIEXPORT jint JNICALL Java_com_valvizo_SexyAppFramework_AndroidAudioProxy_FetchAudioDataCallback(JNIEnv *env,
		jobject self, jlong context, jbyteArray buffer, jint frames)
{
	jsize length = (*env)->GetArrayLength(env, buffer);
	jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
	memset(bytes, 0, length);
	(*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
	return frames;
}

JNIEXPORT jint JNICALL Java_com_valvizo_SexyAppFramework_AndroidAudioProxy_SkipAudioDataCallback(JNIEnv *env,
		jobject self, jlong context, jint frames) { return frames; }

JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidMusicProxy_NotifyMusicCompletedCallback(JNIEnv *env,
		jobject self, jlong context, jstring filename, jint musicId) {}
JNIEXPORT void JNICALL Java_com_valvizo_SexyAppFramework_AndroidMusicProxy_NotifyMusicErrorCallback(JNIEnv *env,
		jobject self, jlong context, jstring filename, jint musicId, jint what) {}
