// Stand-in for Minecraft's CustomPayload (intermediary class_8710): a plugin-channel payload and its type (an id).
package net.minecraft;

public interface class_8710 {
    /** getId: the payload's type. */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the channel id of a payload type. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        @Override
        public String toString() {
            return comp_2242.toString();
        }
    }
}
