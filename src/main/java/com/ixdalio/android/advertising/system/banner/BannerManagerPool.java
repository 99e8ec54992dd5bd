/*
 * Keeps one process-wide pool of banner display managers so they can be reused instead of rebuilt.
 * borrowObject hands out an idle manager, or builds a new one with the set cascade when none is
 * idle. returnObject moves a manager back to the idle list, and destroy tears down every manager
 * in both lists.
 */
package com.ixdalio.android.advertising.system.banner;

import android.content.Context;

import com.ixdalio.android.ad.common.Cascade;

import java.util.ArrayList;
import java.util.List;

public class BannerManagerPool {

    private static final boolean LOG = false;
    private static final String TAG = "IDMOBILE";

    private Context context = null;
    private List<ManagerBannerDisplay> availableManagers;
    private List<ManagerBannerDisplay> usedManagers;
    private Cascade cascade = null;
    private static BannerManagerPool instance = null;

    private BannerManagerPool(Context context) {
        this.context = context;
        availableManagers = new ArrayList<ManagerBannerDisplay>();
        usedManagers = new ArrayList<ManagerBannerDisplay>();
    }

    /**
     * Only the first call's context is kept; later calls return the existing pool whatever context
     * they pass.
     */
    public static BannerManagerPool getInstance(Context context) {
        if (instance == null) {
            instance = new BannerManagerPool(context);
        }
        return instance;
    }

    public void setCascade(Cascade cascade) {
        this.cascade = cascade;
    }

    /**
     * Takes the oldest idle manager first, and returns null when none is idle and setCascade has
     * not been called. A reused manager keeps the cascade it was built with.
     */
    public ManagerBannerDisplay borrowObject() {
        ManagerBannerDisplay manager = null;
        if (availableManagers.size() > 0) {
            manager = availableManagers.get(0);
            availableManagers.remove(0);
            usedManagers.add(manager);
        } else {
            if (cascade != null) {
                manager = new ManagerBannerDisplay(context, cascade, new SupplierBannerView());
                usedManagers.add(manager);
            }
        }
        return manager;
    }

    public void returnObject(ManagerBannerDisplay manager) {
        usedManagers.remove(manager);
        availableManagers.add(manager);
    }

    /**
     * Both lists are replaced and the cascade is kept, so the pool can still hand out new managers
     * afterwards.
     */
    public void destroy() {
        for (int i = 0; i < availableManagers.size(); i++) {
            ManagerBannerDisplay manager = availableManagers.get(i);
            manager.onDestroy();
        }
        availableManagers = new ArrayList<ManagerBannerDisplay>();
        for (int i = 0; i < usedManagers.size(); i++) {
            ManagerBannerDisplay manager = usedManagers.get(i);
            manager.onDestroy();
        }
        usedManagers = new ArrayList<ManagerBannerDisplay>();
    }
}
