/*
 * Quick Settings tile service for API 24 and later. A tap on the tile asks ScreenshotService to
 * start a capture through the quick-tile action. The other lifecycle callbacks only call super,
 * and some also log.
 */
package com.solnolia.app.easyscreenshot.service;

import android.annotation.TargetApi;
import android.service.quicksettings.TileService;

import com.solnolia.app.easyscreenshot.util.Logger;

@TargetApi(24)
public class QuickTileService extends TileService {
    @Override
    public void onClick() {
        super.onClick();

        Logger.logInfo("");
        ScreenshotService.startQuickTileScreenshot(this);

    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        Logger.logInfo("");
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        Logger.logInfo("");
    }

}
