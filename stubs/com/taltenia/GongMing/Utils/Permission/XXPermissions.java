// Stand-in for XXPermissions (not served by the registry; the app uses it unqualified from this
// package): asks the activity for runtime permissions through a headless fragment and reports
// the granted and the denied ones; with constantRequest it asks again while a denial is not final.
package com.taltenia.GongMing.Utils.Permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class XXPermissions {

    private final Activity activity;
    private final LinkedHashSet<String> permissions = new LinkedHashSet<>();
    private boolean constant;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String[] permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** Keeps asking while the user denies without choosing "don't ask again". */
    public XXPermissions constantRequest() {
        constant = true;
        return this;
    }

    public void request(OnPermission callback) {
        List<String> wanted = new ArrayList<>(permissions);
        List<String> missing = missing(activity, wanted);
        if (missing.isEmpty()) {
            callback.hasPermission(wanted, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.wanted = wanted;
        fragment.constant = constant;
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, RequestFragment.TAG + System.identityHashCode(fragment)).commitAllowingStateLoss();
    }

    public static boolean isHasPermission(Context context, String[] permissions) {
        return missing(context, Arrays.asList(permissions)).isEmpty();
    }

    /** Opens the app's page in the system settings, where its permissions are switched. */
    public static void gotoPermissionSettings(Context context, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Every permission is checked with checkSelfPermission, whereas the library checks and
     * requests special ones such as SYSTEM_ALERT_WINDOW through their own settings pages, so those
     * always count as missing here on Android 6 and later.
     */
    private static List<String> missing(Context context, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Asks once it is attached, reports, and takes itself away. */
    @SuppressWarnings("deprecation")
    public static final class RequestFragment extends Fragment {

        static final String TAG = "XXPermissions.request.";
        private static final int REQUEST_CODE = 0x5850;

        List<String> wanted;
        boolean constant;
        OnPermission callback;
        private boolean asked;

        @Override
        public void onResume() {
            super.onResume();
            if (callback == null) {
                // recreated by the system without its request: nothing to report to
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (!asked) {
                asked = true;
                requestPermissions(missing(getActivity(), wanted).toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : wanted) {
                if (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            boolean finalDenial = false;
            for (String permission : denied) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    finalDenial = true;
                }
            }
            if (!denied.isEmpty() && constant && !finalDenial) {
                requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
                return;
            }
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.noPermission(denied, finalDenial);
            }
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
