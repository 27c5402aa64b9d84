package program.fattelettr.classi.fattura;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Fattura elettronica (FatturaPA, elemento FatturaElettronica): solo i corpi e, di ogni corpo, i
 * dati generali letti dai programmi. Gli elementi figli sono senza namespace, come nel tracciato.
 */
@XmlRootElement(name = "FatturaElettronica")
@XmlAccessorType(XmlAccessType.FIELD)
public class FatturaElettronicaType {

	@XmlElement(name = "FatturaElettronicaBody")
	protected List<FatturaElettronicaBodyType> fatturaElettronicaBody;

	public List<FatturaElettronicaBodyType> getFatturaElettronicaBody() {
		if (fatturaElettronicaBody == null)
			fatturaElettronicaBody = new ArrayList<FatturaElettronicaBodyType>();
		return fatturaElettronicaBody;
	}
}
