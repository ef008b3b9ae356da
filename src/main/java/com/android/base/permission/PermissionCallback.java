package com.android.base.permission;

public interface PermissionCallback {

    /**
     * Also called at once when nothing is missing, or before Android 6.0.
     */
    void onGranted();

    /**
     * @param has   some of the permissions were granted
     * @param never some denied permission will not be asked for again ("don't ask again")
     */
    void onDenied(boolean has, boolean never);
}
