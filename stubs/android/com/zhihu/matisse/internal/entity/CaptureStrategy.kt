// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse): where a photo taken from the picker is stored and shared.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String)
