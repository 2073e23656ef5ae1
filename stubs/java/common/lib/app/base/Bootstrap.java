// Stand-in for the app-base bootstrap PostRateListActivity calls: nothing here needs setting up before its fragments.
package common.lib.app.base;

public final class Bootstrap {
    public static void ensureInitialized() {
    }
}
