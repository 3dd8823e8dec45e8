/*
 * Requests Android runtime permissions as an RxJava Observable that emits one result per
 * permission asked for. On subscribe, requestEach checks each permission against the activity.
 * When some are missing, it finds or adds a headless PermissionFragment under a fixed tag and asks
 * it to request only those. The fragment's result callback runs the stored Runnable, which
 * re-checks every permission and emits the results. The fragment holds one pending answer at a
 * time, so a second request made before the first is answered replaces the earlier callback.
 */
package support.permission.rx;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 运行时权限申请，每个权限返回一个结果
 */
public class PermissionRequester {

    /**
     * Tag used to look up and add the headless fragment, so repeated requests on the same activity
     * reuse one fragment.
     */
    static final String FRAGMENT_TAG = "support.permission.rx.PermissionRequester";

    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one PermissionResult per permission, in the order given, then completes. Work starts
     * on subscribe, which must be on the main thread. When all are granted they are emitted at
     * once; otherwise the missing ones are requested through a headless fragment and every result
     * is emitted when the user has answered.
     */
    public Observable<PermissionResult> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<PermissionResult>() {
            @Override
            public void subscribe(final ObservableEmitter<PermissionResult> emitter) {
                // Only the missing permissions go to the system dialog; granted ones are still
                // emitted afterwards, in the original order.
                List<String> pending = new ArrayList<>();
                for (String permission : permissions) {
                    if (!isGranted(permission)) {
                        pending.add(permission);
                    }
                }
                if (pending.isEmpty()) {
                    // No fragment exists on this path, so emitAll gets null; its rationale check
                    // after && is reached only for a permission that is not granted.
                    emitAll(permissions, emitter, null);
                    return;
                }
                final PermissionFragment fragment = getFragment();
                fragment.request(pending.toArray(new String[0]), new Runnable() {
                    @Override
                    public void run() {
                        emitAll(permissions, emitter, fragment);
                    }
                });
            }
        });
    }

    /**
     * Re-reads each permission's state instead of using the grant array from the callback, so the
     * results follow the permissions argument, including ones never requested because they were
     * already granted.
     */
    private void emitAll(String[] permissions, ObservableEmitter<PermissionResult> emitter, Fragment fragment) {
        for (String permission : permissions) {
            boolean granted = isGranted(permission);
            // A denied permission with rationale true can be asked again; denied with false means
            // the system will not show the dialog again.
            boolean rationale = !granted && fragment.shouldShowRequestPermissionRationale(permission);
            emitter.onNext(new PermissionResult(permission, granted, rationale));
        }
        emitter.onComplete();
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private PermissionFragment getFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNow attaches the fragment synchronously, so requestPermissions can be called
            // on it within the same subscribe call.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    /**
     * 无界面的 Fragment，负责发起权限申请并接收结果
     */
    public static class PermissionFragment extends Fragment {
        private Runnable onAnswer;

        public PermissionFragment() {
        }

        void request(String[] permissions, Runnable onAnswer) {
            this.onAnswer = onAnswer;
            // Request code 1 is fixed; onRequestPermissionsResult ignores the code and answers
            // whatever request is pending.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The callback is cleared before it runs, so a repeated result delivery does not emit
            // a second set of results into a completed emitter.
            if (onAnswer != null) {
                Runnable answer = onAnswer;
                onAnswer = null;
                answer.run();
            }
        }
    }
}
