/*
 * Unchecked exception with no message or cause, so callers can tell it apart only by its type.
 */
package com.talsatro.perfectgym.util

class PermissionDeniedException : RuntimeException()
