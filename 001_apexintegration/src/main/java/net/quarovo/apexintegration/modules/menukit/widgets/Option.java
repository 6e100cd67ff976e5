package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/** One {@link OptionGroup} choice: what to store, what to show, and optional hints. */
public record Option(String value, class_2561 label, class_2561 hint, class_2561 reverseHint) {

	public Option(String value, class_2561 label) {
		this(value, label, null, null);
	}

	public Option(String value, class_2561 label, class_2561 hint) {
		this(value, label, hint, null);
	}

	/** Reads <option value=".." label=".."/> children; any other child is reported as an error. */
	public static List<Option> read(XmlNode node, WidgetFactory factory) {
		List<Option> options = new ArrayList<>();
		for (XmlNode o : node.children()) {
			String value = o.attribute("value"), label = o.attribute("label");
			// Exactly two attributes are allowed, so any extra attribute is rejected; read never
			// sets hint or reverseHint, which only the constructors can supply.
			if (!o.name().equals("option") || value == null || label == null || o.attributes().size() != 2) {
				factory.error(o, "<" + node.name() + "> takes <option value=\"...\" label=\"...\"/> children");
				// A bad child is reported and skipped, so the rest of the options still load.
				continue;
			}
			options.add(new Option(value, AttrTable.TEXT.parse(label, factory.theme())));
		}
		return options;
	}
}
