// Stand-in for Minecraft's BundleContentsComponent (intermediary class_9276): the stacks inside a bundle.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9276 {
    private final List<class_1799> stacks;

    public class_9276(List<class_1799> stacks) {
        this.stacks = List.copyOf(stacks);
    }

    /** isEmpty. */
    public boolean method_57429() {
        return stacks.isEmpty();
    }

    /** iterateCopy: copies of the stacks. */
    public Iterable<class_1799> method_59707() {
        List<class_1799> copies = new ArrayList<>();
        for (class_1799 stack : stacks) {
            copies.add(stack.method_7972());
        }
        return copies;
    }

    /** The stacks themselves (for the stream codec). */
    List<class_1799> stacks() {
        return stacks;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_9276 other) || other.stacks.size() != stacks.size()) {
            return false;
        }
        for (int i = 0; i < stacks.size(); i++) {
            if (!class_1799.method_7973(stacks.get(i), other.stacks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the stack count is hashed here, unlike Minecraft, which hashes every stack; equal
     * bundles still get equal hashes, but unequal bundles of the same size collide.
     */
    @Override
    public int hashCode() {
        return stacks.size();
    }

    @Override
    public String toString() {
        return "BundleContents" + stacks;
    }
}
