/*
 * Shows the settings home as a one-column list of feature cards, one for each FeatureType
 * constant, and keeps the cards and the running features in step with setting events from the
 * event bus. onViewCreated builds the list and adapter, then posts a delayed storage-permission
 * check. onResume and onHiddenChanged set the action bar title again, and onResume also refreshes
 * the cards. onSettingChanged reinitializes, from the host activity, the feature singleton that an
 * event names, then asks the shared adapter to refresh. The static requestStoragePermission runs
 * the runtime request and answers a refusal with either a dialog or a toast.
 */
package com.solnolia.app.easyscreenshot.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.BusEvents;
import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.bean.FloatWindowFunction;
import com.solnolia.app.easyscreenshot.bean.NotificationToolbarFunction;
import com.solnolia.app.easyscreenshot.bean.ShakeFunction;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.solnolia.app.easyscreenshot.ui.FeatureRecyclerAdapter;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.ui.base.BaseFragment;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.MainHandler;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;
import com.solnolia.app.easyscreenshot.utils.app.ShakeDetector;
import com.solnolia.app.easyscreenshot.view.GridSpacingItemDecoration;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends BaseFragment {

    /**
     * Filled by SettingFragment_ViewBinding, which looks the view up in the inflated layout and
     * sets it back to null on unbind.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recycler_view;
    /**
     * Null until onViewCreated creates it; onResume checks for null before refreshing, while the
     * event handler uses it directly.
     */
    FeatureRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment again through show/hide does not call onResume, so the title is set
        // here as well when the fragment becomes visible.
        if (hidden == false) {
            updateActionBarTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up feature states changed while another screen, such as
        // a setting activity, was in front.
        if (adapter != null) {
            adapter.scheduleRefresh();
        }
        updateActionBarTitle();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onSettingChanged(BusEvents.SettingChangedEvent event) {
        if (event != null && event.eventType != null) {
            Logger.logInfo("event.eventType=" + event.eventType);
            switch (event.eventType) {
                case FloatwindowSettingChanged:
                    FloatWindowFunction.getInstance().initializeFunctionFromActivity(getActivity());
                    adapter.scheduleRefresh();
                    onSettingsUpdated();
                    break;
                case ShakeFunctionSettingChanged:
                    ShakeFunction.getInstance().initializeFunctionFromActivity(getActivity());
                    adapter.scheduleRefresh();
                    onSettingsUpdated();
                    break;
                case NotificationBarSettingChanged:
                    NotificationToolbarFunction.getInstance().initializeFunctionFromActivity(getActivity());
                    adapter.scheduleRefresh();
                    onSettingsUpdated();
                    break;
                case CountDownSettingChanged:
                    adapter.scheduleRefresh();
                    onSettingsUpdated();
                    break;
                case HideToolbarStatusbarIconSetting: {
                    // On Oreo and later the icon setting takes effect by starting the service
                    // again; on older releases the toolbar notification is cancelled first and
                    // then shown again, so it is rebuilt with the new setting rather than left as
                    // it was.
                    if (AppUtils.isOreoOrLater()) {
                        ScreenshotService.startFirstStartService(getActivity());
                        if (AppUtils.isPrefFlagOne()) {
                            UiUtils.showToast(getContext(), R.string.msg_hide_status_toast);
                        }
                    } else {
                        NotificationToolbarFunction.cancelNotificationTool(getActivity());
                        NotificationToolbarFunction.showNotificationToolBar(getActivity());
                    }
                    break;
                }
                case ShakeSpeedThresholdChanged: {
                    // A threshold change only updates the sensitivity that every ShakeDetector
                    // reads, the running one included. It refreshes no cards and reinitializes no
                    // feature.
                    ShakeDetector.setDefaultSensitivity(AppUtils.getShakeSensitivity());
                    break;
                }
            }
        }
    }

    /**
     * Empty public constructor, which the framework needs to re-create the fragment from saved
     * state.
     */
    public SettingFragment() {
    }

    private void updateActionBarTitle() {
        // The cast requires the host to be MainActivity with a support action bar set; any other
        // host throws here.
        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionbar = activity.getSupportActionBar();

        actionbar.setTitle(getString(R.string.title_settings));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logInfo("");
        // One span makes the grid a single-column list.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);

        recycler_view.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if (position == 6) {
                    return 1;
                }
                return 1;
            }
        });

        // The same 12 dp spacing, converted to pixels, is passed for each of the decoration's six
        // spacing arguments, with one column to match the layout manager.
        int spacing = UiUtils.dpToPx(getContext(), 12.0F);
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(1, spacing, spacing, spacing,
                spacing, spacing, spacing);
        recycler_view.addItemDecoration(gridSpacingItemDecoration);
        // The adapter gets every FeatureType constant in declaration order, built by
        // getFeatureList.
        adapter = new FeatureRecyclerAdapter(getActivity());
        List<FeatureType> list = getFeatureList();
        adapter.setFeatures(list);
        recycler_view.setAdapter(adapter);

        // The storage check runs 1000 ms later on the main handler, so its dialog comes after the
        // list is set up. A fragment left or recreated by then has no activity to ask from.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityAlive()) {
                    checkStoragePermission();
                }
            }
        }, 1000);

    }

    private void onSettingsUpdated() {

    }

    private void checkStoragePermission() {
        // Nothing is asked when UiUtils reports that no check is needed. Otherwise, if write
        // access is missing, an explanation dialog comes first; only its positive button starts
        // the system request, and the negative button just closes the dialog.
        if (UiUtils.isPermissionCheckNeeded(getContext()) == false) {
            return;
        }

        boolean hasWriteExternalStoragePermission = AndPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission == false) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_storage_permission);
            builder.setMessage(R.string.msg_storage_permission);
            builder.setPositiveButton(2131755081, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestStoragePermission(getActivity());
                }
            });
            builder.setNegativeButton(2131755077, null);
            builder.create().show();
        }

    }

    /**
     * Static so any screen can start the request with its own context. The rationale step
     * continues straight away, a grant is only logged, and a refusal picks between a dialog and a
     * toast.
     */
    public static void requestStoragePermission(final Context context) {
        PermissionRequest request = AndPermission.with(context).runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        request.rationale(new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                Logger.logInfo("tryCheckStoragePermission showRationale");
                // Calling execute at once goes on with the request without showing any
                // explanation.
                executor.execute();
            }
        });
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Logger.logInfo("tryCheckStoragePermission  permission onGranted");
            }
        });
        request.onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Logger.logInfo("tryCheckStoragePermission onDenied");
                // When the user has told the system not to ask again, no system prompt will
                // appear, so PermissionHelper's dialog is shown instead; a plain refusal only gets
                // a hint toast.
                if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                    PermissionHelper.showPermissionDeniedDialog(context, 100, permissions);
                } else {
                    UiUtils.showToast(context, R.string.msg_storage_permission_denied_hint);
                }
            }
        });

        // None of the handlers above run until the request is started here.
        request.start();
    }

    private List<FeatureType> getFeatureList() {
        // Copies the enum constants in declaration order, so the list size always equals the
        // number of FeatureType constants.
        List<FeatureType> list = new ArrayList<>();
        for (FeatureType featureType : FeatureType.values()) {
            list.add(featureType);
        }
        Logger.logInfo("list.size=" + list.size());
        return list;
    }

}
