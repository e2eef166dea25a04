/*
 * Stand-in for the app's native library librslib (its source is not in the project), so that
 * BitmapLoadTask runs on a host JVM under Robolectric. It has only BitmapLoadTask.load(), which
 * decodes an image into the caller's pixel buffer. The work is done by the Android Java APIs,
 * called through JNI: AssetManager.open() (or FileInputStream when no AssetManager is given),
 * BitmapFactory.decodeStream() with straight alpha, Bitmap.getPixels(); the colors are then
 * written to the caller's direct buffer as R, G, B, A bytes.
 * Errors are left as pending Java exceptions, which load() throws on return.
 * The Maven build compiles it with gcc against the JDK's JNI headers into target/native.
 */
#include <jni.h>

static jobject openStream(JNIEnv *env, jobject assets, jstring path)
{
	jclass c;
	if (assets != NULL) {
		c = (*env)->GetObjectClass(env, assets);
		return (*env)->CallObjectMethod(env, assets,
				(*env)->GetMethodID(env, c, "open", "(Ljava/lang/String;)Ljava/io/InputStream;"), path);
	}
	c = (*env)->FindClass(env, "java/io/FileInputStream");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V"), path);
}

static jobject decode(JNIEnv *env, jobject in)
{
	jclass optionsClass = (*env)->FindClass(env, "android/graphics/BitmapFactory$Options");
	jobject options = (*env)->NewObject(env, optionsClass,
			(*env)->GetMethodID(env, optionsClass, "<init>", "()V"));
	/* A PNG holds straight alpha; Android would premultiply it by default and lose precision. */
	(*env)->SetBooleanField(env, options,
			(*env)->GetFieldID(env, optionsClass, "inPremultiplied", "Z"), JNI_FALSE);

	jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
	jmethodID decodeStream = (*env)->GetStaticMethodID(env, factory, "decodeStream",
			"(Ljava/io/InputStream;Landroid/graphics/Rect;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
	return (*env)->CallStaticObjectMethod(env, factory, decodeStream, in, NULL, options);
}

JNIEXPORT void JNICALL Java_rs_lib_bitmap_BitmapLoadTask_load(JNIEnv *env, jclass cls,
		jobject assets, jobject buffer, jstring path)
{
	jobject in = openStream(env, assets, path);
	if ((*env)->ExceptionCheck(env))
		return;

	jobject bitmap = decode(env, in);

	/* The stream is closed even when decoding failed; that exception is thrown afterwards. */
	jthrowable error = (*env)->ExceptionOccurred(env);
	(*env)->ExceptionClear(env);
	(*env)->CallVoidMethod(env, in,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "close", "()V"));
	if (error != NULL) {
		(*env)->ExceptionClear(env);
		(*env)->Throw(env, error);
		return;
	}
	if ((*env)->ExceptionCheck(env))
		return;
	if (bitmap == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "The image can't be decoded");
		return;
	}

	/* getPixels() gives straight-alpha 0xAARRGGBB colors on every platform; the buffer gets the
	 * R, G, B, A bytes that a GL_RGBA upload reads. */
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
	jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
	unsigned char *out = (*env)->GetDirectBufferAddress(env, buffer);
	if (out == NULL || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong) width * height) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
				"The buffer is not direct or too small for the image");
		return;
	}
	jintArray colors = (*env)->NewIntArray(env, width * height);
	if (colors == NULL)
		return;
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
			colors, 0, width, 0, 0, width, height);
	if ((*env)->ExceptionCheck(env))
		return;

	jint *pixels = (*env)->GetIntArrayElements(env, colors, NULL);
	for (jint i = 0; i < width * height; i++) {
		jint c = pixels[i];
		out[4 * i] = (c >> 16) & 0xff;
		out[4 * i + 1] = (c >> 8) & 0xff;
		out[4 * i + 2] = c & 0xff;
		out[4 * i + 3] = (c >> 24) & 0xff;
	}
	(*env)->ReleaseIntArrayElements(env, colors, pixels, JNI_ABORT);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "recycle", "()V"));
}
