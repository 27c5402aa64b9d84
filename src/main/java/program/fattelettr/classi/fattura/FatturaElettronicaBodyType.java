/*
 * Maps one invoice body, by JAXB field binding, down to a single value: body, then DatiGenerali,
 * then DatiGeneraliDocumento, then the TipoDocumento text. Each nested class holds one bound field
 * that its getter reads.
 */
package program.fattelettr.classi.fattura;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Corpo della fattura elettronica (FatturaElettronicaBody): solo DatiGenerali /
 * DatiGeneraliDocumento / TipoDocumento (TD01 fattura, TD04 nota di credito...).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FatturaElettronicaBodyType {

	/**
	 * Stays null when the element is absent from the XML, so a caller walking the chain must check
	 * each getter's result for null.
	 */
	@XmlElement(name = "DatiGenerali")
	protected DatiGeneraliType datiGenerali;

	public DatiGeneraliType getDatiGenerali() {
		return datiGenerali;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class DatiGeneraliType {
		@XmlElement(name = "DatiGeneraliDocumento")
		protected DatiGeneraliDocumentoType datiGeneraliDocumento;

		public DatiGeneraliDocumentoType getDatiGeneraliDocumento() {
			return datiGeneraliDocumento;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class DatiGeneraliDocumentoType {
		@XmlElement(name = "TipoDocumento")
		protected TipoDocumentoType tipoDocumento;

		public TipoDocumentoType getTipoDocumento() {
			return tipoDocumento;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class TipoDocumentoType {
		/**
		 * Binds the element's text content, such as TD01 or TD04, rather than a child element.
		 */
		@XmlValue
		protected String value;

		public String value() {
			return value;
		}
	}
}
