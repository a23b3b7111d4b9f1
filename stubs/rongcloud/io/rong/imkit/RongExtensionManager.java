/*
 * Stand-in for RongCloud IMKit's RongExtensionManager (the SDK needs the maker's servers): the
 * registered input-bar modules. Register the app's module (e.g. activity/im/MyExtensionModule) from
 * the Application: RongExtensionManager.getInstance().registerExtensionModule(module). While none is
 * registered, conversations use a DefaultExtensionModule (an emoji tab).
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {

    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<>();

    private RongExtensionManager() {
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (module != null && !modules.contains(module)) {
            modules.add(module);
        }
    }

    /** The registered modules, in order of registration. */
    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }
}
