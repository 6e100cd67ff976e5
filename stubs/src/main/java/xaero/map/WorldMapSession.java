// Stand-in for Xaero's WorldMapSession: the world map's per-world session (none in the stand-in
// unless one is set).
package xaero.map;

public class WorldMapSession {
    private static WorldMapSession current;

    private final MapProcessor mapProcessor = new MapProcessor();

    public static WorldMapSession getCurrentSession() {
        return current;
    }

    public static void setCurrentSession(WorldMapSession session) {
        current = session;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }
}
