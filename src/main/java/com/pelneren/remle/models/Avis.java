/*
 * Holds one notice with its texts, flags and file names. Notices can be ordered two ways: natural
 * ordering compares the raw fechaIni strings, while DateComparator parses them as yyyyMMdd dates
 * and puts the newest first.
 */
package com.pelneren.remle.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class Avis implements Comparable<Avis> {

	@Override
	public int compareTo(Avis c) {
		// Plain string comparison; for equal-length yyyyMMdd values character order matches date
		// order, so sorting by this puts the oldest notice first.
		return this.fechaIni.compareTo(c.fechaIni);
	}

	public final static String AVIS_NORMAL = "N";

	public final static String AVIS_INTRUSIU = "I";

	public static final SimpleDateFormat formatAvisoDate = new SimpleDateFormat("yyyyMMdd");

	public String codigo;
	public String fechaIni;
	public String titol;
	public String text;
	public boolean general;
	public boolean resenya;
	public String tipo;
	public String imagen;
	public String pdf;
	
	public String fechaLectura;
	
	public String getUrlImg() {
		return "http://srvw.parts.example:10088/IMATGES/avis/" + imagen + ".jpeg";
	}

	public boolean hasImage() {
		return imagen.length() != 0;
	}

	public String getUrlPdf() {
		return "http://srvw.parts.example:10088/IMATGES/avis/" + pdf + ".pdf";
	}

	public boolean hasPDF() {
		return pdf.length() != 0;
	}
	
	// Ordena de la data mes recent a la mes antiga
	public static class DateComparator implements Comparator<Avis> {

		@Override
		public int compare(Avis c1, Avis c2) {
			long millis = 0;
			try {
				Date d1 = Avis.formatAvisoDate.parse(c1.fechaIni);
				Date d2 = Avis.formatAvisoDate.parse(c2.fechaIni);

				// The arguments are reversed so later dates come first; if either string fails to
				// parse, millis stays 0 and the pair counts as equal.
				millis = d2.compareTo(d1);
			} catch (ParseException ex) {
			}
			return (int) millis;
		}
	}
	
	
	
	
}
