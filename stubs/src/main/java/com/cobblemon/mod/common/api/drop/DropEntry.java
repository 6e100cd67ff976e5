// Stand-in for Cobblemon's DropEntry: one entry of a form's drop table.
package com.cobblemon.mod.common.api.drop;

public interface DropEntry {
}
