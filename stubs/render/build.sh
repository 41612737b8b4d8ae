#!/bin/bash
# Builds the stand-in for the native text renderer "render" (see render.c) with the machine's gcc:
#   bash stubs/render/build.sh <JDK home, for jni.h> <output folder>
# It writes <output folder>/librender.so, the library NativeRenderer's System.loadLibrary("render") finds.
set -e
mkdir -p "$2"
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" -o "$2/librender.so" "$(dirname "$0")/render.c"
