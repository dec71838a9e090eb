package com.bravirio.model;

/**
 * Wraps a single document URL string.
 */
public class EmpDocs {
String cmp_doc_url;

public String getCmp_doc_url() {
	return cmp_doc_url;
}

public void setCmp_doc_url(String cmp_doc_url) {
	this.cmp_doc_url = cmp_doc_url;
}

}
