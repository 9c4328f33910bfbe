/*
 * A name and value pair whose equals compares names only, so two pairs with the same name but
 * different values count as equal. toString renders the pair as name=value.
 */
package com.dorrotor.janet.janetor;

class NameValuePair {

	public NameValuePair(PropertiesListPanel panel, String name, String value) {
		owner = panel;
		this.name = null;
		this.value = null;

		this.name = name;
		this.value = value;
	}

	public String name;
	public String value;

	public boolean equals(Object obj) {
		return ((NameValuePair) obj).name.equals(name);
	}

	public String toString() {
		return (new StringBuffer(String.valueOf(name))).append("=")
				.append(value).toString();
	}

	private final PropertiesListPanel owner;
}
