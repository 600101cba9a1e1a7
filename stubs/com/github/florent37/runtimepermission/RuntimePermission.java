// Replacement for the runtime-permission library (not served here): checks the permissions, asks
// the system for the missing ones through a fragment without a view, and calls onAccepted once
// all are granted, else onDenied.
package com.github.florent37.runtimepermission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class RuntimePermission {
    private static final String TAG = "RuntimePermissionFragment";
    private final FragmentActivity activity;
    private final Set<String> permissions = new LinkedHashSet<>();
    private AcceptedCallback acceptedCallback;
    private DeniedCallback deniedCallback;

    private RuntimePermission(FragmentActivity activity) {
        this.activity = activity;
    }

    public static RuntimePermission askPermission(FragmentActivity activity) {
        return new RuntimePermission(activity);
    }

    public RuntimePermission request(String... permissions) {
        for (String permission : permissions) {
            this.permissions.add(permission);
        }
        return this;
    }

    public RuntimePermission onAccepted(AcceptedCallback callback) {
        this.acceptedCallback = callback;
        return this;
    }

    public RuntimePermission onDenied(DeniedCallback callback) {
        this.deniedCallback = callback;
        return this;
    }

    public void ask() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onResult(true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.runtimePermission = this;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    /**
     * Each refusal ends in onDenied here, including a permission refused for good, whereas the
     * runtime-permission library also offers an onForeverDenied callback for permissions the user
     * has permanently refused.
     */
    void onResult(boolean granted) {
        PermissionResult result = new PermissionResult(this);
        if (granted) {
            if (acceptedCallback != null) acceptedCallback.onAccepted(result);
        } else if (deniedCallback != null) {
            deniedCallback.onDenied(result);
        }
    }

    public static class PermissionFragment extends Fragment {
        RuntimePermission runtimePermission;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (runtimePermission != null) runtimePermission.onResult(granted);
        }
    }
}
