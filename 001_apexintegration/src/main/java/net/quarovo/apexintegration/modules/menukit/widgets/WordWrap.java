package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Line breaking for wrapped text: wrap breaks at spaces and splits overlong words, fill breaks purely by width. */
@Environment(EnvType.CLIENT)
public final class WordWrap {

    /** One visual line: characters {@code [start, end)}, and whether a hyphen is drawn right after them. */
    public record Line(int start, int end, boolean hyphen) {}

    private static final String BREAK_AFTER = "-_/";

    private static final Set<String> CLUSTERS = Set.of("bl", "br", "ch", "cl", "cr", "dr",
            "fl", "fr", "gl", "gn", "gr", "kn", "ph", "pl", "pr", "qu", "sc", "sh", "sk", "sl", "sm", "sn", "sp", "st",
            "sw", "th", "tr", "tw", "wh", "wr", "chr", "sch", "scr", "shr", "spl", "spr", "squ", "str", "thr");

    private WordWrap() {}

    /**
     * Greedy wrap at spaces and after {@code -_/}. A word that does not fit is split with a hyphen; when the preferred
     * cut would need more lines than {@code budget} allows, the latest possible cut is tried instead.
     */
    public static List<Line> wrap(String raw, int[] w, int pos, int width, int hw, int budget) {
        List<Line> out = new ArrayList<>();
        int n = raw.length();
        for (;;) {
            while (pos < n && raw.charAt(pos) == ' ') pos++;
            if (pos >= n) return out;
            // Greedy last fit, also breaking after -_/ so an overlong word can cut at its own hyphens.
            int last = raw.charAt(pos) == '\n' ? pos : -1;
            int sum = 0;
            for (int i = pos; i < n && raw.charAt(i) != '\n'; i++) {
                sum += w[i];
                if (sum > width) break;
                char after = i + 1 < n ? raw.charAt(i + 1) : ' ';
                if (after == ' ' || after == '\n' || BREAK_AFTER.indexOf(raw.charAt(i)) >= 0) last = i + 1;
            }

            if (last < 0) { // one token the line can never hold
                int word = pos;
                // The word runs to the next space or newline, or ends just after a -_/ character.
                while (word < n && raw.charAt(word) != ' ' && raw.charAt(word) != '\n'
                        && (word == pos || BREAK_AFTER.indexOf(raw.charAt(word - 1)) < 0)) word++;
                // The hyphen width is held back from the room, so the first part of a split word
                // plus its hyphen still fits the line.
                int[] cuts = cuts(raw, w, pos, word, width - hw, width);
                // No hyphen is drawn when the cut reaches the end of the word.
                out.add(new Line(pos, cuts[0], cuts[0] < word));
                int rest = budget - out.size();
                if (cuts.length > 1 && rest > 0) { // prefer the first cut unless it overflows the budget
                    List<Line> lines = wrap(raw, w, cuts[0], width, hw, rest);
                    // The remainder was wrapped with the lines left in the budget. If it needs
                    // more, the latest cut is tried and kept only when its remainder fits.
                    if (lines.size() > rest) {
                        List<Line> other = wrap(raw, w, cuts[1], width, hw, rest);
                        if (other.size() <= rest) {
                            out.set(out.size() - 1, new Line(pos, cuts[1], true));
                            lines = other;
                        }
                    }
                    out.addAll(lines);
                    return out;
                }
                pos = cuts[0];
            } else {
                out.add(new Line(pos, last, false));
                pos = last;
            }

            while (pos < n && raw.charAt(pos) == ' ') pos++;
            // Only one newline is consumed, so each further newline yields an empty line at the
            // top of the loop.
            if (pos < n && raw.charAt(pos) == '\n') pos++; // explicit: new paragraph line
        }
    }

    /** Greedy fill by width, breaking at any character; trailing spaces of each line are not drawn. */
    public static List<Line> fill(String raw, int[] w, int width) {
        List<Line> out = new ArrayList<>();
        int n = raw.length();
        int pos = 0;
        while (pos < n && raw.charAt(pos) == ' ') pos++;
        while (pos < n) {
            int sum = 0;
            int end = pos;
            while (end < n && raw.charAt(end) != '\n' && (end == pos || sum + w[end] <= width)) sum += w[end++];
            int trimmed = end;
            while (trimmed > pos && raw.charAt(trimmed - 1) == ' ') trimmed--;
            out.add(new Line(pos, trimmed, false));
            pos = end;
            if (pos < n && raw.charAt(pos) == '\n') pos++;
            while (pos < n && raw.charAt(pos) == ' ') pos++;
        }
        return out;
    }

    /**
     * Where a too-long word between {@code start} and {@code end} may break within {@code room}: the best-scoring
     * syllable or camel-case cut first, and the latest possible cut second when the two differ.
     */
    private static int[] cuts(String raw, int[] w, int start, int end, int room, int whole) {
        int syllable = -1, syllableScore = -1, sum = 0;
        // The fallback always covers at least one code point, even one wider than the room, so
        // wrapping always advances.
        int fallback = start + Character.charCount(raw.codePointAt(start));
        for (int org = start + 1; org < end; org++) {
            sum += w[org - 1];
            if (sum > room) break;
            // Never cut between the halves of a surrogate pair.
            if (Character.isLowSurrogate(raw.charAt(org))) continue;
            fallback = org;
            boolean camel = Character.isLowerCase(raw.charAt(org - 1)) && Character.isUpperCase(raw.charAt(org));
            if (!camel && !syllable(raw, start, org, end)) continue;
            int rest = 0;
            for (int j = org; j < end; j++) rest += w[j];
            // Camel-case joints score 4, a tail that fits on one whole line adds 2, and a head
            // ending in a consonant adds 1. Ties go to the later joint, so with equal scores
            // "wonder|ful" beats "won|derful".
            int score = (camel ? 4 : 0) + (rest <= whole ? 2 : 0) + (vowel(raw.charAt(org - 1)) ? 0 : 1);
            if (score >= syllableScore) {
                syllable = org;
                syllableScore = score;
            }
        }
        return syllable >= 0 && syllable != fallback ? new int[] { syllable, fallback } : new int[] { fallback };
    }

    private static boolean syllable(String raw, int start, int org, int end) {
        if (org - start < 3 || end - org < 3) return false;
        // At least three characters on each side, and the joint must fall between two letters.
        if (!Character.isLetter(raw.charAt(org - 1)) || !Character.isLetter(raw.charAt(org))) return false;
        String head = raw.substring(start, org).toLowerCase(Locale.ROOT);
        String tail = raw.substring(org, end).toLowerCase(Locale.ROOT);
        int onset = 0;
        while (onset < tail.length() && !vowel(tail.charAt(onset))) onset++;
        // The tail must start with one consonant or a listed cluster and still hold a vowel after
        // it. "won|derful" passes, but "wond|erful" and "wonde|rful" do not.
        if (onset == 0 || onset == tail.length() || onset > 1 && !CLUSTERS.contains(tail.substring(0, onset))) return false;
        // Never split a consonant cluster across the joint.
        char last = head.charAt(head.length() - 1);
        if (!vowel(last) && CLUSTERS.contains(String.valueOf(last) + tail.charAt(0))) return false;
        return head.chars().anyMatch(c -> vowel((char) c));
    }

    private static boolean vowel(char c) {
        // Only ASCII vowels count, and y counts as one.
        return "aeiouy".indexOf(Character.toLowerCase(c)) >= 0;
    }
}
