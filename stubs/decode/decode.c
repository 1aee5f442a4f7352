/*
 * Stand-in for the SDK vendor's native decoder library "decode", which can't be had. It hands the
 * frame on to Debian's libzbar (linear codes, from the frame's luminance plane) and libdmtx (Data
 * Matrix) and returns the text found, or null. The vendor's licence keys are not checked here:
 * FrameHandler calls decode only when the licence check gave both keys. The format bits are not
 * told apart: zbar looks for all the symbologies it knows.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <zbar.h>
#include <dmtx.h>

static jstring newText(JNIEnv *env, const char *data, size_t length)
{
	char *copy = strndup(data, length);
	jstring text = (*env)->NewStringUTF(env, copy);
	free(copy);
	return text;
}

JNIEXPORT jstring JNICALL Java_com_talnovia_android_scanner_library_FrameHandler_decode(JNIEnv *env,
		jobject self, jbyteArray frame, jbyteArray regionKey, jbyteArray licenseKey, jint width,
		jint height, jint format)
{
	jstring text = NULL;
	jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
	zbar_image_scanner_t *scanner = zbar_image_scanner_create();
	zbar_image_t *image = zbar_image_create();

	zbar_image_scanner_set_config(scanner, 0, ZBAR_CFG_ENABLE, 1);
	zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
	zbar_image_set_size(image, width, height);
	zbar_image_set_data(image, bytes, width * height, NULL);
	if (zbar_scan_image(scanner, image) > 0) {
		const zbar_symbol_t *symbol = zbar_image_first_symbol(image);
		text = newText(env, zbar_symbol_get_data(symbol), zbar_symbol_get_data_length(symbol));
	}

	zbar_image_destroy(image);
	zbar_image_scanner_destroy(scanner);
	(*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
	return text;
}

JNIEXPORT jstring JNICALL Java_com_talnovia_android_scanner_library_FrameHandler_dmtxDecode(JNIEnv *env,
		jobject self, jbyteArray frame, jint width, jint height)
{
	jstring text = NULL;
	jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
	DmtxImage *image = dmtxImageCreate((unsigned char *) bytes, width, height, DmtxPack8bppK);
	DmtxDecode *decoder = dmtxDecodeCreate(image, 1);
	DmtxRegion *region = dmtxRegionFindNext(decoder, NULL);

	if (region != NULL) {
		DmtxMessage *message = dmtxDecodeMatrixRegion(decoder, region, DmtxUndefined);
		if (message != NULL) {
			text = newText(env, (const char *) message->output, message->outputIdx);
			dmtxMessageDestroy(&message);
		}
		dmtxRegionDestroy(&region);
	}

	dmtxDecodeDestroy(&decoder);
	dmtxImageDestroy(&image);
	(*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
	return text;
}
