package com.valradex.model;

import java.io.Serializable;
import java.util.List;

/**
 * A top-level department with its sub-departments.
 */
public class ParentOffice implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private List<ChildOffice> childs;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public List<ChildOffice> getChilds() {
		return childs;
	}
}
