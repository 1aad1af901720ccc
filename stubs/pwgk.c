/*
 * Stand-in for the native library pwgk, which the engine's native host program provided.
 * Only the natives that gk and gkApp declare are here: log lines and message boxes go to the
 * process's standard output, the window title goes to every java.awt.Frame, the command line
 * comes from /proc/self/cmdline, a thread is stopped with Thread.stop() and the program ends
 * with System.exit().
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void print_line( JNIEnv *env, jstring text )
{
  const char *chars = (*env)->GetStringUTFChars( env, text, NULL );
  printf( "%s\n", chars );
  fflush( stdout );
  (*env)->ReleaseStringUTFChars( env, text, chars );
}

JNIEXPORT void JNICALL Java_pwgk_gk_log__Ljava_lang_String_2( JNIEnv *env, jclass cls, jstring text )
{
  print_line( env, text );
}

JNIEXPORT void JNICALL Java_pwgk_gk_messagebox__Ljava_lang_String_2Ljava_lang_String_2( JNIEnv *env, jclass cls, jstring title, jstring text )
{
  print_line( env, title );
  print_line( env, text );
}

JNIEXPORT void JNICALL Java_pwgk_gk_messagebox__Ljava_lang_String_2( JNIEnv *env, jclass cls, jstring text )
{
  print_line( env, text );
}

JNIEXPORT void JNICALL Java_pwgk_gk_set_1window_1title( JNIEnv *env, jclass cls, jstring text )
{
  jclass frame_class = (*env)->FindClass( env, "java/awt/Frame" );
  jmethodID get_frames = (*env)->GetStaticMethodID( env, frame_class, "getFrames", "()[Ljava/awt/Frame;" );
  jmethodID set_title = (*env)->GetMethodID( env, frame_class, "setTitle", "(Ljava/lang/String;)V" );
  jobjectArray frames = (*env)->CallStaticObjectMethod( env, frame_class, get_frames );
  if ( frames == NULL ) return;
  for ( jsize i = 0; i < (*env)->GetArrayLength( env, frames ); ++i )
  {
    (*env)->CallVoidMethod( env, (*env)->GetObjectArrayElement( env, frames, i ), set_title, text );
  }
}

JNIEXPORT jstring JNICALL Java_pwgk_gk_get_1commandline_1str( JNIEnv *env, jclass cls )
{
  /* Each argument adds at most a space and two quotes, so cmdline can't overflow. */
  static char raw[65536], cmdline[4 * 65536];
  size_t size = 0, pos = 0;
  FILE *file = fopen( "/proc/self/cmdline", "rb" );
  if ( file != NULL ) { size = fread( raw, 1, sizeof(raw) - 1, file ); fclose( file ); }
  raw[size] = 0;
  cmdline[0] = 0;

  /* The arguments are separated by NULs; one that holds a space is put in quotes. */
  for ( size_t i = 0; i < size; i += strlen( raw + i ) + 1 )
  {
    const char *quote = strchr( raw + i, ' ' ) ? "\"" : "";
    pos += sprintf( cmdline + pos, "%s%s%s%s", pos ? " " : "", quote, raw + i, quote );
  }
  return (*env)->NewStringUTF( env, cmdline );
}

JNIEXPORT void JNICALL Java_pwgk_gkApp_stop_1thread( JNIEnv *env, jclass cls, jobject thread )
{
  jclass thread_class = (*env)->FindClass( env, "java/lang/Thread" );
  (*env)->CallVoidMethod( env, thread, (*env)->GetMethodID( env, thread_class, "stop", "()V" ) );
}

JNIEXPORT void JNICALL Java_pwgk_gkApp_end_1program( JNIEnv *env, jobject app )
{
  fflush( stdout );
  jclass system_class = (*env)->FindClass( env, "java/lang/System" );
  (*env)->CallStaticVoidMethod( env, system_class, (*env)->GetStaticMethodID( env, system_class, "exit", "(I)V" ), 0 );
}
