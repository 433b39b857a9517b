/*
 * Supplies a permission's name as text.
 */
package com.evlerio.common.permission;

public interface PermissionNameProvider {

    String getPermissionName();
}
