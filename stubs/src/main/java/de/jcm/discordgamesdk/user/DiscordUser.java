// Stand-in for the Discord Game SDK's DiscordUser. The stand-in has no Discord account, so it carries
// nothing.
package de.jcm.discordgamesdk.user;

public class DiscordUser {
}
