// Stand-in for Matisse's MimeType (com.zhihu.matisse): the picture types the picker lists, by file extension.
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(vararg val extensions: String) {
    JPEG("jpg", "jpeg"), PNG("png"), GIF("gif"), BMP("bmp"), WEBP("webp");

    companion object {
        fun ofAll(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
