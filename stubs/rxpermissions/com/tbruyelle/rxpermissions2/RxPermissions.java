/*
 * Stand-in for RxPermissions 2's RxPermissions (the library isn't served): asks for runtime
 * permissions and tells the answer through an RxJava 2 Observable.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    /**
     * @param activity the screen that asks; it must be a FragmentActivity, whose headless fragment
     *                 receives the answer
     */
    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits once, on subscription: true at once if every permission is already granted;
     * otherwise the system asks for the missing ones and it emits true only if all of them were
     * granted, else false. Fails (onError) if the activity cannot host the request.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                if (!(activity instanceof FragmentActivity)) {
                    emitter.onError(new IllegalStateException("RxPermissions needs a FragmentActivity"));
                    return;
                }
                getFragment((FragmentActivity) activity).request(missing.toArray(new String[0]), emitter);
            }
        });
    }

    private static PermissionsFragment getFragment(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            try {
                manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            } catch (IllegalStateException e) {
                // The manager is busy (asked from inside a fragment transaction): add it later;
                // the fragment then asks from its onCreate.
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    /**
     * Headless fragment that makes the platform permission request and receives its answer.
     */
    public static class PermissionsFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        private ObservableEmitter<Boolean> pending;
        /** Permissions to ask for once the fragment is attached. */
        private String[] waiting;

        void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
            if (pending != null && !pending.isDisposed()) {
                // Only one request at a time: the earlier one counts as refused.
                pending.onNext(false);
                pending.onComplete();
            }
            pending = emitter;
            if (isAdded()) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                waiting = permissions;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (waiting != null) {
                requestPermissions(waiting, REQUEST_CODE);
                waiting = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            // An interrupted request comes back with no results: refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            ObservableEmitter<Boolean> emitter = pending;
            pending = null;
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
