/*
 * Shows one settings card per FeatureType in a RecyclerView and ties each card's switch and clicks
 * to stored preferences, settings screens and screenshot functions. setFeatures supplies the list:
 * the first call refreshes everything through the main handler, and later calls diff the old list
 * against the new one. Each constant's ordinal is its view type, so onCreateViewHolder picks one
 * holder subclass per feature, and each holder's bindItem reads its own preference key, not the
 * position. Holders are inner classes and reach the adapter's Activity for launching screens,
 * reading resources and requesting permission.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.event.EventShowPurchaseDialog;
import com.solnolia.app.easyscreenshot.ui.setting.SettingCommonActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingCountDownActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingFloatwindowFunctionActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingNotificationToolbarFunctionActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingShakeFunctionActivity;
import com.solnolia.app.easyscreenshot.ui.window.FloatingWindowManager;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.MainHandler;
import com.solnolia.app.easyscreenshot.util.Preferences;
import com.solnolia.app.easyscreenshot.util.Toggleable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeatureRecyclerAdapter extends RecyclerView.Adapter {
    LayoutInflater inflater;
    /**
     * The same Activity serves holders both as Activity and as Context, and is the source of the
     * inflater.
     */
    Activity activity;

    /**
     * Null until the first setFeatures call, and getItemCount treats null as empty. The field
     * holds the caller's list itself, and the next setFeatures diffs against it.
     */
    List<FeatureType> featureTypes;

    public FeatureRecyclerAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    private LayoutInflater getInflater() {
        return inflater;
    }

    public void setFeatures(List<FeatureType> featureTypes) {
        // A null current list means nothing has been shown, so there is nothing to diff against.
        // Passing null here leaves the adapter empty, and the next call takes this branch again.
        if (this.featureTypes == null) {
            this.featureTypes = featureTypes;
            scheduleRefresh();
        } else {
            // The callback captures the old list before the field is replaced, and the field must
            // hold the new list before dispatch so the notified RecyclerView reads new data.
            // Example: old [shake_screenshot, float_window_screenshot] and new [shake_screenshot,
            // other_settings] keep shake and report one removal and one insertion at position 1;
            // with move detection off, a reordered constant is likewise removed and reinserted.
            DiffUtil.Callback diffCallback = new FeatureDiffCallback(this.featureTypes, featureTypes);
            this.featureTypes = featureTypes;
            // The diff runs at once on the calling thread, while the first-call path defers its
            // refresh through the handler.
            DiffUtil.calculateDiff(diffCallback, false).dispatchUpdatesTo(FeatureRecyclerAdapter.this);
        }
    }

    @Override
    public int getItemCount() {
        // Zero while no list has been set, so the RecyclerView shows nothing until setFeatures.
        return featureTypes != null ? featureTypes.size() : 0;
    }

    // The view type is the FeatureType's ordinal, so a holder is only reused for its own feature
    @Override
    public int getItemViewType(int position) {
        return featureTypes.get(position).ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only SettingViewHolder subclasses, so this cast holds. The
        // position is unused because each holder reads its state from preferences for its own
        // fixed feature.
        SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
        settingViewHolder.bindItem();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: the ordinal indexes values(), so view type 0 maps to the first
        // declared constant. Reordering the enum shifts both sides together.
        FeatureType type = FeatureType.values()[viewType];
        if (type == FeatureType.float_window_screenshot) {
            // Each branch inflates the layout the constant names into parent without attaching it,
            // since RecyclerView attaches item views itself.
            return new VHFloatWindowSetting(getInflater().inflate(type.layoutId, parent, false));
        } else if (type == FeatureType.shake_screenshot) {
            return new VHShakeSetting(getInflater().inflate(type.layoutId, parent, false));
        } else if (type == FeatureType.notification_toolbar_screenshot) {
            return new VHNotificationToolbarSetting(getInflater().inflate(type.layoutId, parent, false));
        } else if (type == FeatureType.count_down_switch) {
            return new VHCountDownSwitchSetting(getInflater().inflate(type.layoutId, parent, false));
        } else if (type == FeatureType.other_settings) {
            return new VHOtherSettings(getInflater().inflate(type.layoutId, parent, false));
        } else if (type == FeatureType.ad_settings) {
            return new VHAdSetting(getInflater().inflate(type.layoutId, parent, false));
        }
        // Reached only for a constant that none of the branches above names.
        return null;
    }

    /**
     * getActivity and getContext return the same object. getActivity is used where an Activity is
     * required (permission and window display); getContext is used for launching screens, reading
     * resources and removing the window.
     */
    Activity getActivity() {
        return activity;
    }

    Context getContext() {
        return activity;
    }


    /**
     * Posts notifyDataSetChanged() to MainHandler so that it runs later from the handler's queue, not inside the
     * caller.
     */
    public void scheduleRefresh() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    abstract class SettingViewHolder extends RecyclerView.ViewHolder {
        public SettingViewHolder(View itemView) {
            super(itemView);
            // ButterKnife locates the generated _ViewBinding class for the runtime subclass, which
            // assigns the fields directly; that is why those fields are not private. The returned
            // Unbinder is not kept.
            ButterKnife.bind(this, itemView);
        }

        public abstract void bindItem();
    }

    class VHAdSetting extends SettingViewHolder {
        @BindView(R.id.click_view_center)
        View click_view_center;
        @BindView(R.id.btn_card_more_setting)
        View btn_card_more_setting;

        public VHAdSetting(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem() {
            // One listener serves both views. Each click posts a new EventShowPurchaseDialog on
            // the default EventBus, and showing the dialog is left to its subscribers.
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventShowPurchaseDialog());
                }
            };

            click_view_center.setOnClickListener(onClickListener);
            btn_card_more_setting.setOnClickListener(onClickListener);
        }
    }

    class VHOtherSettings extends SettingViewHolder {
        @BindView(R.id.click_view_center)
        View click_view_center;

        public VHOtherSettings(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem() {
            // Every bind installs a fresh listener that replaces the previous one; a click opens
            // the common settings screen.
            click_view_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingCommonActivity.launch(getContext());
                }
            });
        }
    }

    class VHCountDownSwitchSetting extends SettingViewHolder {
        @BindView(R.id.switch_countdown)
        Switch switch_countdown;
        @BindView(R.id.txtv_intro)
        TextView txtv_intro;
        @BindView(R.id.click_view_center)
        View click_view_center;

        public VHCountDownSwitchSetting(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem() {
            // Fixed to this holder's feature, so the bound state never depends on the position.
            final FeatureType featureType = FeatureType.count_down_switch;
            boolean enabled = Preferences.getBoolean(featureType.prefenceKey, featureType.defaultPreferenceValue);
            int countDown = AppUtils.getQualityPref();
            // The count both selects the plural form and fills the format argument, so counts such
            // as 1 and 5 can pick different forms of the same plural string.
            String countDownString = getContext().getResources().getQuantityString(R.plurals.number_of_seconds, countDown, countDown);
            txtv_intro.setText(countDownString);
            // The state is applied before the new listener is installed, so this bind's listener
            // does not react to it. On a rebound holder the previous bind's listener is still
            // attached and may fire here, writing the same key.
            switch_countdown.setChecked(enabled);

            switch_countdown.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The new state is written at once. This card then makes the same
                            // AppUtils change call as the shake card.
                            Preferences.putBoolean(featureType.prefenceKey, isChecked);
                            AppUtils.postShakeFunctionSettingChanged();
                        }
                    });
            click_view_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the card body, rather than the switch, opens the countdown settings
                    // screen.
                    SettingCountDownActivity.launch(getContext());
                }
            });
        }
    }

    class VHNotificationToolbarSetting extends SettingViewHolder {
        @BindView(R.id.switch_notification_toolbar)
        Switch switch_notification_toolbar;
        @BindView(R.id.click_view_center)
        View click_view_center;

        public VHNotificationToolbarSetting(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem() {
            final FeatureType featureType = FeatureType.notification_toolbar_screenshot;
            // The key and default come from the enum constant, so the card shows the default until
            // the switch is first toggled.
            boolean enabled = Preferences.getBoolean(featureType.prefenceKey, featureType.defaultPreferenceValue);
            // As in the countdown card, the stored state is restored before the listener is
            // attached.
            switch_notification_toolbar.setChecked(enabled);
            switch_notification_toolbar.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Preferences.putBoolean(featureType.prefenceKey, isChecked);
                            // Writes the preference first, so whatever reacts to the change can
                            // already read the new value.
                            AppUtils.postNotificationBarSettingChanged();
                        }
                    });

            click_view_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationToolbarSettings();
                }
            });
        }

        private void openNotificationToolbarSettings() {
            SettingNotificationToolbarFunctionActivity.launch(getContext());
        }

    }

    class VHShakeSetting extends SettingViewHolder {
        @BindView(R.id.switch_shake_screenshot)
        Switch switch_shake_screenshot;
        @BindView(R.id.click_view_center)
        View click_view_center;

        public VHShakeSetting(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem() {
            final FeatureType featureType = FeatureType.shake_screenshot;
            // Reads the same key that the listener below writes, so a rebind shows the last
            // toggled state.
            boolean enabled = Preferences.getBoolean(featureType.prefenceKey, featureType.defaultPreferenceValue);

            switch_shake_screenshot.setChecked(enabled);
            switch_shake_screenshot.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Preferences.putBoolean(featureType.prefenceKey, isChecked);
                            // Stores the state before making the change call, in the same order as
                            // the other switch cards.
                            AppUtils.postShakeFunctionSettingChanged();
                        }
                    });
            click_view_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShakeSettings();
                }
            });
        }

        private void openShakeSettings() {
            SettingShakeFunctionActivity.launch(getContext());
        }
    }


    class VHFloatWindowSetting extends SettingViewHolder {

        @BindView(R.id.switch_floatwindow_screenshot)
        Switch switch_floatwindow_screenshot;
        @BindView(R.id.click_view_center)
        View click_view_center;

        public VHFloatWindowSetting(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem() {
            final FeatureType featureType = FeatureType.float_window_screenshot;

            // This stored value is what the switch shows; turning the switch on does not write it
            // until permission is granted.
            boolean enabled = Preferences.getBoolean(featureType.prefenceKey, featureType.defaultPreferenceValue);

            switch_floatwindow_screenshot.setChecked(enabled);

            switch_floatwindow_screenshot.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            Logger.logInfo("isChecked=" + isChecked);
                            // Turning on is not stored yet: the preference and the small window
                            // wait for the permission result, so the switch can show on while the
                            // key still holds its old value.
                            if (isChecked) {
                                PermissionHelper.requestPermission(getActivity(), new Toggleable() {
                                    @Override
                                    public void enable() {
                                        Logger.logInfo("floatwindow onSuccess");
                                        // isChecked is always true on this path, so this stores
                                        // true.
                                        Preferences.putBoolean(featureType.prefenceKey, isChecked);

                                        // The window is shown only after the preference is
                                        // written, from the permission success callback.
                                        FloatingWindowManager.showSmallWindowWithPermission(getActivity());

                                    }

                                    @Override
                                    public void disable() {
                                        Logger.logInfo("floatwindow onfail");
                                        // Unchecking re-enters onCheckedChanged with false, which
                                        // takes the else branch: the key is written false and the
                                        // small window is removed.
                                        buttonView.setChecked(false);
                                    }
                                });
                            } else {
                                // Turning off needs no permission, so it stores false and removes
                                // the window at once.
                                Preferences.putBoolean(featureType.prefenceKey, isChecked);
                                FloatingWindowManager.removeSmallWindow(getContext());
                            }


                        }
                    });
            click_view_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFloatWindowSettings();
                }
            });
        }

        private void openFloatWindowSettings() {
            SettingFloatwindowFunctionActivity.launch(getContext());
        }

    }


    /**
     * Compares two feature lists by FeatureType identity for DiffUtil. A null list counts as size
     * zero, so its items are never requested.
     */
    class FeatureDiffCallback extends DiffUtil.Callback {
        List<FeatureType> oldList;
        List<FeatureType> newList;

        public FeatureDiffCallback(List<FeatureType> oldList, List<FeatureType> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Enum constants are single instances, so == matches the same feature; a constant that
            // appears twice matches every copy of itself.
            return oldList.get(oldItemPosition) == newList.get(newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // This uses the same test as areItemsTheSame, so a kept item is never reported as
            // changed and a diff never rebinds it. Showing newly stored preference state needs
            // scheduleRefresh or another notify call.
            return oldList.get(oldItemPosition) == newList.get(newItemPosition);
        }

    }
}
