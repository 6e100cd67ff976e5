package net.quarovo.apexintegration.modules.nameplates.models;

import java.util.List;

/**
 * A server-defined nameplate shown above a player instead of the vanilla name tag: its lines from
 * top to bottom, and a vertical shift in text pixels.
 */
public record Nameplate(List<NameplateLine> lines, float verticalOffset) {
}
