package com.telriro.permissions;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultRegistry$1;

import c.a.h.b_2;
import c.a.h.d_2;
import c.a.h.f.c_2;
import c.p.i_2;
import c.p.q;

import h.k_2;
import h.o.b.l_2;
import h.o.b.p;
import h.o.c.j_2;

import java.util.Objects;

/** Requests a single permission. */
public final class PermissionRequester extends BasePermissionRequester {
    public final b_2<String> launcher;

    public l_2<? super PermissionRequester, k_2> onGranted;

    public l_2<? super PermissionRequester, k_2> onShowRationale;

    public p<? super PermissionRequester, ? super Boolean, k_2> onPermissionResult;

    public final String permission;

    public PermissionRequester(c.b.c.l_2 componentActivity, String permission) {
        super(componentActivity);
        j_2.e(componentActivity, "activity");
        j_2.e(permission, "permission");
        this.permission = permission;
        c_2 contract = new c_2();
        d_2 activityResultRegistry = componentActivity.i_3;
        // Each requester takes a fresh key from the activity's counter, so two requesters on one
        // activity never share a result slot.
        String key = "activity_rq#" + componentActivity.h_3.getAndIncrement();
        Objects.requireNonNull(activityResultRegistry);

        q lifecycle = componentActivity.d;
        // Registration must happen before the activity reaches STARTED, so this requester has to
        // be built early in the activity's life, such as a field initializer or onCreate; building
        // it later throws.
        if (lifecycle.c_4.isAtLeast(i_2.b_2.STARTED)) {
            throw new IllegalStateException("LifecycleOwner " + componentActivity + " is attempting to register while current state is " + lifecycle.c_4 + ". LifecycleOwners must call register before they are STARTED.");
        }
        activityResultRegistry.d(key);
        d_2.c_2 container = activityResultRegistry.d.get(key);
        if (container == null) {
            container = new d_2.c_2(lifecycle);
        }
        ActivityResultRegistry$1 observer = new ActivityResultRegistry$1(activityResultRegistry, key, isGranted -> handleResult((Boolean) isGranted), contract);
        // The observer is tied to the activity lifecycle, so results arrive only while the
        // activity is started and are cleared when it is destroyed.
        container.a.a(observer);
        container.b.add(observer);
        activityResultRegistry.d.put(key, container);
        this.launcher = new c.a.h.c_2(activityResultRegistry, key, contract);
    }

    /** Delivers the outcome of the permission request to the listeners. */
    private void handleResult(Boolean isGranted) {
        // A null or false result counts as denied; onGranted runs only on an explicit true.
        if (Boolean.TRUE.equals(isGranted)) {
            l_2<? super PermissionRequester, k_2> grantedCallback = onGranted;
            if (grantedCallback != null) {
                grantedCallback.invoke(this);
            }
        }
        // onPermissionResult runs for every outcome, after onGranted when granted.
        p<? super PermissionRequester, ? super Boolean, k_2> resultCallback = onPermissionResult;
        if (resultCallback != null) {
            resultCallback.invoke(this, isGranted);
        }
    }

    @Override
    public b_2<?> getLauncher() {
        return launcher;
    }

    /** Request the permission. Check if already granted, and show rationale if necessary. */
    @Override
    public void requestPermission() {
        j_2.e(this.activity, "context");
        j_2.e(permission, "permission");
        // A granted permission fires the callback without showing a system dialog.
        boolean isGranted = c.i.d.a.a(this.activity, permission) == PackageManager.PERMISSION_GRANTED;
        if (isGranted) {
            l_2<? super PermissionRequester, k_2> grantedCallback = onGranted;
            if (grantedCallback != null) {
                grantedCallback.invoke(this);
            }
        } else {
            // Shows the rationale only once per requester: rationaleShown is set before the
            // callback runs, so the next call goes straight to the system request. If no rationale
            // callback is set, the flag stays false and the request is launched.
            if (c.i.c.c_2.d(this.activity, permission) && !rationaleShown) {
                l_2<? super PermissionRequester, k_2> rationaleCallback = this.onShowRationale;
                if (rationaleCallback != null) {
                    rationaleShown = true;
                    rationaleCallback.invoke(this);
                    return;
                }
            }

            //Permission has not been granted yet, request it.
            launcher.a(permission, null);
        }
    }
}
