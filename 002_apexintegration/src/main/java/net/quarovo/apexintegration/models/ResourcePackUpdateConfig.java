/*
 * A mutable holder of a string-to-string map and two string lists, all initialised empty, not
 * null.
 */
package net.quarovo.apexintegration.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourcePackUpdateConfig {
    public Map<String, String> updates = new HashMap<>();
    public List<String> additions = new ArrayList<>();
    public List<String> removals = new ArrayList<>();
}
