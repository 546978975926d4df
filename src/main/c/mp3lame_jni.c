/*
 * JNI glue of the native library "mp3lame" that com.ralnolio.encode.JNIMp3Code and
 * com.ralnolio.encode.JNIBlur load. The MP3 encoder is Debian's libmp3lame (link -lmp3lame);
 * the blur is a box blur of ARGB pixels.
 */
#include <jni.h>
#include <stdlib.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

/*
 * inChannel/inSamplerate describe the PCM given to encode, inBitrate is the MP3 bitrate in kbps,
 * outChannel the MP3's channels (1 = mono), and the last argument (always 4, see initEncoder)
 * LAME's algorithm quality (0 best .. 9 fastest).
 */
JNIEXPORT void JNICALL Java_com_ralnolio_encode_JNIMp3Code_init(JNIEnv *env, jobject obj,
		jint inChannel, jint inSamplerate, jint inBitrate, jint outChannel, jint quality)
{
	if (lame != NULL)
		lame_close(lame);
	lame = lame_init();
	lame_set_num_channels(lame, inChannel);
	lame_set_in_samplerate(lame, inSamplerate);
	lame_set_out_samplerate(lame, inSamplerate);
	lame_set_brate(lame, inBitrate);
	lame_set_mode(lame, outChannel == 1 ? MONO : JOINT_STEREO);
	lame_set_quality(lame, quality);
	lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_ralnolio_encode_JNIMp3Code_encode(JNIEnv *env, jobject obj,
		jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf)
{
	jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
	jshort *r = right != NULL ? (*env)->GetShortArrayElements(env, right, NULL) : l;
	jbyte *buf = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int size = (*env)->GetArrayLength(env, mp3buf);
	int n = lame_encode_buffer(lame, l, r, samples, (unsigned char *) buf, size);
	(*env)->ReleaseByteArrayElements(env, mp3buf, buf, 0);
	if (right != NULL)
		(*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
	return n;
}

JNIEXPORT jint JNICALL Java_com_ralnolio_encode_JNIMp3Code_flush(JNIEnv *env, jobject obj,
		jbyteArray mp3buf)
{
	jbyte *buf = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int size = (*env)->GetArrayLength(env, mp3buf);
	int n = lame_encode_flush(lame, (unsigned char *) buf, size);
	(*env)->ReleaseByteArrayElements(env, mp3buf, buf, 0);
	return n;
}

JNIEXPORT void JNICALL Java_com_ralnolio_encode_JNIMp3Code_close(JNIEnv *env, jobject obj)
{
	if (lame != NULL)
		lame_close(lame);
	lame = NULL;
}

/* One pass of a box blur along rows (step 1) or columns (step w), from src into dst. */
static void box_pass(const jint *src, jint *dst, int lines, int len, int lineStep, int step, int radius)
{
	int line, i, k, c;
	for (line = 0; line < lines; line++) {
		const jint *s = src + line * lineStep;
		jint *d = dst + line * lineStep;
		for (i = 0; i < len; i++) {
			unsigned int sum[4] = {0, 0, 0, 0};
			int count = 0;
			for (k = i - radius; k <= i + radius; k++) {
				unsigned int p;
				if (k < 0 || k >= len)
					continue;
				p = (unsigned int) s[k * step];
				for (c = 0; c < 4; c++)
					sum[c] += (p >> (c * 8)) & 0xff;
				count++;
			}
			d[i * step] = (jint) ((sum[3] / count) << 24 | (sum[2] / count) << 16
					| (sum[1] / count) << 8 | (sum[0] / count));
		}
	}
}

JNIEXPORT void JNICALL Java_com_ralnolio_encode_JNIBlur_blurIntArray(JNIEnv *env, jclass cls,
		jintArray pix, jint w, jint h, jint radius)
{
	jint *p = (*env)->GetIntArrayElements(env, pix, NULL);
	jint *tmp = malloc(sizeof(jint) * w * h);
	box_pass(p, tmp, h, w, w, 1, radius);
	box_pass(tmp, p, w, h, 1, w, radius);
	free(tmp);
	(*env)->ReleaseIntArrayElements(env, pix, p, 0);
}
