/*
 * Requests the manifest's not-yet-granted dangerous permissions. requestWithCode collects them
 * through missingPermissions and isDangerous, then adds a headless RequestFragment that carries
 * them in its arguments. The fragment calls requestPermissions in onCreate; its
 * onRequestPermissionsResult removes it and folds the per-permission results into one onGranted or
 * onDenied call. Below API 23, or with nothing missing, the callback runs at once, on the caller's
 * thread.
 */
package com.android.base.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime (dangerous) permissions the app declares in its manifest that are not yet
 * granted, and reports the answer to a {@link PermissionCallback}.
 */
public class PermissionHelper {

    private static final int DEFAULT_REQUEST_CODE = 3001;
    private static final String TAG = "base_permission_request";

    public static void request(Activity activity, PermissionCallback callback) {
        requestWithCode(activity, DEFAULT_REQUEST_CODE, callback);
    }

    public static void requestWithCode(Activity activity, int requestCode, PermissionCallback callback) {
        String[] missing = missingPermissions(activity);
        // Below Marshmallow (API 23) there are no runtime requests, so the install-time grants
        // count as granted.
        if (missing.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        args.putStringArray(RequestFragment.PERMISSIONS, missing);
        args.putInt(RequestFragment.REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        // The callback is a plain field because an interface cannot go into the Bundle;
        // setRetainInstance keeps the fragment, and so this field, across configuration changes.
        fragment.callback = callback;
        // commitAllowingStateLoss lets the request start even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    private static String[] missingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (isDangerous(manager, permission)
                            && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so failing here is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return missing.toArray(new String[0]);
    }

    private static boolean isDangerous(PackageManager manager, String permission) {
        try {
            PermissionInfo info = manager.getPermissionInfo(permission, 0);
            // Only the base protection level is compared, so flag bits above PROTECTION_MASK_BASE
            // do not hide a dangerous permission; an unknown permission name counts as not
            // dangerous.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Headless fragment that makes the request and receives the result; it removes itself after.
     */
    public static class RequestFragment extends Fragment {
        static final String PERMISSIONS = "permissions";
        static final String REQUEST_CODE = "request_code";

        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            // Skipped when restoring from saved state, so a recreated fragment does not ask a
            // second time.
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray(PERMISSIONS), getArguments().getInt(REQUEST_CODE));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment is removed before the callback check, so it goes away even when its
            // callback was lost.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback == null) {
                return;
            }
            boolean has = false;
            boolean never = false;
            // An empty result, as for an interrupted request, leaves all false and reports
            // onDenied(false, false). Example: results GRANTED and DENIED, with no rationale to
            // show for the second, give has true and never true.
            boolean all = permissions.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    has = true;
                } else {
                    all = false;
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        never = true;
                    }
                }
            }
            if (all) {
                callback.onGranted();
            } else {
                callback.onDenied(has, never);
            }
        }
    }
}
