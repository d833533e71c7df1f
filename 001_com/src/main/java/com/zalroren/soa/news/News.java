/*
 * Serializable bean pairing one domestic and one foreign news item, each as a title and a link.
 * All four fields start null and are filled only through the independent setters, so an entry may
 * carry one side alone.
 */
package com.zalroren.soa.news;

import java.io.Serializable;

/**
 * One entry of the news lists NewsTransformHandler builds: a domestic and a foreign title and link.
 */
public class News implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Title and link of each side are set separately; nothing keeps a title matched to its link.
	 */
	private String domesticNewsTitle;

	private String domesticNewsLink;

	private String foreignNewsTitle;

	private String foreignNewsLink;

	public String getDomesticNewsTitle() {
		return domesticNewsTitle;
	}

	public void setDomesticNewsTitle(String domesticNewsTitle) {
		this.domesticNewsTitle = domesticNewsTitle;
	}

	public String getDomesticNewsLink() {
		return domesticNewsLink;
	}

	public void setDomesticNewsLink(String domesticNewsLink) {
		this.domesticNewsLink = domesticNewsLink;
	}

	public String getForeignNewsTitle() {
		return foreignNewsTitle;
	}

	public void setForeignNewsTitle(String foreignNewsTitle) {
		this.foreignNewsTitle = foreignNewsTitle;
	}

	public String getForeignNewsLink() {
		return foreignNewsLink;
	}

	public void setForeignNewsLink(String foreignNewsLink) {
		this.foreignNewsLink = foreignNewsLink;
	}
}
