// Stand-in for an unknown outside plug-in hook (plugin.runtime.core.PluginLoader); init does nothing.
package plugin.runtime.core;

import android.app.Activity;

public final class PluginLoader
{
    public static void init(Activity activity)
    {
    }
}
