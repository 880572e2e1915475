/*
 * Plain JavaBean whose id, name, amount and URL properties the record tests copy to and from rows;
 * the three-argument constructor parses the amount text with BigDecimal.
 */
package open.model;

import java.math.BigDecimal;

/**
 * A POJO for the record set tests.
 */
public class Bean {
	private int id;
	private String name;
	private BigDecimal amount;
	private String url;

	public Bean() {
	}

	public Bean(int id, String name, String amount) {
		this.id = id;
		this.name = name;
		this.amount = new BigDecimal(amount);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Under JavaBeans naming this getter and setter pair gives a property called URL, which the
	 * record tests use as a field name.
	 */
	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}
}
