/*
 * Stand-in for the licence runtime's native library (libCodeMeterJNI), which cannot be had here.
 * It ALWAYS refuses and never grants anything: cmUniversalCall checks the request slot's CRC-32
 * and answers with error 231 ("The access was denied") and an empty answer, or with 302 when the
 * CRC or the announced body length is wrong.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o target/libCodeMeterJNI.so stubs/CodeMeterJNI.c
 */
#include <jni.h>
#include <stdint.h>
#include <stddef.h>

#define ERROR_ACCESS_DENIED 231
#define ERROR_CRC 302

/* The standard reflected CRC-32 (polynomial 0xEDB88320), bit by bit. */
static uint32_t crc32(const unsigned char *p, size_t len)
{
	uint32_t crc = 0xFFFFFFFFu;
	while (len--) {
		crc ^= *p++;
		for (int k = 0; k < 8; k++)
			crc = (crc >> 1) ^ (0xEDB88320u & (0u - (crc & 1u)));
	}
	return ~crc;
}

static uint32_t get_u32(const unsigned char *p)
{
	return p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24;
}

static void put_u32(unsigned char *p, uint32_t v)
{
	for (int i = 0; i < 4; i++)
		p[i] = (unsigned char) (v >> (8 * i));
}

/*
 * The request is the slot only: command id, body length n, n body bytes, CRC-32 of bytes
 * 0 .. 8+n, zero padding. The size argument is ignored; the array length is used.
 */
JNIEXPORT jbyteArray JNICALL Java_com_solvalor_cm_CodeMeterJNI_cmUniversalCall(JNIEnv *env,
		jclass cls, jbyteArray request, jint size)
{
	uint32_t error = ERROR_CRC;
	unsigned char frame[16] = { 0 };
	(void) cls;
	(void) size;
	jsize len = (*env)->GetArrayLength(env, request);
	jbyte *req = (*env)->GetByteArrayElements(env, request, NULL);
	if (req == NULL)
		return NULL;
	const unsigned char *slot = (const unsigned char *) req;
	if (len >= 12) {
		uint32_t n = get_u32(slot + 4);
		if (n <= (uint32_t) len - 12 && crc32(slot, 8 + (size_t) n) == get_u32(slot + 8 + n))
			error = ERROR_ACCESS_DENIED;
	}
	(*env)->ReleaseByteArrayElements(env, request, req, JNI_ABORT);

	/* error, answer length 0, CRC-32 of the first 8 bytes, zero padding */
	put_u32(frame, error);
	put_u32(frame + 8, crc32(frame, 8));
	jbyteArray answer = (*env)->NewByteArray(env, sizeof frame);
	if (answer != NULL)
		(*env)->SetByteArrayRegion(env, answer, 0, sizeof frame, (const jbyte *) frame);
	return answer;
}
