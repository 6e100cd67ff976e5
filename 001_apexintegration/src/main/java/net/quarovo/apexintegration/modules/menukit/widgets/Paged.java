package net.quarovo.apexintegration.modules.menukit.widgets;

/** Anything with pages the {@link Pager} can drive. */
public interface Paged {

	/**
	 * Zero-based; Pager shows page() + 1.
	 */
	int page();

	int pageCount();

	/**
	 * Pager only passes values from 0 to pageCount() - 1.
	 */
	void page(int page);
}
