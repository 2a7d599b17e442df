/*
 * Stand-in for the native side of the managed runtime that hosts the app's managed classes, which
 * these machines lack (see mono.android.Runtime): it binds the n_ methods of the Java peers. Each
 * bound method gets a trampoline of its own that knows its slot, boxes the arguments that the
 * method's signature gives (an int as an Integer, a reference as it is) and calls
 * Runtime.dispatch, whose result is the method's. References and ints, the kinds the peers take,
 * both come in integer registers on x86-64 and arm64, so a trampoline reads each as one word.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define SLOTS 64
#define ARGS 4

static jclass runtime, integer, object;
static jmethodID dispatch, value_of;
static char kinds[SLOTS][ARGS + 1];

static jobject forward(JNIEnv *env, jobject self, int slot, const intptr_t *word)
{
	const char *kind = kinds[slot];
	jsize n = (jsize) strlen(kind);
	jobjectArray args = (*env)->NewObjectArray(env, n, object, NULL);
	for (jsize i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, args, i, kind[i] == 'I'
			? (*env)->CallStaticObjectMethod(env, integer, value_of, (jint) word[i])
			: (jobject) word[i]);
	return (*env)->CallStaticObjectMethod(env, runtime, dispatch, (jint) slot, self, args);
}

#define T(row, col) \
	static jobject t##row##col(JNIEnv *env, jobject self, intptr_t a, intptr_t b, intptr_t c, intptr_t d) \
	{ const intptr_t word[] = { a, b, c, d }; return forward(env, self, row * 8 + col, word); }
#define ROW(r) T(r, 0) T(r, 1) T(r, 2) T(r, 3) T(r, 4) T(r, 5) T(r, 6) T(r, 7)
ROW(0) ROW(1) ROW(2) ROW(3) ROW(4) ROW(5) ROW(6) ROW(7)

#define P(r) t##r##0, t##r##1, t##r##2, t##r##3, t##r##4, t##r##5, t##r##6, t##r##7
static void *const trampoline[SLOTS] = { P(0), P(1), P(2), P(3), P(4), P(5), P(6), P(7) };

JNIEXPORT void JNICALL Java_mono_android_Runtime_bind(JNIEnv *env, jclass cls, jclass peer,
	jstring name, jstring signature, jint slot)
{
	if (!runtime) {
		runtime = (*env)->NewGlobalRef(env, cls);
		dispatch = (*env)->GetStaticMethodID(env, cls, "dispatch",
			"(ILjava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
		integer = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Integer"));
		value_of = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
		object = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
	}
	const char *method = (*env)->GetStringUTFChars(env, name, NULL);
	const char *sig = (*env)->GetStringUTFChars(env, signature, NULL);
	char kind[ARGS + 2];
	int n = 0;
	for (const char *p = sig + 1; *p != ')' && n <= ARGS; p++) {
		kind[n++] = *p == 'I' ? 'I' : 'L';
		while (*p == '[')
			p++;
		if (*p == 'L')
			p = strchr(p, ';');
	}
	if (slot >= SLOTS || n > ARGS) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
			"monodroid: out of slots, or too many arguments");
	} else {
		memcpy(kinds[slot], kind, n);
		kinds[slot][n] = 0;
		JNINativeMethod native = { (char *) method, (char *) sig, trampoline[slot] };
		(*env)->RegisterNatives(env, peer, &native, 1);
	}
	(*env)->ReleaseStringUTFChars(env, name, method);
	(*env)->ReleaseStringUTFChars(env, signature, sig);
}
