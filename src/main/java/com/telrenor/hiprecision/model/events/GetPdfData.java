/*
 * Result subclass wrapping one PdfData, stored as given in the public data field.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.PdfData;
import com.telrenor.hiprecision.utils.Result;

public class GetPdfData extends Result {

	public PdfData data;
	
	public GetPdfData(PdfData data) {
		this.data = data;
	}
}
