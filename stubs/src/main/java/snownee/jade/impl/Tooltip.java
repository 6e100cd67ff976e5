// Stand-in for Jade's tooltip: an ordered list of lines, each tagged by an id.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import snownee.jade.api.ITooltip;

public class Tooltip implements ITooltip {
    private record Line(class_2960 tag, class_2561 text) {
    }

    private final List<Line> lines = new ArrayList<>();

    @Override
    public void add(class_2561 line, class_2960 tag) {
        lines.add(new Line(tag, line));
    }

    @Override
    public void replace(class_2960 tag, class_2561 line) {
        for (int i = 0; i < lines.size(); i++) {
            if (tag.equals(lines.get(i).tag())) {
                lines.set(i, new Line(tag, line));
                return;
            }
        }
    }

    @Override
    public List<class_2561> lines() {
        return lines.stream().map(Line::text).toList();
    }
}
