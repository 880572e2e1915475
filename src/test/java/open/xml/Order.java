/*
 * Holds an order's id, note, total, time, paid flag, parent Order, Line list and id list as get
 * and set properties for the XML round-trip tests.
 */
package open.xml;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

/**
 * Beans for the XML tests: an order with a parent order, a list of lines and a list of ids.
 */
public class Order {
	private Long id;
	private String note;
	private BigDecimal total;
	private Timestamp placed;
	private boolean paid;
	/**
	 * The parent is another Order, so a document nests one order inside another.
	 */
	private Order parent;
	private List<Line> lines;
	/**
	 * The upper-case name makes the accessors getIDs and setIDs. XmlTest uses "IDs" as the key
	 * that gives this list its element type.
	 */
	private List<String> IDs;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public Timestamp getPlaced() {
		return placed;
	}

	public void setPlaced(Timestamp placed) {
		this.placed = placed;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public Order getParent() {
		return parent;
	}

	public void setParent(Order parent) {
		this.parent = parent;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void setLines(List<Line> lines) {
		this.lines = lines;
	}

	public List<String> getIDs() {
		return IDs;
	}

	public void setIDs(List<String> IDs) {
		this.IDs = IDs;
	}

	public static class Line {
		private String sku;
		private int qty;

		/**
		 * The empty constructor lets a Line be created blank and then filled through its setters.
		 */
		public Line() {
		}

		public Line(String sku, int qty) {
			this.sku = sku;
			this.qty = qty;
		}

		public String getSku() {
			return sku;
		}

		public void setSku(String sku) {
			this.sku = sku;
		}

		public int getQty() {
			return qty;
		}

		public void setQty(int qty) {
			this.qty = qty;
		}
	}
}
