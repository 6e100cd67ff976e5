/*
 * Display states of a slot card, read by CardPainter to pick colours and rings.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

public enum CardState { IDLE, SELECTED, EQUIPPED, LOCKED, SELECTED_EQUIPPED }
