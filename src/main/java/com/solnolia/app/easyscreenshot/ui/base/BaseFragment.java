package com.solnolia.app.easyscreenshot.ui.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.MainHandler;
import com.solnolia.app.easyscreenshot.bean.ViewState;

/**
 * Base fragment that binds ButterKnife views and switches between the per-state views listed in
 * ViewState, such as loading, error and empty.
 */
public class BaseFragment extends Fragment {

    Unbinder unbinder;
    ViewState viewState;

    /**
     * Change the view state for stuff likes showing the error view.
     */
    public static void updateViewState(View root, ViewState oldState, ViewState newState) {
        // Skipped when there is no view or the state is unchanged. Every state view found in the
        // layout is shown if it matches newState and hidden otherwise, so at most one is visible.
        // A layout may leave out any state's view.
        if (root == null || oldState == newState) return;
        for (ViewState state : ViewState.values()) {
            View view = root.findViewById(state.viewId);
            if (view == null) continue;
            if (state == newState) {
                view.setVisibility(View.VISIBLE);
                if (newState == ViewState.LOADING) {
                    // nothing extra for the loading state
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public boolean isActivityAlive() {
        return !isActivityGone();
    }

    public boolean isActivityGone() {
        // Activity.isDestroyed exists only from JELLY_BEAN_MR1, so older versions check only for
        // null and finishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing();
        } else {
            return getActivity() == null || getActivity().isFinishing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null if onViewCreated never ran for this fragment.
        if (unbinder != null) {
            unbinder.unbind();
        }
        viewState = null;
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 通用的错误显示，弹出时点击可重试
     *
     * @param errorText 错误文字
     * @param retryAction 点击重试时执行的操作
     */
    public void showErrorMessage(String errorText, final Runnable retryAction) {
        // Uses no icon override and no details text.
        showError(0, errorText, null, retryAction);
    }

    /**
     * Read in both onViewCreated and onDestroyView, so an override should return the same value
     * for the fragment's whole life.
     */
    public boolean isEventBusEnabled() {
        return false;
    }


    public void setViewState(ViewState newState) {
        // viewState starts null and is cleared with the view, so the first call on a view always
        // applies the new state. Storing it afterwards lets the next call compare against what is
        // now shown; with no view there is nothing shown to store.
        if (getView() == null) {
            return;
        }
        updateViewState(getView(), this.viewState, newState);
        this.viewState = newState;
    }

    /**
     * General error prompt, click to retry when it pops up
     */
    public void showError(int iconResId, String errorText, String errorDetails, final Runnable retryAction) {
        // Does nothing before the view is created or after it is destroyed.
        if (getView() == null) {
            return;
        }
        // The state is switched first so the error layout is visible before its fields are filled
        // in.
        setViewState(ViewState.ERROR);
        View errorLayout = getView().findViewById(ViewState.ERROR.viewId);

        TextView tvError = errorLayout.findViewById(R.id.tv_error);
        View btnRetry = errorLayout.findViewById(R.id.btn_retry);
        TextView tvDetails = errorLayout.findViewById(R.id.tv_details);
        ImageView imageView = errorLayout.findViewById(R.id.iv_error);
        // 0 keeps the layout's own icon; likewise a null errorDetails keeps the layout's own
        // details text.
        if (iconResId != 0) {
            imageView.setImageResource(iconResId);
        }

        if (tvError != null) {
            tvError.setText(errorText);
        }
        if (errorDetails != null) {
            tvDetails.setText(errorDetails);
        }
        // Retry switches to the loading view, then runs the action 500 ms later. A layout without
        // btn_retry only logs when an action was given.
        if (btnRetry != null) {
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewState(ViewState.LOADING);
                    MainHandler.getInstance().postDelayed(retryAction, 500);
                }
            });
        } else {
            if (retryAction != null) {
                Logger.logInfo("btn_retry is null");
            }
        }
    }


    /**
     * Shown when there is no data
     *
     * @param emptyTxt empty message text
     * @param buttonClick button click callback
     */
    public void showEmpty(String emptyTxt, final Runnable buttonClick) {
        // A null emptyTxt keeps the layout's own message. The button runs buttonClick 500 ms after
        // switching to loading. Does nothing before the view is created or after it is destroyed.
        if (getView() == null) {
            return;
        }
        setViewState(ViewState.EMPTY);
        View emptyView = getView().findViewById(ViewState.EMPTY.viewId);
        TextView textView = emptyView.findViewById(R.id.tv_empty_msg);
        if (emptyTxt != null) {
            textView.setText(emptyTxt);
        }
        View btnRetry = emptyView.findViewById(R.id.btn_retry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewState(ViewState.LOADING);
                    MainHandler.getInstance().postDelayed(buttonClick, 500);
                }
            });
        }
    }


}
