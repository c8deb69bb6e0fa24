/*
 * Stand-in for the native library cocos2dcpp (the cocos2d-x engine and the game's C++ side),
 * which can't be had here. It holds nothing: it only lets System.loadLibrary("cocos2dcpp") succeed.
 */
