// Stand-in for Jade's Accessor: what the player is looking at while a tooltip is built.
package snownee.jade.api;

public interface Accessor<T> {
    T getTarget();
}
