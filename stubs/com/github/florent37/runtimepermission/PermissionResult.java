// Replacement for the runtime-permission library (not served here): the outcome handed to the
// callbacks, from which the same permissions can be asked again.
package com.github.florent37.runtimepermission;

public class PermissionResult {
    private final RuntimePermission runtimePermission;

    PermissionResult(RuntimePermission runtimePermission) {
        this.runtimePermission = runtimePermission;
    }

    public void askAgain() {
        runtimePermission.ask();
    }
}
