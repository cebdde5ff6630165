/*
 * Stand-in for the native slide editing engine (libMobileSlideJni), which can't be had.
 * Plain C with every native method of com.landerix.kx.MobileSlideEditorJni: it keeps the values
 * it is given (media group, mixes, captions, metadata, save parameters, playback range), runs a
 * clock for playback, and "saves" by writing a text description of the edit with its progress.
 * It decodes and renders nothing. Built by the Maven build (gcc) into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define F(name) Java_com_landerix_kx_MobileSlideEditorJni_##name
#define MAX 64

typedef struct { char path[512]; int duration, filter, brightness, contrast, saturation; } media_t;

static int debuggable, hwDecoder, hwEncoder, byMediaPlayer, width, height, fps = 25, bitRate, gifFps;
static char deviceId[128], cover[512], meta[8][256], mixAudio[512];
static media_t media[MAX], captions[MAX], mixAudioObj, mixVideoObj;
static int mediaCount, captionCount, hasMixVideo, mixFlag, mixAudioFrom, mixAudioTo, fadeIn, fadeOut;
static jlong group;
static double speed = 1;
static int rangeFrom, rangeTo, prepared, playing, viewReady, screenW, screenH, clipCount, frames;
static long long position, startedAt;
static volatile int progress, stopEdit, trimProgress, trimStop;
static struct { char path[512]; int from, to; } clips[MAX];
static int joined[MAX], joinCount, removeNew;

static long long now(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void text(JNIEnv *env, jstring s, char *dst, size_t n) {
	dst[0] = 0;
	if (s == NULL) return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(dst, n, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static int intField(JNIEnv *env, jobject o, const char *name) {
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static void readMedia(JNIEnv *env, jobject o, media_t *m) {
	memset(m, 0, sizeof(*m));
	if (o == NULL) return;
	jfieldID path = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "path", "Ljava/lang/String;");
	text(env, (jstring) (*env)->GetObjectField(env, o, path), m->path, sizeof(m->path));
	m->duration = intField(env, o, "duration");
	m->filter = intField(env, o, "filter");
	m->brightness = intField(env, o, "brightness");
	m->contrast = intField(env, o, "contrast");
	m->saturation = intField(env, o, "saturation");
}

static int total(void) {
	int i, d = 0;
	for (i = 0; i < mediaCount; i++) d += media[i].duration;
	return d;
}

static int viewTo(void) { return rangeTo > rangeFrom ? rangeTo : total(); }

static int current(void) {
	long long p = position;
	if (playing) p += (long long) ((now() - startedAt) * speed);
	return (int) (p > viewTo() ? viewTo() : p);
}

JNIEXPORT void JNICALL F(setDebuggable)(JNIEnv *env, jclass c, jboolean enable, jstring id) {
	debuggable = enable;
	text(env, id, deviceId, sizeof(deviceId));
}

JNIEXPORT jint JNICALL F(setEnableHWDecoder)(JNIEnv *env, jclass c) { hwDecoder = 1; return 0; }
JNIEXPORT jint JNICALL F(setEnableHWEncoder)(JNIEnv *env, jclass c) { hwEncoder = 1; return 0; }
JNIEXPORT jint JNICALL F(setEnablePreviewByMediaPlayer)(JNIEnv *env, jclass c) { byMediaPlayer = 1; return 0; }

JNIEXPORT jint JNICALL F(setMediaEditAndSaveParams)(JNIEnv *env, jclass c, jint w, jint h, jint f, jint b) {
	if (w <= 0 || h <= 0 || f <= 0 || b <= 0) return -1;
	width = w; height = h; fps = f; bitRate = b;
	return 0;
}

JNIEXPORT jlongArray JNICALL F(getMediaGroupSnapshotTime)(JNIEnv *env, jclass c, jint count) {
	jlongArray a = (*env)->NewLongArray(env, count > 0 ? count : 0);
	jlong t;
	int i;
	for (i = 0; i < count; i++) {
		t = (jlong) total() * i / count;
		(*env)->SetLongArrayRegion(env, a, i, 1, &t);
	}
	return a;
}

JNIEXPORT jlong JNICALL F(createMediaGroup)(JNIEnv *env, jclass c, jstring coverFile, jobjectArray list) {
	int i, n = list == NULL ? 0 : (*env)->GetArrayLength(env, list);
	if (n == 0 || n > MAX) return 0;
	text(env, coverFile, cover, sizeof(cover));
	for (i = 0; i < n; i++) readMedia(env, (*env)->GetObjectArrayElement(env, list, i), &media[i]);
	mediaCount = n;
	return ++group;
}

JNIEXPORT jboolean JNICALL F(resetMediaObjects)(JNIEnv *env, jclass c) {
	mediaCount = captionCount = hasMixVideo = rangeFrom = rangeTo = 0;
	mixAudio[0] = 0;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL F(addMixAudio)(JNIEnv *env, jclass c, jstring file, jint from, jint to) {
	text(env, file, mixAudio, sizeof(mixAudio));
	mixAudioFrom = from; mixAudioTo = to;
	return 0;
}

JNIEXPORT jlong JNICALL F(addMixVideo)(JNIEnv *env, jclass c, jobject audio, jobject video, jint flag) {
	if (mediaCount == 0) return 0;
	readMedia(env, audio, &mixAudioObj);
	readMedia(env, video, &mixVideoObj);
	mixFlag = flag; hasMixVideo = 1;
	return group;
}

JNIEXPORT jint JNICALL F(setPreviewSpeed)(JNIEnv *env, jclass c, jdouble s) {
	if (s <= 0) return -1;
	position = current(); startedAt = now(); speed = s;
	return 0;
}

JNIEXPORT jint JNICALL F(addMediaTrimOrJoinClip)(JNIEnv *env, jclass c, jint duration, jboolean isVideo, jstring savePath, jlong from, jlong to) {
	if (clipCount == MAX) return -1;
	text(env, savePath, clips[clipCount].path, sizeof(clips[0].path));
	clips[clipCount].from = (int) from;
	clips[clipCount].to = (int) to;
	return clipCount++;
}

JNIEXPORT jint JNICALL F(getProgressForTrimOrJoin)(JNIEnv *env, jclass c, jint duration, jboolean isVideo) { return trimProgress; }

JNIEXPORT jint JNICALL F(prepareMediaTrimOrJoin)(JNIEnv *env, jclass c, jboolean removeNewFiles, jintArray videoClips, jintArray audioClips) {
	removeNew = removeNewFiles;
	jintArray a = videoClips != NULL ? videoClips : audioClips;
	joinCount = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	if (joinCount > MAX) joinCount = MAX;
	if (joinCount > 0) (*env)->GetIntArrayRegion(env, a, 0, joinCount, joined);
	trimProgress = trimStop = 0;
	return joinCount > 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL F(startTrimOrJoin)(JNIEnv *env, jclass c, jint duration, jboolean isVideo, jstring outFile) {
	char out[512];
	int i;
	text(env, outFile, out, sizeof(out));
	FILE *f = fopen(out, "w");
	if (f == NULL) return -1;
	for (i = 0; i < joinCount && !trimStop; i++) {
		if (joined[i] < 0 || joined[i] >= clipCount) continue;
		fprintf(f, "clip=%s from=%d to=%d\n", clips[joined[i]].path, clips[joined[i]].from, clips[joined[i]].to);
		trimProgress = (i + 1) * 100 / joinCount;
	}
	fclose(f);
	if (removeNew) for (i = 0; i < clipCount; i++) remove(clips[i].path);
	clipCount = 0;
	return trimStop ? -1 : 0;
}

JNIEXPORT jint JNICALL F(stopTrimOrJoin)(JNIEnv *env, jclass c, jint duration, jboolean isVideo) { trimStop = 1; return 0; }
JNIEXPORT jlong JNICALL F(getMediaGroupTimeLineFrom)(JNIEnv *env, jclass c, jlong ptr) { return ptr == group ? 0 : -1; }
JNIEXPORT jlong JNICALL F(getMediaGroupTimeLineTo)(JNIEnv *env, jclass c, jlong ptr) { return ptr == group ? total() : -1; }
JNIEXPORT jint JNICALL F(getMediaEditProgress)(JNIEnv *env, jclass c) { return progress; }
JNIEXPORT jint JNICALL F(stopMediaEdit)(JNIEnv *env, jclass c) { stopEdit = 1; return 0; }

JNIEXPORT jint JNICALL F(addMediaCaption)(JNIEnv *env, jclass c, jobject caption) {
	if (captionCount == MAX) return -1;
	readMedia(env, caption, &captions[captionCount]);
	return ++captionCount;
}

JNIEXPORT jint JNICALL F(setAudioFadeTime)(JNIEnv *env, jclass c, jint in, jint out) {
	fadeIn = in; fadeOut = out;
	return 0;
}

JNIEXPORT jint JNICALL F(setMP4Metadata)(JNIEnv *env, jclass c, jstring title, jstring artist, jstring author,
		jstring genre, jstring album, jstring year, jstring comment, jstring gps) {
	jstring v[8] = { title, artist, author, genre, album, year, comment, gps };
	int i;
	for (i = 0; i < 8; i++) text(env, v[i], meta[i], sizeof(meta[i]));
	return 0;
}

static void writeMedia(FILE *f, const char *name, media_t *m) {
	fprintf(f, "%s=%s duration=%d filter=%d brightness=%d contrast=%d saturation=%d\n", name, m->path,
			m->duration, m->filter, m->brightness, m->contrast, m->saturation);
}

JNIEXPORT jint JNICALL F(nativeMediaEditAndSave)(JNIEnv *env, jclass c, jstring saveFilePath) {
	char path[512];
	int i, n;
	progress = stopEdit = 0;
	if (mediaCount == 0) return -1;
	text(env, saveFilePath, path, sizeof(path));
	FILE *f = fopen(path, "w");
	if (f == NULL) return -2;
	fprintf(f, "slide engine stand-in video\nsize=%dx%d fps=%d bitrate=%d gif=%d device=%s\n", width, height, fps, bitRate, gifFps, deviceId);
	fprintf(f, "title=%s\nartist=%s\nauthor=%s\ngenre=%s\nalbum=%s\nyear=%s\ncomment=%s\nlocation=%s\n",
			meta[0], meta[1], meta[2], meta[3], meta[4], meta[5], meta[6], meta[7]);
	fprintf(f, "cover=%s\n", cover);
	for (i = 0; i < mediaCount; i++) writeMedia(f, "media", &media[i]);
	for (i = 0; i < captionCount; i++) writeMedia(f, "caption", &captions[i]);
	if (hasMixVideo) {
		writeMedia(f, "mvaudio", &mixAudioObj);
		writeMedia(f, "mvvideo", &mixVideoObj);
	}
	if (mixAudio[0]) fprintf(f, "audio=%s from=%d to=%d\n", mixAudio, mixAudioFrom, mixAudioTo);
	fprintf(f, "fade=%d,%d\nrange=%d-%d\n", fadeIn, fadeOut, rangeFrom, viewTo());
	n = (viewTo() - rangeFrom) * fps / 1000;
	for (i = 0; i < n && !stopEdit; i++) {
		progress = i * 100 / n;
		usleep(200);
	}
	fprintf(f, "frames=%d\n", i);
	fclose(f);
	if (stopEdit) {
		remove(path);
		return -3;
	}
	progress = 100;
	return 0;
}

JNIEXPORT jint JNICALL F(nativeMediaEditGifFps)(JNIEnv *env, jclass c, jint f) { gifFps = f; return 0; }

JNIEXPORT void JNICALL F(nativeInitPlayback)(JNIEnv *env, jclass c, jobject clipList) {
	prepared = playing = 0;
}

JNIEXPORT jint JNICALL F(preparePlayback)(JNIEnv *env, jclass c, jint w, jint h) {
	if (mediaCount == 0) return -1;
	screenW = w; screenH = h;
	prepared = 1; playing = 0; position = rangeFrom;
	return 0;
}

JNIEXPORT void JNICALL F(renderPlaybackVideoFrame)(JNIEnv *env, jclass c, jboolean reset) {
	if (reset) { position = rangeFrom; startedAt = now(); }
	frames++;
}

JNIEXPORT void JNICALL F(nativeReleasePlayback)(JNIEnv *env, jclass c) { prepared = playing = 0; }

JNIEXPORT void JNICALL F(nativeStartPlayback)(JNIEnv *env, jclass c) {
	if (!prepared || playing) return;
	if (position >= viewTo()) position = rangeFrom;
	startedAt = now(); playing = 1;
}

JNIEXPORT void JNICALL F(pausePlayback)(JNIEnv *env, jclass c) { position = current(); playing = 0; }

JNIEXPORT jint JNICALL F(seekPlayback)(JNIEnv *env, jclass c, jint time) {
	if (!prepared) return -1;
	position = time < rangeFrom ? rangeFrom : time > viewTo() ? viewTo() : time;
	startedAt = now();
	return 0;
}

JNIEXPORT void JNICALL F(stopPlayback)(JNIEnv *env, jclass c) { playing = 0; position = rangeFrom; }
JNIEXPORT jint JNICALL F(getPlaybackVideoTextureId)(JNIEnv *env, jclass c, jint previousCount, jboolean backCamera) { return prepared ? previousCount + 1 : -1; }
JNIEXPORT jint JNICALL F(getPlaybackCurrentPosition)(JNIEnv *env, jclass c) { return prepared ? current() : 0; }
JNIEXPORT jint JNICALL F(getPlaybackDuration)(JNIEnv *env, jclass c) { return viewTo() - rangeFrom; }

JNIEXPORT void JNICALL F(setPlaybackViewRange)(JNIEnv *env, jclass c, jint from, jint to) {
	rangeFrom = from; rangeTo = to;
	position = from;
}

JNIEXPORT void JNICALL F(onPlaybackCleanup)(JNIEnv *env, jclass c) { viewReady = 0; frames = 0; }
JNIEXPORT void JNICALL F(setPlaybackViewReady)(JNIEnv *env, jclass c) { viewReady = 1; }
