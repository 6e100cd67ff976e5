// Stand-in for Cobblemon's ShowdownActionResponse: the answer chosen for one battle action request.
package com.cobblemon.mod.common.battles;

public abstract class ShowdownActionResponse {
}
