/*
 * Pairs an app Permission with its granted flag; PermissionsUtils builds one from an RxPermissions
 * result.
 */
package com.talsatro.perfectgym.util

data class PermissionChange(
    val permission: Permission,
    val granted: Boolean
)
