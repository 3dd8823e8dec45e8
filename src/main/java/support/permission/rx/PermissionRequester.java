package support.permission.rx;

import android.content.pm.PackageManager;
import android.util.SparseArray;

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

    static final String FRAGMENT_TAG = "support.permission.rx.PermissionRequester";

    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one PermissionResult per permission, in the order given, then completes. Work starts
     * on subscribe, which must be on the main thread. Permissions already granted are emitted at
     * once, up to the first one that is not; the rest are requested together through a headless
     * fragment and emitted when the user has answered.
     */
    public Observable<PermissionResult> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<PermissionResult>() {
            @Override
            public void subscribe(final ObservableEmitter<PermissionResult> emitter) {
                final List<String> pending = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        pending.add(permission);
                    }
                }
                if (pending.isEmpty()) {
                    for (String permission : permissions) {
                        emitter.onNext(new PermissionResult(permission, true, false));
                    }
                    emitter.onComplete();
                    return;
                }

                // Granted permissions ahead of the first pending one need not wait.
                int next = 0;
                while (!pending.contains(permissions[next])) {
                    emitter.onNext(new PermissionResult(permissions[next], true, false));
                    next++;
                }
                final int firstPending = next;

                final PermissionFragment fragment = getFragment();
                fragment.request(pending.toArray(new String[0]), new PermissionFragment.Callback() {
                    @Override
                    public void onResult(String[] requested, int[] grantResults) {
                        for (int i = firstPending; i < permissions.length; i++) {
                            String permission = permissions[i];
                            if (!pending.contains(permission)) {
                                emitter.onNext(new PermissionResult(permission, true, false));
                                continue;
                            }
                            boolean granted = isGranted(permission, requested, grantResults);
                            boolean rationale = !granted && fragment.shouldShowRequestPermissionRationale(permission);
                            emitter.onNext(new PermissionResult(permission, granted, rationale));
                        }
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * A permission missing from the answer, as when the request was interrupted, counts as
     * denied.
     */
    private static boolean isGranted(String permission, String[] requested, int[] grantResults) {
        for (int i = 0; i < requested.length && i < grantResults.length; i++) {
            if (requested[i].equals(permission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    private PermissionFragment getFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    /**
     * 无界面的 Fragment，负责发起权限申请并接收结果
     */
    public static class PermissionFragment extends Fragment {

        interface Callback {
            void onResult(String[] permissions, int[] grantResults);
        }

        private final SparseArray<Callback> callbacks = new SparseArray<>();
        private int nextRequestCode = 1;

        public PermissionFragment() {
        }

        /**
         * Each request gets its own code, so overlapping requests each get their own answer. A
         * callback is lost if the activity is recreated before the answer arrives.
         */
        void request(String[] permissions, Callback callback) {
            int requestCode = nextRequestCode++;
            callbacks.put(requestCode, callback);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Callback callback = callbacks.get(requestCode);
            if (callback != null) {
                callbacks.remove(requestCode);
                callback.onResult(permissions, grantResults);
            }
        }
    }
}
