/*
 * Stand-in for the native engine's part libraries (libBaseEngine, libSlideKernel, libMP4Metadata),
 * which can't be had. The stand-in keeps the whole engine in MobileSlideJni.c; this file is built
 * into each of the three so that MobileSlideEditorJni.loadNativeLibraries finds them in its order.
 */
int engine_part(void) { return 0; }
