package com.belvizo.agriculture.event

/**
 * Has no fields or state, so an instance carries only its type.
 */
class LogoutEvent()
