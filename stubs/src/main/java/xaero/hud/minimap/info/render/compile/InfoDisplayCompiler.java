// Stand-in for Xaero's InfoDisplayCompiler: collects the info lines shown under the minimap.
package xaero.hud.minimap.info.render.compile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public class InfoDisplayCompiler {
    private final List<class_2561> lines = new ArrayList<>();

    public void addLine(class_2561 line) {
        lines.add(line);
    }

    public List<class_2561> getLines() {
        return List.copyOf(lines);
    }
}
