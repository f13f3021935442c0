/*
 * Holds one Long, downloadId, which can be reassigned after creation because it is a var.
 */
package com.belvizo.agriculture.event

class DownloadCompleteEvent(var downloadId: Long)
