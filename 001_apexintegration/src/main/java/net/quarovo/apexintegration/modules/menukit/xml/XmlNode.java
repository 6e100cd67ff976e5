package net.quarovo.apexintegration.modules.menukit.xml;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.class_2960;

/** One element in the parsed menu tree. {@code with} returns a fresh node at the same position. */
public record XmlNode(
        String name,
        LinkedHashMap<String, String> attributes,
        List<XmlNode> children,
        String text,
        class_2960 file,
        int line,
        int column,
        List<String> templates) {

    /**
     * Null when the key is absent.
     */
    public String attribute(String key) {
        return attributes.get(key);
    }

    /**
     * Name, file, line and column carry over from this node; only attributes, children, text and
     * templates are replaced.
     */
    public XmlNode with(LinkedHashMap<String, String> attributes, List<XmlNode> children, String text, List<String> templates) {
        return new XmlNode(this.name, attributes, children, text, this.file, this.line, this.column, templates);
    }
}
