// Stand-in for Xaero's minimap HighlighterRegistry: collects highlighters until end() closes it.
package xaero.common.minimap.highlight;

import java.util.ArrayList;
import java.util.List;

public class HighlighterRegistry {
    private final List<AbstractHighlighter> highlighters = new ArrayList<>();
    private boolean ended;

    public void register(AbstractHighlighter highlighter) {
        if (ended) throw new IllegalStateException("highlighter registry already ended");
        highlighters.add(highlighter);
    }

    public void end() {
        ended = true;
    }

    public List<AbstractHighlighter> getHighlighters() {
        return List.copyOf(highlighters);
    }
}
