// Stand-in for Xaero's Minimap ModSettings. The stand-in keeps settings in memory only, so saving
// writes nothing.
package xaero.common.settings;

import java.io.IOException;

public class ModSettings {
    public void saveSettings() throws IOException {
    }
}
