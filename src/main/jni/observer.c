/*
 * libobserver: the app's native part.
 * init starts the observer process and returns its pid; the observer ends by itself once the
 * app's process, its parent, is gone.
 */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_w_wshare_AppService_init(JNIEnv *env, jobject thiz, jstring userSerial, jobject appContext)
{
	pid_t parent = getpid();
	pid_t pid = fork();
	if (pid == 0) {
		while (getppid() == parent) {
			sleep(1);
		}
		_exit(0);
	}
	return pid;
}

JNIEXPORT jstring JNICALL Java_com_w_common_NativeWifi_setNativeNetwork(JNIEnv *env, jclass clazz, jobject context, jint netId)
{
	return (*env)->NewStringUTF(env, "");
}
