// Stand-in for Jade's ITooltip: the tooltip lines, each tagged by an id, that providers add to or
// replace.
package snownee.jade.api;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public interface ITooltip {
    void add(class_2561 line, class_2960 tag);

    /** Replaces the line tagged with the id (does nothing if there is none). */
    void replace(class_2960 tag, class_2561 line);

    List<class_2561> lines();
}
