/*
 * Keeps one process-wide token string, empty until assigned, whose setter only stores the value.
 */
package com.belvizo.agriculture.util

object TokenManager {
      var token: String = ""
            set(value) {
                  field = value
            }
}
