/*
 * Extensions that map RxPermissions results onto the app's Permission values, plus a vararg call
 * form for list-taking permission handlers.
 */
package com.talsatro.perfectgym.util

val com.tbruyelle.rxpermissions2.Permission.permission: Permission
    get() = Permission.values().first { it.key == name }

val com.tbruyelle.rxpermissions2.Permission.change: PermissionChange
    get() = PermissionChange(permission = permission, granted = granted)

/**
 * Lets a handler that takes List<Permission> be called as handler(a, b).
 */
operator fun ((List<Permission>) -> Unit).invoke(vararg requestedPermissions: Permission) {
    this(requestedPermissions.toList())
}
