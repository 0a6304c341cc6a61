/*
 * Stand-in of libhpe, the push engine's native library (not served), for
 * com.torlazo.hpe.jni.HpnsEngineAdapter. It holds no server connection: a registration
 * gets an id made from the app id and account, kept per app id while the process lives,
 * and is answered at once through HpnsPlatformAdapter.SendNotificationToNS. The other
 * calls are accepted and the getters give plain values.
 * Built by the Maven build (pom.xml, antrun) into target/native/libhpe.so.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) JNICALL Java_com_torlazo_hpe_jni_HpnsEngineAdapter_##name

static struct { int appid; char regid[128]; } regs[16];

static int find(int appid) {
	for (int i = 0; i < 16; i++)
		if (regs[i].appid == appid) return i;
	return -1;
}

/* Robolectric loads the app's classes in its own loader: ask the adapter's loader. */
static jclass load(JNIEnv *env, jobject thiz, const char *name) {
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID getLoader = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"),
			"getClassLoader", "()Ljava/lang/ClassLoader;");
	jobject loader = (*env)->CallObjectMethod(env, cls, getLoader);
	jmethodID loadClass = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/ClassLoader"),
			"loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
	return (jclass) (*env)->CallObjectMethod(env, loader, loadClass, (*env)->NewStringUTF(env, name));
}

/* HpnsPlatformAdapter.SendNotificationToNS(new SHpnsRegInfo{appid, code 0, regstr, messageid}) */
static void notify(JNIEnv *env, jobject thiz, int appid, const char *regid, int messageid) {
	jclass infoCls = load(env, thiz, "com.torlazo.hpe.struct.SHpnsRegInfo");
	if ((*env)->ExceptionCheck(env)) return;
	jobject info = (*env)->NewObject(env, infoCls, (*env)->GetMethodID(env, infoCls, "<init>", "()V"));
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoCls, "appid", "I"), appid);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoCls, "code", "I"), 0);
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, infoCls, "regstr", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, regid));
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoCls, "messageid", "I"), messageid);
	jclass platform = load(env, thiz, "com.torlazo.hpe.jni.HpnsPlatformAdapter");
	if ((*env)->ExceptionCheck(env)) return;
	(*env)->CallStaticVoidMethod(env, platform, (*env)->GetStaticMethodID(env, platform,
			"SendNotificationToNS", "(Ljava/lang/Object;)V"), info);
}

void FN(nmsSendAuthReqToEngine)(JNIEnv *env, jobject thiz, jint appid, jstring account) {
	int i = find(appid);
	if (i < 0 && (i = find(0)) < 0) return; /* table full */
	const char *acc = account ? (*env)->GetStringUTFChars(env, account, NULL) : NULL;
	regs[i].appid = appid;
	snprintf(regs[i].regid, sizeof regs[i].regid, "hpe%d_%s", appid, acc ? acc : "");
	if (acc) (*env)->ReleaseStringUTFChars(env, account, acc);
	notify(env, thiz, appid, regs[i].regid, 1);
}

jstring FN(nmsQueryRegIdViaAppId)(JNIEnv *env, jobject thiz, jint appid) {
	int i = appid ? find(appid) : -1;
	return (*env)->NewStringUTF(env, i < 0 ? "" : regs[i].regid);
}

void FN(nmsSendUnReqToEngine)(JNIEnv *env, jobject thiz, jint appid, jstring account) {
	char regid[128] = "";
	int i = appid ? find(appid) : -1;
	if (i >= 0) {
		strcpy(regid, regs[i].regid);
		regs[i].appid = 0;
	}
	notify(env, thiz, appid, regid, 3);
}

void FN(nmSystemInit)(JNIEnv *env, jobject thiz) {}
void FN(nmsSystemDestroy)(JNIEnv *env, jobject thiz) {}
void FN(nmsSendMsgToEngine)(JNIEnv *env, jobject thiz, jint id, jstring msg) {}
void FN(nmsSendTimerMsgToEngine)(JNIEnv *env, jobject thiz, jint timerid) {}
void FN(nmsProcessDnsResult)(JNIEnv *env, jobject thiz, jint ip) {}
void FN(nmsProcessNetworkStatechanged)(JNIEnv *env, jobject thiz, jint type) {}
void FN(nmsRestPushSeverInfo)(JNIEnv *env, jobject thiz, jstring ip, jstring dns, jint port,
		jint tcpPort, jint portNum) {}
void FN(nmsCloseLog)(JNIEnv *env, jobject thiz) {}
void FN(nmsInitLog)(JNIEnv *env, jobject thiz) {}

jint FN(nmsGetchannelId)(JNIEnv *env, jobject thiz) { return 0; }
jstring FN(nmsGetVersion)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "1.0"); }
jint FN(nmsGetMajorVersion)(JNIEnv *env, jobject thiz) { return 1; }
jint FN(nmsGetMinorVersion)(JNIEnv *env, jobject thiz) { return 0; }
jstring FN(nmsGetHID)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "00000000"); }
jint FN(nmsGetSessionId)(JNIEnv *env, jobject thiz) { return 0; }
jint FN(nmsGetLocalSessionId)(JNIEnv *env, jobject thiz) { return 0; }
jint FN(nmsGetServerIP)(JNIEnv *env, jobject thiz) { return 0; }
jint FN(nmsGetServerPort)(JNIEnv *env, jobject thiz) { return 0; }
jint FN(nmsCheckUpgrade)(JNIEnv *env, jobject thiz) { return 0; }
jint FN(nmsGetStatus)(JNIEnv *env, jobject thiz) { return 0; }
jstring FN(nmsGetDNSHost)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, ""); }
jstring FN(nmsGetServiceDns)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, ""); }
jstring FN(nmsGetServiceIp)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, ""); }
