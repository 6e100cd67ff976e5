package net.quarovo.apexintegration.modules.menukit.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.minecraft.class_2960;

/**
 * Reads a menu file into an {@link XmlNode} tree with the JDK's StAX parser. Each node keeps the
 * line and column of its opening {@code <}, its attributes in document order and its own text,
 * trimmed; text that is only whitespace becomes empty.
 */
public final class XmlParser {

    private static final XMLInputFactory FACTORY = XMLInputFactory.newFactory();

    static {
        // Menu files use no namespaces, so names are read as written. They declare no DTDs
        // either; refusing them also keeps external entities out.
        FACTORY.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
        FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    private XmlParser() {}

    /** An element still open while its children are read. */
    private static final class Open {
        final String name;
        final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        final List<XmlNode> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        final int line;
        final int column;

        Open(String name, int line, int column) {
            this.name = name;
            this.line = line;
            this.column = column;
        }
    }

    /**
     * The root element of the file.
     *
     * @throws MenuXmlException with the file, line and column when the XML is malformed.
     * @throws IOException when the stream cannot be read.
     */
    public static XmlNode parse(class_2960 file, InputStream in) throws IOException {
        // The whole file is read first, so an element's position can be found in the text: the
        // parser only tells where a start tag ends. A byte order mark is dropped.
        String source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (source.startsWith("\uFEFF")) source = source.substring(1);
        Positions positions = new Positions(source);
        ArrayDeque<Open> open = new ArrayDeque<>();
        XmlNode root = null;
        XMLStreamReader reader = null;
        try {
            reader = FACTORY.createXMLStreamReader(new StringReader(source));
            while (reader.hasNext()) {
                switch (reader.next()) {
                    case XMLStreamConstants.START_ELEMENT -> {
                        int[] at = positions.startOf(reader.getLocation());
                        Open element = new Open(name(reader.getPrefix(), reader.getLocalName()), at[0], at[1]);
                        for (int i = 0; i < reader.getAttributeCount(); i++) {
                            element.attributes.put(name(reader.getAttributePrefix(i), reader.getAttributeLocalName(i)), reader.getAttributeValue(i));
                        }
                        open.push(element);
                    }
                    case XMLStreamConstants.CHARACTERS, XMLStreamConstants.CDATA, XMLStreamConstants.SPACE -> {
                        // Text outside the root is only whitespace in well-formed XML.
                        if (!open.isEmpty()) open.peek().text.append(reader.getText());
                    }
                    case XMLStreamConstants.END_ELEMENT -> {
                        Open element = open.pop();
                        XmlNode node = new XmlNode(element.name, element.attributes, List.copyOf(element.children),
                                element.text.toString().strip(), file, element.line, element.column, List.of());
                        if (open.isEmpty()) root = node;
                        else open.peek().children.add(node);
                    }
                    default -> {
                        // Comments, processing instructions and the document's start and end carry
                        // nothing for a menu.
                    }
                }
            }
        } catch (XMLStreamException e) {
            Location where = e.getLocation();
            throw new MenuXmlException(file, where == null ? 0 : Math.max(0, where.getLineNumber()),
                    where == null ? 0 : Math.max(0, where.getColumnNumber()), bare(e.getMessage()));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (XMLStreamException ignored) {
                    // Nothing is left to release for a string source.
                }
            }
        }
        // The parser rejects a file without a root element before this point.
        if (root == null) throw new MenuXmlException(file, 0, 0, "The file holds no element");
        return root;
    }

    /** A name as written, with its prefix, if any. */
    private static String name(String prefix, String local) {
        return prefix == null || prefix.isEmpty() ? local : prefix + ":" + local;
    }

    /** The parser's message without the "ParseError at [row,col]:[l,c]" line it puts in front. */
    private static String bare(String message) {
        if (message == null) return "Malformed XML";
        int cut = message.indexOf("Message: ");
        return cut < 0 ? message : message.substring(cut + "Message: ".length());
    }

    /** Turns the end of a start tag into the line and column of its {@code <}, moving forward only. */
    private static final class Positions {
        private final String source;
        private int scanned;
        private int line = 1;
        private int lineStart;

        Positions(String source) {
            this.source = source;
        }

        int[] startOf(Location end) {
            int offset = end.getCharacterOffset();
            // A parser that does not count characters gives the end of the tag instead.
            if (offset <= 0 || offset > source.length()) return new int[] {end.getLineNumber(), end.getColumnNumber()};
            // An attribute value cannot hold a raw '<', so the last one before the tag's end opens
            // it. Tags come in document order, so counting lines resumes where it stopped.
            int start = Math.max(scanned, source.lastIndexOf('<', offset - 1));
            for (; scanned < start; scanned++) {
                if (source.charAt(scanned) == '\n') {
                    line++;
                    lineStart = scanned + 1;
                }
            }
            return new int[] {line, start - lineStart + 1};
        }
    }
}
